/*
 * A pager adapter that batches fragment changes into one FragmentTransaction per ViewPager update
 * pass. instantiateItem adds a page's fragment, or reattaches it, under a tag built from the
 * container id and the position. destroyItem only detaches the fragment, and finishUpdate commits
 * the batch. setPrimaryItem tracks the visible page so that only it has its menu and user-visible
 * hint turned on.
 */
package com.pelletro.zhai.widget;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * PagerAdapter 的每一页是一个 Fragment（框架的 android.app.Fragment），翻走的页只 detach 不销毁
 */
public abstract class FragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager mFragmentManager;
    /**
     * The transaction open for the current update pass; it is null between passes.
     */
    private FragmentTransaction mCurTransaction;
    private Fragment mCurrentPrimaryItem;

    public FragmentPagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // The same container and position always give the same tag, for example position 2 in
        // container X gives android:switcher:X:2. getItem therefore runs only when the manager
        // holds no fragment with that tag.
        String name = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = mFragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            mCurTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            mCurTransaction.add(container.getId(), fragment, name);
        }
        // A page that is created or reattached starts hidden from the menu and the user until
        // setPrimaryItem selects it.
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // detach destroys the fragment's view but keeps the fragment and its tag in the manager,
        // which lets instantiateItem find it again.
        mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // commitAllowingStateLoss does not throw when the state was already saved, but the
            // change can be lost if the activity is restored.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            // Runs the commit now so the fragments' views exist before the ViewPager calls
            // isViewFromObject.
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
