/*
 * Shows a pop-up with three linked wheels for choosing a province, city and area, and reports the
 * choice to the caller's Handler. Each wheel's items come from CityDBManager queries, with the
 * cities for the chosen province and the areas for the chosen city. Moving the province wheel
 * reloads both lower wheels, and moving the city wheel reloads the area wheel. After every change,
 * select() copies the three current items into the selProvinces/selCity/selArea fields. The submit
 * and cancel buttons read those fields, send a Message and dismiss the pop-up.
 */
package com.evrotix;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import com.example.widget.ArrayWheelAdapter;
import com.example.widget.OnWheelChangedListener;
import com.example.widget.WheelView;
import com.evrotix.db.CityDBManager;

import java.util.List;

public class SelectArea extends PopupWindow implements View.OnClickListener {
	 private Activity mContext;
	 private View mMenuView;
	 private ViewFlipper viewFlipper;
	 private Handler messageHandler;
	 /**
	  * Kept so the anonymous cancel listener can dismiss the pop-up, since inside that listener
	  * "this" is the listener itself.
	  */
	 private SelectArea mySelf = this;
	 
	 private WheelView province;
	 private WheelView city;
	 private WheelView area; 
	 private Button btn_submit;
	 private Button btn_cancel;
	 /**
	  * These arrays always match the adapters that the wheels currently show, so a wheel index can
	  * be used directly as an index into them.
	  */
	 private String[] provinces = null;
	 private String[] citys = null;
	 private String[] areas = null;
	 
	 CityDBManager db = null;
	 
	 private String selProvinces = "";
	 private String selCity = "";
	 private String selArea = "";
	 
	 public SelectArea(Activity context , Handler messageHandler){
        super(context);
        mContext = context;
        this.messageHandler = messageHandler;
        db = new CityDBManager(context);
        
        // Each query result is joined with commas and split again. For example, "a,b," splits into
        // ["a","b"] because split drops trailing empty strings, so a name that itself contains a
        // comma would become two entries.
        String provincesItem = "";
        List<String> listProvinces = db.queryProvince();
        
        if(listProvinces.size()>0){
        	    for(String s : listProvinces  ){
        	    	provincesItem = provincesItem+s+",";
        	    }
        }
        provinces = provincesItem.split(",");
        
        String cityItem = "";
        // The first province is taken as the initial choice, so the starting city and area lists
        // are loaded for that province.
        List<String> listCity = db.queryCity(provinces[0]);
        if(listCity.size()>0){
    	    for(String s : listCity  ){
    	    	cityItem = cityItem+s+",";
    	    }
        }     
        citys = cityItem.split(",");
        
        String areaItem = "";
        List<String> listAreas = db.queryArea(citys[0]);
        if(listAreas.size()>0){
    	    for(String s : listAreas  ){
    	    	areaItem = areaItem+s+",";
    	    }
        }
        areas = areaItem.split(",");
        
        

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.select_area, null);
        viewFlipper = new ViewFlipper(context);
        viewFlipper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        
        
        province = (WheelView)mMenuView.findViewById(R.id.province);
		city = (WheelView)mMenuView.findViewById(R.id.city);
		area = (WheelView)mMenuView.findViewById(R.id.area);
		btn_submit = (Button) mMenuView.findViewById(R.id.submit);
		btn_cancel = (Button) mMenuView.findViewById(R.id.cancel);
	
		//监听事件		
		btn_submit.setOnClickListener(this);
		btn_cancel.setOnClickListener(cancelClick);

		// The order matters here: cities are reloaded first and the city wheel is reset to item 0,
		// and only then are areas loaded for citys[0]. This way select() never indexes an old,
		// shorter array with a stale position.
		OnWheelChangedListener provincelistener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			       String cityItem = "";
			       List<String> listCity = db.queryCity(provinces[newValue]);
			       if(listCity.size()>0){
			    	    for(String s : listCity  ){
			    	    	cityItem = cityItem+s+",";
			    	    }
			        }     
			        citys = cityItem.split(",");
			        city.setViewAdapter(new ArrayWheelAdapter<String>(context, citys));
			        city.setCurrentItem(0);
			        
