/*
 * Runs the channel-editing screen: onCreate loads the current channels (messageList, shown by
 * CurrentChannelAdapter) and the hidden channels (itemList, shown by OtherChannelAdapter) from
 * Const.TITLES and Const.TITLES_GONE. The adapters call back through the static instance into
 * getDataFromAdapter, which moves names between the two static lists and mirrors each move in
 * curStringList and othStringList. Moves happen only while the edit button is in edit mode;
 * pressing it again rebuilds Const.TITLES and Const.TITLES_GONE from curStringList and saves both
 * to SharedPreferences. Closing sets result 100 when anything changed.
 */
package com.evrotix.ui.tag;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotix.R;
import com.evrotix.ZxingActivity;
import com.evrotix.cc.Const;
import com.evrotix.search.SearchActivity;
import com.evrotix.util.Util;
import com.evrotix.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑频道
 */

public class TagActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "MainActivity";

    /**
     * Backs CurrentChannelAdapter directly; cleared and refilled from curStringList in initMessage
     * each time the screen is created.
     */
    public static List<MessageItem> messageList = new ArrayList<>();

    private ImageButton ib_close;

    // 频道是否有改动
    boolean isChanged = false;
    /**
     * True between pressing 编辑 and 完成; getDataFromAdapter moves channels only while it is set.
     */
    boolean isEdit = false;
    TextView tv_title_curChannel;
    /**
     * Plain-string mirrors of the two lists, kept in step with every move; on 完成 curStringList
     * becomes the new Const.TITLES.
     */
    List<String> curStringList = new ArrayList<>();
    List<String> othStringList = new ArrayList<>();


    /**
     * Backs OtherChannelAdapter; positions passed as type-1 data index this list.
     */
    public static List<String> itemList = new ArrayList<>();

    // 上下两个RecyclerView
    RecyclerView top_me;
    RecyclerView bottom_me;

    CurrentChannelAdapter topAdapter;
    OtherChannelAdapter bottomAdapter;

    Button btn_edit;
    String btn_text;

    /**
     * Type 1 comes from the hidden list and type 2 from the current list, with data the tapped
     * position. Outside edit mode a type-2 tap closes the screen with result 100 if channels
     * changed, otherwise with the tapped position, e.g. tapping the third channel gives result 2.
     */
    public void getDataFromAdapter(int type, int data) {

        Log.i(getClass().toString(), "data-->" + data);

        if (type == 1) {
            if(!isEdit){
                UIUtils.showToast(TagActivity.this,"请在编辑状态下增加");
            }else {
                isChanged = true;
                // data is an int, so itemList.remove(data) below removes by index after the name
                // is read; the new entry goes to the end of the current list with the delete icon
                // and new flag on but showNew off, so no marker shows yet.
                String item = itemList.get(data);
                MessageItem msg_item = new MessageItem(item, true, true, false);
                messageList.add(msg_item);
                itemList.remove(data);
                topAdapter.notifyDataSetChanged();
                bottomAdapter.notifyDataSetChanged();
                curStringList.add(item);
                othStringList.remove(othStringList.indexOf(item));
            }
        } else if (type == 2) {
            if (isEdit) {
                isChanged = true;
                MessageItem item = messageList.get(data);
                String item_data = item.getItem();
                // The same four fixed channels that CurrentChannelAdapter colours red; they always
                // stay in the current list.
                if (item_data.equals("新闻") || item_data.equals("图展") || item_data.equals("专题") || item_data.equals("炫酷地带")) {
                    UIUtils.showToast(TagActivity.this, "该频道不可删除!");
                } else {
                    // Removes by index; the removed name is appended to the hidden list and
                    // dropped from curStringList by value.
                    messageList.remove(data);
                    itemList.add(item_data);
                    topAdapter.notifyDataSetChanged();
                    bottomAdapter.notifyDataSetChanged();
                    curStringList.remove(curStringList.indexOf(item_data));
                    othStringList.add(item_data);
                }
            } else if (isChanged) {
                setResult(100);
                finish();
            } else {
                setResult(data);
                finish();
            }
        }
    }

    private static TagActivity instance;

    /**
     * Set in onCreate and never cleared here; the adapters' click listeners reach this activity
     * only through it.
     */
    public static TagActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag);

        // Must precede creating the adapters so their clicks can find this activity; the three
        // init calls must also keep this order, since initMessage and initItem copy from the
        // string lists that getStringList fills.
        instance = this;
        getStringList();
        initMessage();
        initItem();
        tv_title_curChannel = (TextView) findViewById(R.id.tv_title_curChannel);

        findViewById(R.id.img_left).setOnClickListener(this);
        findViewById(R.id.img_right).setOnClickListener(this);

        ib_close = (ImageButton) findViewById(R.id.ib_close3);
        ib_close.setOnClickListener(this);

        TextView txt_title_name = (TextView) findViewById(R.id.txt_title_name);
        txt_title_name.setText("编辑频道");

        top_me = (RecyclerView) findViewById(R.id.top_me);
        //定义网格布局管理器
        StaggeredGridLayoutManager topLayoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        top_me.setLayoutManager(topLayoutManager);

        topAdapter = new CurrentChannelAdapter(this, messageList);
        top_me.setAdapter(topAdapter);

        bottom_me = (RecyclerView) findViewById(R.id.bottom_me);
        //定义网格布局管理器
        StaggeredGridLayoutManager bottomLayoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        bottom_me.setLayoutManager(bottomLayoutManager);

        bottomAdapter = new OtherChannelAdapter(this, itemList);
        bottom_me.setAdapter(bottomAdapter);

        btn_edit = (Button) findViewById(R.id.btn_edit);
        btn_edit.setOnClickListener(this);

        bg_dayornight();
    }


    @Override
    public void finish() {
        // A change replaces any result set earlier, such as a tapped position, with 100.
        if (isChanged) {
            setResult(100);
        }
        super.finish();
        overridePendingTransition(0, R.anim.push_top_out2);
    }

    private void getStringList() {

        for (String str : Const.TITLES) {
            curStringList.add(str);
        }

        for (String str : Const.TITLES_GONE) {
            // Empty strings in TITLES_GONE are skipped, so an empty entry never becomes a hidden
            // channel.
            if (!str.equals(""))
                othStringList.add(str);
        }

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_edit:

                // The label is read once, so after the first branch relabels the button to 完成 the
                // second check still sees the old text, and only one branch runs per click.
                btn_text = (String) btn_edit.getText();
                if (btn_text.equals("编辑")) {
                    tv_title_curChannel.setText("当前频道");
                    isEdit = true;
                    // Entering edit mode hides every new marker and shows the delete icon on each
                    // channel except the four fixed ones.
                    for (int i = 0; i < messageList.size(); i++) {
                        messageList.get(i).setShowNew(false);
                        if (messageList.get(i).getItem().equals("新闻") || messageList.get(i).getItem().equals("图展") || messageList.get(i).getItem().equals("专题") || messageList.get(i).getItem().equals("炫酷地带")) {
                            messageList.get(i).setBtn_clear(false);
                        } else {
                            messageList.get(i).setBtn_clear(true);
                        }
                    }
                    topAdapter.notifyDataSetChanged();
                    btn_edit.setText("完成");
                }

                if (btn_text.equals("完成")) {
                    isEdit = false;
                    for (int i = 1; i < messageList.size(); i++) {
                        messageList.get(i).setBtn_clear(false);
                        messageList.get(i).setShowNew(true);
                    }
                    topAdapter.notifyDataSetChanged();
                    btn_edit.setText("编辑");

                    Const.TITLES = new String[curStringList.size()];

                    for (int i = 0; i < curStringList.size(); i++) {
                        Const.TITLES[i] = curStringList.get(i);
                    }

                    // Hidden channels are rebuilt from TITLES_ALL in its order, not from
                    // othStringList; e.g. 10 titles with 6 current gives an array of 4. This
                    // relies on each current title appearing exactly once in TITLES_ALL.
                    int goneNum = Const.TITLES_ALL.length - curStringList.size();
                    Const.TITLES_GONE = new String[goneNum];
                    int goneIndex = 0;
                    for (String str : Const.TITLES_ALL) {
                        if (!curStringList.contains(str)) {
                            Const.TITLES_GONE[goneIndex] = str;
                            goneIndex++;
                        }
                    }

                    // Both arrays are saved on every 完成, even when nothing moved.
                    savaShowChannel(Const.TITLES);
                    savaGoneChannel(Const.TITLES_GONE);
                }

                break;
            case R.id.ib_close3:
                finish();
                break;
            case R.id.img_left:
                Intent intent = new Intent(TagActivity.this, ZxingActivity.class);
                startActivity(intent);
                break;
            case R.id.img_right:
                Intent intent1 = new Intent(TagActivity.this, SearchActivity.class);
                startActivity(intent1);
                break;

        }

    }

    public void ib_close4(View v) {
        finish();
    }

    private void initMessage() {
        messageList.clear();

        for (int i = 0; i < curStringList.size(); i++) {
            MessageItem messageItem = new MessageItem(curStringList.get(i), false, false, false);
            messageList.add(messageItem);
        }
    }

    private void initItem() {
        itemList.clear();
        for (int i = 0; i < othStringList.size(); i++) {
            String str = othStringList.get(i);
            itemList.add(str);
        }
    }

    /**
     * Uses ib_close, so it must run after onCreate assigns that field.
     */
    private void bg_dayornight(){
        RelativeLayout rl_title = (RelativeLayout)findViewById(R.id.title);
        LinearLayout cur_ll = (LinearLayout)findViewById(R.id.currentFlow_ll);
        LinearLayout oth_ll = (LinearLayout)findViewById(R.id.othersFlow_ll);

        if(Util.isDay()){
            rl_title.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bg));
            ib_close.setBackgroundDrawable(getResources().getDrawable(R.drawable.ib_close));
            cur_ll.setBackgroundColor(getResources().getColor(R.color.color_f8f8f8));
            oth_ll.setBackgroundColor(getResources().getColor(R.color.color_f8f8f8));
        }else{
            rl_title.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bg_night));
            ib_close.setBackgroundDrawable(getResources().getDrawable(R.drawable.ib_close_night));
            cur_ll.setBackgroundColor(getResources().getColor(R.color.night_bg_color));
            oth_ll.setBackgroundColor(getResources().getColor(R.color.night_bg_color));
        }
    }

    /**
     * Joins names with a '|' after each one, e.g. {A, B} gives "A|B|", and stores the result under
     * key "name"; commit writes synchronously.
     */
    private void savaShowChannel(String[] str){
        StringBuffer sb = new StringBuffer();
        for(int i = 0;i<str.length;i++){
            sb.append(str[i]).append("|");
        }
        SharedPreferences sp = getSharedPreferences("Shared_show_channels_name", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("name", sb.toString());
        editor.commit();
    }
    /**
     * Same format as savaShowChannel but in its own preferences file, so both can use the key
     * "name".
     */
    private void savaGoneChannel(String[] str){
        StringBuffer sb = new StringBuffer();
        for(int i = 0;i<str.length;i++){
            sb.append(str[i]).append("|");
        }
        SharedPreferences sp = getSharedPreferences("Shared_gone_channels_name", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("name", sb.toString());
        editor.commit();
    }
}
