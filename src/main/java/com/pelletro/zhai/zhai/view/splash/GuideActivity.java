/*
 * Shows three guide pages in a ViewPager with a circle indicator and leaves for the next screen
 * from either the jump view or the open-app button on the last page. Both routes go to the main
 * screen when the stored user has chosen interests, and to the interest chooser otherwise. They
 * forward the launching intent's extras unchanged and then save the first-open flag. Pressing back
 * finishes every other tracked activity except MainActivity.
 */
package com.pelletro.zhai.zhai.view.splash;

import android.os.Bundle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import baidai.com.viewpageindicator.CirclePageIndicator;

import com.pelletro.zhai.R;
import com.pelletro.zhai.application.ZhaiApplication;
import com.pelletro.zhai.utils.LogUtils;
import com.pelletro.zhai.utils.SharedPreferenceUtils;
import com.pelletro.zhai.utils.StartActivityUtils;
import com.pelletro.zhai.zhai.base.BaseActivity;
import com.pelletro.zhai.zhai.model.bean.UserInfo;
import com.pelletro.zhai.zhai.view.interest.ChooseInterestActivity;
import com.pelletro.zhai.zhai.view.main.MainActivity;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class GuideActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager mViewPager;
    private CirclePageIndicator indicator;
    /**
     * Extras from the launching intent, possibly null, passed as-is to whichever activity onClick
     * starts.
     */
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        bundle = getIntent().getExtras();
        LogUtils.LOGD("GuideActivity.bundle=" + bundle);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPager.setAdapter(new VPAdapter());
        indicator = (CirclePageIndicator) findViewById(R.id.circlepageindicator);
        indicator.setViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Index 2 is the last of the three pages, the one whose open-app button is
                // visible, so the dots are hidden there; this literal must track the page count.
                if (position == 2) {
                    indicator.setVisibility(View.GONE);
                } else {
                    indicator.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        findViewById(R.id.jump).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // No break here, so a tap on the open-app button falls through and runs exactly the
            // same code as the jump view.
            case R.id.guide_open_app_tv:    //开启应用
                /*Open the app
                开启应用*/
            case R.id.jump:
                UserInfo userInfo = ZhaiApplication.mApplication.getUserInfo();
                // A missing user info is treated the same as one with no interests chosen, so it
                // leads to the interest chooser.
                if (userInfo != null && userInfo.isInterest()) {
                    StartActivityUtils.startActivity(GuideActivity.this, MainActivity.class, bundle, false);
                } else {
                    StartActivityUtils.startActivity(GuideActivity.this, ChooseInterestActivity.class, bundle, false);
                }
                // The flag is saved whichever screen was started, so SplashActivity will not route
                // here again once it reports the save.
                SharedPreferenceUtils.getInstance().saveFirstOpenV1();
                /*开启应用并且保存该版本*//*
                Open the application and save the version*/
                break;
        }
    }

    /**
     * Builds all three page views once and keeps them in views; instantiateItem and destroyItem
     * only attach and detach those cached views, so a page is never re-inflated.
     */
    class VPAdapter extends PagerAdapter {

        /**
         * getCount reads this array's length, so imageSrc and the loop bound below must cover at
         * least as many entries.
         */
        private int[] titleString = new int[]{
                R.string.guide_title_0,
                R.string.guide_title_1,
                R.string.guide_title_2
        };

        private int[] imageSrc = new int[]{
                R.mipmap.guide_1,
                R.mipmap.guide_2,
                R.mipmap.guide_3,
        };

        private ArrayList<View> views = new ArrayList<>();

        public VPAdapter() {
            for (int i = 0; i < 3; i++) {
                // attachToRoot is false so the view is only inflated here; the pager attaches it
                // later in instantiateItem.
                View view = getLayoutInflater().inflate(R.layout.item_guide_viewpager, mViewPager, false);
                ((ImageView) view.findViewById(R.id.guide_iamge)).setImageResource(imageSrc[i]);
                ((TextView) view.findViewById(R.id.title)).setText(titleString[i]);
                views.add(view);
            }
            // Only the last page gets the open-app button, and its clicks go to the activity's
            // onClick.
            View view = views.get(2);
            view.findViewById(R.id.guide_open_app_tv).setVisibility(View.VISIBLE);
            view.findViewById(R.id.guide_open_app_tv).setOnClickListener(GuideActivity.this);
        }

        @Override
        public int getCount() {
            return titleString.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int i) {
            // The view itself is returned as the page key, which isViewFromObject matches with
            // equals.
            container.addView(views.get(i));
            return views.get(i);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }


        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view.equals(o);
        }
    }

    /*
    * Back key finishes all activities except MainActivity
    * 返回键释放所有activity，但是MainActivity不释放*/
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        //Finish every activity in activityList except MainActivity.
        //返回键的时候释放掉activityList 里面除MainActivity以外的activity
        final ArrayList<SoftReference<BaseActivity>> activityList = ZhaiApplication.mApplication.getActivityList();
        // Null entries and soft references already cleared are skipped, and MainActivity survives
        // so it stays as the remaining screen.
        for (SoftReference<BaseActivity> wr : activityList) {
            if (wr != null && wr.get() != null && !(wr.get() instanceof MainActivity)) {
                wr.get().finish();
            }
        }
        finish();
    }
}
