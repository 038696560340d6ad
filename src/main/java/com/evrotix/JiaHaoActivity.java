/*
 * Lets the user move channel labels between a current flow and a hidden flow. Two string lists,
 * seeded from Const.TITLES and Const.TITLES_GONE, hold the working state. Every refresh rebuilds
 * the Channel lists and all label views from those strings. Tags tell the two flows apart. In edit
 * mode a tap moves a label to the other list, and leaving edit mode writes the lists back into
 * Const. Outside edit mode, tapping a current label finishes with a result code.
 */
package com.evrotix;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrotix.cc.Const;
import com.evrotix.entity.Channel;
import com.evrotix.utils.UIUtils;
import com.evrotix.widget.viewgroup.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class JiaHaoActivity extends Activity implements View.OnClickListener {

	private FlowLayout currentFlow;
	private FlowLayout othersFlow;
	private List<Channel> currentList;
	private List<Channel> othersList;

	ViewGroup.MarginLayoutParams lp;

	List<String> curStringList = new ArrayList<String>();
	List<String> othStringList = new ArrayList<String>();
	private TextView tv_edit;
	/**
	 * Gates changeChannel: label moves happen only while this is true.
	 */
	private boolean isEdit = false;
	/**
	 * Set once an edit has been written back to Const. From then on, every exit through
	 * changeChannel or the back control reports result 100.
	 */
	private boolean isChanged = false;
	private TextView tv_title_curChannel;
	
	private int fraCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiahao);
		initView();
		initDate();
	}

	private void initView() {
		tv_edit = (TextView) findViewById(R.id.tv_edit);
		tv_title_curChannel = (TextView) findViewById(R.id.tv_title_curChannel);
		currentFlow = (FlowLayout) findViewById(R.id.currentFlow);
		othersFlow = (FlowLayout) findViewById(R.id.othersFlow);
		findViewById(R.id.linear_back).setOnClickListener(this);
		tv_edit.setOnClickListener(this);
		//标题栏
		((TextView) findViewById(R.id.txt_title_name)).setText("编辑标签");
		
		//设置背景颜色
		switchDayNight();
	}

	private void initDate() {
		setMarginLayoutParams();
		getStringList();
		getChannelList();
		refreshAll();
	}

	private void refreshAll() {
		currentFlow.removeAllViews();
		othersFlow.removeAllViews();

		// Channels are rebuilt from the string lists on every refresh, so a Channel id is simply
		// its position in its list.
		getChannelList();
		refreshCurrentFlow();
		refreshOthersFlow();
	}

	private void getStringList() {
		for (String s : Const.TITLES) {
			curStringList.add(s);
		}
		for (String s : Const.TITLES_GONE) {
			othStringList.add(s);
		}
	}

	private void getChannelList() {
		currentList = new ArrayList<Channel>();
		othersList = new ArrayList<Channel>();

		for (int i = 0; i < curStringList.size(); i++) {
			Channel c = new Channel();
			c.setId(i);
			c.setName(curStringList.get(i));
			currentList.add(c);
		}
		for (int i = 0; i < othStringList.size(); i++) {
			Channel c = new Channel();
			c.setId(i);
			c.setName(othStringList.get(i));
			othersList.add(c);
		}

	}

	private void setMarginLayoutParams() {
		lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = 10;
		lp.rightMargin = 10;
		lp.topMargin = 10;
		lp.bottomMargin = 10;
	}

	private void refreshCurrentFlow() {
		for (int i = 0; i < currentList.size(); i++) {
			TextView tv = new TextView(this);
			tv.setText("" + currentList.get(i).getName());
			tv.setTextColor(getResources().getColor(R.color.grgray));
			tv.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_textview_label));
			currentFlow.addView(tv, lp);
			tv.setOnClickListener(this);
			// Views are added in order after removeAllViews, so tag i is also the child index that
			// changeChannel passes to getChildAt.
			tv.setTag(i);
		}
	}

	// 其他频道的tag从1000开始，以便与当前频道区分
	private void refreshOthersFlow() {
		// With three hidden channels the tags are 1000, 1001 and 1002. Tag 1001 maps back to child
		// 1 and othersList entry 1.
		for (int j = 1000; j < othersList.size() + 1000; j++) {
			TextView tv = new TextView(this);
			tv.setText("" + othersList.get(j - 1000).getName());
			tv.setTextColor(getResources().getColor(R.color.grgray));
			tv.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_textview_label));
			othersFlow.addView(tv, lp);
			tv.setOnClickListener(this);
			tv.setTag(j);
		}

	}

	private void changeChannel(View v) {
		int index = (Integer) v.getTag();
		if (index >= 1000) {
			if (!isEdit) {
				UIUtils.showToast(this, "请在编辑状态下进行操作");
			} else {
				TextView txtView = (TextView) othersFlow
						.getChildAt(index - 1000);
				String name = txtView.getText().toString();
				// indexOf finds the first label with this text, so with duplicate names the
				// earliest copy is the one moved.
				int i = othStringList.indexOf(name);
				othStringList.remove(i);
				curStringList.add(name);
				refreshAll();
			}
		} else {
			TextView txtView = (TextView) currentFlow.getChildAt(index);
			String name = txtView.getText().toString();
			if (!isEdit) {
				// The result code is the tapped name's index in Const.TITLES, so the third title
				// gives 2. If the name is not found, no result is set before finishing.
				for (int i = 0; i < Const.TITLES.length; i++) {
					if (name.equals(Const.TITLES[i])) {
						if (isChanged) {
							setResult(100);
						} else {
							setResult(i);
						}
						break;
					}
				}
				finish();
			} else {
				// The label "新闻" stays in the current list and can never be moved out.
				if (name.equals("新闻") ) {
					UIUtils.showToast(this, "此频道不可删除!");
				} else {
					int i = curStringList.indexOf(name);
					curStringList.remove(i);
					othStringList.add(name);
					refreshAll();
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_back:// 点击返回键
			// When nothing was committed no result is set, so the caller receives the activity's
			// default result.
			if (isChanged) {
				setResult(100);
			}
			finish();
			break;
		case R.id.tv_edit:
			tv_title_curChannel.setText("当前频道");
			changeEditState();
			break;
		default:
			changeChannel(v);
			break;
		}

	}

	// 改变当前编辑状态
	private void changeEditState() {
		if (!isEdit) {
			isEdit = true;
			tv_edit.setText("完成");
		} else {
			// currentList mirrors curStringList because every move ends in refreshAll, so the
			// committed order matches what is shown.
			Const.TITLES = new String[currentList.size()];
			for (int i = 0; i < currentList.size(); i++) {
				Const.TITLES[i] = currentList.get(i).getName();
			}

			// With 10 entries in TITLES_ALL and 7 current ones, 3 slots are made. They are filled
			// with the TITLES_ALL entries missing from curStringList, in TITLES_ALL order.
			int hiddenCount = Const.TITLES_ALL.length - currentList.size();
			Const.TITLES_GONE = new String[hiddenCount];

			int j = 0;
			for (String s : Const.TITLES_ALL) {
				
				if(!curStringList.contains(s)){
					Const.TITLES_GONE[j] = s;
					j++;
				}
				
			}

			System.out.println("隐藏的频道-->" + Const.TITLES_GONE.length);
			isChanged = true;
			isEdit = false;
			tv_edit.setText("编辑");
		}
	}

	@Override
	public void finish() {
		super.finish();
	}
	
	public void switchDayNight(){
		// Both flow containers get day or night styling through UIUtils.
		UIUtils.setDayOrNightView(findViewById(R.id.currentFlow_ll),this);
		UIUtils.setDayOrNightView(findViewById(R.id.othersFlow_ll),this);
	}
}
