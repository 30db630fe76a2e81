/*
 * Feeds excerpt cards to an AdapterView-style list. Each Excerpt supplies the quote, book name,
 * author and cover, and the text is drawn in one custom font loaded from the app's assets. A card
 * is inflated once and then reused through a holder kept in the view's tag. Every clickable child
 * in a card uses this adapter as its click listener, and onClick routes each tap by view id to the
 * registered OnCollectListener. Data arrives through setExcerptList, and taps are ignored while no
 * listener is set.
 */
package com.pelletro.zhai.zhai.view.main;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.pelletro.zhai.R;
import com.pelletro.zhai.utils.LogUtils;
import com.pelletro.zhai.zhai.model.bean.Excerpt;
import com.pelletro.zhai.zhai.view.view.JustifyTextView;

import java.util.ArrayList;

/**
 * 卡片界面数据适配器
 */

public class MainZhaiAdapter extends BaseAdapter implements View.OnClickListener{

    /**
     * Backing list. It stays null until setExcerptList receives a non-empty list, and getCount
     * reports zero cards while it is null.
     */
    private ArrayList<Excerpt> mExcerptList;
    /**
     * Loaded once in the constructor and shared by every holder, which applies it to its text
     * views when a card is inflated.
     */
    private Typeface mTypeface;

    private RequestManager mGlide;

    private OnCollectListener mCollectListener;

    /**
     * Callbacks for taps on a card. The quote text goes to onZhaiContentClick, the cover and the
     * book name both go to onBookCoverClick, and the collect button goes to onCollect.
     */
    public interface OnCollectListener {

        void onBookCoverClick(int position);

        void onCollect(int position);

        void onZhaiContentClick(int position);
    }

    public MainZhaiAdapter(Context context, RequestManager glide) {
        this.mGlide = glide;
        mTypeface = Typeface.createFromAsset(context.getAssets(), "fount/fount_fonder.ttf");
    }

    @Override
    public int getCount() {
        return (mExcerptList == null) ? 0 : mExcerptList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FlingViewHolder holder;
        View view;
        // With no recycled view, a card is inflated and given a holder. The holder's constructor
        // sets the fonts, hides the space and author rows and wires the click listeners, so reused
        // views skip all of that work.
        if (convertView == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_cardview, parent, false);
            holder = new FlingViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (FlingViewHolder) view.getTag();
        }
        // getView is reached only while getCount is positive, so the list is non-null here.
        Excerpt data = mExcerptList.get(position);

        holder.zhaiContent.setText(data.getContent());
        holder.bookName.setText(data.getBookName());
        holder.bookAuthor.setText(data.getBookAuthor());
        // The default cover is shown while the image loads and also when loading fails.
        mGlide.load(data.getBookImage())
                .asBitmap()
                .error(R.mipmap.book_cover_default)
                .placeholder(R.mipmap.book_cover_default)
                .into(holder.bookCoverIV);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (mCollectListener != null) {
            switch (view.getId()) {
                case R.id.zhai_content:
                    mCollectListener.onZhaiContentClick(0);
                    break;
                case R.id.book_cover:
                case R.id.book_name:
                    mCollectListener.onBookCoverClick(0);
                    break;
                case R.id.collect:
                    mCollectListener.onCollect(0);
                    break;
            }
        }
    }

    class FlingViewHolder {

        public FlingViewHolder(View view) {
            zhaiContent = (JustifyTextView) view.findViewById(R.id.zhai_content);
            zhaiContent.setTypeface(mTypeface);

            bookName = (TextView) view.findViewById(R.id.book_name);
            bookName.setTypeface(mTypeface);
            bookName.setTag("");

            bookAuthor = (TextView) view.findViewById(R.id.book_author);
            bookAuthor.setTypeface(mTypeface);

            spaceView = view.findViewById(R.id.space_View);
            authorLayout = view.findViewById(R.id.zhai_author_RL);

            spaceView.setVisibility(View.GONE);
            authorLayout.setVisibility(View.GONE);

            bookCoverIV = (ImageView) view.findViewById(R.id.book_cover);

            view.findViewById(R.id.collect).setOnClickListener(MainZhaiAdapter.this);

            zhaiContent.setOnClickListener(MainZhaiAdapter.this);
            bookCoverIV.setOnClickListener(MainZhaiAdapter.this);
            bookName.setOnClickListener(MainZhaiAdapter.this);
        }

        TextView bookName, bookAuthor;

        ImageView bookCoverIV;
        JustifyTextView zhaiContent;

        View spaceView, authorLayout;
    }

    public void setOnCollectListener(OnCollectListener listener) {
        this.mCollectListener = listener;
    }

    /**
     * A null or empty list is ignored and the current cards stay. For null, the log line reports
     * 0. The list view is not told to redraw here.
     */
    public void setExcerptList(ArrayList<Excerpt> data) {
        LogUtils.LOGD("Adapter接收到数据" + (data == null ? 0 : data.size()));
        if (data != null && !data.isEmpty())
            this.mExcerptList = data;
    }
}
