/*
 * Flattens one gift order JSON object into public fields and an Address holder, including its
 * nested topics, deal, deal image_url and addr objects. Top-level scalars use opt methods and
 * tolerate absence. Each nested object, however, is fetched with getJSONObject, so a missing one
 * aborts the whole constructor.
 */
package com.fenlezo.zhe800campus.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftOrders implements Serializable {
    private static final long serialVersionUID = -3166225077376326722L;

    public String id, no, created_at, updated_at, shipped_at;

    public String title, score;

    public String image;

    public int memo, oversold, shipped_status, price, showed_status;

    public String user_id, user_name;

    public String courier_no, courier_name;

    public String sku_attr, tao_jifen_deal_id;

    public Address address;

    public String topics_url, topics_create_url;

    public String url_name;

    public String image_url_small, image_url_big, image_url_normal;

    public GiftOrders() {

    }

    public GiftOrders(JSONObject json) throws JSONException {
	id = json.optString("id");
	memo = json.optInt("memo");
	no = json.optString("no");
	oversold = json.optInt("oversold");
	shipped_status = json.optInt("shipped_status");
	showed_status = json.optInt("showed_status");
	score = json.optString("score");
	updated_at = json.optString("updated_at");
	created_at = json.optString("created_at");
	user_id = json.optString("user_id");
	user_name = json.optString("user_name");
	courier_no = json.optString("courier_no");
	courier_name = json.optString("courier_name");
	shipped_at = json.optString("shipped_at");

	// Throws JSONException if topics is absent or not an object, and the fields already set are
	// lost along with the unfinished object.
	JSONObject obj_topics = json.getJSONObject("topics");
	topics_url = obj_topics.optString("url");
	topics_create_url = obj_topics.optString("create_url");

	// title, price and the image URLs come from the nested deal, not from the order itself. The
	// deal's own image_url object is required too.
	JSONObject object_deal = json.getJSONObject("deal");
	url_name = object_deal.optString("url_name");
	title = object_deal.optString("title");
	price = object_deal.optInt("price");
	JSONObject imageObj = object_deal.getJSONObject("image_url");
	image_url_small = imageObj.optString("small");
	image_url_big = imageObj.optString("big");
	image_url_normal = imageObj.optString("normal");

	sku_attr = json.optString("sku_attr");
	tao_jifen_deal_id = json.optString("tao_jifen_deal_id");

	// The address is copied field by field into a new Address, so each order owns its own
	// instance.
	JSONObject address_object = json.getJSONObject("addr");
	address = new Address();
	address.consignee_name = address_object.optString("consignee_name");
	address.info = address_object.optString("info");
	address.phone_number = address_object.optString("phone_number");
	address.telephone = address_object.optString("telephone");

    }

    /**
     * Plain holder for an order's consignee name, phone numbers and address text.
     */
    public static class Address implements Serializable {
	public String consignee_name, phone_number, telephone, info;
    }
}
