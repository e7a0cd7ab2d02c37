/*
 * Serializable push parameters filled by setters, or from JSON in the pass-through content.
 * PushManager reads the link and the page and course ids from them, and the isEmpty checks treat
 * null and "" alike.
 */
package com.prisavan.bean;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 推送参数
 */
public class PushParam implements Serializable {
    private String pageId;
    private String link;
    private String useBrowser;
    private String noticeId;
    private String commodityId;
    private String moduleId;
    private String videoId;
    private String courseId;
    private String categoryId;
    private String channelNumber;
    /**
     * Kept as given even when it is not JSON.
     */
    private String transmissionContent; // 透传内容

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setUseBrowser(String useBrowser) {
        this.useBrowser = useBrowser;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public void setCommodityId(String commodityId) {
        this.commodityId = commodityId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setChannelNumber(String channelNumber) {
        this.channelNumber = channelNumber;
    }

    /**
     * 保存透传内容；是 JSON 时取出其中带的字段，只在透传里的推送也不会丢
     */
    public void setTransmissionContent(Context context, String transmissionContent) {
        this.transmissionContent = transmissionContent;
        // With null or empty content, only the raw value is stored and every other field keeps its
        // value.
        if (TextUtils.isEmpty(transmissionContent)) {
            return;
        }
        try {
            JSONObject jo = new JSONObject(transmissionContent);
            // optString uses the current value as fallback, so a key present in the JSON
            // overwrites the field and an absent key keeps it. For example, {"pageId":3} with link
            // already "x" leaves pageId "3" and link "x".
            pageId = jo.optString("pageId", pageId);
            link = jo.optString("link", link);
            useBrowser = jo.optString("useBrowser", useBrowser);
            noticeId = jo.optString("noticeId", noticeId);
            commodityId = jo.optString("commodityId", commodityId);
            moduleId = jo.optString("moduleId", moduleId);
            videoId = jo.optString("videoId", videoId);
            courseId = jo.optString("courseId", courseId);
            categoryId = jo.optString("categoryId", categoryId);
            channelNumber = jo.optString("channelNumber", channelNumber);
        } catch (JSONException e) {
            // 不是 JSON：只保留原文
        }
    }

    public boolean isEmptyPageId() {
        return TextUtils.isEmpty(pageId);
    }

    /**
     * PushManager uses this to choose between opening the link and switching pages.
     */
    public boolean isEmptyLink() {
        return TextUtils.isEmpty(link);
    }
}
