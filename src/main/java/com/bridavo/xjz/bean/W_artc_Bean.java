/*
 * Parsed article-list response shared by several list requests: status and message, the main
 * content list, and the top and top_content lists. Each ContentBean is a MultiItemEntity, so a
 * multi-type list adapter picks its row layout from getItemType, and equality by id lets sets and
 * duplicate checks treat two copies of one article as the same item.
 */
package com.bridavo.xjz.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * 文章列表（w_artc、top、search、his_upload）
 */
public class W_artc_Bean {
    private int status;
    private String message;
    private List<ContentBean> content;
    /**
     * 下拉刷新时插在最前面的新榜数据
     */
    private List<ContentBean> top;
    /**
     * 下拉刷新时的置顶数据
     */
    private List<ContentBean> top_content;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<ContentBean> getContent() {
        return content;
    }

    public List<ContentBean> getTop() {
        return top;
    }

    public List<ContentBean> getTop_content() {
        return top_content;
    }

    public static class ContentBean implements MultiItemEntity {
        private int id;
        private String title;
        private List<String> image;
        /**
         * 非空表示视频，值为视频的 id
         */
        private String video;
        private String money;
        private String price;
        private int top;
        /**
         * 上传文章的审核状态：1 正常，其他 审核中
         */
        private int type;
        /**
         * 搜索结果：1 为视频
         */
        private int a_t;
        /**
         * show and is_read are the only fields with setters, so they are the state callers can
         * change on an item after it is parsed.
         */
        private int show;
        private String is_read;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public List<String> getImage() {
            return image;
        }

        public String getVideo() {
            return video;
        }

        public String getMoney() {
            return money;
        }

        public String getPrice() {
            return price;
        }

        public int getTop() {
            return top;
        }

        public int getType() {
            return type;
        }

        public int getA_t() {
            return a_t;
        }

        public int getShow() {
            return show;
        }

        public void setShow(int show) {
            this.show = show;
        }

        public String getIs_read() {
            return is_read;
        }

        public void setIs_read(String is_read) {
            this.is_read = is_read;
        }

        /**
         * 2 视频，3 三张及以上图片，其余 1
         */
        @Override
        public int getItemType() {
            // Video takes precedence over images: an item with a non-empty video id and five
            // images still returns 2, while an empty string counts as no video.
            if (video != null && video.length() > 0) {
                return 2;
            }
            // Three or more images give 3; with 0, 1 or 2 images, or a null list, the item falls
            // through to 1.
            if (image != null && image.size() >= 3) {
                return 3;
            }
            return 1;
        }

        /**
         * 列表去重按 id 判断
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof ContentBean)) {
                return false;
            }
            // Only id is compared, so a refreshed copy of an article equals the old one even if
            // its title, money or is_read changed.
            return id == ((ContentBean) o).id;
        }

        @Override
        public int hashCode() {
            // Agrees with equals by using the id as the hash: an article with id 57 hashes to 57.
            return id;
        }
    }
}
