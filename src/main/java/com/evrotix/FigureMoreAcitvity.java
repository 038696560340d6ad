/*
 * Pops up a menu of actions for a single photo and sends the chosen action back to the caller as a
 * "type" extra through setResult, then closes. The initial icons come from the counts passed in,
 * and then from per-photo flags stored in SharedPreferences. Praise and collect are each recorded
 * only once per photo on this device: a repeat shows a toast and closes without setting a result.
 * Any touch that reaches the activity closes it.
 */
package com.evrotix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotix.utils.UIUtils;

public class FigureMoreAcitvity extends Activity {
	private FigureMoreAcitvity mySelf = this;
	private int collectCnt=0;
	private int pariseCnt=0;
	private ImageView collect_iv,iv_praise;
	private TextView parise_txt;
	private int photoId;
	private boolean isPraise=false;
	private boolean isCollect=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.figure_more_main);
        // Full width and content height make the window show as a strip rather than a full screen.
        this.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT); 
        collect_iv=(ImageView)findViewById(R.id.collect_iv);
        iv_praise=(ImageView)findViewById(R.id.iv_praise);
        parise_txt=(TextView)findViewById(R.id.parise_txt);
        Bundle bundle = getIntent().getExtras();
        // Reads the extras "collectCnt", "pariseCnt" and "photosId". getExtras() must not be null
        // here.
        collectCnt=bundle.getInt("collectCnt");
        pariseCnt=bundle.getInt("pariseCnt");
        photoId=bundle.getInt("photosId");
        // The counts choose the first icon, and checkIsCollectOrParise then replaces it when a
        // local flag is set.
        if(collectCnt>0){
        	collect_iv.setBackgroundResource(R.drawable.icon_collect_selected);
        }else{
        	collect_iv.setBackgroundResource(R.drawable.icon_collect);
        }
        if(pariseCnt>0){
        	// The label changes only for a positive count: 3 gives "赞(3)".
        	parise_txt.setText("赞"+"("+pariseCnt+")");
        }
        checkIsCollectOrParise();
    }
	/**
	 * The local flags are read after the counts, so a photo marked on this device shows the
	 * selected icon even when its count is 0.
	 */
	private void checkIsCollectOrParise(){
		isCollect=getCollect();
		isPraise=getParise();
		if(isCollect){
			showIsCollect();
		}
		if(isPraise){
			showIsPraise();
		}
	}
	private void showIsCollect() {
		Drawable topDrawable = this.getResources().getDrawable(R.drawable.icon_menu_collect); 
		collect_iv.setBackground(topDrawable);
	}
	private void showIsPraise() {
		Drawable topDrawable = this.getResources().getDrawable(R.drawable.icon_bottom_praise_selected); 
		iv_praise.setBackground(topDrawable);
	}
	/**
	 * Stores one boolean per photo: photo 12 gives the key "photosCollect:12". commit() writes the
	 * value before the result goes back to the caller.
	 */
	private void addCollect(){
		SharedPreferences sp=getSharedPreferences("photosCollect",(Context.MODE_PRIVATE));
		SharedPreferences.Editor editor=sp.edit();
		editor.putBoolean("photosCollect:"+photoId, true);
		editor.commit();
	}
	private boolean getCollect(){
		SharedPreferences sp=getSharedPreferences("photosCollect",(Context.MODE_PRIVATE));
		return sp.getBoolean("photosCollect:"+photoId, false);
	}
	private void addParise(){
		SharedPreferences sp=getSharedPreferences("photosParise",(Context.MODE_PRIVATE));
		SharedPreferences.Editor editor=sp.edit();
		editor.putBoolean("photosParise:"+photoId, true);
		editor.commit();
	}
	private boolean getParise(){
		SharedPreferences sp=getSharedPreferences("photosParise",(Context.MODE_PRIVATE));
		return sp.getBoolean("photosParise:"+photoId, false);
	}
	public void share(View v){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("type", FigureShowDetailsActivity.MORE_TYPE_SHARE);
		intent.putExtras(bundle);
		FigureMoreAcitvity.this.setResult(RESULT_OK, intent);
		mySelf.finish();
	}
	/**
	 * When the photo is already praised, no result is set, so the caller gets RESULT_CANCELED.
	 * Otherwise the flag is stored first, so the next time the menu opens it shows the photo as
	 * praised.
	 */
	public void parise(View v){
		if(isPraise){
			UIUtils.showToast(mySelf, "您已赞过!");
		}else{
			addParise();
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("type", FigureShowDetailsActivity.MORE_TYPE_PRAISE);
			intent.putExtras(bundle);
			FigureMoreAcitvity.this.setResult(RESULT_OK, intent);
		}
		mySelf.finish();
	}
	public void collect(View v){
		if(isCollect){
			UIUtils.showToast(mySelf, "您已收藏!");
		}else{
			addCollect();
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("type", FigureShowDetailsActivity.MORE_TYPE_COLLECT);
			intent.putExtras(bundle);
			FigureMoreAcitvity.this.setResult(RESULT_OK, intent);
		}
		mySelf.finish();
	}
	/**
	 * Download has no local flag and always returns MORE_TYPE_DOWNLOAD.
	 */
	public void down(View v){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("type", FigureShowDetailsActivity.MORE_TYPE_DOWNLOAD);
		intent.putExtras(bundle);
		FigureMoreAcitvity.this.setResult(RESULT_OK, intent);
		mySelf.finish();
	}
	/**
	 * Touches reach this method only when no child view handles them. Returning true consumes the
	 * touch, and the screen closes with no result.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {  
	    this.finish();  
	    return true;  
	}
	public void onResume(){
		super.onResume();
	}
	public void onPause(){
		super.onPause();
	}
}
