package com.pelletro.zhai.zhai.model.postbody;

/**
 * Request body for changing the profile; photo is the url of the uploaded image.
 */
public class ChangeUserInfoPostBody {
    private String nickName;
    private String photo;
    private String describe;

    /**
     * Stores the three values as passed; nothing is checked here, so nulls are kept.
     */
    public ChangeUserInfoPostBody(String nickName, String photo, String describe) {
        this.nickName = nickName;
        this.photo = photo;
        this.describe = describe;
    }
}
