/*
 * Lists ways to earn points, each row showing a title, a description and a "+score" label. Tapping
 * a row opens an IntegralResultDialog whose confirm text depends on the item key. Confirming runs
 * postAction for that key: sign-in, invite sharing for a logged-in user with an id, or otherwise a
 * jump to a main tab. The dialog is kept in a field so its callbacks can dismiss it.
 */
package com.fenlezo.zhe800campus.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.MainTabActivity;
import com.fenlezo.zhe800campus.activities.SignActivity;
import com.fenlezo.zhe800campus.components.IntegralResultDialog;
import com.fenlezo.zhe800campus.models.UserIntegral;
import com.fenlezo.zhe800campus.thirdparty.ShareDialog;
import com.fenlezo.zhe800campus.utils.Tao800Util;

public class UserIntegralAdapter extends AbstractListAdapter<UserIntegral> {
    /**
     * The same Activity as the inherited context, held as a Context and used in this class only
     * for the error toast.
     */
    private Context fatherContext;
    /**
     * Overwritten on each row tap, so it always refers to the most recently created dialog.
     */
    private IntegralResultDialog mIntegralResultDialog;

    public UserIntegralAdapter(Activity context) {
        super(context);
        fatherContext = context;
    }

    private View newView() {
        return LayoutInflater.from(mContext).inflate(
                R.layout.integral_list_item, null);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    /**
     * Keys are matched exactly and case-sensitively. Any other key, including null and
     * "trade_return_score", selects TAB_TADAY and then opens the main tab screen.
     */
    private void postAction(String key) {
        if ("tao800-sign_in_sina".equals(key)) {
            SignActivity.invoke(mContext);
        } else if ("tao800-Invited_register".equals(key)) {
            // Requires both a session and a non-empty user id, because the id is passed to
            // registerShare. A logged-in user with an empty id gets the error toast instead.
            if (Session2.isLogin() && !TextUtils.isEmpty(Session2.getLoginUser().getId())) {
                ShareDialog mShareDialog = new ShareDialog(mContext, "邀请朋友注册优选校园版");
                mShareDialog.registerShare(Session2.getLoginUser().getId());
            } else {
                Tao800Util.showToast(fatherContext, "服务器异常，请稍候再试");
            }
        } else {
            MainTabActivity.switchTab(MainTabActivity.TAB_TADAY);
            MainTabActivity.invoke(mContext);
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = newView();
            holder.mTitle = (TextView) view.findViewById(R.id.tv_title);
            holder.mDescription = (TextView) view
                    .findViewById(R.id.tv_description);
            holder.mScore = (TextView) view.findViewById(R.id.tv_score);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Final so the click listener below can capture this row's item.
        final UserIntegral userIntegral = getList().get(position);
        holder.mDescription.setText(userIntegral.description);

        // The number is converted and then prefixed, so a score of 10 shows "+10".
        String score = "+" + String.valueOf(userIntegral.score);
        holder.mScore.setText(score);
        holder.mTitle.setText(userIntegral.title);
        // Looked up on the row view at each bind rather than cached in the holder. The listener is
        // replaced each time so it captures this row's item.
        view.findViewById(R.id.layout_item).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Default label for keys that match none of the checks below.
                        // trade_return_score gets its own label here but falls into postAction's
                        // default branch.
                        String dialogRigthStr = "马上分享";
                        if ("tao800-sign_in_sina".equals(userIntegral.key)) {
                            dialogRigthStr = "马上签到";
                        } else if ("tao800-Invited_register".equals(userIntegral.key)) {
                            dialogRigthStr = "马上邀请";
                        } else if ("trade_return_score".equals(userIntegral.key)) {
                            dialogRigthStr = "马上购买";
                        }
                        mIntegralResultDialog = new IntegralResultDialog(
                                mContext);

                        mIntegralResultDialog.setDialogText(
                                userIntegral.title, userIntegral.description,
                                "", dialogRigthStr, "知道了");

                        mIntegralResultDialog
                                .setOnPositiveListener(new IntegralResultDialog.OnDialogClick() {

                                    @Override
                                    public void onPositiveClick() {
                                        // The action runs before the dismiss, and the dismiss goes
                                        // through the field, which targets the dialog created by
                                        // the most recent tap.
                                        postAction(userIntegral.key);

                                        mIntegralResultDialog.dismiss();
                                    }

                                    @Override
                                    public void onNegativeClick() {
                                        mIntegralResultDialog.dismiss();
                                    }
                                });

                        mIntegralResultDialog.show();
                    }

                });

        return view;
    }

    class ViewHolder {
        TextView mTitle;
        TextView mDescription;
        TextView mScore;
    }

}
