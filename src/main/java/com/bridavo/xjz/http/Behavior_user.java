/*
 * Sends user-behaviour records to the server's behavior endpoint. Each overload builds a form map
 * with its own fields, and send then adds the stored user id and enqueues the call. Both callbacks
 * are empty, so the outcome, including a network failure, is ignored and nothing is retried.
 */
package com.bridavo.xjz.http;

import com.bridavo.xjz.bean.BaseBean;
import com.bridavo.xjz.prefs.UserPrefs;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 用户行为统计：把行为记录连同用户 id 发给服务器，不关心结果
 */
public class Behavior_user {

    /**
     * @param content 行为描述
     * @param type    行为编号
     */
    public void statistics_user(String content, int type) {
        Map<String, Object> map = new HashMap<>();
        map.put("content", content);
        map.put("type", type);
        send(map);
    }

    /**
     * @param content    行为描述
     * @param type       行为编号
     * @param navigation 栏目编号
     */
    public void statistics_user(String content, int type, int navigation) {
        Map<String, Object> map = new HashMap<>();
        map.put("content", content);
        map.put("type", type);
        map.put("navigation", navigation);
        send(map);
    }

    /**
     * @param content     行为描述
     * @param articleType 1 文章，2 视频
     * @param articleId   文章/视频 id
     * @param type        行为编号
     */
    public void statistics_user(String content, int articleType, String articleId, int type) {
        Map<String, Object> map = new HashMap<>();
        map.put("content", content);
        map.put("article_type", articleType);
        map.put("article_id", articleId);
        map.put("type", type);
        send(map);
    }

    private void send(Map<String, Object> map) {
        // Every record carries the uid stored when send runs, not the uid stored when this object
        // was created.
        map.put("userid", UserPrefs.getUid());
        // Returns at once; the callbacks later run on the main thread through HttpHelper's
        // callback executor.
        HttpHelper.getInstance().getApi().behavior(map).enqueue(new Callback<BaseBean>() {
            @Override
            public void onResponse(Call<BaseBean> call, Response<BaseBean> response) {
            }

            @Override
            public void onFailure(Call<BaseBean> call, Throwable t) {
            }
        });
    }
}
