/*
 * Serializable description of a selected exam category. It holds the category's id, title,
 * template id, unit flag, course list and bottom-menu entries. It is built by Gson from a server
 * reply or filled by setters, and it travels inside Intent extras and Handler messages.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 选中的考试（期份）及其科目、底部菜单
 */
public class HomeSelectCourse implements Serializable {
    private int categoryId;
    private String examTitle;
    private int templateId;
    private int isShowUnit;
    private List<CourseListBean> courseList;
    /**
     * These entries are what MainBarAdapter shows, and each entry's type must parse as an int.
     */
    private List<MainBarList> appTabbarList;

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setExamTitle(String examTitle) {
        this.examTitle = examTitle;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public void setIsShowUnit(int isShowUnit) {
        this.isShowUnit = isShowUnit;
    }

    public List<CourseListBean> getCourseList() {
        return courseList;
    }

    public void setCourseList(List<CourseListBean> courseList) {
        this.courseList = courseList;
    }

    public List<MainBarList> getAppTabbarList() {
        return appTabbarList;
    }

    public void setAppTabbarList(List<MainBarList> appTabbarList) {
        this.appTabbarList = appTabbarList;
    }

    /**
     * Both null and an empty list count as empty.
     */
    public boolean isEmptyBarList() {
        return appTabbarList == null || appTabbarList.isEmpty();
    }

    /**
     * A single course. Unlike the outer class, its categoryId is a String.
     */
    public static class CourseListBean implements Serializable {
        private String id;
        private String name;
        private String categoryId;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }
    }
}
