/*
 * Reads a shop JSON object into public fields, with area details taken from a nested credibility
 * object.
 */
package com.fenlezo.zhe800campus.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Shop implements Serializable {
    private static final long serialVersionUID = -3166225077376326722L;

    public String mShopRate; // 商家质量

    public String mShopUrl; // 商家淘宝地址

    public String mShopName; // 商家名称

    public String mShopImgUrl; // 商家店铺头像

    public String mShopAreaName; // 区域

    public int mShopAreaLevel;

    public int mProductCount; // 商家卖的商品

    public Shop() {
    }

    /**
     * Every read uses an opt method, so missing values give empty strings or 0 and nothing throws.
     */
    public Shop(JSONObject json) throws JSONException {

	mShopUrl = json.optString("click_url");
	mShopName = json.optString("name");
	mShopImgUrl = json.optString("pic_path");
	mProductCount = json.optInt("items_count");
	mShopRate = json.optString("rate");
	// Without credibility, mShopAreaName stays null and mShopAreaLevel stays 0. The level is read
	// from the offset key.
	JSONObject shopAreaObj = json.optJSONObject("credibility");
	if (shopAreaObj != null) {
	    mShopAreaName = shopAreaObj.optString("area_name");
	    mShopAreaLevel = shopAreaObj.optInt("offset");
	}
    }
}
