/*
 * Adapter for a RecyclerView of interest categories, each row showing a colored title, two side
 * lines and a TagLinearLayout of tag views. The row count is fixed at 15, and rows alternate
 * between two labels by position parity. getColorIndex picks one of six palette slots per row, and
 * that one index selects the title color, the line color and the tag background together. The row
 * at position p holds p+1 tags, and its title shows that count.
 */
package com.pelletro.zhai.zhai.view.interest;

import android.content.Context;
import android.os.Build;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelletro.zhai.R;
import com.pelletro.zhai.widget.TagLinearLayout;
import com.pelletro.zhai.zhai.model.bean.InterstInfo;

import java.util.ArrayList;

/**
 * 选择兴趣适配器
 */
public class InterestRVAdapter extends RecyclerView.Adapter<InterestRVAdapter.InterestRVHolder> implements View.OnClickListener {
    /**
     * The four palette arrays are indexed by the same color index, so they must keep the same
     * length, six.
     */
    private final int[] tvColoRes = new int[]{R.color.rgb4e86e2, R.color.rgb41c3b7, R.color.rgb93bc56, R.color.rgbccca1d, R.color.rgbf3a036, R.color.rgbf27e66};
    /**
     * Resolved color ints filled in the constructor, using Context.getColor on API 23 and above
     * and Resources.getColor below that.
     */
    private final int[] typeTVColor = new int[tvColoRes.length];
    private final int[] typeLineColor = new int[]{R.color.argb804e86e2, R.color.argb8041c3b7, R.color.argb8093bc56, R.color.argb80ccca1d, R.color.argb80f3a036, R.color.argb80f27e66};
    private final int[] tvBGRes = new int[]{R.drawable.login_interestlabel_btn_blue_selector, R.drawable.login_interestlabel_btn_bluegreen_selector, R.drawable.login_interestlabel_btn_green_selector, R.drawable.login_interestlabel_btn_yellow_selector, R.drawable.login_interestlabel_btn_orange_selector, R.drawable.login_interestlabel_btn_red_selector};
    private ArrayList<InterstInfo> mInterstInfos;

    public InterestRVAdapter(Context context) {
        for (int i = 0; i < tvColoRes.length; i++) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                typeTVColor[i] = context.getColor(tvColoRes[i]);
            } else {
                typeTVColor[i] = context.getResources().getColor(tvColoRes[i]);
            }
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Gives 0 for even and 1 for odd positions; both types inflate the same layout, and
        // binding uses the type only to choose the label.
        return position % 2;
    }

    @Override
    public InterestRVHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_interest_rv_layout, parent, false);

        return new InterestRVHolder(view);
    }

    @Override
    public void onBindViewHolder(InterestRVHolder holder, int position) {
        int viewType = getItemViewType(position);
        int colorId = getColorIndex(position);

        holder.typeTV.setTextColor(typeTVColor[colorId]);
        holder.leftView.setBackgroundResource(typeLineColor[colorId]);
        holder.rightView.setBackgroundResource(typeLineColor[colorId]);
        // Cleared first, because a recycled holder still holds the tags from its previous
        // position.
        holder.tagLinearLayout.removeAllViews();
        String text = "";
        if (viewType == 0) {
            text = "科技";
        } else {
            text = "人文生活";
        }
        // i runs from 0 through position, so position 3 gets four tags.
        for (int i = 0; i <= position; i++) {
            TextView typeView = (TextView) LayoutInflater.from(holder.itemView.getContext()).inflate(R.layout.item_interest_tag_tv_layout, holder.tagLinearLayout, false);
            typeView.setBackgroundResource(tvBGRes[colorId]);
            typeView.setOnClickListener(this);
            typeView.setText(text);
            holder.tagLinearLayout.addView(typeView);

        }

        holder.tagLinearLayout.requestLayout();
        // The title shows the number of tags just added, for example "4个" at position 3.
        holder.typeTV.setText(String.format("%d个", holder.tagLinearLayout.getChildCount()));
    }

    public void setData(ArrayList<InterstInfo> interstInfos) {
        this.mInterstInfos = interstInfos;
    }

    @Override
    public int getItemCount() {
        return 15;
    }

    /**
     * 按位置来回循环取颜色下标
     */
    private int getColorIndex(int position) {
        // The index bounces between the ends without repeating either end. With length 6,
        // positions 0 to 5 map to themselves; position 6 gives temp 1, round 0 and offset 1, so 4;
        // position 10 gives temp 5, round 1 and offset 0, so 0; position 15 gives temp 10, round 2
        // and offset 0, so 5 again. The length must be at least 2, because it divides by length
        // minus one.
        if (position >= typeTVColor.length) {
            int temp = position - typeTVColor.length + 1;
            int round = temp / (typeTVColor.length - 1);
            int offset = temp % (typeTVColor.length - 1);
            if (round % 2 == 0) {
                return (typeTVColor.length - 1 - offset);

            } else {
                return offset;

            }
        } else {
            return position;
        }
    }

    @Override
    public void onClick(View v) {

    }

    class InterestRVHolder extends RecyclerView.ViewHolder {
        TagLinearLayout tagLinearLayout;
        TextView typeTV;
        ImageView typeIV;
        View leftView;
        View rightView;
        int position;

        public InterestRVHolder(View itemView) {
            super(itemView);
            tagLinearLayout = (TagLinearLayout) itemView.findViewById(R.id.interest_tag_layout);
            typeTV = (TextView) itemView.findViewById(R.id.interest_type_name_tv);
            typeIV = (ImageView) itemView.findViewById(R.id.interest_type_icon_iv);
            leftView = itemView.findViewById(R.id.interest_type_left_view);
            rightView = itemView.findViewById(R.id.interest_type_right_view);
        }
    }
}
