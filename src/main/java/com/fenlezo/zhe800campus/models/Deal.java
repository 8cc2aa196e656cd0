/*
 * Parses a deal JSON object into public fields, with its image URLs and an optional Shop nested
 * beneath it. Nearly every scalar is read with an opt method, so a sparse object still yields a
 * Deal with empty strings, 0 or false in place of missing values.
 */
package com.fenlezo.zhe800campus.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Deal implements Serializable {
    private static final long serialVersionUID = -3166225077376326722L;
    public String wap_url, title, showcase, expire_time, begin_time, id,
	    tao_tag_id, deal_url;

    public int today, price, oos, list_price, vip;

    public String isHot;

    public boolean isBackIntegration, isMemberBuy, isZhuanXiang; // 返积分;会员购;砖享

    public Banner topicDealBanner;

    /*
     * 新的大图 字段:image_url.small image_url.normal image_url.big
     * image_url.hd1,image_url.hd2
     */
    public String image_url_small, image_url_big, image_url_normal,
	    image_url_hd1, image_url_hd2;

    public Shop mShop;

    /**
     * 标志是否是最后一页
     */
    public boolean isLastSlideView;

    public String recommender_id, recommend_reason;

    @Deprecated
    public int expire_status;
    // 是否为包邮
    public boolean isBaoYou;

    public Deal() {

    }

    public String descTopTip;

    /**
     * topicDealBanner and isLastSlideView are not read from JSON here and keep their defaults.
     */
    public Deal(JSONObject json) throws JSONException {
	expire_status = json.optInt("expire_status");
	price = json.optInt("price");// 促销价格
	today = json.optInt("today");
	wap_url = json.optString("wap_url");
	title = json.optString("title");
	showcase = json.optString("showcase");
	expire_time = json.optString("expire_time");
	begin_time = json.optString("begin_time");
	id = json.optString("id");
	tao_tag_id = json.optString("tao_tag_id");
	deal_url = json.optString("deal_url");

	oos = json.optInt("oos");
	recommender_id = json.optString("recommender_id");
	recommend_reason = json.optString("recommend_reason");
	list_price = json.optInt("list_price"); // 原价
	isHot = json.optString("hot_label");
	vip = json.optInt("vip");

	isBaoYou = json.optBoolean("baoyou");
	isBackIntegration = json.optBoolean("fanjifen");
	isMemberBuy = json.optBoolean("huiyuangou");
	isZhuanXiang = json.optBoolean("zhuanxiang");
	descTopTip = json.optString("dealDescTopTip");

	// A missing or non-object image_url leaves all five image fields null. This differs from the
	// scalar fields, which fall back to empty strings.
	JSONObject object_img = json.optJSONObject("image_url");
	
	if (object_img != null) {
	    image_url_small = object_img.optString("small");
	    image_url_big = object_img.optString("big");
	    image_url_normal = object_img.optString("normal");
	    image_url_hd1 = object_img.optString("hd1");
	    image_url_hd2 = object_img.optString("hd2");
	}
	
	// Shop parses the nested object itself. mShop stays null when the key is absent, so readers
	// must check for null before using it.
	JSONObject shopObj = json.optJSONObject("shop");
	if (shopObj != null) {
	    mShop = new Shop(shopObj);
	}
    }
}
