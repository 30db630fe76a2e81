/*
 * Lays out the three-column excerpt grid: it adds top space above the first row of items and
 * aligns the first three children inside each cell to the left, centre or right according to the
 * cell's column. The item index is the adapter position minus one, so adapter position 1 is the
 * first item.
 */
package com.pelletro.zhai.zhai.view.myzhai;

import android.content.Context;
import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelletro.zhai.utils.Utils;

public class MyZhaiRVDecoration extends RecyclerView.ItemDecoration {

    /**
     * Top inset for first-row cells: 23dp converted to pixels for this device.
     */
    private int space;

    public MyZhaiRVDecoration(Context context) {
        this.space = Utils.dip2px(context, 23);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        int adapterPosition = parent.getChildAdapterPosition(view) ;
        // Adapter position 0 gives -1, which matches no case below, because Java's -1 % 3 is -1,
        // so that view is left as it is.
        int position = (adapterPosition - 1);

        // Items 0 to 2 form the first grid row and get space above them.
        if (position == 0 || position == 1 || position == 2) {
            outRect.set(0, space, 0, 0);
        }


        // The casts assume the cell root is a ViewGroup whose children carry
        // LinearLayout.LayoutParams; getChildAt returns null for a missing child, and the null
        // checks below skip it.
        View childView0 = ((ViewGroup) view).getChildAt(0);
        View childView1 = ((ViewGroup) view).getChildAt(1);
        View childView2 = ((ViewGroup) view).getChildAt(2);
        LinearLayout.LayoutParams layoutParams0 = null;
        LinearLayout.LayoutParams layoutParams1 = null;
        LinearLayout.LayoutParams layoutParams2 = null;

        if (null != childView0) {
            layoutParams0 = (LinearLayout.LayoutParams) childView0.getLayoutParams();
        }
        if (null != childView1) {
            layoutParams1 = (LinearLayout.LayoutParams) childView1.getLayoutParams();
        }
        if (null != childView2) {
            layoutParams2 = (LinearLayout.LayoutParams) childView2.getLayoutParams();
        }


        // The column comes from the item index: adapter position 5 gives item 4, and 4 % 3 = 1, so
        // that cell's children are centred.
        switch (position % 3) {
            case 0:
                if (null != layoutParams0)
                    layoutParams0.gravity = Gravity.TOP | Gravity.LEFT;
                if (null != layoutParams1)
                    layoutParams1.gravity = Gravity.TOP | Gravity.LEFT;
                if (null != layoutParams2)
                    layoutParams2.gravity = Gravity.TOP | Gravity.LEFT;
                break;
            case 1:
                if (null != layoutParams0)
                    layoutParams0.gravity = Gravity.TOP | Gravity.CENTER;
                if (null != layoutParams1)
                    layoutParams1.gravity = Gravity.TOP | Gravity.CENTER;
                if (null != layoutParams2)
                    layoutParams2.gravity = Gravity.TOP | Gravity.CENTER;
                break;
            case 2:
                if (null != layoutParams0)
                    layoutParams0.gravity = Gravity.TOP | Gravity.RIGHT;
                if (null != layoutParams1)
                    layoutParams1.gravity = Gravity.TOP | Gravity.RIGHT;
                if (null != layoutParams2)
                    layoutParams2.gravity = Gravity.TOP | Gravity.RIGHT;
                break;
            default:
                break;
        }
        // Setting the params again makes the changed gravity take effect on the next layout pass.
        if (null != layoutParams0)
            childView0.setLayoutParams(layoutParams0);
        if (null != childView2)
            childView2.setLayoutParams(layoutParams2);
        if (null != childView1)
            childView1.setLayoutParams(layoutParams1);

    }


}
