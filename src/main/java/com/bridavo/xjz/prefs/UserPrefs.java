/*
 * Holds static getters and setters for login data, third-party login fields, the environment base
 * URL and a navi_type_guild string, each kept in one of three private SharedPreferences files.
 * Setters use apply, so they return before the write reaches disk. String getters default to an
 * empty string, expires_in defaults to 0 and isFirst to true. Some methods check
 * MyApplication.getContext() for null and then do nothing or return an empty string; the rest use
 * it directly and throw when it is null.
 */
package com.bridavo.xjz.prefs;

import android.content.Context;

import com.bridavo.xjz.MyApplication;

public class UserPrefs {

    /**
     * clearUserData wipes only user_db, so the base URL and navi_type_guild survive it.
     */
    private static final String PREF_URL_ENVIRONMENT = "URL_ENVIRONMENT";
    private static final String PREF_TYPE_GUILD = "type_guild";
    private static final String PREF_USER_DB = "user_db";

    private static final String KEY_UID = "uid";
    private static final String KEY_CODE_ID = "code_id";
    private static final String KEY_TOKEN = "token";


    private static final String KEY_USER_NAME = "userName";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_REGISTRATION_ID = "registrationID";

    private static final String KEY_IS_FIRST = "isFirst";
    private static final String KEY_AVATAR = "avatar";

    /******************************用户第三方登陆信息*******************************/
    private static final String KEY_ACCESS_TOKEN = "access_token";
    /**
     * Together with access_token, these keys are only read in this class. Nothing here writes
     * access_token, expires_in, refresh_token, openid, scope, unionid, channel or gender, so their
     * getters return defaults unless something else stores them in user_db under the same keys.
     */
    private static final String KEY_EXPIRES_IN = "expires_in";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_OPENID = "openid";
    private static final String KEY_SCOPE = "scope";
    private static final String KEY_UNIONID = "unionid";
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_NICKNAME = "nickname";
    private static final String KEY_GENDER = "gender";

    private static final String KEY_CODE = "code";

    /**
     * Stored as "My_member_id" with this exact capitalisation, and keys are case-sensitive.
     */
    private static final String KEY_MY_MEMBER_ID = "My_member_id";

    public static final void setUidNoop(String uid) {

    }

    public static final String getCodeId() {
        Context context = MyApplication.getContext();
        // If the first getContext() returns null, a second call is tried. A second null throws a
        // NullPointerException instead of returning the empty default.
        return (context == null ? MyApplication.getContext() : context)
                .getSharedPreferences(PREF_USER_DB, Context.MODE_PRIVATE)
                .getString(KEY_CODE_ID, "");
    }

    public static final void setCodeId(String codeId) {
        Context context = MyApplication.getContext();
        // Without a context, the code id is not saved and nothing reports it.
        if (context != null) {
            context.getSharedPreferences(PREF_USER_DB, Context.MODE_PRIVATE)
                    .edit()
                    .putString(KEY_CODE_ID, codeId)
                    .apply();
        }
    }

    /**
     * Returns an empty string when no uid is stored, and CommonVideoFragment sends that value as
     * userid.
     */
    public static final String getUid() {
        Context context = MyApplication.getContext();
        return (context == null ? MyApplication.getContext() : context)
                .getSharedPreferences(PREF_USER_DB, Context.MODE_PRIVATE)
                .getString(KEY_UID, "");
    }

    public static final void setUid(String uid) {
        Context context = MyApplication.getContext();
        // Without a context, the uid is dropped.
        if (context != null) {
            context.getSharedPreferences(PREF_USER_DB, Context.MODE_PRIVATE)
                    .edit()
                    .putString(KEY_UID, uid)
                    .apply();
        }
    }

    public static final String getMyMemberId() {
        // There is no context check here, so a null context throws instead of returning "".
        return MyApplication.getContext()
                .getSharedPreferences(PREF_USER_DB, Context.MODE_PRIVATE)
                .getString(KEY_MY_MEMBER_ID, "");
    }

