/*
 * Checks that the seeded city table finds a city by name with or without the 市 suffix and returns
 * null for a name it does not hold.
 */
package com.fenlezo.zhe800campus.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenlezo.zhe800campus.models.City;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.fenlezo.android.framework.Application.class)
public class CityTableTest {

	@Test
	public void findsASeededCityByNameWithOrWithoutShi() {
		// init seeds the table before any lookup.
		CityTable.getInstance().init();
		City city = CityTable.getInstance().getCityByName("北京市");
		assertEquals("1", city.id);
		assertEquals("北京", city.name);
		assertEquals("39.904690", city.latitude);
		assertEquals("hangzhou", CityTable.getInstance().getCityByName("杭州").pinyin);
		// An unknown name gives null, not an exception.
		assertNull(CityTable.getInstance().getCityByName("火星"));
	}
}
