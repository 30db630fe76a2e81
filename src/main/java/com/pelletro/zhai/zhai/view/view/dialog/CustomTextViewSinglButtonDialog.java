/*
 * Dialog holding a message text and one tappable view; the constructor calls show(), so onCreate
 * has inflated the layout and found both views before the caller's first setter call.
 */
package com.pelletro.zhai.zhai.view.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelletro.zhai.R;

/**
 * 自定义的dialog
 * 包含消息内容和一个按钮
 */
public class CustomTextViewSinglButtonDialog extends CustomDialog {

    private TextView textview_content;
    private TextView mButton;

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    public CustomTextViewSinglButtonDialog(Context context) {
        super(context);
        // show() runs onCreate on first display, and onCreate is what fills textview_content and
        // mButton.
        show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_textview_singlbutton_layout);
        textview_content = (TextView) findViewById(R.id.dialog_textview_singlbutton_layout_tv_content);
        mButton = (TextView) findViewById(R.id.dialog_textview_singlbutton_layout_btn);
    }

    /**
     * 获得TextView
     *
     * @return textview
     */
    public TextView getContentTextview() {
        // Gives callers the view itself for changes beyond plain text; it is null only while
        // onCreate has not run.
        return textview_content;
    }

    /**
     * 设置消息
     *
     * @param message 消息
     */
    public void setMessage(String message) {
        if (null != textview_content) {
            textview_content.setText(message);
        }
    }

    /**
     * 设置消息
     *
     * @param messageId 消息
     */
    public void setMessage(int messageId) {
        // The int is treated as a string resource id, not as a number to display.
        if (null != textview_content) {
            textview_content.setText(messageId);
        }
    }

    /**
     * 设置按钮文字及点击回调
     */
    public void setButton(int text, View.OnClickListener listener) {
        // The button is a plain TextView here; tapping it only runs the given listener, so closing
        // the dialog is up to that listener.
        if (null != mButton) {
            mButton.setText(text);
            mButton.setOnClickListener(listener);
        }
    }

    /**
     * 设置按钮文字及点击回调
     */
    public void setButton(String text, View.OnClickListener listener) {
        if (null != mButton) {
            mButton.setText(text);
            mButton.setOnClickListener(listener);
        }
    }


}
