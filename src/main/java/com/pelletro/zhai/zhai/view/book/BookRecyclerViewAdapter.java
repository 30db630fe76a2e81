/*
 * Feeds a RecyclerView with excerpt rows. Each row shows the author name and time, and an author
 * photo loaded through the supplied Glide RequestManager and cropped to a circle. It also shows
 * the excerpt text with repeated line breaks collapsed, and up to three comment lines with each
 * commenter's name colored. Click listeners are attached once per holder in onCreateViewHolder,
 * while onBindViewHolder writes the row position into view tags. onClick reads those tags back and
 * routes the click by view id to the registered onCommentViewClickListener. The excerpt list is
 * held by reference and can be replaced or extended by its owner.
 */
package com.pelletro.zhai.zhai.view.book;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelletro.zhai.R;
import com.pelletro.zhai.utils.GlideCircleTransform;
import com.pelletro.zhai.utils.LogUtils;
import com.pelletro.zhai.zhai.model.bean.Comment;
import com.pelletro.zhai.zhai.model.bean.Excerpt;
import com.pelletro.zhai.zhai.view.view.JustifyTextView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class BookRecyclerViewAdapter extends RecyclerView.Adapter<BookRecyclerViewAdapter.ZhaiCommentViewHolder> implements View.OnClickListener {
    /**
     * Held by reference, not copied, so addExcerpts appends into whatever list was last passed in.
     */
    private ArrayList<Excerpt> mBooks;
    /**
     * Soft reference to the context; every layout inflation and the comment color lookup go
     * through get().
     */
    private SoftReference<Context> mContext;
    private onCommentViewClickListener mListener;
    private RequestManager manager;
    private GlideCircleTransform mTransform;
    /**
     * Matches runs of one or more newlines, which onBindViewHolder replaces with mReplacement, so
     * "a\n\n\nb" is shown as "a\nb".
     */
    private final String mRegularExpression = "\\n+";
    private final String mReplacement = "\n";
    /**
     * One builder and one span are reused for every comment row the adapter binds; each row resets
     * the builder before filling it.
     */
    private SpannableStringBuilder builder;
    private ForegroundColorSpan colorSpan;

    public BookRecyclerViewAdapter(Context context, RequestManager manager, ArrayList<Excerpt> books) {
        mContext = new SoftReference<>(context);
        mBooks = books;
        this.manager = manager;
        // A single circle transform is built once and shared by all author photo loads.
        mTransform = new GlideCircleTransform(context);
    }

    @Override
    public ZhaiCommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ZhaiCommentViewHolder holder = null;
        if (mContext != null && mContext.get() != null) {
            holder = new ZhaiCommentViewHolder(LayoutInflater.from(mContext.get()).inflate(R.layout.item_bookdetails_recyclerview, parent, false));
            // Listeners are set once per holder; which row was clicked comes from the tags written
            // in onBindViewHolder, because a holder is rebound to different positions over time.
            holder.itemView.setOnClickListener(this);
            holder.commentButton.setOnClickListener(this);
            holder.zhaiContentTV.setOnClickListener(this);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ZhaiCommentViewHolder holder, int position) {
        Excerpt excerpt = mBooks.get(position);
        holder.authorNameTV.setText(excerpt.getAuthorName());
        holder.authorTimeTV.setText(excerpt.getTimeString());
        holder.zhaiContentTV.setText(excerpt.getContent().replaceAll(mRegularExpression, mReplacement));
        // These positions are read back as Integer in onClick, one tag on each of the three
        // clickable views.
        holder.itemView.setTag(position);
        holder.commentButton.setTag((position));
        holder.zhaiContentTV.setTag(position);
        // Both callbacks only log and return false, leaving Glide to apply the placeholder, error
        // image or loaded drawable as usual.
        manager.load(excerpt.getAuthorPhoto())
                .bitmapTransform(mTransform)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                        LogUtils.LOGD("下载图书首页作者图片出处", e);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                        LogUtils.LOGD("下载图书首页作者图片成功");
                        return false;
                    }
                })
                .placeholder(R.mipmap.book_cover_default)
                .error(R.mipmap.login_user_error)
                .into(holder.authorImageView);

        ArrayList<Comment> CommentS = excerpt.getComment();
        if (CommentS == null || CommentS.isEmpty()) {
            holder.commentLL.setVisibility(View.GONE);
        } else {
            holder.commentLL.setVisibility(View.VISIBLE);
            // A recycled holder still holds the comment rows of its previous excerpt, so they are
            // removed before the new ones are added.
            holder.commentLinearLayout.removeAllViews();
            int cocunt = 0;
            // Shows at most three comments: with five comments the loop runs three times, with two
            // it runs twice.
            if (CommentS.size() > 3) {
                cocunt = 3;
            } else {
                cocunt = CommentS.size();
            }
            for (int i = 0; i < cocunt; i++) {
                Comment comment = CommentS.get(i);
                View commenontView = LayoutInflater.from(mContext.get()).inflate(R.layout.item_bookdetails_comment_layout, holder.commentLinearLayout, false);
                TextView commentTextView = (TextView) commenontView.findViewById(R.id.comment_content_tv);
                if (builder == null)
                    builder = new SpannableStringBuilder(comment.getCommentAuthorName() + "：");
                else {
                    // The shared builder is emptied and refilled with the commenter's name
                    // followed by a full-width colon.
                    builder.clear();
                    builder.append(comment.getCommentAuthorName() + "：");
                }
                if (colorSpan == null)
                    colorSpan = new ForegroundColorSpan(mContext.get().getResources().getColor(R.color.rgb37517d));
                // The span covers only the name and colon, e.g. 0 to 4 for "Ann：";
                // EXCLUSIVE_EXCLUSIVE keeps the comment text appended next from taking the color.
                builder.setSpan(colorSpan, 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(comment.getCommentContent());
                commentTextView.setText(builder);
                holder.commentLinearLayout.addView(commenontView);
            }
            // The show-all entry appears only when comments were cut off, that is when more than
            // three exist.
            holder.showAllComments.setVisibility(CommentS.size() > 3 ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be created before any data arrives.
        return mBooks != null ? mBooks.size() : 0;
    }

    /**
     * Looks up each row's child views once, so binding does not repeat findViewById.
     */
    public static class ZhaiCommentViewHolder extends RecyclerView.ViewHolder {
        ImageView authorImageView;
        TextView authorNameTV;
        TextView authorTimeTV;
        JustifyTextView zhaiContentTV;
        View commentLL;
        LinearLayout commentLinearLayout;
        ImageView commentButton;
        View itemView;
        View showAllComments;

        public ZhaiCommentViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            authorImageView = (ImageView) itemView.findViewById(R.id.zhai_user_header);
            authorNameTV = (TextView) itemView.findViewById(R.id.zhai_author_name_tv);
            authorTimeTV = (TextView) itemView.findViewById(R.id.zhai_author_time_tv);
            zhaiContentTV = (JustifyTextView) itemView.findViewById(R.id.zhai_text);
            commentLL = itemView.findViewById(R.id.zhai_comment_content_LL);
            commentLinearLayout = (LinearLayout) itemView.findViewById(R.id.book_details_comment_ll);
            commentButton = (ImageView) itemView.findViewById(R.id.zhai_comment_IV);
            showAllComments = itemView.findViewById(R.id.bookdetails_show_all_comments);
        }
    }

    public void setListener(onCommentViewClickListener listener) {
        mListener = listener;
    }

    /**
     * Replaces only the list reference; no notify method is called here.
     */
    public void setExcerpts(ArrayList<Excerpt> Excerpts) {
        mBooks = Excerpts;
    }

    /**
     * Appends into the current list, which is the same object the owner passed in earlier, so the
     * owner's list grows too; with no list yet, the given one is adopted as is.
     */
    public void addExcerpts(ArrayList<Excerpt> Excerpts) {
        if (mBooks != null) {
            mBooks.addAll(Excerpts);
        } else {
            mBooks = Excerpts;
        }
    }

    @Override
    public void onClick(View view) {
        if (mListener != null) {
            // The comment button and the text have their own callbacks; any other view, here the
            // row itself, goes to onItemClick. Without a listener, clicks do nothing.
            switch (view.getId()) {
                case R.id.zhai_comment_IV:
                    mListener.onCommentClick(view, (Integer) view.getTag());
                    break;
                case R.id.zhai_text:
                    mListener.onContentClick((Integer) view.getTag());
                    break;
                default:
                    mListener.onItemClick((Integer) view.getTag());
                    break;
            }
        }

    }

    public interface onCommentViewClickListener {
        void onCommentClick(View commentView, int postion);

        void onItemClick(int postion);

        void onContentClick(int postion);
    }

    /**
     * Formats a count for display: zero or less gives an empty string, 100 gives "99+", and 42
     * gives "42".
     */
    private void setCommentNumTv(int num, TextView tv) {
        String numStr = "";
        if (num <= 0) {
            numStr = "";

        } else if (num > 99) {
            numStr = "99+";
        } else {
            numStr = String.valueOf(num);
        }
        tv.setText(numStr);
    }
}
