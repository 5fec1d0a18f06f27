/*
 * A callback that receives a clicked item's view and its position.
 */
package cn.melvotra.td.ui.view;

import android.view.View;

public interface ItemClickListener {

	public void onItemClick(View ItemView, int position);

}
