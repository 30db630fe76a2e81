/*
 * Bottom-anchored, full-width dialog with three tappable views (top, bottom and cancel) whose text
 * and click listeners are set from outside. Each constructor resolves the context up to the
 * outermost Activity, makes the window background transparent and calls show(). Calling show()
 * runs onCreate during construction, which inflates the layout and caches the three views, so the
 * setters can be called right after new. Every setter null-checks its view, so a call made before
 * onCreate has run is ignored without an error.
 */
package com.pelletro.zhai.zhai.view.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.pelletro.zhai.R;

/**
 * 从底部弹出的对话框，包含上、下和取消三个按钮
 */
public class CustomTextViewDialog extends CustomDialog {

    private TextView mButtonTop = null;
    private Button mButtonBottom = null;
    private Button mButtonCancel = null;

    public CustomTextViewDialog(Context context) {
        super(getParent(context));
        // Set before show() so the window is transparent from its first frame; show() then runs
        // onCreate on first display.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        show();
    }

    public CustomTextViewDialog(Context context, int theme) {
        super(getParent(context), theme);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        show();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as Android requires when requesting window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_bottom_layout_2);
        initView();

        Window window = this.getWindow();   //获取对话框的窗口
        window.setWindowAnimations(R.style.PopuAnimationDown);  //动画
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;    //底部显示
        params.dimAmount = 0.45f;   //屏幕暗度
        // MATCH_PARENT width together with BOTTOM gravity stretches the dialog across the whole
        // bottom edge of the screen.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    private void initView() {
        mButtonTop =  findViewById(R.id.custom_bottom_dialog_button_top);
        mButtonBottom = (Button) findViewById(R.id.custom_bottom_dialog_button_bottom);
        mButtonCancel = (Button) findViewById(R.id.custom_bottom_dialog_button_cancel);
    }

    /**
     * Replaces both the label and the click listener; a tap does not close the dialog unless the
     * listener dismisses it itself.
     */
    public void setTopButton(String text, View.OnClickListener listener) {
        if (null != mButtonTop) {
            mButtonTop.setText(text);
            mButtonTop.setOnClickListener(listener);
        }
    }

    public void setTopButton(int resId, View.OnClickListener listener) {
        if (null != mButtonTop) {
            mButtonTop.setText(resId);
            mButtonTop.setOnClickListener(listener);
        }
    }

    public void setBottomButton(String text, View.OnClickListener listener) {
        if (null != mButtonBottom) {
            mButtonBottom.setText(text);
            mButtonBottom.setOnClickListener(listener);
        }
    }

    public void setBottomButton(int resId, View.OnClickListener listener) {
        if (null != mButtonBottom) {
            mButtonBottom.setText(resId);
            mButtonBottom.setOnClickListener(listener);
        }
    }

    public void setCancelButton(String text, View.OnClickListener listener) {
        if (null != mButtonCancel) {
            mButtonCancel.setText(text);
            mButtonCancel.setOnClickListener(listener);
        }
    }

    public void setCancelButton(int resId, View.OnClickListener listener) {
        if (null != mButtonCancel) {
            mButtonCancel.setText(resId);
            mButtonCancel.setOnClickListener(listener);
        }
    }

    /**
     * Passes straight through to Dialog.setCanceledOnTouchOutside; true lets a tap outside the
     * sheet cancel it.
     */
    public void isCancleOnTouchOutside(boolean isCanle){
        setCanceledOnTouchOutside(isCanle);
    }

    /**
     * Walks from an embedded child Activity up its getParent() chain, recursing until it reaches
     * an Activity that is not a child, and returns that Activity. Any other Context is returned
     * unchanged. For example, a child inside a top-level group Activity resolves to the group
     * after one recursion step.
     */
    private static Context getParent(Context context) {
        Context re = context;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isChild()) {
                activity = (Activity) getParent(activity.getParent());
            }
            re = activity;
        }
        return re;
    }
}
