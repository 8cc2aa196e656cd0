/*
 * Collects the server endpoint addresses as string constants, most of them built by appending a
 * path to one of a few base addresses when the class initializes. Callers pass these to their
 * request code. Two helpers build addresses at runtime: `generalRecomRrl` builds one from a model
 * id, and `parseGetUrl` turns a path and a list of name/value pairs into a GET address with a
 * query string.
 */
package com.fenlezo.zhe800campus.config;

import android.text.TextUtils;

import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class Tao800API {
	/**
	 * Base addresses end with "/", so the paths appended to them start without a slash. Changing a
	 * base moves every constant built from it. `BASE_API` uses plain HTTP and `BASE_Z_API` uses
	 * HTTPS.
	 */
	public static final String BASE_API = "http://m.api.zhe800.com/";

	public static final String BASE_Z_API = "https://zapi.zhe800.com/";

	public static final String BASE_TEST = "http://203.0.113.37/";

	/**
	 * The passport constants below all extend this base. For example, `PASSPORT_LOGIN_URL` becomes
	 * the base followed by "sessions", and `Settings.init` passes it to auto-login.
	 */
	public static final String PASSPORT_BASE_URL = "https://passport.fenlezo.com/m/";
	// 登录
	public static final String PASSPORT_LOGIN_URL = PASSPORT_BASE_URL
			+ "sessions";

	// 注册
	public static final String PASSPORT_REGISTER_URL = PASSPORT_BASE_URL
			+ "users";
	// 绑定手机号
	public static final String PASSPORT_BIND_PHONE = PASSPORT_BASE_URL
			+ "users/bind_phone_number";
	// 绑定手机获取验证码
	public static final String PASSPORT_GET_VERIFY_CODE = PASSPORT_BASE_URL
			+ "phone_confirmations";

	// 重设密码
	public static final String PASSPORT_RESET_PASSWORD = PASSPORT_BASE_URL
			+ "passwords";

	/**
	 * 分享微信地址
	 */
	public static final String APK_URL = "http://w.fenlezo.com/zhe800/yqhyzc/school";

	/**
	 * 邀请注册地址
	 */
	public static final String ACTIVITE_REGISETER_URL = APK_URL + "";

	/**
	 * 分享微信新地址
	 */
	public static final String APK_NEW_URL = "http://weibo.com/p/100404127430";
	/**
	 * 网址控制
	 */
	public static final String LOAD_SITE_INFO = BASE_API
			+ "tao800/clientcontrol/android/1/client.json";

	/**
	 * 商品控制
	 */
	public static final String START_INFO = BASE_API
			+ "tao800/startinfo.json";

	/**
	 * 首页Banner
	 */
	public static final String BANNER_URL = BASE_API + "tao800/banner.json";

	/**
	 * 首页 今日团购
	 */
	public static final String TADAY_DEALS_URL = BASE_API
			+ "tao800/prdofcategory.json";

	/**
	 * 首页 明日预告
	 */
	public static final String TOMORROW_DEALS_URL = BASE_API
			+ "tao800/prdoftomorrow.json";

	/**
	 * 首页分类列表
	 */
	public static final String CATEGORY_URL = BASE_API
			+ "tao800/category.json";

	/**
	 * 首页精品团购
	 */
	public static final String JINGPIN_DEALS_URL = BASE_Z_API + "v1/deals/tomorrow";

	/**
	 * 团购 FAQ
	 */
	public static final String WEBVIEW_FAQ_URL = "http://w.fenlezo.com/zhe/faq";
	/**
	 * 团购 FAQ价格保护
	 */
	public static final String WEBVIEW_FAQ_URL_PRICE = "http://w.fenlezo.com/zhe/faq#jiage";
	/**
	 * 团购 FAQ vip价
	 */
	public static final String WEBVIEW_FAQ_URL_VIP = "http://w.fenlezo.com/zhe/faq#vip";
	/**
	 * 团购 FAQ下架
	 */
	public static final String WEBVIEW_FAQ_URL_XIAJIA = "http://w.fenlezo.com/zhe/faq#xiajia";

	/**
	 * 推送地址
	 */
	public static final String PUSH_URL = BASE_API + "pushv3/public";

	/**
	 * Built on the HTTPS base, like the other `BASE_Z_API` deal endpoints.
	 */
	public static final String TOPIC_SELL_DEAL = BASE_Z_API + "v1/deals/search";

	/**
	 * 提醒卖团数量
	 */
	public static final String SELL_DEAL_TIP_COUNT = "http://www.zhe800.com/cn/deal_subscibe";

	/**
	 * 我的折800-vip功能
	 */
	public static final String GET_WELFARE_DEAL = BASE_API + "welfare/all";

	/**
	 * 我的折800-活动功能
	 */
	public static final String GET_RAFFLE_DEAL = BASE_API + "raffle/all";

	/**
	 * 我的折800-活动功能
	 */
	public static final String RAFFLE_TYPE = BASE_API + "raffle/";

	/**
	 * 我的折800-vip功能
	 */
	public static final String WELFARE_TYPE = BASE_API + "welfare/";

	/**
	 * 我的折800-抽奖规则
	 */
	public static final String GET_RULES_WELFARE_RAFFLE = BASE_API + "tao800/ruledesc.json";

	/**
	 * 我的折800-会员等级
	 */
	public static final String GET_USER_GRADE = BASE_Z_API + "profile/grade";

	/**
	 * 我的折800-积分说明
	 */
	public static final String JIFENSHUOMING_URL = "http://w.fenlezo.com/tao/jifenshuoming/";
	/**
	 * 我的折800-会员等级说明
	 */
	public static final String WEBVIEW_MEMBER_GRADE = "http://w.fenlezo.com/tao/jifendengji/";

	/**
	 * 我的折800-用户交易记录查询
	 */
	public static final String GET_TRADE_LIST = BASE_Z_API + "trade/list";

	/**
	 * 我的折800-交易关闭
	 */
	public static final String TRADE_CHANGE_STATUS = BASE_Z_API + "trade/change_status";

	/**
	 * 我的折800-关于折800
	 */
	public static final String TAO800_WAP = "http://m.zhe800.com";

	/**
	 * 我的折800-新浪微博
	 */
	public static final String TAO800_SINA_WEIBO = "http://weibo.com/tao800ju";
	/**
	 * 我的折800-腾讯微博
	 */
	public static final String TAO800_TENCENT_WEIBO = "http://t.qq.com/tao800wang";

	/**
	 * 我的折800-意见反馈
	 */
	public static final String FEEDBACK_URL = BASE_API + "user/feedback";

	/**
	 * 使者是神马
	 */
	public static final String ENVOY_TAKE_JOB_URL = "http://w.fenlezo.com/hd/dashizhaopin";

	/**
	 * 智能推荐
	 */
	public static final String ZHI_DEAL_URL = BASE_API + "tao800/api/v1/guangdeal/";

	/**
	 * 智能推荐
	 */
	public static final String ZHI_CATEGORY_URL = BASE_API + "tao800/api/v1/guangcategory/";

	/**
	 * 通用推荐
	 */
	public static String generalRecomRrl(String modelId) {
		// `modelId` is inserted without encoding. A modelId of "12" gives
		// ".../recommend/12/android.json", and a null id becomes the text "null" through string
		// concatenation.
		return "http://w.fenlezo.com/media/recommend/" + modelId + "/android.json";
	}

	/**
	 * 积分换礼物记录查询
	 */
	public static final String USER_GIFT_ORDER_DEAL = BASE_Z_API + "profile/orders/";

	/**
	 * 上架提醒
	 */
	public static final String SYNC_SELL_DEAL = BASE_API + "tao800/prdofreminder.json";

	/**
	 * 积分说明
	 */
	public static final String INTEGRAL_RULE = BASE_API + "integral/rule?product=tao800";

	/**
	 * 积分 查询积分
	 */
	public static final String GET_INTEGRAL_POINT = BASE_API + "integral/user?";

	/**
	 * 积分 增加积分
	 */
	public static final String ADD_INTEGRAL_POINT = BASE_API + "integral/point?";

	/**
	 * 积分 积分历史
	 */
	public static final String INTEGRAL_HISTORY = BASE_API + "integral/bill";

	/**
	 * 积分账户
	 */
	public static final String INTEGRATION_ACCOUNTS = "http://m.api.fenlezo.com/mobile_api/v3/score_accounts";

	/**
	 * 积分记录
	 */
	public static final String INTEGRATION_HISTORY = "http://m.api.fenlezo.com/mobile_api/v3/score_histories";

	/**
	 * 积分跳转passport
	 */
	public static final String INTEGRATION_PASSPORT_ACCOUNTS = "http://sso.zhe800.com/m/jump_to";


	// 院校请求地址
	public static final String USER_SCHOOL_URL = "http://campus.fenlezo.com/basedata/school";
	/**
	 * Ends with a slash, unlike the school address above, so a path segment can be appended
	 * directly.
	 */
	public static final String USER_DEPARTMENT_URL = "http://campus.fenlezo.com/basedata/api/v1/Department/";
	/**
	 * Absolute address on a host other than `PASSPORT_BASE_URL`, so changing that base does not
	 * affect it.
	 */
	public static final String UPDATE_USER_SCHOOL_URL = "http://sso.zhe800.com/m/users/update_school_spread_info";

	//收货地址Url
	public static final String RECEIVE_ADDRESS_INFO = BASE_Z_API + "profile/address";
	/**
	 * Shares its path prefix with `RECEIVE_ADDRESS_INFO`, adding "/update".
	 */
	public static final String RECEIVE_ADDRESS_UPDATE = BASE_Z_API + "profile/address/update";

	//签到
	public static final String SIGN_URL = BASE_Z_API + "checkins";

	/**
	 * 将参数拼接到path后，生成GET请求地址
	 */
	public static String parseGetUrl(List<NameValuePair> params, String path) {
		// A null or empty path is skipped. With parameters, the result then starts directly with
		// "?".
		StringBuilder sBuffer = new StringBuilder();
		if (!TextUtils.isEmpty(path)) {
			sBuffer.append(path);
		}
		String s;
		// With no parameters the path comes back as given, or "" when the path is empty.
		if (Tao800Util.isEmpty(params)) {
			s = sBuffer.toString();
		} else {
			int cntParams = params.size();
			for (int i = 0; i < cntParams; i++) {
				NameValuePair param = params.get(i);
				// The first pair is preceded by "?" and each later pair by "&". For example, path
				// "a/b" with (x,"1") and (y,"c d") gives "a/b?x=1&y=c+d", because the encoder
				// turns a space into "+".
				if (i == 0) {
					sBuffer.append("?");
				} else {
					sBuffer.append("&");
				}
				// Only values are URL-encoded, using the one-argument `URLEncoder.encode` and so
				// the platform default charset. Names are appended as they are, so they must
				// already be URL-safe.
				sBuffer.append(param.getName()).append("=").append(URLEncoder.encode(param.getValue()));
			}
			s = sBuffer.toString();
		}
		return s;
	}
}
