/*
 * Logs each broadcast it receives and passes the context to NetCheck.checkNetWork, with no check
 * of the intent's action.
 */
package com.evrotix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evrotix.util.NetCheck;

public class ConnectionChangeReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.i(this.toString(), "-->网络状态改变");
		NetCheck.checkNetWork(context);
	}
}
