/*
 * Checks expiry in Preferences: a value saved with a time in epoch seconds reads back only while
 * that time is still ahead of now. A missing or expired key reads as the empty string through get,
 * and as the given default through getDefault. A value saved with no time stays readable in these
 * checks.
 */
package com.fenlezo.android.framework.store.beans;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.fenlezo.android.framework.Application.class)
public class PreferencesTest {

	@Test
	public void expiredOrMissingKeyGivesEmptyString() {
		Preferences prefs = Preferences.getInstance();
		long now = System.currentTimeMillis() / 1000;
		// One second in the past, so it is already expired when read.
		prefs.save("token_old", "a", now - 1);
		prefs.save("token_new", "b", now + 3600);
		prefs.save("plain", "c");

		assertEquals("", prefs.get("missing"));
		assertEquals("", prefs.get("token_old"));
		assertEquals("true", prefs.getDefault("token_old", "true"));
		assertEquals("b", prefs.get("token_new"));
		assertEquals("c", prefs.getDefault("plain", "true"));
	}
}
