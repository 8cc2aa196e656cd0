/*
 * Maps one raffle deal JSON object into fields, including nested image URLs, an optional SKU with
 * its props items, and an optional winner list. The constructor reads flat values with lenient
 * getters, then hands the nested arrays to two private helpers that each return a fresh ArrayList.
 * The nested PropsItem and WinnerUser types are plain holders filled by those helpers.
 */
package com.fenlezo.zhe800campus.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelfareRaffleDeals implements Serializable {
	private static final long serialVersionUID = -3166225077376326722L;

	public String id;
	public String title;
	public int status;
	public int price;
	public String url_name;
	public String props;
	public List<PropsItem> propsItems;
	public String image_url_small;
	public String image_url_big;
	public String image_url_normal;
	public int required_user_rank;
	public String required_integral;
	public String end_time;
	public String begin_time;// 开始抽奖时间
	public int total_count;// 抽奖人数限制
	public int join_count;// 参与人数
	public List<WinnerUser> winnerUsers;

	public WelfareRaffleDeals() {

	}

	public WelfareRaffleDeals(JSONObject object) throws JSONException {
		this.id = object.optString("id");
		this.status = object.optInt("status");
		this.title = object.optString("title");
		this.price = object.optInt("price");
		this.url_name = object.optString("url_name");

		// Unlike the other keys, "image_url" is required: without it getJSONObject throws
		// JSONException and no object is built.
		JSONObject object_img = object.getJSONObject("image_url");
		this.image_url_small = object_img.optString("small");
		this.image_url_big = object_img.optString("big");
		this.image_url_normal = object_img.optString("normal");
		this.end_time = object.optString("ended_at");
		this.begin_time = object.optString("begun_at");
		this.required_user_rank = object.optInt("required_user_rank");
		// required_jifen is kept as a string, unlike the rank beside it, which is read as an int
		// and becomes 0 when absent.
		this.required_integral = object.optString("required_jifen");
		this.total_count = object.optInt("total_count");
		this.join_count = object.optInt("join_count");

		// Without an "sku" object, props and propsItems stay null. Without a "users" array,
		// winnerUsers stays null.
		if (object.optJSONObject("sku") != null) {
			JSONObject sku_object = object.optJSONObject("sku");
			this.props = sku_object.optString("props");

			// Once an "sku" object exists, propsItems is non-null even when that object has no
			// "items" array.
			this.propsItems = parsePropsItems(sku_object.optJSONArray("items"));
		}

		if (object.optJSONArray("users") != null) {
			this.winnerUsers = parseWinnerUsers(object.optJSONArray("users"));
		}
	}

	/**
	 * Copies only "id" and "user_name" from each entry, in array order; a missing key gives an
	 * empty string.
	 */
	private List<WinnerUser> parseWinnerUsers(JSONArray users) {
		List<WinnerUser> list = new ArrayList<WelfareRaffleDeals.WinnerUser>();
		for (int i = 0; i < users.length(); i++) {
			JSONObject obj = users.optJSONObject(i);
			WinnerUser item = new WinnerUser();
			item.id = obj.optString("id");
			item.user_name = obj.optString("user_name");
			list.add(item);
		}
		return list;
	}

	/**
	 * Builds one PropsItem per entry; no array gives an empty list. A missing "oos" becomes false
	 * and a missing "stock" becomes 0.
	 */
	private List<PropsItem> parsePropsItems(JSONArray items) {
		List<PropsItem> list = new ArrayList<WelfareRaffleDeals.PropsItem>();
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject obj = items.optJSONObject(i);
			PropsItem item = new PropsItem();
			item.id = obj.optString("id");
			item.name = obj.optString("name");
			item.oos = obj.optBoolean("oos");
			item.stock = obj.optInt("stock");
			list.add(item);
		}
		return list;
	}

	/**
	 * One selectable SKU option; oos and stock come straight from the item JSON.
	 */
	public static class PropsItem implements Serializable {
		public String id;
		public String name;
		public boolean oos;
		public int stock;
	}

	public static class WinnerUser implements Serializable {
		public String id;
		public String user_name;
	}
}
