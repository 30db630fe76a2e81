/*
 * Binds the excerpt list to grid cells that show a book cover, name and excerpt count, and turns a
 * tap on a cell into an AdapterView.OnItemClickListener call carrying the cell's position. The
 * list is supplied by reference through setData, so whoever changes it must then call
 * notifyDataSetChanged.
 */
package com.pelletro.zhai.zhai.view.myzhai;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.pelletro.zhai.R;
import com.pelletro.zhai.zhai.model.bean.Excerpt;

import java.util.ArrayList;

public class MyZhaiRecyclerViewAdapter extends RecyclerView.Adapter<MyZhaiRecyclerViewAdapter.MyZhaiViewHolder> implements View.OnClickListener {

    /**
     * Set by reference in setData; while it is null, getItemCount returns 0 and nothing is bound.
     */
    private ArrayList<Excerpt> mBooks;
    private RequestManager manager;
    private AdapterView.OnItemClickListener onItemClickListener;
    /**
     * Format for the count label; a count of 3 gives "3条书摘".
     */
    public static final String BOOKZHAINUMSTRING = "%d条书摘";

    public MyZhaiRecyclerViewAdapter(RequestManager manager) {
        this.manager = manager;
    }


    @Override
    public MyZhaiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_myzhai_recyclerview, parent, false);
        return new MyZhaiViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyZhaiViewHolder holder, int position) {
        Excerpt excerpt = mBooks.get(position);
        // Covers load through Glide as bitmaps, with the default cover shown until the image
        // arrives.
        manager
                .load(excerpt.getBookImage())
                .asBitmap().placeholder(R.mipmap.book_cover_default)
                .into(holder.bookCover);
        holder.bookNameTV.setText(excerpt.getBookName());
        holder.bookZhaiNum.setText(String.format(BOOKZHAINUMSTRING, excerpt.getMyExcerptNum()));

        // The bound position is stored as the tag so the single onClick below can tell cells
        // apart; this adapter is the click listener for every cell.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);

    }

    @Override
    public int getItemCount() {
        return null != mBooks ? mBooks.size() : 0;
    }

    class MyZhaiViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        TextView bookNameTV;
        TextView bookZhaiNum;
        ImageView bookCover;

        public MyZhaiViewHolder(View itemView) {
            super(itemView);
            this.itemView=itemView;
            bookNameTV = (TextView) itemView.findViewById(R.id.book_name);
            bookZhaiNum = (TextView) itemView.findViewById(R.id.book_zhai_num);
            bookCover = (ImageView) itemView.findViewById(R.id.book_cover);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setData(ArrayList<Excerpt> excerpts){
        mBooks=excerpts;
    }
    @Override
    public void onClick(View v) {
        // Passes the bound position to the listener with a null parent and id 0, since no
        // AdapterView is involved; views without an Integer tag are ignored.
        if (v.getTag() instanceof Integer) {
            if (onItemClickListener != null)
                onItemClickListener.onItemClick(null, v, (int) v.getTag(), 0);
        }
    }
}
