/*
 * Holds a visitor id and a list of InterstInfo entries, with the same two fields and accessors as
 * GetInterestBean. The list is stored and returned by reference, never copied.
 */
package com.pelletro.zhai.zhai.model.bean;

import com.pelletro.zhai.zhai.base.BaseBean;

import java.util.ArrayList;

public class NewInterestBean extends BaseBean<NewInterestBean> {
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
