/*
 * Keeps a search-history screen and launches searches from it. The history is one semicolon-joined
 * string in Preferences under a single key, stored oldest first. LoadKey splits that string into
 * the list shown newest first, and StoreKey moves a repeated term to the end or appends a new one,
 * keeps at most LIMIT entries, saves the string and opens SearchResultActivity. A search starts
 * from the search button, the keyboard's done action or a tap on a history row, and the footer row
 * wipes the stored string.
 */
package com.fenlezo.zhe800campus.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlezo.android.framework.store.beans.Preferences;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.abstracts.BaseListActivity;
import com.fenlezo.zhe800campus.adapters.SearchAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史
 *
 */
public class DealSearchActivity extends BaseListActivity implements TextWatcher, TextView.OnEditorActionListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.layer_search);
        setTitleBar(R.drawable.ic_global_back, "搜索", -1);
        mSerachListView = (ListView) findViewById(R.id.lv_search_list);
        mSearchEditText = (EditText) findViewById(R.id.et_search_prompt_text);
        mSearchTv = (TextView) findViewById(R.id.tv_search_button);
        // The footer is attached before the adapter is set; LoadKey re-adds it only when the list
        // view reports no footers, so it is never added twice.
        mSearchFootView = new FootView(this);
        mSerachListView.setSelection(0);
        mSerachListView.addFooterView(mSearchFootView);
        mSearchList = new ArrayList<>();
        // LoadKey and the footer handler change mSearchList in place and then notify the adapter,
        // so the adapter must be working from this same list.
        mSearchAdapter = new SearchAdapter(this);
        mSearchAdapter.setList(mSearchList);
        mSerachListView.setAdapter(mSearchAdapter);
        // The cursor stays hidden until the field is tapped, which turns it on and reloads the
        // history.
        mSearchEditText.setCursorVisible(false);
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume makes a term stored just before SearchResultActivity opened
        // show at the top on return.
        LoadKey();
    }

    @Override
    protected void handlerData(List allData, List currentData, boolean isLastPage) {

    }

    @Override
    protected void loadError(String description, Throwable exception, int requestPage) {

    }

    /**
     * 设置监听事件
     */
    private void setListener() {
        mSearchEditText.addTextChangedListener(this);
        mSearchEditText.setOnEditorActionListener(this);
        mSearchTv.setOnClickListener(this);
        mSearchFootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving an empty string makes LoadKey skip its update on later calls, so the list
                // is emptied and hidden here directly.
                Preferences.getInstance().save(SEARCH_STRING, "");
                if (mSearchList == null) {
                    mSearchList = new ArrayList<>();
                }
                mSearchList.clear();
                mSerachListView.setVisibility(View.GONE);
                mSearchAdapter.notifyDataSetChanged();
            }
        });
        mSearchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchEditText.setCursorVisible(true);
                LoadKey();
            }
        });
        mSerachListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The position indexes the newest-first list, and StoreKey moves that term to
                    // the newest slot before opening the results.
                    if (mSearchList != null && mSearchList.size() > 0) {
                        StoreKey(mSearchList.get(position).trim());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private EditText mSearchEditText;
    private TextView mSearchTv;
    private ListView mSerachListView;
    private SearchAdapter mSearchAdapter;
    private ArrayList<String> mSearchList;
    /**
     * Largest number of terms kept in the stored string; StoreKey drops the oldest when a new term
     * would exceed it.
     */
    private final int LIMIT = 10;
    private FootView mSearchFootView;
    private static final String SEARCH_STRING = "search_string";

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Brings back a list that the cancel action hid, but only when the adapter still has rows.
        if (mSearchAdapter.getCount() != 0) {
            mSerachListView.setVisibility(View.VISIBLE);
        }

        // An empty field turns the button into cancel and shows the history again; any text turns
        // it into search.
        if (StringUtil.isEmpty(mSearchEditText.getText().toString().trim())) {
            mSearchTv.setText("取消");
            LoadKey();
        } else {
            mSearchTv.setText("搜索");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search_button:
                // The button's current label picks the action, so afterTextChanged must keep the
                // label in step with the field.
                if (mSearchTv.getText().equals("取消")) {
                    if (mSerachListView.getVisibility() == View.VISIBLE) {
                        mSerachListView.setVisibility(View.GONE);
                    }
                } else {
                    StoreKey(mSearchEditText.getText().toString().trim());
                }
                break;
            default:
                super.onClick(v);
        }

    }

    @Override
    protected void handleTitleBarEvent(int actionId) {
        switch (actionId) {
            // back button of the title bar
            case 3:
                finish();
                break;
        }
    }

    /**
     * 加载搜索历史
     */
    private void LoadKey() {
        String searchStr;
        searchStr = Preferences.getInstance().get(SEARCH_STRING);
        if (!StringUtil.isEmpty(searchStr)) {
            mSerachListView.setVisibility(View.VISIBLE);
            if (mSearchList == null) {
                mSearchList = new ArrayList<>();
            }
            // Reverses the stored order, e.g. "a;b;c" becomes the rows c, b, a, so the newest term
            // is shown first.
            String[] strings = searchStr.split(";");
            mSearchList.clear();
            int length = strings.length;
            for (int i = 0; i < length; i++) {
                mSearchList.add(strings[length - 1 - i]);
            }
            // Adds the footer back only when none is attached and also hands the list view to the
            // adapter.
            if (mSerachListView.getFooterViewsCount() < 1) {
                mSerachListView.addFooterView(mSearchFootView);
                mSearchAdapter.setListView(mSerachListView);
            }
            mSearchAdapter.setList(mSearchList);
            mSearchAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Reuses the history row layout as a centred, red "clear history" action shown below the
     * entries.
     */
    class FootView extends LinearLayout {
        private TextView mText;

        public FootView(Context context) {
            super(context);
            init();
        }

        public void init() {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            inflater.inflate(R.layout.list_item_search, this);
            mText = (TextView) findViewById(R.id.tv_item_search_list);
            mText.setText("清除搜索记录");
            mText.setTextSize(15);
            mText.setGravity(Gravity.CENTER);
            mText.setTextColor(getResources().getColorStateList(R.color.light_red));
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        String key = mSearchEditText.getText().toString().trim();
        boolean handled = false;
        // Only the done action with non-empty trimmed text is consumed; returning false for
        // anything else leaves the event to default handling.
        if (!StringUtil.isEmpty(key)) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before StoreKey starts the results screen.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                StoreKey(key);
                handled = true;
            }
        }
        return handled;
    }

    /**
     * 打开搜索页面
     */
    public static void invoke(Activity activity) {
        activity.startActivity(new Intent(activity, DealSearchActivity.class));
    }


    /***
     * 存储用户的搜索字段
     */
    private void StoreKey(String msg) {
        String Temp_string = Preferences.getInstance().get(SEARCH_STRING);
        boolean isSame = false;
        int match = 0;
        // An empty stored string splits into one empty element, so length is 1 and no real term
        // matches it.
        String[] strings = Temp_string.split(";");
        int length = strings.length;
        for (int i = 0; i < strings.length; i++) {
            // Terms are compared exactly after trimming, so a case difference counts as a new
            // term.
            if (strings[i].equals(msg.trim())) {
                match = i;
                isSame = true;
                break;
            }
        }
        if (isSame) {
            // The repeated term is swapped with the last entry rather than shifted, e.g. "a;b;c"
            // with "a" becomes "c;b;a", so the old last term moves into its slot.
            if (match != length - 1) {
                String replace = strings[length - 1];
                strings[length - 1] = strings[match];
                strings[match] = replace;
            }
            String s = "";
            for (int j = 0; j < strings.length; j++) {
                if (j == 0) {
                    s += strings[j];
                } else {
                    s += ";" + strings[j];
                }
            }
            Temp_string = s;
        } else {
            // With no history yet, the term becomes the only entry with no separator.
            if (TextUtils.isEmpty(Temp_string)) {
                Temp_string += msg.trim();
            } else {
                // At LIMIT entries the oldest is cut off along with its separator before
                // appending, e.g. "k0;…;k9" plus "x" gives "k1;…;k9;x", still ten terms.
                if (strings.length == LIMIT) {
                    Temp_string = Temp_string.substring(strings[0].length() + 1, Temp_string.length());
                }
                Temp_string += ";" + msg.trim();
            }
        }
        // The history is saved before the results screen opens; the untrimmed msg is what gets
        // passed on as the query.
        Preferences.getInstance().save(SEARCH_STRING, Temp_string);
        SearchResultActivity.invoke(this, msg);
    }
}
