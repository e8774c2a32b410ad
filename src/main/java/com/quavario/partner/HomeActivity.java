/*
 * Main screen, set up only when UiUtils reports a logged-in user; otherwise it tags its own intent
 * with its class name and sends the user to login. When logged in it opens any "targetUrl" extra,
 * sets up the title bar, asks for missing runtime permissions, then adds the tab bar fragment and
 * a non-swipeable pager of three pages. TabFragment reports taps through onTabChecked, which
 * switches page and title, and permission answers are passed on to every page. The nested receiver
 * starts the activity named in a broadcast's "jumpClassName" extra.
 */
package com.quavario.partner;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.quavario.partner.app.Logger;
import com.quavario.partner.base.BaseFragment;
import com.quavario.partner.base2.BaseTitleActivity;
import com.quavario.partner.fragment.main.HomeFragment;
import com.quavario.partner.fragment.main.MeFragment;
import com.quavario.partner.fragment.main.StoreFragment;
import com.quavario.partner.fragment.main.TabFragment;
import com.quavario.partner.http.bean.user.UserInfoCenter;
import com.quavario.partner.notify.UpdateChecker;
import com.quavario.partner.utils.common.PreferenceUtil;
import com.quavario.partner.utils.ui.UiUtils;
import com.quavario.partner.view.CustomViewPager;

import java.util.ArrayList;

public class HomeActivity extends BaseTitleActivity implements TabFragment.TabCheckedCallback
{
    private FrameLayout frameTab;
    private CustomViewPager viewPager;
    /**
     * Filled by initPager in page order; the index of each entry is the page number that
     * onTabChecked selects.
     */
    private ArrayList<Fragment> fragments;

    private TabFragment tabFragment;

    /**
     * Passed with the permission request, so the answer reaching onRequestPermissionsResult
     * carries this code.
     */
    private final int permissionRequestCode = 127;

    /**
     * Tab ids that TabFragment passes to onTabChecked; each matches the pager index of the same
     * number.
     */
    private final int TAB_PARTNER = 0;
    private final int TAB_MALL = 1;
    private final int TAB_MINE = 2;

