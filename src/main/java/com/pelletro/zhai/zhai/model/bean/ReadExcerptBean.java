package com.pelletro.zhai.zhai.model.bean;

/**
 * A marked range in the reading page; start and end are absolute character positions, end
 * included.
 */
public class ReadExcerptBean {
    private int start;
    /**
     * Inclusive, so a range spans end - start + 1 characters, e.g. 10 to 14 is 5.
     */
    private int end;

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }
}
