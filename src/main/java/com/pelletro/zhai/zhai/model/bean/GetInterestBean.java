/*
 * Pairs a visitor id string with a list of InterstInfo entries. Both fields stay null until their
 * setters run, and the list getter returns the stored reference directly.
 */
package com.pelletro.zhai.zhai.model.bean;

import com.pelletro.zhai.zhai.base.BaseBean;

import java.util.ArrayList;

public class GetInterestBean extends BaseBean<GetInterestBean> {
    private String visiterID;
    private ArrayList<InterstInfo> interstInfo;

    public String getVisiterID() {
        return visiterID;
    }

    public void setVisiterID(String visiterID) {
        this.visiterID = visiterID;
    }

    public ArrayList<InterstInfo> getInterstInfo() {
        return interstInfo;
    }

    public void setInterstInfo(ArrayList<InterstInfo> interstInfo) {
        this.interstInfo = interstInfo;
    }
}
