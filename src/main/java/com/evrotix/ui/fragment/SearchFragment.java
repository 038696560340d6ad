/*
 * Runs a news keyword search with a hot-keyword panel and a paged result list. On start it fetches
 * hot keywords and turns each one into a tappable label in the flow layout. Tapping a label or the
 * search button hides the panel, shows the list and requests a first page. Paging state lives in
 * two fields: searchKey holds the current query, and nextTime holds a cursor copied from the last
 * row's create_dt, left empty for a first page. Pull-to-refresh resets the cursor, load-more
 * advances it, and handleData replaces or appends the parsed rows depending on whether a cursor
 * was sent.
 */
package com.evrotix.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotix.NewsDetailActivity;
import com.evrotix.R;
import com.evrotix.ZxingActivity;
import com.evrotix.adapter.NewsSearchListItemAdapter;
import com.evrotix.cc.ConstPrefer;
import com.evrotix.cc.Global;
import com.evrotix.entity.KeyWordsEntity;
import com.evrotix.http.HttpUrl;
import com.evrotix.search.SearchActivity;
import com.evrotix.ui.dialog.UILoadDialog;
import com.evrotix.ui.fragment.base.BaseFragment;
import com.evrotix.ui.fragment.dialog.GuideUserDialog;
import com.evrotix.utils.OkHttpClientManager;
import com.evrotix.utils.PreferenceUtil;
import com.evrotix.utils.StringUtils;
import com.evrotix.utils.UIUtils;
import com.evrotix.widget.viewgroup.FlowLayout;
import com.evrotix.xml.OneKeyAndListXmlParser;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

