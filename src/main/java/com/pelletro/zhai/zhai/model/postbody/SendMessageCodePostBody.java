package com.pelletro.zhai.zhai.model.postbody;

/**
 * Request body asking for an SMS code to the phone number.
 */
public class SendMessageCodePostBody {
    private String phoneNumber;

    /**
     * The number is stored as given, with no format check.
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
