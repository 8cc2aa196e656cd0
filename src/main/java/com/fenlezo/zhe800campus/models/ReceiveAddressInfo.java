/*
 * Parses a raw JSON response into a status, a message and the fields of its nested address object.
 */
package com.fenlezo.zhe800campus.models;

import java.io.Serializable;

import org.json.JSONObject;

public class ReceiveAddressInfo implements Serializable {
    private static final long serialVersionUID = -3166225077376326722L;

    public int status;

    public String msg, consignee_name, province, city, area, address_info,
	    phone_number, area_code, phone, ext, zipcode, info;

    public ReceiveAddressInfo() {

    }

    /**
     * Malformed JSON is caught and printed, which leaves status at 0 and every string null.
     */
    public ReceiveAddressInfo(String json) {
	try {
	    JSONObject mainJson = new JSONObject(json);
	    JSONObject addressJson = mainJson.optJSONObject("address");
	    status = mainJson.optInt("status");
	    msg = mainJson.optString("msg");
	    // Without an address object, only status and msg are filled; the address fields stay null,
	    // not empty.
	    if (addressJson != null) {
		consignee_name = addressJson.optString("consignee_name");
		province = addressJson.optString("province");
		city = addressJson.optString("city");
		area = addressJson.optString("area");
		address_info = addressJson.optString("address_info");
		phone_number = addressJson.optString("phone_number");
		area_code = addressJson.optString("area_code");
		// The telephone key is stored in phone.
		phone = addressJson.optString("telephone");
		ext = addressJson.optString("ext");
		zipcode = addressJson.optString("zipcode");
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}

    }
}
