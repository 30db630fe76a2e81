/*
 * Loading dialog whose constructor builds the untitled, transparent-window content, message and
 * cancel rules, then shows it at once. Callers keep the instance only to dismiss it.
 */
package com.pelletro.zhai.zhai.view.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.pelletro.zhai.R;

/**
 * 加载中对话框：构造时即显示
 */
public class CustomProgressdialog extends CustomDialog {

    /**
     * @param message               提示文字
     * @param cancelOnTouchOutside  点外面是否关闭
     * @param cancelable            返回键是否关闭
     */
    public CustomProgressdialog(Context context, String message, boolean cancelOnTouchOutside, boolean cancelable) {
        super(context);
        // Must come before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress_layout);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((TextView) findViewById(R.id.dialog_progress_message_tv)).setText(message);
        setCanceledOnTouchOutside(cancelOnTouchOutside);
        setCancelable(cancelable);
        show();
    }
}
