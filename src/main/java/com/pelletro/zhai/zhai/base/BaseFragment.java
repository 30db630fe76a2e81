package com.pelletro.zhai.zhai.base;

import android.app.Fragment;

/**
 * Base of the app's fragments (framework fragments, as BookViewPagerAdapter pages them).
 */
public class BaseFragment extends Fragment {
}
