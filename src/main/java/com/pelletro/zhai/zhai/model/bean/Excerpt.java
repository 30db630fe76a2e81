/*
 * Models one book excerpt with its author, source book and chapter, counts, like state, share
 * fields and comments, and lets Android pass it between components as a Parcelable. writeToParcel
 * and the Parcel constructor form a pair: the constructor reads fields in exactly the order they
 * are written, and CREATOR calls that constructor when a Parcel is unpacked. Identity rests on id
 * alone, through equals and hashCode. getTimeString turns the stored epoch time into a date
 * string.
 */
package com.pelletro.zhai.zhai.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelletro.zhai.zhai.base.BaseBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Excerpt extends BaseBean<Excerpt> implements Parcelable {
    private String id;//摘录ID
    private String content;//摘录内容
    private String authorID;//摘录作者ID
    private String authorName;//摘录作者名称
    private String authorPhoto;//摘录作者头像路径
    /**
     * Milliseconds since the epoch, since getTimeString hands it straight to new Date(long); it
     * stays 0 until set.
     */
    private long time; //摘录时间
    private String bookID;//摘录对应的书籍ID
    private String bookName;//摘录对应书籍的名称
    private String bookAuthor;//摘录对应书籍的作者
    private String bookImage;//摘录对应书籍的封面链接
    private String chapterName;
    private String chapterID;
    private int myExcerptNum;
    private int excerptNum;
    /**
     * Sent through a Parcel as one byte, 1 for true and 0 for false.
     */
    private boolean isLike;
    private int likeNum;
    private String shareTitle;
    private String shareContent;
    private String shareUrl;
    private String shareImage;
    private int commentNum;//评论条数
    /**
     * Not written by writeToParcel nor read by the Parcel constructor, so an Excerpt rebuilt from
     * a Parcel has a null comment list.
     */
    private ArrayList<Comment> comment;

    /**
     * Reads the fields in the same order writeToParcel writes them. Parcel values carry no names,
     * so adding, removing or moving a field on one side without the other shifts every later read
     * onto the wrong value.
     */
    protected Excerpt(Parcel in) {
        id = in.readString();
        content = in.readString();
        authorID = in.readString();
        authorName = in.readString();
        authorPhoto = in.readString();
        time = in.readLong();
        bookID = in.readString();
        bookName = in.readString();
        bookAuthor = in.readString();
        bookImage = in.readString();
        chapterName = in.readString();
        chapterID = in.readString();
        myExcerptNum = in.readInt();
        excerptNum = in.readInt();
        // Any nonzero byte reads as true, matching the 1 or 0 that writeToParcel writes.
        isLike = in.readByte() != 0;
        likeNum = in.readInt();
        shareTitle = in.readString();
        shareContent = in.readString();
        shareUrl = in.readString();
        shareImage = in.readString();
        commentNum = in.readInt();
    }

    /**
     * Android finds this static field by name when unpacking a Parcel, so it must stay public,
     * static and named CREATOR.
     */
    public static final Creator<Excerpt> CREATOR = new Creator<Excerpt>() {
        @Override
        public Excerpt createFromParcel(Parcel in) {
            return new Excerpt(in);
        }

        @Override
        public Excerpt[] newArray(int size) {
            // Returns an array of the given size whose slots are all null.
            return new Excerpt[size];
        }
    };

    /**
     * Leaves every field at its default: null strings and list, zero counts and time, and isLike
     * false.
     */
    public Excerpt() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAuthorID() {
        return authorID;
    }

    public void setAuthorID(String authorID) {
        this.authorID = authorID;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getAuthorPhoto() {
        return authorPhoto;
    }

    public void setAuthorPhoto(String authorPhoto) {
        this.authorPhoto = authorPhoto;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getBookID() {
        return bookID;
    }

    public void setBookID(String bookID) {
        this.bookID = bookID;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public void setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
    }

    public String getBookImage() {
        return bookImage;
    }

    public void setBookImage(String bookImage) {
        this.bookImage = bookImage;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getChapterID() {
        return chapterID;
    }

    public void setChapterID(String chapterID) {
        this.chapterID = chapterID;
    }

    public int getMyExcerptNum() {
        return myExcerptNum;
    }

    public void setMyExcerptNum(int myExcerptNum) {
        this.myExcerptNum = myExcerptNum;
    }

    public int getExcerptNum() {
        return excerptNum;
    }

    public void setExcerptNum(int excerptNum) {
        this.excerptNum = excerptNum;
    }

    public boolean isIsLike() {
        return isLike;
    }

    public void setIsLike(boolean idLike) {
        isLike = idLike;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareImage() {
        return shareImage;
    }

    public void setShareImage(String shareImage) {
        this.shareImage = shareImage;
    }

    public ArrayList<Comment> getComment() {
        return comment;
    }

    public void setComment(ArrayList<Comment> comment) {
        this.comment = comment;
    }

    public String getTimeString() {
        // Only the date part is kept; for example a time of 0 prints as 1970.01.01 where the
        // default zone is UTC. A new formatter is built on each call.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        Date date = new Date(time);
        String timeString = sdf.format(date);
        return timeString;
    }


    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the order the Parcel constructor reads; keep both lists in step when fields
        // change.
        dest.writeString(id);
        dest.writeString(content);
        dest.writeString(authorID);
        dest.writeString(authorName);
        dest.writeString(authorPhoto);
        dest.writeLong(time);
        dest.writeString(bookID);
        dest.writeString(bookName);
        dest.writeString(bookAuthor);
        dest.writeString(bookImage);
        dest.writeString(chapterName);
        dest.writeString(chapterID);
        dest.writeInt(myExcerptNum);
        dest.writeInt(excerptNum);
        dest.writeByte((byte) (isLike ? 1 : 0));
        dest.writeInt(likeNum);
        dest.writeString(shareTitle);
        dest.writeString(shareContent);
        dest.writeString(shareUrl);
        dest.writeString(shareImage);
        dest.writeInt(commentNum);
    }

    @Override
    public String toString() {
        // Includes the comment list through its own toString, so the output grows with the number
        // of comments.
        return "Excerpt{" +
                "id='" + id + '\'' +
                ", content='" + content + '\'' +
                ", authorID='" + authorID + '\'' +
                ", authorName='" + authorName + '\'' +
                ", authorPhoto='" + authorPhoto + '\'' +
                ", time=" + time +
                ", bookID='" + bookID + '\'' +
                ", bookName='" + bookName + '\'' +
                ", bookAuthor='" + bookAuthor + '\'' +
                ", bookImage='" + bookImage + '\'' +
                ", chapterName='" + chapterName + '\'' +
                ", chapterID='" + chapterID + '\'' +
                ", myExcerptNum=" + myExcerptNum +
                ", excerptNum=" + excerptNum +
                ", isLike=" + isLike +
                ", likeNum=" + likeNum +
                ", shareTitle='" + shareTitle + '\'' +
                ", shareContent='" + shareContent + '\'' +
                ", shareUrl='" + shareUrl + '\'' +
                ", shareImage='" + shareImage + '\'' +
                ", commentNum=" + commentNum +
                ", comment=" + comment +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        // Equality looks only at id: two Excerpts with the same id are equal even if every other
        // field differs, and two with null ids are equal too.
        if (this == o) return true;
        // The getClass test means an instance of a subclass never equals a plain Excerpt.
        if (o == null || getClass() != o.getClass()) return false;

        Excerpt excerpt = (Excerpt) o;

        return id != null ? id.equals(excerpt.id) : excerpt.id == null;

    }

    @Override
    public int hashCode() {
        // Hashes id alone, with 0 for a null id, so it agrees with equals. Changing id while the
        // object sits in a HashSet, or serves as a HashMap key, would make it unreachable there.
        return id != null ? id.hashCode() : 0;
    }
}
