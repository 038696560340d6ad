/*
 * Shows the image at the "url" extra full screen. Glide loads it with a cross-fade, and the
 * progress bar is hidden once the image is ready. Tapping the image or pressing Back closes the
 * screen. The screen size is measured in onCreate for setImageParams, which sizes the view to the
 * screen width.
 */
package com.evrotix;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

public class FigureShowDetailsClickActivity extends Activity {
	private FigureShowDetailsClickActivity mySelf=this;
	private ImageView iv_figure_click;
	private int screenWidth;
	private int screenHeight;
	private String imgUrl;
	private ProgressBar loadingPb;
	private static final String TAG  = FigureShowDetailsClickActivity.class.getSimpleName();
	@Override  
    protected void onCreate(Bundle savedInstanceState)   
    {  
        super.onCreate(savedInstanceState);
        setContentView(R.layout.figure_show_details_click);
        iv_figure_click=(ImageView)findViewById(R.id.iv_figure_click);
        iv_figure_click.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View v) {
				mySelf.finish();
			}
			
		});
        // The screen size is stored for setImageParams.
        DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;
		screenHeight = metric.heightPixels;
		imgUrl=getIntent().getExtras().get("url").toString();
		Log.i(mySelf.toString(), "imgUrl-->"+imgUrl);
		loadingPb=(ProgressBar)findViewById(R.id.loading_pb);
		iv_figure_click=(ImageView)findViewById(R.id.iv_figure_click);
		LoadView();
    }
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	mySelf.finish();
        } else {
            ret = (super.onKeyUp( keyCode, event));
        }
        return ret;
    }
	private void LoadView(){
		// The anonymous target hides the progress bar and then calls super, which puts the
		// drawable into the view and runs the cross-fade.
		Glide.with(mySelf).load(imgUrl).crossFade().into(new GlideDrawableImageViewTarget(iv_figure_click) {
			@Override
			public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
				loadingPb.setVisibility(View.GONE);
				super.onResourceReady(resource, animation);
			}
		});
	}
	private void setImageParams(int imgw,int imgh){
		// scale the image to the screen width, keeping its aspect ratio
		int realHeight=screenWidth*imgh/imgw;
		ViewGroup.LayoutParams para;  
		para = iv_figure_click.getLayoutParams();  
		  
		// Integer arithmetic, and imgw must not be 0: with a screen 1080 wide and an 800x600
		// image, the height is 1080*600/800 = 810.
		para.height = realHeight;  
		para.width  = screenWidth;  
		Log.i(mySelf.toString(), "screenWidth-->"+screenWidth+"\n"+"realHeight-->"+realHeight);
		iv_figure_click.setLayoutParams(para);  
	}
	public void onResume(){
		super.onResume();
	}
	public void onPause(){
		super.onPause();
	}
}
