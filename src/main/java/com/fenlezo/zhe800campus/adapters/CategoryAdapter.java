/*
 * Fills a grid of category cells, each a name over a radio button whose background marks the
 * selected category and two named categories. mUrlName holds the selected category's urlName; it
 * is set from outside through setUrlName and overwritten when a cell is clicked. A click opens an
 * activity and then hides the panel of the host. The context must be a BoutiqueActivity or a
 * BoutiqueActivityNew, because the click handler casts to one or the other.
 */
package com.fenlezo.zhe800campus.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.ActionListActivity;
import com.fenlezo.zhe800campus.activities.BoutiqueActivity;
import com.fenlezo.zhe800campus.activities.BoutiqueActivityNew;
import com.fenlezo.zhe800campus.activities.CategoryActivity;
import com.fenlezo.zhe800campus.models.Category;

import java.util.List;

public class CategoryAdapter extends AbstractListAdapter<Category> {
	/**
	 * Selected category's urlName, compared against each cell while binding.
	 */
	private String mUrlName;

	public CategoryAdapter(Activity context) {
		super(context);
	}

	public void setUrlName(String urlName) {
		mUrlName = urlName;
	}

	private View newView() {
		return LayoutInflater.from(mContext).inflate(R.layout.gridview_item_category, null);
	}

	@Override
	public void setList(List<Category> list) {
		super.setList(list);
	}

	class ViewHolder {
		TextView categoryName;
		RadioButton catetoryBg;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		final Category category = getList().get(position);
		ViewHolder holder;
		// Only a null view is inflated; a reused view is expected to carry a ViewHolder tag.
		if (view == null) {
			view = newView();
			holder = new ViewHolder();
			holder.categoryName = (TextView) view.findViewById(R.id.tv_category_name);
			holder.catetoryBg = (RadioButton) view.findViewById(R.id.rb_category_bg);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.categoryName.setText(category.name);
		// Selection is checked before the name, so a selected "全部" cell gets category_sel rather
		// than its own background. category.urlName must not be null here.
		if (category.urlName.equals(mUrlName)) {
			holder.catetoryBg.setBackgroundResource(R.drawable.category_sel);
		} else {
			if (category.name.equals("全部")) {
				holder.catetoryBg.setBackgroundResource(R.drawable.icon_category_all_bg);
			} else if (category.name.equals("9.9包邮")) {
				holder.catetoryBg.setBackgroundResource(R.drawable.icon_category_baoyou_bg);
			} else {
				holder.catetoryBg.setBackgroundResource(R.drawable.icon_category_bg);
			}
		}
		holder.catetoryBg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Changes the selection without refreshing the grid in this method, so the
				// highlight moves only when the cells are bound again.
				mUrlName = category.urlName;
				// The urlName "huodong" opens the action list; every other category opens
				// CategoryActivity with the category passed in.
				if ("huodong".equals(category.urlName)) {
					ActionListActivity.invoke(mContext);
				} else {
					CategoryActivity.invoke(mContext, category);
				}
				// Any context that is not a BoutiqueActivity is cast to BoutiqueActivityNew.
				if (mContext instanceof BoutiqueActivity) ((BoutiqueActivity) mContext).setPanelLayoutVisible(false);
				else ((BoutiqueActivityNew) mContext).setPanelLayoutVisible(false);
			}
		});

		return view;
	}

}
