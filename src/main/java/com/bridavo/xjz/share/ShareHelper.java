/*
 * Shares a web page to WeChat. share loads a 150 by 150 center-cropped thumbnail with Glide on a
 * new background thread, then hands the result to the UI thread, where sendWebPage builds the
 * message and sends it to a chat or to Moments. A failed thumbnail load only drops the image; the
 * share still goes out.
 */
package com.bridavo.xjz.share;

import android.app.Activity;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bridavo.xjz.wxapi.WechatUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 分享网页到微信
 */
public class ShareHelper {

    private static final int THUMB_SIZE = 150;

    /**
     * 在子线程取 imageUrl 的图做缩略图，再回到主线程发给微信；取图失败时不带缩略图分享。
     *
     * @param scene 0 好友（会话），1 朋友圈
     */
    public void share(final Activity activity, final String title, final String description,
                      final String imageUrl, final String url, final int scene) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null if loading fails, and sendWebPage treats null as "no thumbnail".
                Bitmap thumb = null;
                try {
                    // submit().get() blocks until the image is ready, which is why this runs off
                    // the main thread.
                    thumb = Glide.with(activity.getApplicationContext()).asBitmap().load(imageUrl)
                            .apply(new RequestOptions().centerCrop())
                            .submit(THUMB_SIZE, THUMB_SIZE).get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Copied into a final local because the inner Runnable can only capture
                // effectively final variables, and thumb is reassigned inside the try.
                final Bitmap thumbBitmap = thumb;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendWebPage(activity, title, description, thumbBitmap, url, scene);
                    }
                });
            }
        }).start();
    }

    private void sendWebPage(Activity activity, String title, String description, Bitmap thumb, String url, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        if (thumb != null) {
            msg.setThumbImage(thumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp keeps the transaction string different from one share to the next.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // Only 1 picks Moments; every other value, including 0, sends to a chat session.
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // A new API object is created and registered for every share; nothing is kept between
        // calls.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, WechatUtils.APP_ID);
        api.registerApp(WechatUtils.APP_ID);
        api.sendReq(req);
    }
}
