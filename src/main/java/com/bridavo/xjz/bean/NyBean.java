/*
 * Parsed video-detail response: a ContentBean describing the video itself and a list of
 * RecommendBean entries for related videos. The detail carries both a video address and an is_tx
 * mode, which together decide how it is played, while each recommendation carries only
 * list-display fields plus its id.
 */
package com.bridavo.xjz.bean;

import java.util.List;

/**
 * 视频详情（ny）
 */
public class NyBean {
    private ContentBean content;
    private List<RecommendBean> recommend;

    public ContentBean getContent() {
        return content;
    }

    public List<RecommendBean> getRecommend() {
        return recommend;
    }

    public static class ContentBean {
        private String title;
        private String add_time;
        private String money;
        private String image;
        /**
         * Used on the player path, that is when is_tx is anything other than 2.
         */
        private String video;
        private String video_time;
        /**
         * 2 用网页播放（vid），其他用播放器播放 video
         */
        private int is_tx;

        public String getTitle() {
            return title;
        }

        public String getAdd_time() {
            return add_time;
        }

        public String getMoney() {
            return money;
        }

        public String getImage() {
            return image;
        }

        public String getVideo() {
            return video;
        }

        public String getVideo_time() {
            return video_time;
        }

        public int getIs_tx() {
            return is_tx;
        }
    }

    /**
     * Unlike ArtcBean.ContentBean, this type does not override equals or hashCode, so two
     * recommendations with the same id are still distinct objects to sets and lists.
     */
    public static class RecommendBean {
        private int id;
        private String title;
        private String image;
        private String video_time;
        private String money;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public String getVideo_time() {
            return video_time;
        }

        public String getMoney() {
            return money;
        }
    }
}
