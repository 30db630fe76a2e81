package com.pelletro.zhai.zhai.model.bean;

/**
 * Reply of Weibo's statuses/upload; nothing of it is read.
 */
public class SinaWeiboShareBean {
}
