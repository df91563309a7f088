package com.bridavo.xjz.base;

import com.bridavo.xjz.http.HttpHelper;
import com.bridavo.xjz.prefs.UserPrefs;
import com.bridavo.xjz.utils.StringUtils;

/**
 * 拼接配置url集合类
 */
public class UrlConfig {

    public static final String BASE_URL = HttpHelper.getBase_web_url();
    /**
     * 服务协议条款
     */
    public static final String AGREEMENT_URL = "http://app.example/yisi/APPxieyi.htm";
    /**
     * 获取网络IP：存有base url时走它，否则是原地址
     */
    public static final String IP_URL = StringUtils.isEmpty(UserPrefs.getBaseUrl())
            ? "http://pv.sohu.com/cityjson?ie=utf-8" : UserPrefs.getBaseUrl() + "cityjson?ie=utf-8";

    public static final String WITHDRAW_URL = BASE_URL + "tixian?userid=" + UserPrefs.getUid();
    public static final String SHOUTU_URL = BASE_URL + "index/shoutu?userid=" + UserPrefs.getUid();
    public static final String RANKING_URL = BASE_URL + "paihan?userid=" + UserPrefs.getUid();
    public static final String SIGN_IN_URL = BASE_URL + "qiandao?userid=" + UserPrefs.getUid();
    public static final String SEARCH_URL = BASE_URL + "search?userid=" + UserPrefs.getUid();
    public static final String CONTACT_US_URL = BASE_URL + "index/user/lxwm?userid=" + UserPrefs.getUid();
    public static final String MY_SHARE_URL = BASE_URL + "index/user/mysf?userid=" + UserPrefs.getUid();
    public static final String MY_FRIEND_URL = BASE_URL + "index/user/myfriend?userid=" + UserPrefs.getUid();
    public static final String ALL_DETAIL_URL = BASE_URL + "allmingxi?userid=" + UserPrefs.getUid();
    public static final String RED_PACKET_TASK_URL = BASE_URL + "index/user/hbrw?userid=" + UserPrefs.getUid();
    public static final String COMPLAINT_URL = BASE_URL + "cjwts?userid=" + UserPrefs.getUid();
    public static final String READ_INFO_URL = BASE_URL + "detail/readinfo?userid=" + UserPrefs.getUid();
    public static final String AGENT_URL = BASE_URL + "daili?userid=" + UserPrefs.getUid();
    public static final String MY_TEAM_URL = BASE_URL + "mytd?userid=" + UserPrefs.getUid();
    public static final String BIND_URL = BASE_URL + "zqbd?userid=" + UserPrefs.getUid();
    public static final String RECHARGE_URL = BASE_URL + "rczf?userid=" + UserPrefs.getUid();
    public static final String DOWNLOAD_URL = "#/xiazai?userid=" + UserPrefs.getUid();
    public static final String READ_VIDEO_URL = BASE_URL + "readvideo?userid=" + UserPrefs.getUid();
    public static final String STYLE_URL = BASE_URL + "index/styq?userid=" + UserPrefs.getUid();
    public static final String MINOR_TYPE_URL = BASE_URL + "index/minxitype?userid=" + UserPrefs.getUid();
}
