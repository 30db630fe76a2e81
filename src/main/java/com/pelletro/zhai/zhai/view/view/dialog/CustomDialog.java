/*
 * Common Dialog base for the app's dialogs; it passes the context and an optional theme to Dialog.
 */
package com.pelletro.zhai.zhai.view.view.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * 自定义对话框的基类
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }
}