    // 保存baseurl
    public static final void setBaseUrl(String baseUrl) {
        Context context = MyApplication.getContext();
        if (context != null) {
            // Uses the literal key "base_url" in URL_ENVIRONMENT, so getBaseUrl must use the same
            // literal.
            context.getSharedPreferences(PREF_URL_ENVIRONMENT, Context.MODE_PRIVATE)
                    .edit()
                    .putString("base_url", baseUrl)
                    .apply();
        }
    }

    public static final String getBaseUrl() {
        Context context = MyApplication.getContext();
        // Returns "" both when nothing is stored and when there is no context, so callers cannot
        // tell the two apart.
        if (context != null) {
            return context.getSharedPreferences(PREF_URL_ENVIRONMENT, Context.MODE_PRIVATE)
                    .getString("base_url", "");
        }
        return "";
    }

    public static final void setNaviTypeGuild(String naviTypeGuild) {
        Context context = MyApplication.getContext();
        if (context != null) {
            // navi_type_guild lives in its own type_guild file, separate from user data, so
            // clearing user data keeps it.
            context.getSharedPreferences(PREF_TYPE_GUILD, Context.MODE_PRIVATE)
                    .edit()
                    .putString("navi_type_guild", naviTypeGuild)
                    .apply();
        }
    }

    public static final String getNaviTypeGuild() {
        Context context = MyApplication.getContext();
        if (context != null) {
            return context.getSharedPreferences(PREF_TYPE_GUILD, Context.MODE_PRIVATE)
                    .getString("navi_type_guild", "");
        }
        return "";
    }

    public static final void setToken(String token) {
        Context context = MyApplication.getContext();
        // The token goes into user_db, so clearUserData removes it.
        if (context != null) {
            context.getSharedPreferences(PREF_USER_DB, Context.MODE_PRIVATE)
                    .edit()
                    .putString(KEY_TOKEN, token)
                    .apply();
        }
    }

    public static final String getToken() {
        Context context = MyApplication.getContext();
        if (context != null) {
            // Returns "" when there is no context or no stored token.
            return context.getSharedPreferences(PREF_USER_DB, Context.MODE_PRIVATE)
                    .getString(KEY_TOKEN, "");
        }
        return "";
    }

    public static final String getUserName() {
        // userName is read here, but this class has no setter for it.
        return MyApplication.getContext()
                .getSharedPreferences(PREF_USER_DB, Context.MODE_PRIVATE)
                .getString(KEY_USER_NAME, "");
    }

    public static final void setAvatar(String avatar) {
        Context context = MyApplication.getContext();
        // Without a context, the avatar is not saved.
        if (context != null) {
            context.getSharedPreferences(PREF_USER_DB, Context.MODE_PRIVATE)
                    .edit()
                    .putString(KEY_AVATAR, avatar)
                    .apply();
        }
    }

    public static final void setNickname(String nickname) {
        Context context = MyApplication.getContext();
        // The nickname is written under the same key getNickname reads, shared with the
        // third-party login fields.
        if (context != null) {
            context.getSharedPreferences(PREF_USER_DB, Context.MODE_PRIVATE)
                    .edit()
                    .putString(KEY_NICKNAME, nickname)
                    .apply();
        }
    }

    public static final void setRegistrationId(String registrationID) {
        Context context = MyApplication.getContext();
        // The registration id goes into user_db, so clearUserData removes it.
        if (context != null) {
            context.getSharedPreferences(PREF_USER_DB, Context.MODE_PRIVATE)
                    .edit()
                    .putString(KEY_REGISTRATION_ID, registrationID)
                    .apply();
        }
    }

    public static final String getRegistrationId() {
        return MyApplication.getContext()
                .getSharedPreferences(PREF_USER_DB, Context.MODE_PRIVATE)
                .getString(KEY_REGISTRATION_ID, "");
    }

    public static final void setWechatLoginCode(String wechatCode) {
        // This setter and its getter use the literal key "wechatLoginCode" in user_db without a
        // null check on the context.
        MyApplication.getContext()
                .getSharedPreferences(PREF_USER_DB, Context.MODE_PRIVATE)
                .edit()
                .putString("wechatLoginCode", wechatCode)
                .apply();
    }

