/*
 * Builds the addresses the app opens in its web pages. Each page URL is a method rather than a
 * constant, so every call reads the current base web URL from HttpHelper and the current user id
 * from UserPrefs, and a changed base URL or login takes effect on the next call. IP_URL uses the
 * saved base URL plus a cityjson path when one is stored, and a fixed public address otherwise.
 * BASE_URL's host is also what BaseWebViewActivity checks before allowing bridge calls.
 */
package com.bridavo.xjz.base;

import com.bridavo.xjz.http.HttpHelper;
import com.bridavo.xjz.prefs.UserPrefs;
import com.bridavo.xjz.utils.StringUtils;

/**
 * 拼接配置url集合类
 */
public class UrlConfig {

    /**
     * 以下地址在读取时拼接，跟随当前保存的 base url 和用户 id
     */
    public static String BASE_URL() { return HttpHelper.getBase_web_url(); }
    /**
     * 服务协议条款
     */
    public static final String AGREEMENT_URL = "http://app.example/yisi/APPxieyi.htm";
    /**
     * 获取网络IP：存有base url时走它，否则是原地址
     */
    public static String IP_URL() { return StringUtils.isEmpty(UserPrefs.getBaseUrl())
            ? "http://pv.sohu.com/cityjson?ie=utf-8" : UserPrefs.getBaseUrl() + "cityjson?ie=utf-8"; }

    /**
     * All page URLs follow the pattern BASE_URL() + path + "?userid=" + uid with no separator
     * added, so the base must end with '/'; for example, base "B/" and uid 7 give
     * "B/tixian?userid=7".
     */
    public static String WITHDRAW_URL() { return BASE_URL() + "tixian?userid=" + UserPrefs.getUid(); }
    public static String SHOUTU_URL() { return BASE_URL() + "index/shoutu?userid=" + UserPrefs.getUid(); }
    public static String RANKING_URL() { return BASE_URL() + "paihan?userid=" + UserPrefs.getUid(); }
    public static String SIGN_IN_URL() { return BASE_URL() + "qiandao?userid=" + UserPrefs.getUid(); }
    public static String SEARCH_URL() { return BASE_URL() + "search?userid=" + UserPrefs.getUid(); }
    public static String CONTACT_US_URL() { return BASE_URL() + "index/user/lxwm?userid=" + UserPrefs.getUid(); }
    public static String MY_SHARE_URL() { return BASE_URL() + "index/user/mysf?userid=" + UserPrefs.getUid(); }
    public static String MY_FRIEND_URL() { return BASE_URL() + "index/user/myfriend?userid=" + UserPrefs.getUid(); }
    public static String ALL_DETAIL_URL() { return BASE_URL() + "allmingxi?userid=" + UserPrefs.getUid(); }
    public static String RED_PACKET_TASK_URL() { return BASE_URL() + "index/user/hbrw?userid=" + UserPrefs.getUid(); }
    public static String COMPLAINT_URL() { return BASE_URL() + "cjwts?userid=" + UserPrefs.getUid(); }
    public static String READ_INFO_URL() { return BASE_URL() + "detail/readinfo?userid=" + UserPrefs.getUid(); }
    public static String AGENT_URL() { return BASE_URL() + "daili?userid=" + UserPrefs.getUid(); }
    public static String MY_TEAM_URL() { return BASE_URL() + "mytd?userid=" + UserPrefs.getUid(); }
    public static String BIND_URL() { return BASE_URL() + "zqbd?userid=" + UserPrefs.getUid(); }
    public static String RECHARGE_URL() { return BASE_URL() + "rczf?userid=" + UserPrefs.getUid(); }
    /**
     * Unlike the others, this has no base prefix and yields only a "#/xiazai?userid=..." fragment.
     */
    public static String DOWNLOAD_URL() { return "#/xiazai?userid=" + UserPrefs.getUid(); }
    public static String READ_VIDEO_URL() { return BASE_URL() + "readvideo?userid=" + UserPrefs.getUid(); }
    public static String STYLE_URL() { return BASE_URL() + "index/styq?userid=" + UserPrefs.getUid(); }
    public static String MINOR_TYPE_URL() { return BASE_URL() + "index/minxitype?userid=" + UserPrefs.getUid(); }
}
