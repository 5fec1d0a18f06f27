/*
 * Binds each tile map to the grid item layout through SimpleAdapter's key-to-view mapping.
 */
package cn.melvotra.td.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import cn.melvotra.td.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * The process type tiles: each map holds itemImage (drawable id), itemText and id.
 */
public class ProcessGirdViewAdapter extends SimpleAdapter {
	public ProcessGirdViewAdapter(Context context, ArrayList<Map<String, Object>> items) {
		// The two arrays pair by index: itemImage fills process_grid_image and itemText fills
		// process_grid_text, while the id entry is not bound to any view.
		super(context, items, R.layout.process_grid_item, new String[] { "itemImage", "itemText" },
				new int[] { R.id.process_grid_image, R.id.process_grid_text });
	}
}
