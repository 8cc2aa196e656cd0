/*
 * Backs a list of question strings, with one text row per entry; rows are recycled through a
 * holder stored as the view tag. Tapping a row opens the in-app web page, titled with the FAQ
 * title string, at an address chosen by the row's position. release empties the caller's own list
 * in place.
 */
package com.fenlezo.zhe800campus.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.CommonWebViewActivity;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.util.List;

public class QuestionAdapter extends BaseAdapter {

    private Activity mContext;
    private List<String> mQuestionList;

    /**
     * Inflates with a null parent, so the XML layout parameters of the row's root are not applied
     * against the list.
     */
    private View newView() {
        return LayoutInflater.from(mContext).inflate(R.layout.layer_question,
                null);
    }

    /**
     * Keeps the caller's list reference, not a copy, so the caller's later changes and the
     * clearing in release affect the same list.
     */
    public QuestionAdapter(Activity mContext, List<String> mQuestionList) {
        this.mContext = mContext;
        this.mQuestionList = mQuestionList;
    }

    public int getCount() {
        // A null or empty list reports zero rows, so the list never asks getView for a row.
        return Tao800Util.isEmpty(mQuestionList) ? 0 : mQuestionList.size();
    }

    public Object getItem(int position) {
        // No bounds or null check here: callers must pass a position below getCount.
        return mQuestionList.get(position);
    }

    public long getItemId(int position) {
        // Every row reports the same id of -1, so ids cannot tell rows apart.
        return -1;
    }

    /**
     * Clears the shared list in place but does not call notifyDataSetChanged, so the attached list
     * keeps its old row count until something refreshes it.
     */
    public void release() {
        if (!Tao800Util.isEmpty(mQuestionList)) {
            mQuestionList.clear();
        }
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        String mQuestion = mQuestionList.get(position);
        final ViewHolder holder;
        // A null convertView means there is no recycled row, so the row is inflated and its text
        // view cached in a new holder. Otherwise the holder set as the tag here is read back.
        if (convertView == null) {
            convertView = newView();
            holder = new ViewHolder();
            holder.mQuestionTv = (TextView) convertView
                    .findViewById(R.id.question_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mQuestionTv.setText(mQuestion);
        // A new listener is attached on each bind, so the captured position matches the row's
        // current item after recycling. For example, a row first shown at position 0 and later
        // rebound at position 5 opens the plain FAQ page.
        holder.mQuestionTv.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The first three questions jump to their own anchor on the FAQ page
                if (position == 0) {
                    CommonWebViewActivity.invoke(mContext,
                            mContext.getString(R.string.faq_title),
                            "http://www.deals.example/help/faq#jiage");
                } else if (position == 1) {
                    CommonWebViewActivity.invoke(mContext,
                            mContext.getString(R.string.faq_title),
                            "http://www.deals.example/help/faq#vip");
                } else if (position == 2) {
                    CommonWebViewActivity.invoke(mContext,
                            mContext.getString(R.string.faq_title),
                            "http://www.deals.example/help/faq#xiajia");
                } else {
                    CommonWebViewActivity.invoke(mContext,
                            mContext.getString(R.string.faq_title),
                            "http://www.deals.example/help/faq");
                }

            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView mQuestionTv;
    }

}
