/*
 * Binds a mixed list of collected items into one reusable row layout, with news rows and figure
 * rows chosen by each map's "type" value, and shows only the section that matches the type.
 * Touching a row either opens the matching detail activity or, on a horizontal swipe, reveals that
 * row's delete layout. The fields fig_del_btn and news_del_btn remember the last bound or revealed
 * delete layouts, so the next touch-down can hide them. Confirming a delete takes one of two paths
 * depending on Global's encryption value: a local database delete with immediate row removal, or a
 * LoadTask that asks the server and removes the row when the reply succeeds. Either path then sets
 * the item's collected flag in SharedPreferences to false.
 */
package com.evrotix.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotix.FigureShowDetailsActivity;
import com.evrotix.NewsDetailActivity;
import com.evrotix.R;
import com.evrotix.cc.Const;
import com.evrotix.cc.Global;
import com.evrotix.db.DBManager;
import com.evrotix.util.HttpUtil;
import com.evrotix.util.ImageUtil;
import com.evrotix.xml.OneKeyAndListXmlParser;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CollectListItemAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Each element is a row map read by "type", "title", "desc", "img", "createdt", "infoid",
	 * "objid" and "id". The constructor stores the caller's list reference, so the removals done
	 * by the delete paths change the caller's list as well.
	 */
	private List<HashMap> data;
	private int listItemLayout;
	/**
	 * These hold the delete layouts of the last row getView bound, until a swipe replaces them
	 * with the revealed one. An ACTION_DOWN on any row hides them, and LoadTask hides one after a
	 * successful server delete.
	 */
	private RelativeLayout fig_del_btn;
	private RelativeLayout news_del_btn;
	

	/**
	 * Lets the anonymous listeners and LoadTask call notifyDataSetChanged on this adapter.
	 */
	private CollectListItemAdapter mySelf=this;

	/**
	 * The raw List is stored unchecked as List<HashMap>, so every element must be a HashMap or
	 * getView fails on the cast.
	 */
	public CollectListItemAdapter(Context c, List data, int listItemLayout) {
		this.mContext = c;
		this.data = data;
		this.listItemLayout = listItemLayout;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses the ViewHolder stored as the view's tag when a recycled view is passed in. It then
	 * installs fresh listeners that capture this position and map, so each listener acts on the
	 * row as it was when it was last bound.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		
		 final HashMap map = data.get(position);

		ViewHolder vh;
		if (convertView == null) {
			convertView = View.inflate(mContext, listItemLayout, null);
			vh = new ViewHolder();
			vh.newTitleView = (TextView) convertView
					.findViewById(R.id.news_title);
			vh.figureTitleView = (TextView) convertView
					.findViewById(R.id.figure_show_title);
			vh.newsDescView = (TextView) convertView
					.findViewById(R.id.news_desc);
			vh.newDateView = (TextView) convertView.findViewById(R.id.news_date);
			vh.imgsUrlView1 = (ImageView) convertView.findViewById(R.id.imgs_url1);
			vh.imgsUrlView2 = (ImageView) convertView.findViewById(R.id.imgs_url2);
			vh.imgsUrlView5 = (ImageView) convertView
					.findViewById(R.id.imgs_url5);
			
			vh.figureCollectRela=(RelativeLayout) convertView.findViewById(R.id.figshow_collect_rela);
			vh.newsCollectRela=(RelativeLayout) convertView.findViewById(R.id.news_collect_rela);
			vh.fig_del_layout=(RelativeLayout) convertView.findViewById(R.id.fig_del_layout);
			vh.news_del_layout=(RelativeLayout) convertView.findViewById(R.id.news_del_layout);
			
			 convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// After this assignment the fields point at whichever row getView ran for last, not at the
		// row that will be touched.
		fig_del_btn=vh.fig_del_layout;
		news_del_btn=vh.news_del_layout;
		// Both delete layouts start hidden on every bind, so a recycled view never shows a delete
		// button left over from another row.
		vh.fig_del_layout.setVisibility(View.GONE);
		vh.news_del_layout.setVisibility(View.GONE);
		
		// Must parse as an int: a missing "type" key throws on toString, and non-numeric text
		// throws NumberFormatException. A value equal to Const.COLLECT_TYPE_NEWS is handled as
		// news; every other value is handled as a figure row.
		final int type=Integer.parseInt(map.get("type").toString());
			
		
		
		// a horizontal swipe reveals the delete button, a tap opens the detail page
		convertView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// The tag is the ViewHolder set at inflation, so holder belongs to the touched
				// view.
				ViewHolder holder = (ViewHolder) v.getTag(); 
			
				if(event.getAction()==MotionEvent.ACTION_DOWN){ 
					// downX is kept in an adapter field until the matching ACTION_UP compares it
					// with upX.
					downX=event.getX(); 
					
					if(fig_del_btn!=null)
						fig_del_btn.setVisibility(View.GONE);
					if(news_del_btn!=null)
						news_del_btn.setVisibility(View.GONE);
				}else if(event.getAction()==MotionEvent.ACTION_UP){

					upX=event.getX(); 
					
					if(type==Const.COLLECT_TYPE_NEWS)
					{
						if(holder.news_del_layout!=null)
						{
							// News rows count more than 5 pixels of horizontal travel as a swipe.
							// For example, down at 100 and up at 104 gives 4, so the detail page
							// opens; up at 108 gives 8 and reveals the delete layout.
							if(Math.abs(downX-upX)>5)
							{
								holder.news_del_layout.setVisibility(View.VISIBLE);
								news_del_btn=holder.news_del_layout;
							}else{
								Intent intent = new Intent(mContext,NewsDetailActivity.class);
								Bundle bundle=new Bundle();
								// When getEncryption() is empty or "wx" (local rows) the id comes
								// from "infoid", otherwise from "objid". The delete handlers below
								// branch on the same test.
								if(Global.getInstance().getEncryption().equals("")||Global.getInstance().getEncryption().equals("wx"))
									bundle.putInt("id", Integer.parseInt(map.get("infoid").toString()));
								else
									bundle.putInt("id",Integer.parseInt(map.get("objid").toString()));
								bundle.putString("createDt", null);
								
								intent.putExtras(bundle);
								mContext.startActivity(intent);
								
							}
						}
					}
					else
					{
						if(holder.fig_del_layout!=null)
						{
							// Figure rows need more than 10 pixels, so a move from 100 to 108
							// still opens the detail page.
							if(Math.abs(downX-upX)>10)
							{
								holder.fig_del_layout.setVisibility(View.VISIBLE);
								fig_del_btn=holder.fig_del_layout;
							}else{

								Intent intent = new Intent(mContext,FigureShowDetailsActivity.class);
								FigureShowDetailsActivity.Index=0;
								Bundle bundle=new Bundle();
								if(Global.getInstance().getEncryption().equals("")||Global.getInstance().getEncryption().equals("wx"))
								{
									bundle.putInt("id", Integer.parseInt(map.get("infoid").toString()));
									// shareImg is the first entry of the comma-separated "img"
									// value; for example, "a.jpg,b.jpg" gives "a.jpg".
									bundle.putString("shareImg", map.get("img").toString().split(",")[0]);
								}else
								{
									bundle.putInt("id",Integer.parseInt(map.get("objid").toString()));
									bundle.putString("shareImg", map.get("img").toString().split(",")[0]);
								}
								intent.putExtras(bundle);
								
								mContext.startActivity(intent);

							}
						}
						
					}
					

				}else if(event.getAction()==MotionEvent.ACTION_MOVE){
					
				}
				
				// Returning true consumes every event, so the view's own onTouchEvent is skipped
				// and opening detail pages happens only in this listener.
				return true;
			}
			
		});

		if(Integer.parseInt(map.get("type").toString())==Const.COLLECT_TYPE_NEWS)
		{
			if (map.containsKey("title")) {
				vh.newTitleView.setText(map.get("title").toString());
			}

			// Both branches set every visibility explicitly, because a recycled view may last have
			// shown the other row type.
			vh.figureCollectRela.setVisibility(View.GONE);
			vh.newsCollectRela.setVisibility(View.VISIBLE);
			vh.newDateView.setVisibility(View.VISIBLE);
			vh.imgsUrlView5.setVisibility(View.VISIBLE);
			vh.newsDescView.setVisibility(View.VISIBLE);
			vh.imgsUrlView1.setVisibility(View.GONE);
			vh.imgsUrlView2.setVisibility(View.GONE);
			
			if (map.containsKey("desc")) {
				String desc = map.get("desc").toString();
				if(desc.length()>20)
				{
					
				}
				vh.newsDescView.setText(desc);
			}
			if (map.containsKey("img")) {
				String fileName = map.get("img").toString();
				vh.imgsUrlView5.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageUtil.setImageSource(vh.imgsUrlView5, fileName);
			}
			
			if (map.containsKey("createdt")) {
				try {
					vh.newDateView.setText(map.get("createdt").toString());
				} catch (Exception e) {
					Log.e(toString(), e.toString());
				}
			}
		}
		else
		{
			if (map.containsKey("title")) {
				vh.figureTitleView.setText(map.get("title").toString());
			}

			vh.figureCollectRela.setVisibility(View.VISIBLE);
			vh.newsCollectRela.setVisibility(View.GONE);
			vh.newDateView.setVisibility(View.GONE);
			vh.imgsUrlView5.setVisibility(View.GONE);
			vh.newsDescView.setVisibility(View.GONE);
			vh.imgsUrlView1.setVisibility(View.VISIBLE);
			vh.imgsUrlView2.setVisibility(View.VISIBLE);

			if (map.containsKey("img")) {
				// For "a.jpg,b.jpg" the two image views get a.jpg and b.jpg, and any further
				// entries are ignored. For "a.jpg" only the first view is filled, and the second
				// becomes INVISIBLE, which keeps its space in the layout.
				String[] imgs = map.get("img").toString().split(",");
				if (imgs.length > 0) {
					if (imgs[0] != null) {
						vh.imgsUrlView1.setScaleType(ImageView.ScaleType.CENTER_CROP);

						ImageUtil.setImageSource(vh.imgsUrlView1, imgs[0]);
					} else {

						vh.imgsUrlView1.setVisibility(View.INVISIBLE);
					}
				} else {
					vh.imgsUrlView1.setVisibility(View.INVISIBLE);
				}

				if (imgs.length > 1) {
					if (imgs[1] != null) {
						vh.imgsUrlView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
						ImageUtil.setImageSource(vh.imgsUrlView2, imgs[1]);
					} else {
						vh.imgsUrlView2.setVisibility(View.INVISIBLE);
					}
				} else {
					vh.imgsUrlView2.setVisibility(View.INVISIBLE);
				}
			}
		}
		

		// The dialog's positive button runs the delete, and the negative button only dismisses it.
		vh.fig_del_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(mContext)
				.setTitle("确认")
				.setMessage("确定取消该收藏吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

	                public void onClick(DialogInterface dialog, int whichButton) {

	                	// With an empty or "wx" encryption value, the item is deleted from the local
	                	// database and the row is dropped at once. Otherwise LoadTask sends the
	                	// map's "id" to the server and removes the row only on success.
	                	if(Global.getInstance().getEncryption().equals("")||Global.getInstance().getEncryption().equals("wx"))
	                	{
	                		Global g=Global.getInstance();
							DBManager db=g.getDBManager();
							// The database delete and the preferences key both use "infoid", while
							// the server path sends "id".
							db.deleteCollect(Integer.parseInt(map.get("infoid").toString()),type);
							// position is the index captured when getView ran; the row is removed
							// from the list before the adapter is notified.
							data.remove(position);
							mySelf.notifyDataSetChanged();
							// Clears the collected flag, keyed by "infoid".
							delCollect(type,Integer.parseInt(map.get("infoid").toString()));
	                		
	                	}else{
		                	LoadTask ts=new LoadTask();
		                    // LoadTask also receives the position and type, but its onPostExecute
		                    // searches the list by delId instead of relying on the index.
		                    ts.setDelId(Integer.parseInt(map.get("id").toString()));
		    				ts.setIndex(position);
		    				ts.setType(type);
		    				ts.execute(0);
	                	}
	                    
	                }
	            })
	            .setNegativeButton("取消", null)
	            .show();
				
			}
			
		});
		
		
		// Runs the same confirmation and delete flow as the figure delete layout above, for news
		// rows.
		vh.news_del_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(mContext)
				.setTitle("确认")
				.setMessage("确定取消该收藏吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

	                public void onClick(DialogInterface dialog, int whichButton) {

	                	if(Global.getInstance().getEncryption().equals("")||Global.getInstance().getEncryption().equals("wx"))
	                	{
	                		Global g=Global.getInstance();
							DBManager db=g.getDBManager();
							db.deleteCollect(Integer.parseInt(map.get("infoid").toString()),type);
							data.remove(position);
							mySelf.notifyDataSetChanged();
							delCollect(type,Integer.parseInt(map.get("infoid").toString()));
	                		
	                	}else{
		                	LoadTask ts=new LoadTask();
		                    ts.setDelId(Integer.parseInt(map.get("id").toString()));
		    				ts.setIndex(position);
		    				ts.setType(type);
		    				ts.execute(0);
	                	}
	                    
	                }
	            })
	            .setNegativeButton("取消", null)
	            .show();
				
			}
			
		});
		

		// measure(0, 0) passes a zero MeasureSpec, which is UNSPECIFIED mode, so getMeasuredHeight
		// returns the row's natural content height.
		convertView.measure(0, 0);
		int height=convertView.getMeasuredHeight();
		if(Integer.parseInt(map.get("type").toString())==Const.COLLECT_TYPE_NEWS)
			changeDelButtonHight(height,vh.news_del_layout);
		else
			changeDelButtonHight(height,vh.fig_del_layout);
		
		return convertView;
	}

	/**
	 * Each type uses its own preferences file, named the same as the key prefix. commit writes
	 * synchronously on the calling thread, which is the UI thread for both callers here.
	 */
	private void delCollect(int type,int infoId)
    {
		// The key "newsCollect:<id>" or "photosCollect:<id>" is set to false rather than removed.
		String name=type==Const.COLLECT_TYPE_NEWS?"newsCollect":"photosCollect";
		SharedPreferences sp=mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(name+":"+infoId, false);
        editor.commit();
    }
	
	/**
	 * Horizontal touch coordinates of the last ACTION_DOWN and ACTION_UP, shared by all rows.
	 */
	private float downX;
	private float upX;
	
	/**
	 * Caches the child views of one inflated row and is stored as the row's tag. Every row
	 * contains both the news and the figure sections, and getView switches between them by
	 * visibility.
	 */
	class ViewHolder {
		public TextView newTitleView;
		public TextView figureTitleView;
		public TextView newsDescView;
		public TextView newDateView;
		public ImageView imgsUrlView1;
		public ImageView imgsUrlView2;
		public ImageView imgsUrlView3;
		public ImageView imgsUrlView4;
		public ImageView imgsUrlView5;
		public RelativeLayout figureCollectRela;
		public RelativeLayout newsCollectRela;
		public RelativeLayout fig_del_layout;
		public RelativeLayout news_del_layout;
	}
	
	/**
	 * Sends the server delete for one collected item off the UI thread. setDelId, setIndex and
	 * setType must be called before execute, because doInBackground and onPostExecute read those
	 * fields.
	 */
	class LoadTask extends AsyncTask<Integer, Integer, String>{
		int delId=0;
    	int index=0;
    	int type=0;
    	
		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public int getDelId() {
			return delId;
		}

		public void setDelId(int delId) {
			this.delId = delId;
		}
		
		@Override
		protected String doInBackground(Integer... params) {
			OneKeyAndListXmlParser parser=new OneKeyAndListXmlParser();
			parser.setKey("","");

			LinkedHashMap<String, String> jl_params = new LinkedHashMap<String, String>();
			jl_params.put("id", String.valueOf(delId));
			Log.d(toString(), ",,,,,,,,,,,,,,,,,delId = " + String.valueOf(delId));
			
			// The parser turns the reply into a map, and only its "result" entry is read.
			Map<String,String> map= (Map<String, String>) HttpUtil.syncRequest("http://app.example/NewEvroTix/Collect_del.do", jl_params, parser);
			
			// Only a "result" of exactly "1" counts as success; any other value becomes "0".
			Boolean reStatus=map.get("result").equals("1")?true:false;
			String result="0";
			if(reStatus)
				result="1";
			
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			// A "0" result leaves the row and its revealed delete layout unchanged and only shows
			// a short toast.
			if(result.equals("0"))
			{
				Toast toast = Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT);

				toast.show();
			}else{
				// Hides the shared field for this type, which holds the last revealed or last
				// bound delete layout, not necessarily the one for delId.
				if(getType()==Const.COLLECT_TYPE_NEWS)
					news_del_btn.setVisibility(View.GONE);
				else
					fig_del_btn.setVisibility(View.GONE);
				
				
				// The row is looked up by its id: a deletion answered meanwhile may have moved it
				// from the position captured when the dialog was confirmed.
				index = -1;
				for (int i = 0; i < data.size(); i++)
					if (data.get(i).get("id").toString().equals(String.valueOf(delId)))
						index = i;
				if (index >= 0) {
					// On the server path the preferences key uses "objid", the same id the detail
					// pages are opened with on this path.
					delCollect(getType(),Integer.parseInt(data.get(index).get("objid").toString()));
					data.remove(index);
				}
				// Notifies even when no row matched delId, so the list redraws either way.
				mySelf.notifyDataSetChanged();
				
				super.onPostExecute(result);
			}
		}

		
		
	}
	
	/**
	 * Sets the delete layout's height to the row's measured height minus 20dp. For example, a 200
	 * px row on a density 2.0 screen gives 200 - 40 = 160 px. The cast requires rlChild to sit
	 * inside a RelativeLayout.
	 */
	private void changeDelButtonHight(int height,RelativeLayout rlChild)
	{			
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlChild
				.getLayoutParams();

		params.height = height-dip2px(mContext, 20);
		rlChild.setLayoutParams(params);
	}
	
	/**
	 * Rounds to the nearest pixel: 20dp at density 1.5 gives 30.5, which truncates to 30, and at
	 * density 2.0 it gives 40.5, which truncates to 40.
	 */
	private  int dip2px(Context context, float dpValue) { 
		float scale = context.getResources().getDisplayMetrics().density; 
		return (int) (dpValue * scale + 0.5f);  
		}
	
}
