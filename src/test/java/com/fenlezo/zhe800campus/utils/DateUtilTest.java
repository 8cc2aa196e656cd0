package com.fenlezo.zhe800campus.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.fenlezo.android.framework.Application.class)
public class DateUtilTest {

	@Test
	public void serverTimeTextRoundTrips() throws Exception {
		String text = "2030-01-02 09:05:00";
		assertEquals(text, DateUtil.simpleDateFormat.format(DateUtil.simpleDateFormat.parse(text)));
	}

	@Test
	public void afterNowOnBothSidesOfNow() {
		long now = System.currentTimeMillis();
		assertTrue(DateUtil.afterNow(DateUtil.simpleDateFormat.format(new Date(now + 60000))));
		assertFalse(DateUtil.afterNow(DateUtil.simpleDateFormat.format(new Date(now - 60000))));
	}
}
