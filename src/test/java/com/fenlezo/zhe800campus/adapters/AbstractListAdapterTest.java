/*
 * Checks that setList keeps the caller's list object, so items appended to it afterwards are
 * counted and returned.
 */
package com.fenlezo.zhe800campus.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** setList keeps the caller's list, so rows the caller appends later show without another setList. */
@RunWith(RobolectricTestRunner.class)
public class AbstractListAdapterTest {

	@Test
	public void setListKeepsTheCallersList() {
		// getView returns null because only the count and the items are checked.
		AbstractListAdapter<String> adapter = new AbstractListAdapter<String>(
				Robolectric.buildActivity(Activity.class).get()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return null;
			}
		};
		assertEquals(0, adapter.getCount());
		List<String> list = new ArrayList<>();
		adapter.setList(list);
		// Added after setList and with no further call on the adapter, yet the count becomes 2.
		list.add("a");
		list.add("b");

		assertSame(list, adapter.getList());
		assertEquals(2, adapter.getCount());
		assertEquals("b", adapter.getItem(1));
	}
}
