/*
 * Takes all WeChat callback handling unchanged from the Umeng social SDK's WXCallbackActivity.
 */
package com.pelletro.zhai.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
