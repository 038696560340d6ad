/*
 * Receives ShareSDK share results. When a share completes and Global holds a non-empty encryption
 * value, it starts LoadTask to report the share; errors and cancellations are only logged.
 */
package com.evrotix;

import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.evrotix.cc.Global;

import java.util.HashMap;

public class OneKeyShareCallback implements PlatformActionListener
{

	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res)
	{
		Log.d(this.toString(), "..............................>>>>>>>>>>>>>> OneKeyShareCallback onComplete= "+plat.getName()+","+action);
		
		// An empty encryption value skips the report entirely.
		if(!Global.getInstance().getEncryption().equals(""))
		{
			// A new task is built for every completion because an AsyncTask instance can run only
			// once.
			LoadTask task=new LoadTask();
			task.execute(0);
		}
		
	}

	@Override
	public void onError(Platform plat, int action, Throwable t)
	{
		Log.d(this.toString(), "..............................>>>>>>>>>>>>>> OneKeyShareCallback onError= "+plat.getName()+","+action);    
		t.printStackTrace();
		
	}

	@Override
	public void onCancel(Platform plat, int action)
	{
		Log.e(this.toString(),action+"");
		Log.d(this.toString(), "..............................>>>>>>>>>>>>>> OneKeyShareCallback onCancel= "+plat.getName()+","+action);   
		
	}

}
