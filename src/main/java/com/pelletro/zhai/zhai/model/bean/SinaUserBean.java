package com.pelletro.zhai.zhai.model.bean;

/**
 * The Weibo user profile (users/show), only the fields the SNS login sends on.
 */
public class SinaUserBean {
    /**
     * Field names match Weibo's JSON keys, which Gson maps by name.
     */
    private String id;
    private String screen_name;//昵称
    private String profile_image_url;//头像

    public String getId() {
        return id;
    }

    public String getScreen_name() {
        return screen_name;
    }

    public String getProfile_image_url() {
        return profile_image_url;
    }
}
