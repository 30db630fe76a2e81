package com.pelletro.zhai.zhai.model.postbody;

import org.litepal.crud.DataSupport;

/**
 * Request body for a new excerpt marked in reading mode (start and end are character positions);
 * also a LitePal table keeping the ones that could not be sent.
 */
public class PutExcerptPostBody extends DataSupport {
    /**
     * Field names become LitePal columns, so renaming one changes the stored table.
     */
    private String bookID;
    private String chapterID;
    /**
     * Nothing here checks that start comes before end.
     */
    private int start;
    private int end;

    public void setBookID(String bookID) {
        this.bookID = bookID;
    }

    public void setChapterID(String chapterID) {
        this.chapterID = chapterID;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setEnd(int end) {
        this.end = end;
    }
}
