/*
 * Non-focusable popup with collect, comment and share actions for one excerpt in a list.
 * setPosition records which item the menu belongs to and labels the collect action by the
 * excerpt's liked state. show places the popup to the left of the anchor view, level with its top
 * edge. Each tap reports the stored position to the CommentViewClickListener and closes the popup.
 */
package com.pelletro.zhai.zhai.view.view.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelletro.zhai.R;
import com.pelletro.zhai.utils.Utils;
import com.pelletro.zhai.zhai.model.bean.Excerpt;

public class MenuWindow extends PopupWindow implements View.OnClickListener {

    private TextView collectionTV, commentTV, shareTV;
    private int width;
    private int xoff = 0;
    private Rect mRect = new Rect();
    private int position;

    public MenuWindow(Context context) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.bookdetails_menu_window, null);
        // Expected popup width in pixels, used only to compute the horizontal offset in show; the
        // window itself wraps its content.
        width = Utils.dip2px(context, 219);
        collectionTV = (TextView) contentView.findViewById(R.id.bookdetails_menuwindow_collection);
        commentTV = (TextView) contentView.findViewById(R.id.bookdetails_menuwindow_comment);
        shareTV = (TextView) contentView.findViewById(R.id.bookdetails_menuwindow_share);
        collectionTV.setOnClickListener(this);
        // Not focusable, so the window below keeps focus and key input. The ColorDrawable with no
        // color gives the popup a background that draws nothing.
        setFocusable(false);
        setBackgroundDrawable(new ColorDrawable());
        commentTV.setOnClickListener(this);
        shareTV.setOnClickListener(this);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void show(View v) {
        v.getGlobalVisibleRect(mRect);
        // The offset is computed on the first show and reused afterwards, so anchors at other x
        // positions get the same left edge; 0 means not yet computed. Example: an anchor left of
        // 800 px and a width of 657 px give xoff = 143.
        if(xoff == 0){
            xoff = mRect.left - width; //默认偏移量
        }
        // Bottom minus height is the anchor's top, so the popup's top sits 1 dp above the anchor's
        // top, in the screen coordinates given by getGlobalVisibleRect.
        showAtLocation(v, Gravity.NO_GRAVITY, xoff, (mRect.bottom - mRect.height()) - Utils.dip2px(v.getContext(),1));
    }

    /**
     * Call before show so the label and the position reported on tap match this excerpt.
     */
    public void setPosition(Excerpt ex, int position) {
        this.position = position;
        // A liked excerpt shows the cancel label; otherwise the collect label is shown.
        if(ex.isIsLike()){
            collectionTV.setText(R.string.cancel);
        }else {
            collectionTV.setText(R.string.collect_text);
        }
    }

    private CommentViewClickListener mListener;

    public void setmListener(CommentViewClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener a tap still closes the popup.
        if (mListener != null) {
            int vId = v.getId();
            switch (vId) {
                case R.id.bookdetails_menuwindow_comment:
                    mListener.onCommentClick(position);
                    break;
                case R.id.bookdetails_menuwindow_share:
                    mListener.onSharClick(position);
                    break;
                // The collect entry is reported through onNumTVClick.
                case R.id.bookdetails_menuwindow_collection:
                    mListener.onNumTVClick(position);
                    break;
                default:
                    break;
            }
        }
        dismiss();
    }

    public interface CommentViewClickListener {
        void onNumTVClick(int position);

        void onCommentClick(int position);

        void onSharClick(int position);

    }

}
