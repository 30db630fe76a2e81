package com.umeng.socialize.utils;

/**
 * Stand-in for the Umeng share SDK's log switch; the stand-in logs nothing either way.
 */
public class Log {
    public static boolean LOG = true;
}
