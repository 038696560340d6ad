/*
 * Reports a share to the server in the background, sending the current share type, and stores the
 * returned score and refreshes the right menu when the reply has one. When the reply says points
 * were added and carries a message, that message is kept in tips by doInBackground and shown as a
 * short toast by onPostExecute on the UI thread.
 */
package com.evrotix;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.evrotix.cc.Global;
import com.evrotix.util.HttpUtil;
import com.evrotix.xml.OneKeyAndListXmlParser;

import java.util.LinkedHashMap;
import java.util.Map;

class LoadTask extends AsyncTask<Integer,Integer,String>{
	/**
	 * Stays empty unless addscore is above zero and scoremsg is present, so most replies end
	 * without a toast.
	 */
	String tips="";
	@Override
	protected String doInBackground(Integer... params) {
		
		OneKeyAndListXmlParser xmlParser=new OneKeyAndListXmlParser();
		xmlParser.setKey("", "details");
		
		LinkedHashMap<String, String> jl_params=new LinkedHashMap<String, String>();
		jl_params.put("type", Global.getInstance().getShareType());
		Map<String,Object> serviceMap=
		(Map<String,Object>)HttpUtil.syncRequest("http://app-server.example/NewEvroTix/User_markScore.do", jl_params, xmlParser);
		
		Log.d("", "markScore serviceMap2 = " + serviceMap);
		
		// Only a result of "1" counts as success, and details, score and addscore are each
		// optional inside it.
		if(serviceMap.get("result").equals("1"))
		{
			if (serviceMap.containsKey("details")) {
				Map<String,Object> map=(Map<String,Object>)serviceMap.get("details");
				if (map.containsKey("score")) {
					Global.getInstance().setScore(map.get("score").toString());
					Global.getInstance().sendRightMenuFragment(0);
				if(map.containsKey("addscore"))
				{
					int addScore=Integer.parseInt(map.get("addscore").toString());
					if(addScore>0)
					{
						if(map.containsKey("scoremsg")) tips=map.get("scoremsg").toString();
					}
				}
				}
			}
			return "1";
		}
		else return "0";
	}
	@Override
	protected void onPostExecute(String result) {
		// No toast on failure or when no message was captured.
		if(result.equals("0")||tips.equals("")) return;
		Toast toast=Toast.makeText(Global.getInstance().getmContext(),tips,Toast.LENGTH_SHORT);
		toast.show();
	}
	
}
