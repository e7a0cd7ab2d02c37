/*
 * A bottom-menu entry holding an icon resource id, a title and a type.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * 底部菜单项
 */
public class MainBarList implements Serializable {
    private int icon;
    private String title;
    private String type;

    public MainBarList(int iconRes, String title, int type) {
        this.icon = iconRes;
        this.title = title;
        // The int type is stored as decimal text, e.g. 1 becomes "1", and MainBarAdapter parses it
        // back to 1.
        this.type = String.valueOf(type);
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }
}