    public static final String getWechatLoginCode() {
        return MyApplication.getContext()
                .getSharedPreferences(PREF_USER_DB, Context.MODE_PRIVATE)
                .getString("wechatLoginCode", "");
    }

    public static final String getAccessToken() {
        return MyApplication.getContext()
                .getSharedPreferences(PREF_USER_DB, Context.MODE_PRIVATE)
                .getString(KEY_ACCESS_TOKEN, "");
    }

    public static final int getExpiresIn() {
        // The value is read with getInt, so a value stored under this key as another type makes
        // SharedPreferences throw a ClassCastException.
        return MyApplication.getContext()
                .getSharedPreferences(PREF_USER_DB, Context.MODE_PRIVATE)
                .getInt(KEY_EXPIRES_IN, 0);
    }

    public static final String getRefreshToken() {
        return MyApplication.getContext()
                .getSharedPreferences(PREF_USER_DB, Context.MODE_PRIVATE)
                .getString(KEY_REFRESH_TOKEN, "");
    }

    public static final String getOpenid() {
        return MyApplication.getContext()
                .getSharedPreferences(PREF_USER_DB, Context.MODE_PRIVATE)
                .getString(KEY_OPENID, "");
    }

    public static final String getScope() {
        return MyApplication.getContext()
                .getSharedPreferences(PREF_USER_DB, Context.MODE_PRIVATE)
                .getString(KEY_SCOPE, "");
    }

    public static final String getUnionid() {
        return MyApplication.getContext()
                .getSharedPreferences(PREF_USER_DB, Context.MODE_PRIVATE)
                .getString(KEY_UNIONID, "");
    }

    public static final String getChannel() {
        return MyApplication.getContext()
                .getSharedPreferences(PREF_USER_DB, Context.MODE_PRIVATE)
                .getString(KEY_CHANNEL, "");
    }

    public static final String getNickname() {
        return MyApplication.getContext()
                .getSharedPreferences(PREF_USER_DB, Context.MODE_PRIVATE)
                .getString(KEY_NICKNAME, "");
    }

    public static final String getGender() {
        return MyApplication.getContext()
                .getSharedPreferences(PREF_USER_DB, Context.MODE_PRIVATE)
                .getString(KEY_GENDER, "");
    }

    public static final String getAvatar() {
        return MyApplication.getContext()
                .getSharedPreferences(PREF_USER_DB, Context.MODE_PRIVATE)
                .getString(KEY_AVATAR, "");
    }

    public static void clearUserData() {
        Context context = MyApplication.getContext();
        // clear() removes every key in user_db, including isFirst, so isFirst() reports true again
        // afterwards.
        context.getSharedPreferences(PREF_USER_DB, Context.MODE_PRIVATE)
                .edit()
                .clear()
                .apply();
    }

    /**
     * 根据是否是首次登陆
     *
     * @param first
     */
    public static void setFirst(boolean first) {
        // Stored in user_db, so it is lost on clearUserData.
        MyApplication.getContext()
                .getSharedPreferences(PREF_USER_DB, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_IS_FIRST, first)
                .apply();
    }


    public static boolean isFirst() {
        // Defaults to true, so with no stored value, or after clearUserData, the user counts as
        // first.
        return MyApplication.getContext()
                .getSharedPreferences(PREF_USER_DB, Context.MODE_PRIVATE)
                .getBoolean(KEY_IS_FIRST, true);
    }

    /***
     * 存储CODE
     *
     * @param code
     */
    public static final void setCode(String code) {
        // code is written and read under its own key, separate from codeId and the WeChat login
        // code.
        MyApplication.getContext()
                .getSharedPreferences(PREF_USER_DB, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_CODE, code)
                .apply();
    }

    /***
     * 获取CODE返回的值
     */
    public static final String getCode() {
        return MyApplication.getContext()
                .getSharedPreferences(PREF_USER_DB, Context.MODE_PRIVATE)
                .getString(KEY_CODE, "");
    }

}
