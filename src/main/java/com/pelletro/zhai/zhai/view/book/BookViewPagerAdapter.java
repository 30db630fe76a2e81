/*
 * Serves two pages from fragments supplied up front: page 0 shows the first fragment, and any
 * other position shows the second.
 */
package com.pelletro.zhai.zhai.view.book;

import android.app.Fragment;
import android.app.FragmentManager;
import androidx.annotation.NonNull;

import com.pelletro.zhai.widget.FragmentPagerAdapter;

public class BookViewPagerAdapter extends FragmentPagerAdapter {
    private BookDetailsZhaiFragment mMyFragment;
    private BookDetailsZhaiFragment mAllFragment;
    public BookViewPagerAdapter(FragmentManager fm,@NonNull BookDetailsZhaiFragment myFragment,@NonNull BookDetailsZhaiFragment allFragment) {
        super(fm);
        mMyFragment=myFragment;
        mAllFragment=allFragment;
    }

    @Override
    public Fragment getItem(int position) {
        // Every position other than 0 maps to the second fragment, which, with getCount fixed at
        // 2, means page 1.
        return position == 0 ?mMyFragment:mAllFragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
