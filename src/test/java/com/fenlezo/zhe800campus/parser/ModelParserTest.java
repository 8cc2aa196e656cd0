/*
 * Unit tests for ModelParser's two entry points. Each feeds a literal JSON string together with a
 * numeric type argument and, for objects, the key of the list to read. The tests pin how JSON
 * fields map onto model fields and which static count fields an object parse leaves behind. They
 * also check that null, non-JSON input and a key holding no array each give an empty list.
 */
package com.fenlezo.zhe800campus.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenlezo.zhe800campus.models.Category;
import com.fenlezo.zhe800campus.models.Deal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs with the framework's Application class as the app under test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.fenlezo.android.framework.Application.class)
public class ModelParserTest {

	@Test
	public void arrayAnswerGivesModelsOfTheType() {
		List<Category> list = (ArrayList<Category>) ModelParser.parseAsJSONArray(
				"[{\"id\":\"1\",\"category_name\":\"女装\",\"url_name\":\"nvzhuang\"},"
						+ "{\"id\":\"2\",\"category_name\":\"男装\",\"url_name\":\"nanzhuang\"}]", 109);
		assertEquals(2, list.size());
		assertEquals("男装", list.get(1).name);
		assertEquals("nanzhuang", list.get(1).urlName);
	}

	@Test
	public void objectAnswerGivesTheKeyedListAndItsCounts() {
		List<Deal> deals = (List<Deal>) ModelParser.parseAsJSONObject("{\"selling_count\":12,\"to_selling_count\":3,"
				+ "\"deals\":[{\"id\":\"7\",\"begin_time\":\"2030-01-02 10:00:00\"}]}", 122, "deals");
		assertEquals("7", deals.get(0).id);
		// The counts come back as strings in static fields, so they hold the values of the most
		// recent parse.
		assertEquals("12", ModelParser.SELLING_DEAL_COUNT);
		assertEquals("3", ModelParser.TO_SELLING_DEAL_COUNT);

		// A second parse resets the counts: LIST_COUNT takes the new count, and
		// SELLING_DEAL_COUNT, absent from this answer, goes to null.
		ModelParser.parseAsJSONObject("{\"count\":5,\"orders\":[]}", 115, "orders");
		assertEquals("5", ModelParser.LIST_COUNT);
		assertNull(ModelParser.SELLING_DEAL_COUNT);
		// With no count key at all, LIST_COUNT becomes null instead of staying at 5.
		ModelParser.parseAsJSONObject("{\"orders\":[]}", 115, "orders");
		assertNull(ModelParser.LIST_COUNT);
	}

	@Test
	public void badOrEmptyInputGivesAnEmptyList() {
		assertTrue(((List) ModelParser.parseAsJSONArray(null, 109)).isEmpty());
		assertTrue(((List) ModelParser.parseAsJSONArray("<html>", 106)).isEmpty());
		// A key whose value is a number and not an array also gives an empty list.
		assertTrue(((List) ModelParser.parseAsJSONObject("{\"trades\":3}", 119, "trades")).isEmpty());
	}
}
