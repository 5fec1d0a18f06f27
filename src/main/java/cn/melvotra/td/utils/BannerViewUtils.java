/*
 * Builds a banner as an ImageView inflated from the banner layout, with the given drawable
 * resource set as its background.
 */
package cn.melvotra.td.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import cn.melvotra.td.R;

public class BannerViewUtils {
	
	public static ImageView createBanner(Context ctx, int banner_id) {
		ImageView img = (ImageView) LayoutInflater.from(ctx).inflate(R.layout.view_banner, null);
		img.setBackgroundResource(banner_id);	
		return img;
	}
}
