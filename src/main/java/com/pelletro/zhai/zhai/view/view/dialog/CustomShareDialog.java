/*
 * Bottom share sheet for UmengActivity screens. setShare stores the title, text, link and image,
 * and the layout's buttons map to WeChat, Moments or Weibo through a ShareAction. Copy link
 * instead puts the URL on the clipboard. Share outcomes return through the UMShareListener
 * callbacks; each shows a toast and calls the activity's onDissmissShareDialog, so closing the
 * sheet after a share is left to the activity.
 */
package com.pelletro.zhai.zhai.view.view.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pelletro.zhai.R;
import com.pelletro.zhai.utils.ToastUtil;
import com.pelletro.zhai.zhai.view.view.UmengActivity;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * 从底部弹出的分享对话框：微信、朋友圈、微博和复制链接
 */
public class CustomShareDialog extends CustomDialog implements View.OnClickListener, UMShareListener {
    /**
     * Hosts the share action and the clipboard lookup, and receives onDissmissShareDialog after
     * every share outcome.
     */
    private UmengActivity mActivity;
    /**
     * These are null until setShare runs. share and copy link read them as they are when the
     * button is tapped.
     */
    private String mTitle, mContent, mUrl, mImageUrl;

    /**
     * The activity forwards its results to the share SDK (UmengActivity.onActivityResult); Weibo
     * is shared through ShareAction too, so the Weibo handler is not needed here.
     */
    public CustomShareDialog(UmengActivity activity, SsoHandler sinaSsoHandler, UMShareAPI shareAPI) {
        super(activity);
        mActivity = activity;
        // A transparent window background leaves only the layout's own content visible around the
        // sheet.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, which the window requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_share_layout);
        findViewById(R.id.share_wechat).setOnClickListener(this);
        findViewById(R.id.share_moments).setOnClickListener(this);
        findViewById(R.id.share_weibo).setOnClickListener(this);
        findViewById(R.id.share_copy_link).setOnClickListener(this);
        findViewById(R.id.share_cancel).setOnClickListener(this);
        Window window = getWindow();
        window.setWindowAnimations(R.style.PopuAnimationDown);
        WindowManager.LayoutParams params = window.getAttributes();
        // Anchors the sheet to the bottom at full width; it slides with PopuAnimationDown and dims
        // the screen behind it to 0.45.
        params.gravity = Gravity.BOTTOM;
        params.dimAmount = 0.45f;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    /**
     * 设置分享内容，imageUrl 为空时用应用图标
     */
    public void setShare(String title, String content, String url, String imageUrl) {
        mTitle = title;
        mContent = content;
        mUrl = url;
        mImageUrl = imageUrl;
    }

    public void isCancleOnTouchOutside(boolean isCancle) {
        setCanceledOnTouchOutside(isCancle);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_wechat:
                share(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.share_moments:
                share(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.share_weibo:
                share(SHARE_MEDIA.SINA);
                break;
            case R.id.share_copy_link:
                ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The title is only the clip's label; the pasted text is mUrl.
                cm.setPrimaryClip(ClipData.newPlainText(mTitle, mUrl));
                ToastUtil.showNormalShortToast("链接已复制");
                // Copying finishes locally, so the sheet closes at once, while the share buttons
                // leave closing to the activity callback.
                dismiss();
                break;
            case R.id.share_cancel:
                dismiss();
                break;
        }
    }

    private void share(SHARE_MEDIA media) {
        // TextUtils.isEmpty treats null and "" alike, so the launcher icon is used unless an image
        // URL was set.
        UMImage image = TextUtils.isEmpty(mImageUrl) ? new UMImage(mActivity, R.mipmap.ic_launcher)
                : new UMImage(mActivity, mImageUrl);
        // The outcome arrives later on this dialog's onResult, onError or onCancel.
        new ShareAction(mActivity).setPlatform(media).setCallback(this)
                .withTitle(mTitle).withText(mContent).withTargetUrl(mUrl).withMedia(image)
                .share();
    }

    @Override
    public void onResult(SHARE_MEDIA media) {
        ToastUtil.showNormalShortToast("分享成功");
        // The dialog does not dismiss itself here. UmengActivity's hook is empty, so the sheet
        // stays open unless the activity overrides the hook.
        mActivity.onDissmissShareDialog();
    }

    @Override
    public void onError(SHARE_MEDIA media, Throwable throwable) {
        ToastUtil.showNormalShortToast("分享失败");
        mActivity.onDissmissShareDialog();
    }

    @Override
    public void onCancel(SHARE_MEDIA media) {
        ToastUtil.showNormalShortToast("分享取消");
        mActivity.onDissmissShareDialog();
    }
}
