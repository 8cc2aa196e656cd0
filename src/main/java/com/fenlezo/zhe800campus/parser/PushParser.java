/*
 * Turns a push payload string into PushMessage objects, one per entry of its "topics" array.
 * Entries are read in order with strict getters except "say", and any exception stops parsing.
 */
package com.fenlezo.zhe800campus.parser;

import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.zhe800campus.models.PushMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushParser {
	/**
	 * 解析推送消息，格式：
	 * {"topics":[{"type":..,"id":..,"data":..,"title":..,"message":..,"imgurl":..,"say":..}],"message":..}
	 * 
	 * @param content 推送内容，为空时返回 null
	 * @return 解析出的消息列表；解析出错时返回已解析的部分
	 */
	public static List<PushMessage> parserPushMessage(String content) {
		List<PushMessage> pushMessages = null;
		if (StringUtil.isEmpty(content)) {
			return pushMessages;
		}
		// If the payload is not valid JSON or has no "topics" array, this immutable empty list is
		// what comes back, so callers must not add to it.
		pushMessages = Collections.emptyList();
		try {
			JSONArray topics = new JSONObject(content).getJSONArray("topics");
			pushMessages = new ArrayList<PushMessage>();
			for (int i = 0; topics != null && i < topics.length(); i++) {
				JSONObject jsonObject = topics.getJSONObject(i);
				PushMessage pushMessage = new PushMessage();
				pushMessage.type = jsonObject.getString("type");
				pushMessage.id = jsonObject.getString("id");
				pushMessage.data = jsonObject.getString("data");
				pushMessage.title = jsonObject.getString("title");
				pushMessage.message = jsonObject.getString("message");
				pushMessage.imageUrl = jsonObject.getString("imgurl");
				// say is optional: when missing, detail is an empty string rather than an error.
				pushMessage.detail = jsonObject.optString("say");
                pushMessages.add(pushMessage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pushMessages;
	}
}
