/*
 * Fragment that embeds MainBoardActivity: it runs the activity through a LocalActivityManager and
 * adds that activity window's decor view into the main_frame layout. The manager is created in
 * onActivityCreated, and the later lifecycle callbacks dereference it, so they assume that step
 * has run.
 */
package com.evrotix.fragment;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.evrotix.MainBoardActivity;
import com.evrotix.R;

public class MainBoardFragment extends Fragment implements View.OnClickListener {

	private FrameLayout mainView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.main_framelayout, container, false);
	}

	public LocalActivityManager manager;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The second argument turns on single mode, in which the manager keeps at most one hosted
		// activity resumed at a time.
		manager = new LocalActivityManager(getActivity(), true);
		manager.dispatchCreate(savedInstanceState);
		mainView = (FrameLayout) getView().findViewById(R.id.main_frame);
		Intent intent = new Intent(getActivity(), MainBoardActivity.class);
		// The string id is the key under which the manager tracks the hosted activity.
		mainView.addView(getView("MainBoardActivity", intent));
		Log.d(this.toString(), "..........................MainBoardFragment..................");
	}

	// hosts the activity inside this fragment and returns its decor view
	private View getView(String id, Intent intent) {
		// startActivity returns the hosted activity's window, and its decor view is the root of
		// everything that activity draws.
		Window win = manager.startActivity(id, intent);
		return win.getDecorView();
	}

	// 托管的主面板跟随本Fragment恢复、暂停和销毁
	@Override
	public void onResume() {
		super.onResume();
		manager.dispatchResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Passes along whether the host activity is finishing, so the manager can treat the pause
		// of the embedded activity as final.
		manager.dispatchPause(getActivity().isFinishing());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		manager.dispatchDestroy(getActivity().isFinishing());
	}

	@Override
	public void onClick(View v) {

	}

}
