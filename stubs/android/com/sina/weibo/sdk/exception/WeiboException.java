package com.sina.weibo.sdk.exception;

/**
 * Stand-in for the Weibo SDK's error, given to WeiboAuthListener when authorization fails.
 */
public class WeiboException extends RuntimeException {
}
