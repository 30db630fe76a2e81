/*
 * Callbacks for the screen that edits interest tags; it does not extend BaseView, so it declares
 * its own showProgress and hideProgress.
 */
package com.pelletro.zhai.zhai.view.iview;

import com.pelletro.zhai.zhai.model.bean.InterstInfo;

import java.util.ArrayList;

/**
 * 修改兴趣标签界面
 */
public interface IChangeInterestView {
    void showProgress();

    void hideProgress();

    void doGetInterestError(String msg);

    void doSetInterestError(String msg);

    void setInterestSuccess();

    void setInterest(ArrayList<InterstInfo> interstInfoArrayList);
}
