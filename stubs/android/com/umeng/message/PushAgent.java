package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng push SDK's agent: it keeps the handlers and aliases (in memory) the app
 * sets; deliverMessage and deliverNotificationClick hand a message to them, as the push service's
 * receiver does when one arrives.
 */
public class PushAgent {
    private static PushAgent sInstance;
    private final Context mContext;
    private final Map<String, String> mAliases = new HashMap<>();
    private UmengMessageHandler mMessageHandler;
    private UmengNotificationClickHandler mClickHandler;

    private PushAgent(Context context) {
        mContext = context.getApplicationContext();
    }

    /** One agent per application; a new application gets a new one. */
    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new PushAgent(context);
        }
        return sInstance;
    }

    public void setDebugMode(boolean debug) {
    }

    public void setPushCheck(boolean check) {
    }

    public void setNotificaitonOnForeground(boolean show) {
    }

    public void onAppStart() {
    }

    /**
     * This is empty: no device is registered and no push service starts, unlike the SDK's enable.
     * Messages arrive only through deliverMessage and deliverNotificationClick.
     */
    public void enable() {
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        mMessageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        mClickHandler = handler;
    }

    /** Binds the alias of this type to this device, replacing the type's earlier alias. */
    public synchronized boolean setExclusiveAlias(String alias, String type) {
        mAliases.put(type, alias);
        return true;
    }

    public synchronized boolean deleteAlias(String alias, String type) {
        return alias != null && alias.equals(mAliases.get(type)) && mAliases.remove(type) != null;
    }

    /** The alias of this type bound to this device, or null. */
    public synchronized String getAlias(String type) {
        return mAliases.get(type);
    }

    /** An incoming custom message, handed to the message handler. */
    public void deliverMessage(UMessage msg) {
        if (mMessageHandler != null) {
            mMessageHandler.dealWithCustomMessage(mContext, msg);
        }
    }

    /** A tapped notification, handed to the click handler. */
    public void deliverNotificationClick(UMessage msg) {
        if (mClickHandler != null) {
            mClickHandler.dealWithCustomAction(mContext, msg);
        }
    }
}
