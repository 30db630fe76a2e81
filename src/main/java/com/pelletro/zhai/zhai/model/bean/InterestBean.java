/*
 * Carries only a list of InterstInfo entries, with no visitor id; the getter hands back the same
 * list that setInterstInfo stored.
 */
package com.pelletro.zhai.zhai.model.bean;

import com.pelletro.zhai.zhai.base.BaseBean;

import java.util.ArrayList;

public class InterestBean extends BaseBean<InterestBean> {
    private ArrayList<InterstInfo> interstInfo;

    public ArrayList<InterstInfo> getInterstInfo() {
        return interstInfo;
    }

    public void setInterstInfo(ArrayList<InterstInfo> interstInfo) {
        this.interstInfo = interstInfo;
    }

}