// 搜索界面
public class SearchFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private TextView txtTitle;
    private FlowLayout flowLayout;
    private EditText editSearch;
    private ImageView searchClear;
    private Button searchBtn;
    private XListView searchList;
    private TextView txtTitleName;
    private LinearLayout allLinear;
    /**
     * Static, so every instance of this class shares one query, and the value outlives a recreated
     * fragment; replies compare against it to detect that a newer search has started.
     */
    public static String searchKey = "";
    private UILoadDialog loadDialog;
    /**
     * Paging cursor sent as nextTime; when empty, a first page is requested and handleData
     * replaces the list; otherwise it appends.
     */
    private String nextTime = "";
    private NewsSearchListItemAdapter myAdapter;
    /**
     * Result rows as string maps parsed from XML; onLoadMore reads create_dt and onItemClick reads
     * id from them.
     */
    private List<Map<String, String>> listNewsSearch = new ArrayList<Map<String, String>>();

    @Override
    protected void prepareCreate(Bundle savedInstanceState) {
        setFragmentContentView(R.layout.fragment_search);
    }

    @Override
    protected void initView() {
        findViewById(R.id.linear_search).setOnClickListener(this);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        flowLayout = (FlowLayout) findViewById(R.id.flow_layout);
        editSearch = (EditText) findViewById(R.id.edit_search);
        searchClear = (ImageView) findViewById(R.id.search_clear);
        searchBtn = (Button) findViewById(R.id.search_btn);
        searchList = (XListView) findViewById(R.id.search_list);
        allLinear = (LinearLayout) findViewById(R.id.all_linear);
        txtTitleName = (TextView) findViewById(R.id.txt_title_name);
        searchClear.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
        searchList.setOnItemClickListener(this);
        searchList.setXListViewListener(this);
        searchList.setPullLoadEnable(true);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        txtTitleName.setText("搜索");
        requestKeyWordData();
        UIUtils.setDayOrNightView(allLinear, getActivity());
        myAdapter = new NewsSearchListItemAdapter(getActivity(), listNewsSearch);
        searchList.setAdapter(myAdapter);
        newGuide();
    }

    /**
     * 新手引导
     */
    private void newGuide() {
        // Same one-time guide pattern as the product screen, keyed on its own preference flag, so
        // each screen's guide shows independently.
        int count = PreferenceUtil.getPreUtils(getActivity()).getInt(ConstPrefer.Pre_hot_keyword, 0);
        if (count == 0) {
            Bundle args = new Bundle();
            args.putInt(GuideUserDialog.GUIDE_USER_IMAGE, 5);
            GuideUserDialog.show(getChildFragmentManager(), args);
            PreferenceUtil.getPreUtils(getActivity()).put(ConstPrefer.Pre_hot_keyword, 1);
        }
    }

    private void initChildViews(List<KeyWordsEntity.Keyword> keywords) {
        // Every label shares one params object: wrap-content size with a 10-pixel margin on each
        // side.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        params.leftMargin = 10;
        params.rightMargin = 10;
        params.topMargin = 10;
        params.bottomMargin = 10;
        for (int i = 0; i < keywords.size(); i++) {
            TextView tv = new TextView(getActivity());
            tv.setText(keywords.get(i).getName() + "");
            tv.setTextColor(getResources().getColor(R.color.grgray));
            tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_textview_label));
            flowLayout.addView(tv, params);
            // The fragment handles the tap; a TextView created in code has no id, so onClick sends
            // it to its default branch.
            tv.setOnClickListener(this);
            // The tag is the loop index, which keyWordSearchAction uses as a child position in the
            // flow layout; that only lines up if the layout held no children before these were
            // added.
            tv.setTag(i);
        }
    }

    private void requestKeyWordData() {
        OkHttpClientManager.getAsyn(HttpUrl.getHotKeyWord(), new OkHttpClientManager.ResultCallback<KeyWordsEntity>() {
            @Override
            public void onBefore() {
                super.onBefore();
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }

            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(KeyWordsEntity response) {
                // Labels are appended to whatever the flow layout already holds; nothing is
                // cleared first.
                initChildViews(response.getKeywords());
            }
        });
    }

    private void requestData() {
        // The adapter is given the current query before the request is sent.
        myAdapter.setSearchKey(searchKey);
        // 记下本次请求的关键字和游标，回复到达时已另起搜索就丢弃
        final String key = searchKey, time = nextTime;
        // The query is UTF-encoded for the URL, and each request asks for at most 10 items with
        // the current cursor and the encryption value from Global.
        OkHttpClientManager.getAsyn("http://news.example/app/News_searchNews.do?search=" + StringUtils.toUTF(searchKey) + "&nextTime=" + nextTime + "&limit=10&encryption=" + Global.getInstance().getEncryption(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onBefore() {
                super.onBefore();
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }

            @Override
            public void onError(Request request, Exception e) {
                // 请求失败：收起刷新和加载，并提示用户
                searchList.stopRefresh();
                searchList.stopLoadMore();
                UIUtils.showToast(getActivity(), "好像出现了一点小问题，请稍后再试~~");
            }

            @Override
            public void onResponse(String response) {
                if (key.equals(searchKey) && time.equals(nextTime))
                    handleData(response);
            }
        });
    }

    private void handleData(String xmlStr) {
        OneKeyAndListXmlParser xmlParser = new OneKeyAndListXmlParser();
        xmlParser.setKey("new", "");
        // The parser's result is cast to a map whose list entry holds the rows; a missing list is
        // treated as no rows below.
        Map<String, Object> map = (Map<String, Object>) xmlParser.parse(xmlStr, null);
        List<Map<String, String>> tempList = (List<Map<String, String>>) map.get("list");
        // A first page with no rows for a non-empty query clears the old results, so a search that
        // finds nothing shows an empty list.
        if ((tempList == null || tempList.size() == 0) && !searchKey.equals("") && nextTime.equals("")) {
            listNewsSearch.clear();
            myAdapter.notifyDataSetChanged();
        }
        // A non-empty cursor marks a load-more page, whose rows are appended before the footer is
        // stopped; otherwise the rows replace the list and the refresh header is stopped.
        if (!nextTime.equals("")) {
            if (tempList != null) {
                listNewsSearch.addAll(tempList);
            }
            myAdapter.notifyDataSetChanged();
            searchList.stopLoadMore();
        } else {
            listNewsSearch.clear();
            if (tempList != null) {
                listNewsSearch.addAll(tempList);
            }
            myAdapter.notifyDataSetChanged();
            searchList.stopRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Keyword labels and any other view without a matching id reach the default branch.
        switch (v.getId()) {
            case R.id.search_clear:
                searchClearAction();
                break;
            case R.id.search_btn:
                // The keyboard is hidden before the search starts, using the tapped button's
                // window token.
                hideKeyBoard(v);
                searchBtnAction();
                break;
            case R.id.linear_livevedio:
                startActivity(new Intent(getActivity(), ZxingActivity.class));
                break;
            case R.id.linear_search:
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            default:
                keyWordSearchAction(v);
                break;
        }
    }

    private void keyWordSearchAction(View v) {
        // Any view reaching this must carry an Integer tag, or the cast fails; the tag picks the
        // label whose text becomes the query.
        TextView tv = (TextView) flowLayout.getChildAt((Integer) v.getTag());
        txtTitle.setVisibility(View.GONE);
        flowLayout.setVisibility(View.GONE);
        searchList.setVisibility(View.VISIBLE);
        searchKey = tv.getText().toString();
        // Resetting the cursor makes this a first-page search whose reply replaces earlier
        // results.
        nextTime = "";
        editSearch.setText(searchKey);
        requestData();
    }

    private void searchClearAction() {
        // Only the input and panel visibility change; searchKey and the result rows keep their
        // values.
        editSearch.setText("");
        txtTitle.setVisibility(View.VISIBLE);
        flowLayout.setVisibility(View.VISIBLE);
        searchList.setVisibility(View.GONE);
    }

    private void searchBtnAction() {
        // Trimmed, so input made only of spaces counts as empty; searchKey is overwritten even
        // then, which makes later refresh and load-more stop at once.
        searchKey = editSearch.getText().toString().trim();
        if (TextUtils.isEmpty(searchKey)) {
            UIUtils.showToast(getActivity(), "请先输入关键字");
        } else {
            txtTitle.setVisibility(View.GONE);
            flowLayout.setVisibility(View.GONE);
            searchList.setVisibility(View.VISIBLE);
            nextTime = "";
            requestData();
        }
    }

    @Override
    public void onRefresh() {
        // Without a query there is nothing to fetch, so only the refresh header is stopped.
        if (searchKey.equals("")) {
            searchList.stopRefresh();
        } else {
            nextTime = "";
            requestData();
        }
    }

    @Override
    public void onLoadMore() {
        if (searchKey.equals("")) {
            searchList.stopLoadMore();
        } else {
            // The cursor becomes the last shown row's create_dt, so if that row holds T the next
            // request sends nextTime=T; with no rows the cursor keeps its previous value.
            if (listNewsSearch.size() > 0)
                nextTime = listNewsSearch.get(listNewsSearch.size() - 1).get("create_dt").toString();
            requestData();
        }
    }

    private void hideKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the list header
        if (position >= 1 && position <= listNewsSearch.size()) {
            // Position 1 maps to row 0, so tapping position 3 opens row 2; the row's id must be a
            // decimal string, or parseInt throws.
            Map<String, String> map = listNewsSearch.get(position - 1);
            Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
            Bundle mBundle = new Bundle();
            mBundle.putInt("id", Integer.parseInt(map.get("id")));
            intent.putExtras(mBundle);
            startActivity(intent);
        }
    }

    /**
     * Re-applies day or night styling to the root layout and rebuilds the result rows; the null
     * check covers calls made before initData.
     */
    public void switchDayNight() {
        UIUtils.setDayOrNightView(allLinear, getActivity());
        if (myAdapter != null) {
            myAdapter.notifyDataSetInvalidated();
        }
    }
}
