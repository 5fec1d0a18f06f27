/*
 * Shows one image full screen in a zoomable view built to the screen size. A non-empty imgUrl
 * extra is loaded from the server's file path. Otherwise imgUrl1 is loaded as given, except that
 * chat URLs lose their "/thumbnail" segment. Tapping the container runs the close listener.
 */
package cn.melvotra.td.ui;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.melvotra.td.R;
import cn.melvotra.td.net.MyActivity;
import cn.melvotra.td.net.RequestManager;
import cn.melvotra.td.ui.view.ImageLayout;
import cn.melvotra.td.ui.view.ZoomImageView;

public class ZoomImgActivity extends MyActivity {
		
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.zoom_img_activity);
		loadData();

		// Either extra may be missing; loadImage picks which one to use.
		String imgUrl = getIntent().getStringExtra("imgUrl");
		String imgUrl1 = getIntent().getStringExtra("imgUrl1");
		loadImage(imgUrl,imgUrl1);
	}

	/**
	 * Field initializers run at construction, so this listener exists before onCreate calls
	 * loadImage.
	 */
	View.OnClickListener closeListener = new ZoomImgCloseListener(this);
	
	private void loadImage(String imgUrl,String thumUrl) {
		LinearLayout twill = (LinearLayout)this.findViewById(R.id.twill);
		twill.setOnClickListener(closeListener);

		//创建大图ImageView
		int width = this.getWindowManager().getDefaultDisplay().getWidth(); // 屏幕宽度（像素）
		// Screen width and height size both the zoom view and its ImageLayout.
		int height = this.getWindowManager().getDefaultDisplay().getHeight();
		ZoomImageView imageView = new ZoomImageView(ZoomImgActivity.this,width,height); 
		
		//新建ImageLayout，并加入imageView
		//加载大图
		if (imgUrl!=null&&imgUrl.length()>0) {
			// Server images use the face_default placeholder and pass true to ImageLayout; the URL
			// is the server address, "/tdoaFile/", then the relative path.
			ImageLayout imgLayout = new ImageLayout(this,R.drawable.face_default,imageView,width,height,true);
			twill.addView(imgLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			requestManager.displayImage(imageView, RequestManager.serverUrl() + "/tdoaFile/"+imgUrl);
		}
		else{
			//聊天不管是大图还是小图都是缩略图
			if (thumUrl.contains("chat")) {
				// Reached when imgUrl is null or empty; imgUrl1 must then be non-null, or contains
				// throws.
				ImageLayout imgLayout = new ImageLayout(this,R.drawable.loading_pic,imageView,width,height,false);
				twill.addView(imgLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				// Removes "/thumbnail", so "f/chat/thumbnail/a.jpg" becomes "f/chat/a.jpg", loaded
				// with no fallback URL.
				String thumbNail = thumUrl.replace("/thumbnail", "");
				requestManager.displayImageWithFallback(imageView, thumbNail,null,true);

			}else {
				ImageLayout imgLayout = new ImageLayout(this,R.drawable.loading_pic,imageView,width,height,false);
				twill.addView(imgLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				// Other URLs load as given, with the same URL passed again as the fallback.
				requestManager.displayImageWithFallback(imageView, thumUrl, thumUrl,true); //异步加载图片

			}
		}
		
	}
	
	
	
}
