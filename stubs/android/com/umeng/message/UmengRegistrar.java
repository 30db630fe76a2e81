package com.umeng.message;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for the Umeng push SDK's registration: the device token is made once per process.
 */
public class UmengRegistrar {
    private static final String REGISTRATION_ID = UUID.randomUUID().toString().replace("-", "");

    /**
     * This is never empty here. The SDK's gives an empty string until the device has registered.
     */
    public static String getRegistrationId(Context context) {
        return REGISTRATION_ID;
    }
}
