package org.litepal;

import android.app.Application;
import android.content.Context;

/**
 * Replacement for LitePal's LitePalApplication, written for this app: the Application that hands
 * its context to DataSupport, which opens the app's database with it.
 */
public class LitePalApplication extends Application {
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
    }

    /**
     * This is null until onCreate runs. LitePal's own getContext throws instead of returning null.
     */
    public static Context getContext() {
        return sContext;
    }
}
