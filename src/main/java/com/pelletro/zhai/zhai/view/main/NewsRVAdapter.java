/*
 * Binds MessageBean notifications into rows of a RecyclerView. Each row shows a colored tag and a
 * label chosen by the message type, plus a title, a content line and an optional book cover loaded
 * through Glide. Row taps go through this adapter's one click listener, which reads the row
 * position stored in the view's tag and passes it to an AdapterView.OnItemClickListener. setData
 * stores the given list as is, and the caller triggers the redraw.
 */
package com.pelletro.zhai.zhai.view.main;

import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.pelletro.zhai.R;
import com.pelletro.zhai.zhai.model.bean.MessageBean;

import java.util.ArrayList;

public class NewsRVAdapter extends RecyclerView.Adapter<NewsRVAdapter.NewsRVHolder> implements View.OnClickListener {

    private ArrayList<MessageBean> messages;

    private final String likeString = "%s收藏了你的书摘";
    private final String topString = "你的书摘，已被入选至首页";

    private AdapterView.OnItemClickListener mListener;

    /**
     * Indexed by the numeric message type, so the type must be 0 to 4. typeText uses the same
     * index.
     */
    private final int[] typeBG = new int[]{
            R.drawable.message_tags_purple, // 0 你的书摘已入选
            R.drawable.message_tags_blue, // 1收藏了你的书摘
            R.drawable.message_tags_green, // 2 人评论了你的书摘
            R.drawable.message_tags_yellow, // 3 你的评论有人回复
            R.drawable.message_tags_orange, // 4 关注
    };

    private final String[] typeText = new String[]{
            "入选", "收藏", "感想", "回复", "关注"
    };

    private RequestManager mGlide;

    public NewsRVAdapter(RequestManager glide) {
        mGlide = glide;
    }

    @Override
    public NewsRVHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news_rv, parent, false);
        NewsRVHolder holder = new NewsRVHolder(itemView);
        // Each holder gets the listener once, at creation. The position it reports comes from the
        // tag set on every bind, so recycled rows report their current position.
        holder.itemView.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(NewsRVHolder holder, int position) {
        final MessageBean messageBean = messages.get(position);
        holder.itemView.setTag(position);
        // For example, type "1" gives the blue tag labelled "收藏", the message's own title and its
        // excerpt text.
        int type = Integer.valueOf(messageBean.getType());
        holder.newsTypeTV.setBackgroundResource(typeBG[type]);
        holder.newsTypeTV.setText(typeText[type]);
        if (type == 0) {
            holder.newsTitleTV.setText(topString);
        } else {
            holder.newsTitleTV.setText(messageBean.getTitle());
        }
        // Comment and reply messages (types 2 and 3) show the comment text. All other types show
        // the excerpt.
        if (type == 3 || type == 2) {
            holder.newsContentTV.setText(messageBean.getComment());
        } else {
            holder.newsContentTV.setText(messageBean.getExpertContent());
        }
        // Without an image URL, the cover view is hidden rather than left showing a cover from an
        // earlier bind.
        if (!TextUtils.isEmpty(messageBean.getBookImage())) {
            holder.bookCoverIV.setVisibility(View.VISIBLE);
            mGlide.load(messageBean.getBookImage()).into(holder.bookCoverIV);
        } else {
            holder.bookCoverIV.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    public void setData(ArrayList<MessageBean> messages) {
        this.messages = messages;
    }

    @Override
    public void onClick(View view) {
        if (mListener != null) {
            // getItemId is not overridden here, so the id passed is RecyclerView's default NO_ID.
            mListener.onItemClick(null, view, (Integer) view.getTag(), getItemId((Integer) view.getTag()));
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    class NewsRVHolder extends RecyclerView.ViewHolder {

        TextView newsTypeTV, newsTitleTV, newsContentTV;
        ImageView bookCoverIV;
        /**
         * Holds the same view as the inherited itemView.
         */
        View itemView;

        public NewsRVHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            newsTypeTV = (TextView) itemView.findViewById(R.id.message_tag_type_tv);
            newsTitleTV = (TextView) itemView.findViewById(R.id.message_tag_title_tv);
            bookCoverIV = (ImageView) itemView.findViewById(R.id.book_cover_iv);
            newsContentTV = (TextView) itemView.findViewById(R.id.message_tag_content_tv);
        }
    }
}
