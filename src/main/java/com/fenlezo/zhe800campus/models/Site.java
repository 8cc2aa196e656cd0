/*
 * Reads site settings from a JSON object, with every key optional, plus a list of app schemes from
 * an array. Unlike the other settings, appSchemes is built only when that array is present and
 * non-empty.
 */
package com.fenlezo.zhe800campus.models;

import com.fenlezo.android.framework.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 站点的相关设置
 */
public class Site implements Serializable {
    private static final long serialVersionUID = -3166225077376326722L;

    public String scripts;// 脚本

    public String siteName; // 站点名字

    public int siteVersionLine; // 版本下限

    public String appDownloadUrl; // 手机淘宝地址

    public List<String> appSchemes;

    public String selfDownloadUrl; // 自己app的下载地址

    public int downloadAppControl; // 是否弹出手机淘宝指引
    
    public boolean enableLocalAppControl; //是否验证本地手机淘宝是否安装
    

    public Site(JSONObject object) {
        scripts = object.optString("scripts");
        siteName = object.optString("siteName");
        siteVersionLine = object.optInt("siteVersionLine");
        appDownloadUrl = object.optString("appDownloadUrl");
        selfDownloadUrl = object.optString("selfDownloadUrl");
        downloadAppControl = object.optInt("downloadAppControl");
        enableLocalAppControl = object.optBoolean("enableLocalAppControl");
        try {
            JSONArray array = object.optJSONArray("appSchemes");
            // A missing or empty array leaves appSchemes null rather than an empty list, so
            // readers must check for null.
            if(array != null && array.length() != 0) {
                // The list is sized to the array so it does not grow while copying.
                appSchemes = new ArrayList<String>(array.length());
                for(int i=0, len=array.length(); i<len; i++) {
                    appSchemes.add(array.getString(i));
                }
            }
        } catch (JSONException e) {
            // When an element fails, the error is logged and the schemes copied before it are
            // kept.
            LogUtil.e(e);
        }
    }
}
