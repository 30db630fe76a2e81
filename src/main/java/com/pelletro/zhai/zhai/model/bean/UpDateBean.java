package com.pelletro.zhai.zhai.model.bean;

import com.pelletro.zhai.zhai.base.BaseBean;

/**
 * Reply to the update check; the header's code tells whether a newer version exists.
 */
public class UpDateBean extends BaseBean<UpDateBean> {
}
