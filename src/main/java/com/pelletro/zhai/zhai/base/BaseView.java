/*
 * Contract for screens that can show and hide a progress indicator.
 */
package com.pelletro.zhai.zhai.base;

public interface BaseView {
    void showProgressBar();

    void dismissProgressBar();
}
