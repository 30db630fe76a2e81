/*
 * Carries a response code plus a user id and account name, and reads the code as one of three
 * outcomes through isDefault, isDelete and isUpData.
 */
package com.pelletro.zhai.zhai.model.bean;

import com.pelletro.zhai.zhai.base.BaseBean;

public class CancelLIkeExcerptBean extends BaseBean<CancelLIkeExcerptBean> {
    /**
     * The three codes differ, so at most one of the is-checks is true; any other code, or a null
     * one, makes all three false.
     */
    private final String CODE_DEFAULT = "200";
    private final String CODE_DELETE = "201";
    private final String CODE_UPDATA = "202";
    private String code;
    private String sysUid;
    private String sysUserName;//用户账号

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSysUserName() {
        return sysUserName;
    }

    public void setSysUserName(String sysUserName) {
        this.sysUserName = sysUserName;
    }

    public String getSysUid() {
        return sysUid;
    }

    public void setSysUid(String sysUid) {
        this.sysUid = sysUid;
    }

    public boolean isDefault() {
        return CODE_DEFAULT.equalsIgnoreCase(code);
    }

    public boolean isUpData() {
        return CODE_UPDATA.equalsIgnoreCase(code);
    }

    public boolean isDelete() {
        return CODE_DELETE.equalsIgnoreCase(code);
    }
}
