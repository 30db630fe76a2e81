package com.umeng.socialize;

/**
 * Stand-in for the Umeng share SDK's settings; the stand-in shows no toasts and calls no Weibo page.
 */
public class Config {
    public static boolean IsToastTip = true;
    public static String REDIRECT_URL;
}
