/*
 * Checks that the favourite toggle on the shop detail screen adds the shop to ShopTable and then
 * removes it.
 */
package com.fenlezo.zhe800campus.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.beans.ShopTable;
import com.fenlezo.zhe800campus.models.Shop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopDetailWebViewActivityTest extends ScreenTestBase {

	@Test
	public void theToggleKeepsThenDropsTheShop() {
		Shop shop = new Shop();
		// ShopTable is asked by this URL, so it identifies the shop across both taps.
		shop.mShopUrl = "http://shop.example/store/9";
		shop.mShopName = "九号店";
		ShopDetailWebViewActivity screen = launch(ShopDetailWebViewActivity.class,
				host -> ShopDetailWebViewActivity.invoke(host, "店铺详情", shop));
		// The first tap keeps the shop and the second drops it again.
		screen.findViewById(R.id.favor_deal).performClick();
		assertTrue(ShopTable.getInstance().hasFavorited(shop.mShopUrl));
		screen.findViewById(R.id.favor_deal).performClick();
		assertFalse(ShopTable.getInstance().hasFavorited(shop.mShopUrl));
	}
}
