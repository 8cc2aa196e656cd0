/*
 * Combines a search EditText with a ListView of past searches. The searches are kept in
 * Preferences under one key as a single ';'-joined string. Store appends a new trimmed entry when
 * the user presses Done or picks a list item. Load splits that string back into the list, newest
 * first, whenever the field is clicked or becomes empty. Typing hides the list, and a footer row
 * wipes both the stored string and the list. Picking a row also passes the trimmed text to the
 * ListSelectListener, which must be set through OnListSelectListener before rows are tapped.
 */
package com.fenlezo.zhe800campus.components;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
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
import com.fenlezo.zhe800campus.adapters.HistorySearchAdapter;

import java.util.ArrayList;

public class HistoryEditText extends LinearLayout implements TextWatcher, TextView.OnEditorActionListener {
    private ListView mSerachListView;
    private EditText mSearchEditText;
    /**
     * Backing list shared with mSearchAdapter. After init it is only cleared and refilled in
     * place, never replaced, so notifyDataSetChanged sees the new rows.
     */
    private ArrayList<String> mSearchList;
    private HistorySearchAdapter mSearchAdapter;
    private Context mContent;
    private ListSelectListener mListener;
    private FootView mSearchFootView;
    private static final String SEARCH_STRING = "search_string";
    private String STOREKEY = "";
    public interface ListSelectListener {
        public void onItemSelected(String text);
    }

    public HistoryEditText(Context context) {
        super(context);
        mContent = context;
        init();
    }

    public HistoryEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContent = context;
        init();
    }

    public HistoryEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContent = context;
        init();
    }

    public void OnListSelectListener(ListSelectListener _listener) {
        this.mListener = _listener;
    }

    /**
     * 设置存储的key值
     * 
     * @param key
     */
    public void setStoreKey(String key) {
        STOREKEY = key;
    }

    /**
     * 获取存储的key值
     */
    public String getStoreKey() {
        return STOREKEY;
    }

    /**
     * Inflates the layout into this view, then builds the footer and adapter. The list starts
     * empty until the first Load, and the cursor stays hidden until the field is clicked.
     */
    public void init() {
        LayoutInflater.from(mContent).inflate(R.layout.layer_historysearch, this);
        mSerachListView = (ListView) findViewById(R.id.lv_search_list);
        mSearchEditText = (EditText) findViewById(R.id.et_search_prompt_text);
        mSearchFootView = new FootView(mContent);
        mSerachListView.setSelection(0);
        mSerachListView.addFooterView(mSearchFootView);
        mSearchList = new ArrayList<String>();
        mSearchAdapter = new HistorySearchAdapter(mContent, mSearchList);
        mSerachListView.setAdapter(mSearchAdapter);
        mSearchEditText.setCursorVisible(false);
        setListener();
    }

    private void setListener() {
        mSearchEditText.addTextChangedListener(this);
        mSearchEditText.setOnEditorActionListener(this);
        mSearchFootView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing saves an empty string, so the next Store yields ';text' and the stored
                // string still begins with ';'.
                Preferences.getInstance().save(SEARCH_STRING, "");
                if (mSearchList == null) {
                    mSearchList = new ArrayList<String>();
                }
                mSearchList.clear();
                mSearchAdapter.notifyDataSetChanged();
            }
        });
        mSearchEditText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mSearchEditText.setCursorVisible(true);
                Load();
            }
        });
        mSerachListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {

                    // Stores the chosen entry so it stays in history, then hands the same trimmed
                    // text to the listener. Any exception here is caught and printed.
                    if (mSearchList != null && mSearchList.size() > 0) {
                        Store(mSearchList.get(position).trim());
                        mListener.onItemSelected(mSearchList.get(position).trim());

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // With empty text the history is reloaded and shown.
        // While the user types it is hidden.
        mSerachListView.setVisibility(View.VISIBLE);
        if (StringUtil.isEmpty(mSearchEditText.getText().toString().trim()))
            Load();
        else
            mSerachListView.setVisibility(View.GONE);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean flag = false;

        String key = mSearchEditText.getText().toString().trim();

        if (!StringUtil.isEmpty(key)) {

            // Only the Done action with non-empty trimmed text closes the keyboard and records the
            // search. Returning true consumes the event; any other case returns false so default
            // handling runs. The select listener is not called here.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                Store(key);
                flag = true;
            }
        }

        return flag;
    }

    /**
     * Adds msg once. The trimmed text is compared against every stored entry and appended as ';'
     * plus the text only when none matches, so a repeat keeps its old position. E.g. stored ';a;b'
     * with ' b ' stays unchanged, while 'c' makes it ';a;b;c'.
     */
    public void Store(String msg) {
        String Search_String = Preferences.getInstance().get(SEARCH_STRING);
        String[] entries = Search_String.split(";");
        boolean isSame = false;
        for (String entry : entries) {
            if (entry.equals(msg.trim())) {
                isSame = true;
            }

        }

        if (!isSame) {

            Search_String += ";" + msg.trim();
            Preferences.getInstance().save(SEARCH_STRING, Search_String);
        }
    }

    /**
     * Does nothing when storage is empty. E.g. ';a;b;c' splits to length 4, and the loop reads
     * indexes 3, 2, 1, giving c, b, a.
     */
    private void Load() {
        String searchStr = Preferences.getInstance().get(SEARCH_STRING);
        if (!StringUtil.isEmpty(searchStr)) {

            if (mSearchList == null) {
                mSearchList = new ArrayList<String>();
            }

            String[] searchs = searchStr.split(";");
            mSearchList.clear();
            int length = searchs.length;
            // newest first; index 0 is the empty part before the leading ";"
            for (int i = 1; i < length; i++)
                mSearchList.add(searchs[length - i]);
            // Puts the clear-history footer back only when absent, so it is never added twice.
            if (mSerachListView.getFooterViewsCount() < 1) {
                mSerachListView.addFooterView(mSearchFootView);
            }
            mSearchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Footer row that reuses the history item layout with centred grey text. Its click handler is
     * set in setListener.
     */
    class FootView extends LinearLayout {

        private TextView mText;

        public FootView(Context context) {
            super(context);
            init();
        }

        public void init() {
            LayoutInflater.from(getContext()).inflate(R.layout.list_item_search, this);
            mText = (TextView) findViewById(R.id.tv_item_search_list);
            mText.setText("清除搜索记录");
            mText.setTextSize(15f);
            mText.setGravity(Gravity.CENTER);
            mText.setTextColor(getResources().getColorStateList(R.color.light_gray));
        }
    }

}