			        String areaItem = "";
			        List<String> listAreas = db.queryArea(citys[0]);
			        if(listAreas.size()>0){
			    	    for(String s : listAreas  ){
			    	    	areaItem = areaItem+s+",";
			    	    }
			        }
			        areas = areaItem.split(",");
			        area.setViewAdapter(new ArrayWheelAdapter<String>(context, areas));
			        area.setCurrentItem(0);			        
			        select();				
			}
		};
		
		// Only the area list depends on the city, so this reloads and resets just the area wheel
		// before recording the selection.
		OnWheelChangedListener citylistener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
		        String areaItem = "";
		        List<String> listAreas = db.queryArea(citys[newValue]);
		        if(listAreas.size()>0){
		    	    for(String s : listAreas  ){
		    	    	areaItem = areaItem+s+",";
		    	    }
		        }
		        areas = areaItem.split(",");
		        area.setViewAdapter(new ArrayWheelAdapter<String>(context, areas));
		        area.setCurrentItem(0);
		        select();				
			}
		};
		
		OnWheelChangedListener arealistener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				select();			
			}
		};
		
		
		// Each wheel gets its adapter and its start item before its listener is attached. The
		// fields are then filled directly rather than through select().
		area.setViewAdapter(new ArrayWheelAdapter<String>(context, areas));
		area.setCurrentItem(0);
		area.addChangingListener(arealistener);
		
		city.setViewAdapter(new ArrayWheelAdapter<String>(context, citys));
		city.setCurrentItem(0);
		city.addChangingListener(citylistener);
		
		province.setViewAdapter(new ArrayWheelAdapter<String>(context, provinces));
		province.setCurrentItem(0);
		province.addChangingListener(provincelistener);
		
		selProvinces = provinces[province.getCurrentItem()];
		selCity = citys[city.getCurrentItem()];
		selArea = areas[area.getCurrentItem()];
		
		viewFlipper.addView(mMenuView);
		// 100 × 60000 ms is 6,000,000 ms, which is 100 minutes between flips.
		viewFlipper.setFlipInterval(100*60000);
		setContentView(viewFlipper);
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// A fully transparent background; PopupWindow needs a background drawable set for touches
		// outside it to dismiss it.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);
		update();
}
	
    /**
     * Flipping starts only after the window is shown.
     */
    public void showAtLocation(View parent, int gravity, int x, int y) {
            super.showAtLocation(parent, gravity, x, y);
            viewFlipper.startFlipping();
    }
    
    /**
     * Reads the current index of each wheel against the arrays loaded most recently, then logs the
     * result.
     */
    private void  select(){
        selProvinces = provinces[province.getCurrentItem()];
        selCity = citys[city.getCurrentItem()];
        selArea = areas[area.getCurrentItem()];
    	Log.d(this.toString() , " province = "+selProvinces+" ; city = "+selCity+" ; area = "+selArea);
    }
    
    
    /**
     * Sends a Message with what = 2 and an empty Bundle, so the receiver can tell a cancel apart
     * from a submit. The window is dismissed even when there is no handler.
     */
    View.OnClickListener cancelClick = new View.OnClickListener() {

		public void onClick(View v) {
			if (messageHandler != null) {
				Bundle bundle = new Bundle();
				Message msg = new Message();
				msg.what = 2;
				msg.setData(bundle);
				messageHandler.sendMessage(msg);
			}
			
			mySelf.dismiss();
		}
	};


	/**
	 * Submit sends what = 1 with the "province", "city" and "area" keys, using the values select()
	 * recorded last.
	 */
	public void onClick(View v) {
		if (messageHandler != null) {
			Bundle bundle = new Bundle();
			bundle.putString("province", selProvinces);
			bundle.putString("city", selCity);
			bundle.putString("area", selArea);
			Message msg = new Message();
			msg.what = 1;
			msg.setData(bundle);
			messageHandler.sendMessage(msg);
		}
		this.dismiss();
	}
	 
}
