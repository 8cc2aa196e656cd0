/*
 * Shows three full-screen guide images in a SlideView and closes once the user moves past or taps
 * the last one. The has_add_91 preference picks the image set: when it is empty, guide_0 to
 * guide_2 are used, otherwise guide_old_0 to guide_old_2. The has_guide preference is written as
 * soon as the screen is created, so it is recorded even if the user leaves before the end.
 */
package com.fenlezo.zhe800campus.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenlezo.android.framework.Config;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.utils.PreferencesUtils;
import com.fenlezo.zhe800campus.widget.SlideView;

import java.util.ArrayList;

/**
 *
 *         引导页
 */
public class GuideActivity extends Activity implements SlideView.OnSlideListener {
    private ArrayList<Integer> guideImageList = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide);

        // 更新引导页图片
        if (TextUtils.isEmpty(PreferencesUtils.getString("has_add_91"))) {
            for(int i = 0; i < 3; i++) {
                // Drawables are looked up by name at run time; Resources.getIdentifier returns 0
                // when no drawable has that name.
                int resid = getResources().getIdentifier("drawable/guide_" + i, null, getPackageName());
                guideImageList.add(resid);
            }
        } else { // 已有 has_add_91 记录时使用 guide_old_ 系列图片
            for(int i = 0; i < 3; i++) {
                int resid = getResources().getIdentifier("drawable/guide_old_" + i, null, getPackageName());
                guideImageList.add(resid);
            }
        }
        SlideView slideView = (SlideView) findViewById(R.id.my_slider);
        slideView.setAdapterAndPosition(new GuideSlideAdapter(), 0);
        PreferencesUtils.putString("has_guide", "true");
        slideView.setOnSlideListener(this);
    }

    @Override
    public void onSlide(View view) {

    }

    /**
     * Runs when the slider reaches the end. A cancelled scroll keeps the screen open. When
     * PARTNER_ID equals fmgndj, the register guide is opened before this screen finishes.
     */
    @Override
    public void onLastPage(boolean isScorllCancel) {
        if (!isScorllCancel) {
            if (Config.PARTNER_ID.equals("fmgndj")) {
            	UserRegisterGuideActivity.invoke(GuideActivity.this);
			}
            finish();
        }
    }
    
    public static void invoke(Activity activity) {
		Intent intent = new Intent(activity , GuideActivity.class);
		activity.startActivity(intent);
	}

    /**
     * Supplies one ImageView per guide image ID, reusing a recycled view when the slider passes
     * one in.
     */
    class GuideSlideAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return guideImageList.size();
        }

        @Override
        public Object getItem(int position) {
            return guideImageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(GuideActivity.this).inflate(R.layout.guide_item, null);
            }
            ImageView endGuide = (ImageView) view;
            endGuide.setImageResource(guideImageList.get(position));
            // The listener is set on every bind, so a recycled view carries the position it now
            // shows. Only a tap on the last image, index size minus one (2 for three images),
            // finishes the activity.
            endGuide.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (position == guideImageList.size() - 1) {
                        if (Config.PARTNER_ID.equals("fmgndj")) {
                        	
                        }
                        finish();
                    }
                }
            });
            return view;
        }
    }
}
