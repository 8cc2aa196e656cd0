/*
 * Parses server JSON text into an ArrayList of models, with an int type code choosing the model
 * constructor. Both public entry points start from an empty list, fill it through parseArray and
 * return it, so callers always get a list and never null. The object entry point also copies three
 * top-level counts into static fields, which later readers consult after the call.
 */
package com.fenlezo.zhe800campus.parser;

import android.text.TextUtils;

import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.zhe800campus.models.Banner;
import com.fenlezo.zhe800campus.models.Category;
import com.fenlezo.zhe800campus.models.City;
import com.fenlezo.zhe800campus.models.Deal;
import com.fenlezo.zhe800campus.models.ExpiredIntegral;
import com.fenlezo.zhe800campus.models.GiftOrders;
import com.fenlezo.zhe800campus.models.GuangListObject;
import com.fenlezo.zhe800campus.models.IntegralHistory;
import com.fenlezo.zhe800campus.models.ReceiveAddress;
import com.fenlezo.zhe800campus.models.RecomApp;
import com.fenlezo.zhe800campus.models.Trades;
import com.fenlezo.zhe800campus.models.UserDepartment;
import com.fenlezo.zhe800campus.models.UserIntegral;
import com.fenlezo.zhe800campus.models.UserSchool;
import com.fenlezo.zhe800campus.models.WelfareRaffleDeals;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a JSON answer into an ArrayList of the model its type code stands for. Empty or bad
 * input gives an empty list; an item the model rejects is skipped.
 */
public class ModelParser {
	/**
	 * Counts carried by the last parsed answer: "count" (gift orders), "selling_count" and
	 * "to_selling_count" (hot deals). Every parse resets them.
	 */
	public static String LIST_COUNT;
	public static String SELLING_DEAL_COUNT;
	public static String TO_SELLING_DEAL_COUNT;

	/**
	 * Used when the answer is a bare JSON array; it does not touch the count fields.
	 */
	public static Object parseAsJSONArray(String json, int type) {
		ArrayList<Object> list = new ArrayList<Object>();
		if (!TextUtils.isEmpty(json)) {
			try {
				parseArray(new JSONArray(json), type, list);
			} catch (JSONException e) {
				LogUtil.e(e);
			}
		}
		return list;
	}

	public static Object parseAsJSONObject(String json, int type, String key) {
		// Clearing first means a count absent from this answer reads as null instead of the
		// previous answer's value.
		resetCounts();
		ArrayList<Object> list = new ArrayList<Object>();
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject object = new JSONObject(json);
				if (object.has("count")) {
					LIST_COUNT = object.optString("count");
				}
				if (object.has("selling_count")) {
					SELLING_DEAL_COUNT = object.optString("selling_count");
				}
				if (object.has("to_selling_count")) {
					TO_SELLING_DEAL_COUNT = object.optString("to_selling_count");
				}
				// A missing key, or one not holding an array, gives null, which leaves the list
				// empty without an error.
				JSONArray array = object.optJSONArray(key);
				if (array != null) {
					parseArray(array, type, list);
				}
			} catch (JSONException e) {
				LogUtil.e(e);
			}
		}
		return list;
	}

	private static void resetCounts() {
		LIST_COUNT = null;
		SELLING_DEAL_COUNT = null;
		TO_SELLING_DEAL_COUNT = null;
	}

	private static void parseArray(JSONArray array, int type, ArrayList<Object> list) {
		for (int i = 0, len = array.length(); i < len; i++) {
			try {
				// getJSONObject throws for an element that is not an object, and a model
				// constructor may throw too. Catching per item logs the failure and keeps the
				// rest, so [obj, 5, obj] yields two models.
				Object model = parseModel(array.getJSONObject(i), type);
				if (model != null) {
					list.add(model);
				}
			} catch (JSONException e) {
				LogUtil.e(e);
			}
		}
	}

	/**
	 * Maps the type code to a model constructor, with several codes sharing Deal. An unknown code
	 * returns null, so parseArray adds nothing for it.
	 */
	private static Object parseModel(JSONObject json, int type) throws JSONException {
		switch (type) {
		case 105:
			return new RecomApp(json);
		case 106:
		case 117:
		case 122:
			return new Deal(json);
		case 108:
			return new Banner(json);
		case 109:
			return new Category(json);
		case 110:
			return new City(json);
		case 112:
			return new ReceiveAddress(json);
		case 113:
			return new WelfareRaffleDeals(json);
		case 115:
			return new GiftOrders(json);
		case 116:
			return new GuangListObject(json);
		case 118:
			return new IntegralHistory(json);
		case 119:
			return new Trades(json);
		case 120:
			return new UserIntegral(json);
		case 123:
			return new ExpiredIntegral(json);
		case 124:
			return new UserSchool(json);
		case 125:
			return new UserDepartment(json);
		default:
			return null;
		}
	}
}
