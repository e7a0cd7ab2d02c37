/*
 * Serializable holder of an ad list, where each entry carries an image, a link and a title. It has
 * getters only, so values arrive only through deserialization.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 广告数据
 */
public class ADMData implements Serializable {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements Serializable {
        private String img;
        private String link;
        private String title;

        public String getImg() {
            return img;
        }

        public String getLink() {
            return link;
        }

        public String getTitle() {
            return title;
        }
    }
}
