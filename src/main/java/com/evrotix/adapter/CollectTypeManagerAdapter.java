/*
 * Lists collect categories by their "name" and lets the user delete or rename each one in the
 * local database through Global's DBManager. A horizontal swipe of more than 20 pixels reveals
 * both the delete and edit layouts of the touched row, and curDel_btn and curEdit_btn track which
 * layouts to hide on the next touch-down. Deleting goes through a confirmation dialog and a
 * LoadTask that removes the category in the background and then drops the row. Renaming goes
 * through EditCollectTypeDialog, whose Handler message writes the new name and asks the registered
 * category activity to refresh.
 */
package com.evrotix.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotix.R;
import com.evrotix.cc.Global;
import com.evrotix.db.DBManager;
import com.evrotix.widget.EditCollectTypeDialog;

import java.util.HashMap;
import java.util.List;

public class CollectTypeManagerAdapter extends BaseAdapter {
	private Context mContext;
	private List<HashMap> data;
	private int listItemLayout;
	private LinearLayout curDel_btn;
	private LinearLayout curEdit_btn;
	private float downX;
	private float upX;

	/**
	 * Both are fetched once when the adapter is built, so the adapter keeps using the DBManager
	 * that Global held at that moment.
	 */
	Global g=Global.getInstance();
	DBManager db=g.getDBManager();
	
	/**
	 * Assigned in the constructor so that LoadTask can notify this adapter.
	 */
	private CollectTypeManagerAdapter mySelf;

	public CollectTypeManagerAdapter(Context c, List data, int listItemLayout) {
		mySelf=this;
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
	 * Reads only the "name" and "id" keys of the row map. Both buttons start hidden on every bind,
	 * including for recycled rows.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		 final HashMap map = data.get(position);

		ViewHolder vh;
		if (convertView == null) {
			convertView = View.inflate(mContext, listItemLayout, null);
			vh = new ViewHolder();
			vh.title_txt = (TextView) convertView
					.findViewById(R.id.title_txt);
			vh.btnDel= (LinearLayout) convertView.findViewById(R.id.del_button);
			vh.edit_button=(LinearLayout) convertView.findViewById(R.id.edit_button);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		
		vh.title_txt.setText(map.get("name").toString());
		
		// Like the touch handler below, these fields hold the last bound row's buttons until a
		// swipe replaces them.
		curDel_btn=vh.btnDel;
		curEdit_btn=vh.edit_button;
		vh.btnDel.setVisibility(View.GONE);
		vh.edit_button.setVisibility(View.GONE);
		// a horizontal swipe reveals the delete and edit buttons
		convertView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				ViewHolder holder = (ViewHolder) v.getTag(); 
			
				if(event.getAction()==MotionEvent.ACTION_DOWN){ 
					downX=event.getX(); 
					
					if(curDel_btn!=null)
						curDel_btn.setVisibility(View.GONE);
					if(curEdit_btn!=null)
						curEdit_btn.setVisibility(View.GONE);
				}else if(event.getAction()==MotionEvent.ACTION_UP){

					upX=event.getX(); 
					if(holder.btnDel!=null)
					{
						// For example, down at 100 and up at 125 is 25 pixels, so both buttons
						// show; up at 115 is only 15 and nothing happens, because a tap opens no
						// page here.
						if(Math.abs(downX-upX)>20)
						{
							holder.btnDel.setVisibility(View.VISIBLE);
							curDel_btn=holder.btnDel;
						}
					}
					if(holder.edit_button!=null)
					{
						if(Math.abs(downX-upX)>20)
						{
							holder.edit_button.setVisibility(View.VISIBLE);
							curEdit_btn=holder.edit_button;
						}
					}
					
				}else if(event.getAction()==MotionEvent.ACTION_MOVE){
					
				}
				
				// Consuming every event means the view's own onTouchEvent never runs.
				return true;
			}
			
		});
		vh.btnDel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The delete dialog opens only while a current delete layout is recorded.
				if(curDel_btn!=null)
				{
					new AlertDialog.Builder(mContext)
		            .setTitle("确认")
		            .setMessage("确定取消该收藏分类吗？")
		            .setPositiveButton("确定", new DialogInterface.OnClickListener() {

		                public void onClick(DialogInterface dialog, int whichButton) {

		            		
		    				LoadTask ts=new LoadTask();
		                    // The id is stored as a string and parsed to an int in doInBackground.
		                    ts.setTypeId(map.get("id").toString());
		    				ts.setIndex(position);
		    				ts.execute(0);
		                    
		                }
		            })
		            .setNegativeButton("取消", null)
		            .show();
				}
			}
		});
		
		
		vh.edit_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(curEdit_btn!=null)
				{
					// The dialog receives the current name through a static field, which is set
					// before the dialog is built.
					EditCollectTypeDialog.editName=map.get("name").toString();
					EditCollectTypeDialog dialog = new EditCollectTypeDialog(mContext,new Handler(){
			    		 @Override
			    	        public void handleMessage(Message msg) 
			    	        {				    	        	
			    	        	// A message with what == 1 carries the new name under "name" in
			    	        	// its data, and other what values are ignored.
			    	        	if(msg.what==1){		    	        		
			    	        		String name=msg.getData().get("name").toString();		

			    	        		
			    	        		db.updateCollectType(Integer.parseInt(map.get("id").toString()),name);
			    	        		
			    	        		// The list is refreshed by the category activity, if Global
			    	        		// has one registered, rather than by this adapter.
			    	        		if(g.getCollectTypeActivity()!=null)
			    	        			g.getCollectTypeActivity().refresh();
			    	        		
			    	    		}
			    	    	}
			         	});	
					dialog.show();
				}
			}
		});
		
		return convertView;
	}
	
	class ViewHolder {
		public TextView title_txt;
		public LinearLayout btnDel;
		public LinearLayout edit_button;
	}
	
	/**
	 * Deletes one category off the UI thread; setTypeId and setIndex must be called before
	 * execute.
	 */
	class LoadTask extends AsyncTask<Integer, Integer, String>{
    	String typeId="";
    	int index=0;
    	
		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public String getTypeId() {
			return typeId;
		}

		public void setTypeId(String typeId) {
			this.typeId = typeId;
		}
		
		@Override
		protected String doInBackground(Integer... params) {

			// typeId holds the map's "id" string and must parse as an int.
			db.deleteCollectType(Integer.parseInt(typeId));
			
			// Always returns "1", so onPostExecute always takes the removal branch.
			return "1";

		}
		
		@Override
		protected void onPostExecute(String result) {
			
			if(result.equals("0"))
			{
				Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT);
			}else{
				
				curDel_btn.setVisibility(View.GONE);
				// Removes the row at the position captured when the dialog was confirmed, so the
				// list must not have shifted in the meantime.
				data.remove(index);
				mySelf.notifyDataSetChanged();
				
				super.onPostExecute(result);
			}
		}
    }
}