    /**
     * Reuses the received intent itself: only its target component and flags change, so every
     * other extra it carries reaches the started activity.
     */
    public static class LoginSuccessBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try {
                // A broadcast with no extras, or an empty "jumpClassName", starts nothing.
                if (intent.getExtras() != null) {
                    String jumpClassName = intent.getStringExtra("jumpClassName");
                    if (!TextUtils.isEmpty(jumpClassName)) {
                        intent.setComponent(new ComponentName(context, jumpClassName));
                        // The receiver's context is not an activity, and Android requires
                        // FLAG_ACTIVITY_NEW_TASK to start an activity from such a context.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initViews()
    {
        frameTab = (FrameLayout) findViewById(R.id.frame_Tab);
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
    }

    private void initFragments()
    {
        // The tab bar lives in its own container, outside the pager, so it stays visible whichever
        // page is shown.
        tabFragment  = new TabFragment();

        getSupportFragmentManager().beginTransaction()
                .add(R.id.frame_Tab,tabFragment)
                .commit();

    }


    private void initPager()
    {
        fragments = new ArrayList<Fragment>();
        fragments.add(new HomeFragment()); // 0
        fragments.add(new StoreFragment()); // 1
        fragments.add(new MeFragment()); // 2
        viewPager.setAdapter(new FragmentPageAdapter(viewPager,fragments));
        // Swiping is turned off, so pages change only through onTabChecked.
        viewPager.setScrollable(false);
    }

    private class FragmentPageAdapter extends FragmentPagerAdapter
            implements ViewPager.OnPageChangeListener {

        /**
         * The adapter attaches itself to this pager and registers as its page listener in the
         * constructor.
         */
        private final ViewPager pager;
        private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        public FragmentPageAdapter(ViewPager viewPager,ArrayList<Fragment> fragments) {
           super(HomeActivity.this.getSupportFragmentManager());
            this.pager = viewPager;
            this.pager.setAdapter(this);
            this.pager.setOnPageChangeListener(this);
            // A limit of 4 exceeds the three pages, so every page stays alive and switching tabs
            // does not rebuild one.
            this.pager.setOffscreenPageLimit(4);

            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
        }

    }



    @TargetApi(Build.VERSION_CODES.M)
    private void requestRuntimePermissions()
    {
        // Runtime permissions exist only from Android 6.0 (M) on; below that, manifest permissions
        // are granted at install and nothing is asked.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            ArrayList<String> permissions = new ArrayList<String>();

            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }

            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }

            // Only permissions not yet granted are collected; if all four are granted, no dialog
            // is shown.
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), permissionRequestCode);
            }
        }
    }

    @Override
    public void onTabChecked(int id)
    {
        // Before initViews runs, or when onCreate went to login, there is no pager to switch.
        if(viewPager==null){
            return;
        }
        switch (id)
        {
            case TAB_PARTNER :
                setTitle("指尖合伙人");
                setRightVisibility(View.GONE);
                setLeftVisibility(View.GONE);
                // Passing false jumps straight to the page without the scroll animation.
                viewPager.setCurrentItem(0,false); // 首页为第一个下标
                break;

            case TAB_MALL :
                setTitle("移动商城");
                setRightVisibility(View.GONE);
                setLeftVisibility(View.GONE);
                viewPager.setCurrentItem(1,false);
                break;

            case TAB_MINE :
                setTitle("我的");
                setLeftVisibility(View.GONE);
                setRightVisibility(View.GONE);
                viewPager.setCurrentItem(2,false);
                break;
            // Any unknown id falls back to the first page and its title, as for TAB_PARTNER.
            default:
                setTitle("指尖合伙人");
                setLeftVisibility(View.GONE);
                setRightVisibility(View.GONE);
                viewPager.setCurrentItem(0,false);
                break;
        }
    }

    protected boolean onLocateClicked() {
            Toast.makeText(this, "定位被点击", Toast.LENGTH_SHORT).show();
            return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Logger.logDebug(getClass().getSimpleName(), "onCreate");
        if (!UiUtils.isLoggedIn(UserInfoCenter.getInstance().getUserInfo())) {
            // Stores this class's name under the same key that LoginSuccessBroadcastReceiver reads
            // before going to login.
            getIntent().putExtra("jumpClassName", getClass().getName());
            UiUtils.goToLogin(this);
        } else {
            Intent intent = getIntent();
            Logger.logError(HomeActivity.class.getSimpleName(),"intent = " + intent);
            if (intent != null) {
                String url = intent.getStringExtra("targetUrl");
                Logger.logError(HomeActivity.class.getSimpleName(),"url=" + url);
                if (!TextUtils.isEmpty(url)) {
                    // A "targetUrl" forwarded by the splash screen is opened here, before the
                    // content view is built.
                    UiUtils.openTargetUrl(this, url);
                }
            }
            setContentView(R.layout.activity_home);

            setTitle("指尖合伙人");
            setRightVisibility(false);
            setStatusPaddingEnabled(true);
            setLeftVisibility(false);

            //Android 6.0及以上的运行时权限处理
            requestRuntimePermissions();
            initViews();
            initFragments();
            initPager();

            UpdateChecker checker = new UpdateChecker();
            checker.init(this);
            // Stores the string "false", not a boolean, under "versionNew" after the update check
            // is started.
            PreferenceUtil.putValue(this,"versionNew","false");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarding assumes every entry in fragments is a BaseFragment, which the cast requires.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The pages ask through this activity, so each page gets the answer to look at.
        for (Fragment fragment : fragments) {
            ((BaseFragment) fragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        Logger.logDebug(getClass().getSimpleName(), "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.logDebug(getClass().getSimpleName(), "onNewIntent");
        super.onNewIntent(intent);
        Logger.logError(HomeActivity.class.getSimpleName(),"intent = " + intent);
        if (intent != null) {
            String url = intent.getStringExtra("targetUrl");
            Logger.logError(HomeActivity.class.getSimpleName(),"url=" + url);
            if (!TextUtils.isEmpty(url)) {
                UiUtils.openTargetUrl(this, url);
            }
        }
    }

    @Override
    protected void onResume() {
        Logger.logDebug(getClass().getSimpleName(), "onResume");
        super.onResume();
    }

    @Override
    public void onRightButtonClicked(View v) {


        // Shows a toast, then lets the base class handle the click as well.
        Toast.makeText(this,"右边按钮被点击",Toast.LENGTH_SHORT).show();

        super.onRightButtonClicked(v);
    }

}
