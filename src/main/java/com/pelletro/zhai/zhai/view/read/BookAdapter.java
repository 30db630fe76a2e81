/*
 * Builds the view for each reader page from a list of PageInfo, reusing a view handed back in
 * where it can. Home-type entries inflate a layout with a cover image and a button that opens the
 * book's details screen. Every other entry becomes a PageView that holds the page's BookPageInfo
 * and a BookPaint. Positions outside the list get an empty View. setPageList swaps the list that
 * later getView and getCount calls read.
 */
package com.pelletro.zhai.zhai.view.read;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelletro.zhai.R;
import com.pelletro.zhai.utils.StartActivityUtils;
import com.pelletro.zhai.zhai.view.book.BookDetailsActivity;
import com.pelletro.zhai.zhai.view.read.model.BookPageInfo;
import com.pelletro.zhai.zhai.view.read.model.HomePageInfo;
import com.pelletro.zhai.zhai.view.read.model.PageInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class BookAdapter {

    private Activity context;

    private List<PageInfo> pageList;

    public BookAdapter(Activity context, List<PageInfo> pageList) {
        this.context = context;
        this.pageList = pageList;
    }

    /**
     * Returns a view for position, reusing view when its kind fits. A home page is rebuilt only
     * when view is null or a PageView. Any other non-null view comes back unchanged, without
     * initHomePage running again.
     */
    public View getView(View view, int position) {
        View ret = view;
        if ((position >= 0 && position < getCount())) {
            final PageInfo pageInfo = pageList.get(position);
            // TYPE_HOME must hold a HomePageInfo and any other type a BookPageInfo, or the casts
            // below throw ClassCastException.
            if (PageInfo.TYPE_HOME == pageInfo.getType()) {
                // A non-PageView old view is already a home page and can be reused as is
                if (null == ret || ret instanceof PageView) {
                    ret = LayoutInflater.from(context)
                                        .inflate(R.layout.page_layout, null);
                    initHomePage(ret, (HomePageInfo) pageInfo);
                }
            } else {
                // A reused PageView gets only the new page info. It keeps the BookPaint it was
                // created with.
                if (null != ret && ret instanceof PageView) {
                    ((PageView) ret).setPageInfo((BookPageInfo) pageInfo);
                } else {
                    // Each new PageView gets its own BookPaint, whose constructor reads the
                    // display size and builds all paints.
                    ret = new PageView(context);
                    ((PageView) ret).setPageInfo((BookPageInfo) pageInfo);
                    ((PageView) ret).setBookPaint(new BookPaint(context));
                }
            }
        } else {
            // For example, position -1 or getCount() gives a blank View instead of throwing.
            ret = new View(context);
        }
        return ret;
    }

    public int getCount() {
        // A null list counts as zero pages, so every getView call then returns a blank View.
        return null != pageList ? pageList.size() : 0;
    }

    /**
     * Loads the cover with Glide, using the default cover both while loading and when loading
     * fails. It also binds the button to this page's book id.
     */
    private void initHomePage(View view, final HomePageInfo pageInfo) {
        ImageView iv_bookcover = (ImageView) view.findViewById(R.id.pagelayout_img_bookcover);
        Glide.with(context)
             .load(pageInfo.getBookCover())
             .error(R.mipmap.book_cover_default)
             .placeholder(R.mipmap.book_cover_default)
             .into(iv_bookcover);

        view.findViewById(R.id.pagelayout_btn_bookhome)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The book id travels under the "bookid" key. After starting the activity, the
                    // click is also reported to analytics.
                    Bundle bundle = new Bundle();
                    bundle.putString("bookid", pageInfo.getBookId());
                    StartActivityUtils.startActivity(context, BookDetailsActivity.class, bundle,
                            true);
                    MobclickAgent.onEvent(context, "C_BookPage_ReadingMode");
                }
            });
    }

    public List<PageInfo> getPageList() {
        return pageList;
    }

    /**
     * Only the reference is replaced. Views already returned keep the page info they were bound
     * with.
     */
    public void setPageList(List<PageInfo> pageList) {
        this.pageList = pageList;
    }
}
