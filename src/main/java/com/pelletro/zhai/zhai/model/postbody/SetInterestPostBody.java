package com.pelletro.zhai.zhai.model.postbody;

import java.util.ArrayList;

/**
 * Request body with the ids of the interests chosen.
 */
public class SetInterestPostBody {
    private ArrayList<String> interest;

    /**
     * Keeps the caller's list itself; an empty list is allowed.
     */
    public void setInterest(ArrayList<String> interest) {
        this.interest = interest;
    }
}
