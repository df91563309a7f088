package com.bridavo.xjz.http;

import com.bridavo.xjz.bean.ArtcBean;
import com.bridavo.xjz.bean.BaseBean;
import com.bridavo.xjz.bean.FriendinfoBean;
import com.bridavo.xjz.bean.LoginBean;
import com.bridavo.xjz.bean.NavigationBean;
import com.bridavo.xjz.bean.NoticeinfoBean;
import com.bridavo.xjz.bean.NyBean;
import com.bridavo.xjz.bean.UserUndexBean;
import com.bridavo.xjz.bean.UserfriendsBean;
import com.bridavo.xjz.bean.UsersonBean;
import com.bridavo.xjz.bean.W_artc_Bean;
import com.bridavo.xjz.bean.W_nyBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * 服务器接口
 */
public interface Api {

    /**
     * 微信登录，code 为微信授权码
     */
    @FormUrlEncoded
    @POST("login")
    Call<LoginBean> login(@FieldMap Map<String, String> map);

    /**
     * 文章栏目
     */
    @FormUrlEncoded
    @POST("w_navigation")
    Call<NavigationBean> w_navigation(@FieldMap Map<String, String> map);

    /**
     * 视频栏目
     */
    @FormUrlEncoded
    @POST("v_navigation")
    Call<NavigationBean> v_navigation(@FieldMap Map<String, String> map);

    /**
     * 文章列表
     */
    @FormUrlEncoded
    @POST("w_artc")
    Call<W_artc_Bean> w_artc(@FieldMap Map<String, Object> map);

    /**
     * 视频列表
     */
    @FormUrlEncoded
    @POST("artc")
    Call<ArtcBean> artc(@FieldMap Map<String, Object> map);

    /**
     * 文章详情
     */
    @FormUrlEncoded
    @POST("w_ny")
    Call<W_nyBean> w_ny(@FieldMap Map<String, Object> map);

    /**
     * 视频详情
     */
    @FormUrlEncoded
    @POST("ny")
    Call<NyBean> ny(@FieldMap Map<String, String> map);

    /**
     * 分享前获取分享链接
     */
    @FormUrlEncoded
    @POST("read")
    Call<BaseBean> read(@FieldMap Map<String, Object> map);

    /**
     * 搜索文章
     */
    @FormUrlEncoded
    @POST("search")
    Call<W_artc_Bean> search(@FieldMap Map<String, Object> map);

    /**
     * 排行榜
     */
    @FormUrlEncoded
    @POST("top")
    Call<W_artc_Bean> top(@FieldMap Map<String, Object> map);

    /**
     * 上传文章
     */
    @FormUrlEncoded
    @POST("upload_article")
    Call<BaseBean> upload_article(@FieldMap Map<String, String> map);

    /**
     * 我的上传
     */
    @FormUrlEncoded
    @POST("his_upload")
    Call<W_artc_Bean> his_upload(@FieldMap Map<String, Object> map);

    /**
     * 发送手机验证码
     */
    @FormUrlEncoded
    @POST("sendMessage")
    Call<BaseBean> sendMessage(@FieldMap Map<String, String> map);

    /**
     * 绑定手机
     */
    @FormUrlEncoded
    @POST("bind_mobile")
    Call<BaseBean> bind_mobile(@FieldMap Map<String, String> map);

    /**
     * 填写邀请码
     */
    @FormUrlEncoded
    @POST("yaoqing")
    Call<BaseBean> yaoqing(@FieldMap Map<String, String> map);

    /**
     * 公告
     */
    @FormUrlEncoded
    @POST("noticeinfo")
    Call<NoticeinfoBean> noticeinfo(@FieldMap Map<String, String> map);

    /**
     * 版本信息
     */
    @GET("get_version")
    Call<BaseBean> get_version();

    /**
     * 个人中心用户信息
     */
    @FormUrlEncoded
    @POST("Userindex")
    Call<UserUndexBean> Userindex(@FieldMap Map<String, String> map);

    /**
     * 收徒收益
     */
    @FormUrlEncoded
    @POST("userson")
    Call<UsersonBean> userson(@FieldMap Map<String, String> map);

    /**
     * 我的好友
     */
    @FormUrlEncoded
    @POST("userfriends")
    Call<UserfriendsBean> userfriends(@FieldMap Map<String, Object> map);

    /**
     * 好友详情
     */
    @FormUrlEncoded
    @POST("friendinfo")
    Call<FriendinfoBean> friendinfo(@FieldMap Map<String, String> map);

    /**
     * 邀请分享链接
     */
    @GET("Urlback")
    Call<BaseBean> Urlback();

    /**
     * 用户行为统计
     */
    @FormUrlEncoded
    @POST("behavior")
    Call<BaseBean> behavior(@FieldMap Map<String, Object> map);
}
