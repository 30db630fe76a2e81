package com.pelletro.zhai.zhai.model.bean;

import com.pelletro.zhai.zhai.base.BaseBean;

/**
 * Reply to an uploaded image, carrying the image's url.
 */
public class UpLoadFileBean extends BaseBean<UpLoadFileBean> {
    /**
     * Since the class is its own body type, the body parses into an UpLoadFileBean that carries
     * imgUrl.
     */
    private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
