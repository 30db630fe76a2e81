package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the old support library's FragmentActivity: Glide 3.7's with(...) overloads name
 * it, so javac and Glide's instanceof checks need the class. The app itself uses none.
 */
public class FragmentActivity extends Activity {
}
