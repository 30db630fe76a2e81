/*
 * Holds the page type. Until a subclass sets it, it keeps int's default 0.
 */
package com.pelletro.zhai.zhai.view.read.model;

/**
 * 阅读页的基类：类型 0 为章节内容页（BookPageInfo），1 为封面页（HomePageInfo）
 */
public class PageInfo {
    public static final int TYPE_HOME = 1;

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
