/*
 * Plain holder for a push message, with no parsing. The TYPE_ constants name the string values
 * that type may take, and each value names a kind of target that data refers to.
 */
package com.fenlezo.zhe800campus.models;

public class PushMessage {

    public static final String TYPE_URL = "url";

    public static final String TYPE_DEAL = "deal";

    public static final String TYPE_TOPIC = "banner-topic";

    public static final String TYPE_ZHI_CATEGORY = "guang-class";

    public static final String TYPE_TADAY_CATEGORY = "tao800class";

    public static final String TYPE_INDEX = "index";

    public static final String TYPE_SIGN = "sign-in";

    public String title;

    public String message;

    public int showModel;

    public String detail;

    public String id;

    public String imageUrl;

    /** 详细内容与type有关 */
    public String data;

    public String type;
}
