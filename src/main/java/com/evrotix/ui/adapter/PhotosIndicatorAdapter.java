/*
 * Binds a list of photo entries to rows that show a title, the first image, praise and collect
 * counts, and buttons to open details, praise, collect, save to the gallery and share. Praise and
 * collect flags are kept per photo id in two SharedPreferences files: getView reads them to pick
 * icons, and the click handlers read them to block repeats. Collecting checks a local database,
 * may call the server and store a Collect record, then sends every local record to the server and
 * deletes them on a reply. Saving loads the bitmap, inserts it into MediaStore and posts a code to
 * the handler, which closes the loading indicator and shows a toast.
 */
package com.evrotix.ui.adapter;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotix.FigureShowDetailsActivity;
import com.evrotix.R;
import com.evrotix.cc.Const;
import com.evrotix.cc.Global;
import com.evrotix.db.Collect;
import com.evrotix.db.DBManager;
import com.evrotix.entity.PhotosEntity;
import com.evrotix.entity.PhotosEntity.Photo;
import com.evrotix.ui.activity.home.HomeTabActivity;
import com.evrotix.util.ImageUtil;
import com.evrotix.util.Util;
import com.evrotix.utils.OkHttpClientManager;
import com.evrotix.utils.StringUtils;
import com.evrotix.utils.UIUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.okhttp.Request;
import com.view.MarqueeTextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class PhotosIndicatorAdapter extends BaseAdapter{
	/**
	 * The list passed to the constructor is kept as is; when it is null, getCount reports 0 rows.
	 */
	private List<PhotosEntity.Photo> mData;		
	private Context mContext;
	private Global g = Global.getInstance();								//定义全局
	private DBManager db = g.getDBManager(); 
	/**
	 * Each collectAction replaces this with the database rows for one photo, and only its size is
	 * read.
	 */
	private List<Map<String, Object>> listCollect = new ArrayList<Map<String,Object>>();

	/**
	 * loadImageByUrl sends code 1 after a successful insert and 2 when the insert returns null.
	 * dismissLoading runs for every message, whatever its code.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			UIUtils.dismissLoading();
			switch (msg.what) {
			case 1:
				UIUtils.showToast(mContext, "图片已下载到手机相册！");
				break;
			case 2:
				UIUtils.showToast(mContext, "图片保存失败！");
				break;
			case 3:
				UIUtils.showToast(mContext, "请等待图片下载完成哦...");
				break;
			}
		}
	};


	public PhotosIndicatorAdapter(Context context,List<PhotosEntity.Photo> data){	

		this.mContext = context;
		this.mData = data;
	}	

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}		

	@Override
	public Object getItem(int position) {
		// A position past the end gives null instead of throwing; with 3 items, position 3 returns
		// null.
		return mData == null || position > mData.size() - 1? null : mData.get(position);
	}		

	@Override
	public long getItemId(int position) {
		// The row id is the position itself, not the photo id.
		return position;
	}		

	@Override
	public View getView(final int position,View convertView,ViewGroup parent) {

		ViewHolder holder = null;
		// Rows are inflated once, and their views are cached in a ViewHolder stored as the tag, so
		// recycled rows skip the findViewById calls.
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_photos_indicator, null);
			holder = new ViewHolder();

			holder.photos_rl = (RelativeLayout) convertView.findViewById(R.id.photos_rl);
			holder.relativeItem = (RelativeLayout) convertView.findViewById(R.id.relative_item);
			holder.imgPhotos = (ImageView) convertView.findViewById(R.id.img_photos);
			holder.txtTitle = (MarqueeTextView) convertView.findViewById(R.id.txt_title);
			holder.praise = (TextView) convertView.findViewById(R.id.praise);
			holder.collect = (TextView) convertView.findViewById(R.id.collect);
			holder.download = (ImageView) convertView.findViewById(R.id.download);
			holder.share = (ImageView) convertView.findViewById(R.id.share);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}

		// Icons are reset on every bind, because a recycled row may still show the praise or
		// collect icon of another photo.
		checkCollectOrPraise(mData.get(position).getId(), holder.collect, holder.praise);

		//静图点击事情
		holder.photos_rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Photo photo = mData.get(position);
				if(photo != null){
					Intent intent = new Intent(mContext, FigureShowDetailsActivity.class);
					FigureShowDetailsActivity.Index = 0;
					Bundle bundle = new Bundle();
					bundle.putInt("id", photo.getId());
					// Images arrive as one '|'-separated string, and only the first entry is
					// passed on as the share image.
					String shareImg = photo.getImages().toString().split("\\|")[0];
					bundle.putString("shareImg", shareImg);
					intent.putExtras(bundle);

					mContext.startActivity(intent);
				}
			}
		});
		holder.praise.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is read at click time rather than at bind time, so a praise made after
				// the row was bound still blocks a second one.
				if(!getPraise(mData.get(position).getId())){	
					praiseAction(position, (TextView)v);
				}else {
					UIUtils.showToast(mContext, "您已赞过!");
				}
			}
		});

		holder.collect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!getCollect(mData.get(position).getId())){
					collectAction(position, (TextView)v);
				}else {
					UIUtils.showToast(mContext, "您已收藏!");
				}
			}
		});
		holder.download.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the first image of the '|'-separated list is saved.
				loadImageByUrl(mData.get(position).getImages().toString().split("\\|")[0]);
			}
		});

		holder.share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareAction(position);					
			}
		});

		holder.txtTitle.setText(mData.get(position).getTitle());

		String[] imgs = mData.get(position).getImages().toString().split("\\|");
		ImageUtil.setImageSource(holder.imgPhotos, imgs[0]);
		// The shown praise count is the sum of two fields; values 5 and 2 display 7.
		holder.praise.setText("" + (mData.get(position).getPariseNum() + mData.get(position).getPariseNumTrue()) );
		holder.collect.setText("" + mData.get(position).getCollectNum() );


		// The background is chosen on each bind, so recycled rows follow the current day or night
		// state.
		holder.relativeItem.setBackgroundColor(Util.isDay() ? mContext.getResources().getColor(R.color.white) : mContext.getResources().getColor(R.color.night_linear_bg_color));

		return  convertView;

	}

	/**
	 * Holds the views of one row so getView can reuse them without searching the layout again.
	 */
	public final class ViewHolder{
		private ImageView imgPhotos;
		private MarqueeTextView txtTitle;
		private RelativeLayout photos_rl, relativeItem;
		private TextView praise, collect;
		private ImageView download, share;
	}

	private void  checkCollectOrPraise(int photoId, TextView txt_collect, TextView txt_praise){

		if (getCollect(photoId)) {
			showIsCollect(txt_collect);
		}else {
			showNoCollect(txt_collect);
		}			
		if (getPraise(photoId)) {
			showIsPraise(txt_praise);
		}else {
			showNoPraise(txt_praise);
		}				
	}		

	//显示点击收藏效果
	private void showIsCollect(TextView txt_collect) {
		Drawable topDrawable = mContext.getResources().getDrawable(R.drawable.icon_menu_collect);
		// setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
		// minimum size. The drawable goes in the left slot.
		topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
		txt_collect.setCompoundDrawables(topDrawable, null, null, null);
	}
	//显示点击赞效果
	private void showIsPraise(TextView txt_praise) {
		Drawable topDrawable = mContext.getResources().getDrawable(R.drawable.icon_bottom_praise_selected);
		topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
		txt_praise.setCompoundDrawables(topDrawable, null, null, null);
	}
	//显示未收藏效果
	private void showNoCollect(TextView txt_collect) {
		Drawable topDrawable = mContext.getResources().getDrawable(R.drawable.icon_bottom_collect);
		topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
		txt_collect.setCompoundDrawables(topDrawable, null, null, null);
	}
	//显示未赞效果
	private void showNoPraise(TextView txt_praise) {
		Drawable topDrawable = mContext.getResources().getDrawable(R.drawable.icon_bottom_praise);
		topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
		txt_praise.setCompoundDrawables(topDrawable, null, null, null);
	}
	private void addCollect(int photoId, TextView txt_collect){
		// Each photo gets its own key; id 42 is stored as "photosCollect:42".
		SharedPreferences sp = mContext.getSharedPreferences("photosCollect", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("photosCollect" + ":" + photoId, true);
		// commit writes synchronously, so getCollect sees the flag at once.
		editor.commit();
		// The count is raised by parsing the label text, so "7" becomes "8". A label that is not a
		// plain integer makes parseInt throw.
		txt_collect.setText("" + (Integer.parseInt(txt_collect.getText().toString()) + 1) );
	}
	private boolean getCollect(int photoId){
		SharedPreferences sp = mContext.getSharedPreferences("photosCollect", Context.MODE_PRIVATE);
		return sp.getBoolean("photosCollect" + ":" + photoId, false);
	}		

	/**
	 * Same scheme as addCollect, with a separate file and key prefix, so a photo can be praised
	 * and collected independently.
	 */
	private void addParise(int photoId, TextView txt_praise){
		SharedPreferences sp = mContext.getSharedPreferences("photosParise", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("photosParise" + ":" + photoId, true);
		editor.commit();
		txt_praise.setText("" + (Integer.parseInt(txt_praise.getText().toString()) + 1));
	}
	private boolean getPraise(int photoId){
		SharedPreferences sp = mContext.getSharedPreferences("photosParise", Context.MODE_PRIVATE);
		return sp.getBoolean("photosParise" + ":" + photoId, false);
	}	

	//赞事件处理
	private void praiseAction(final int position, final TextView txt_praise)
	{		
		String url = "https://api.example/NewEvroTix/FigureShow_updateFigureShowParise.do?id=" 
				+ mData.get(position).getId() + "&encryption=" + Global.getInstance().getEncryption();

		// The praise is recorded locally only in onResponse, and the content of the response is
		// not checked.
		OkHttpClientManager.getAsyn(url,
				new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {

			}

			@Override
			public void onResponse(String response) {
				UIUtils.showToast(mContext, "赞成功!");
				// The flag is written before the icon switches, so later binds of this row show
				// the praised state.
				addParise(mData.get(position).getId(), txt_praise);
				showIsPraise(txt_praise);
			}
		});
	}

	//收藏事件处理
	private void collectAction(final int position, final TextView txt_collect)
	{
		//判断如果之前已经收藏过了就不再添加（只是览图）
		listCollect = db.getCollectModel(mData.get(position).getId(), Const.COLLECT_TYPE_FIGURE);
		// When the local table already holds this photo as a figure collect, the server update and
		// preference flag are skipped and only a sync runs.
		if(listCollect.size() > 0)
		{
			UIUtils.showToast(mContext,"收藏成功!");
			syncCollectContent();
		}else{
			updateCollect(position, txt_collect);
		}
	}

	//更新收藏
	private void updateCollect(final int position, final TextView txt_collect)
	{		
		String url = "https://api.example/NewEvroTix/FigureShow_updateFigureShowCollect.do?id=" 
				+ mData.get(position).getId() + "&encryption=" + Global.getInstance().getEncryption();

		OkHttpClientManager.getAsyn(url, 
				new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				UIUtils.showToast(mContext, "收藏失败，检查网络是否正常.");
			}

			@Override
			public void onResponse(String response) {
				UIUtils.showToast(mContext, "收藏成功!");
				// The flag, count and icon are updated first. A local Collect record is then built
				// with its images joined by ',' instead of '|', so "a.jpg|b.jpg" becomes
				// "a.jpg,b.jpg".
				addCollect(mData.get(position).getId(), txt_collect);
				showIsCollect(txt_collect); 
				String imgs = mData.get(position).getImages().replace("|", ",");
				@SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Collect collect = new Collect();
				collect.infoId = mData.get(position).getId();
				collect.title = mData.get(position).getTitle().toString();
				collect.img = imgs;
				collect.descs = "";
				collect.type = Const.COLLECT_TYPE_FIGURE;
				collect.cid = 0;
				// When reading the creation date throws, createdt stays unset and the record is
				// still added.
				try {
					collect.createdt = mData.get(position).getCreateDt().toString(); 
				} catch (Exception e) {
					Log.e(toString() , e.toString());
				}
				db.addCollect(collect);
				// The sync runs after the record is stored, so the new collect is part of the
				// batch sent.
				syncCollectContent();
			}
		});	
	}

	private void syncCollectContent()
	{
		// Sync runs only when an encryption value is present; otherwise local records stay in the
		// table.
		if(!g.getEncryption().equals(""))
		{
			String types = "";
			String objectIds = "";
			List<Map<String, Object>> syncCollects = db.getCollectAll();

			if(syncCollects.size() > 0)
			{
				// Builds two parallel lists, each ending with '|'. Rows with type 2 and ids 10 and
				// 11 give "2|2|" and "10|11|".
				for (Map<String, Object> m : syncCollects) {

					types += m.get("type").toString() + "|";
					objectIds += m.get("infoid").toString() + "|";
				}

				// "|" is not allowed in a URL as it stands
				String url = "https://api.example/NewEvroTix/Collect_sync.do?type=" 
						+ StringUtils.toUTF(types) + "&objId=" + StringUtils.toUTF(objectIds) 
						+ "&encryption=" + Global.getInstance().getEncryption();
				OkHttpClientManager.getAsyn(url, 
						new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {

					}

					@Override
					public void onResponse(String response) {

						UIUtils.showToast(mContext, "同步成功!");
						// Any response empties the local table, so the next sync sends only
						// records added after this one.
						db.deleteAllCollect();
					}
				}); 
			}
		}
	}

	//保存图片到本地	
	private void loadImageByUrl(String url){

		ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener(){

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {

				ContentResolver cr = mContext.getContentResolver();
				// Both the title and the description of the gallery entry are the current time in
				// seconds.
				String inserResult = MediaStore.Images.Media.insertImage(cr, loadedImage, 
						""+System.currentTimeMillis() / 1000, ""+System.currentTimeMillis() / 1000);

				Log.d(toString() , "inserResult:" + inserResult);

				Message msg = new Message();
				// A null insert result means the image was not stored, which is reported as code
				// 2.
				if(inserResult == null){
					msg.what = 2;
				}else{
					msg.what = 1;

					//获取SD卡图片路径   更新手机相册
					Uri uri = Uri.parse(inserResult);
					String[] proj = { MediaStore.Images.Media.DATA };
					// The content URI from the insert is resolved to a file path, and a media
					// scanner broadcast for that file follows. The cast means the context must be
					// a HomeTabActivity.
					Cursor actualimagecursor = ((HomeTabActivity)mContext).managedQuery(uri,proj,null,null,null);
					int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					actualimagecursor.moveToFirst();
					String img_path = actualimagecursor.getString(actual_image_column_index);	
					File file = new File(img_path);
					Uri fileUri = Uri.fromFile(file);
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					intent.setData(fileUri);
					mContext.sendBroadcast(intent);

					msg.obj = inserResult;
				}
				handler.sendMessage(msg);
			}
		});
	}

	private void shareAction(int position) {
		// The order matters: platforms are set up first, then the content for this row, and only
		// then is the share panel opened on the activity's controller.
		UIUtils.initSharePlatforms(mContext,((HomeTabActivity)mContext).mController);
		setShareContent(position);		
		((HomeTabActivity)mContext).mController.openShare((HomeTabActivity) mContext,false);
	}

	//初始化分享内容
	private void setShareContent(int position) {
		// The share text is the title followed directly by this URL, with no separator between
		// them.
		String shareUrl = "http://share.example/EvroTix/figureShowDetails.aspx?id=" + mData.get(position).getId();
		String shareImg = mData.get(position).getImages().toString().split("\\|")[0];
		String shareTitle = mData.get(position).getTitle().toString();
		String shareWeChatContent = mData.get(position).getTitle().toString();
		String shareContent = mData.get(position).getTitle().toString() + shareUrl;
		UIUtils.setShareContent(mContext,((HomeTabActivity)mContext).mController, shareTitle, shareContent, shareWeChatContent, shareImg, shareUrl);	
	}		

}
