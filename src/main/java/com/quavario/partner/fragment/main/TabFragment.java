/*
 * Renders a three-tab bar and reports tab changes to its host activity, which must implement
 * TabCheckedCallback. currentTab holds the selected index (0 home, 1 store, 2 my). selectTab
 * records the index and marks the matching view selected once the views exist, so a call made
 * before onCreateView is applied later in initViews. Taps on a different tab update the selection
 * and then notify the callback, and the initial selection is reported too.
 */
package com.quavario.partner.fragment.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavario.partner.R;
import com.quavario.partner.app.Logger;
import com.quavario.partner.base.BaseFragment;

public class TabFragment extends BaseFragment implements View.OnClickListener {
    private View homeTab;
    private View storeTab;
    private View myTab;
    private View myTag;
    private View storeTag;
    /**
     * Starts at 0, so the home tab is selected unless selectTab was called earlier.
     */
    private int currentTab;
    /**
     * Set in onAttach and cleared in onDetach.
     */
    private TabCheckedCallback callback;

    private void initViews(View view) {
        homeTab = view.findViewById(R.id.ll_tab_home);
        storeTab = view.findViewById(R.id.rl_tab_store);
        myTab = view.findViewById(R.id.rl_tab_my);
        myTag = view.findViewById(R.id.tv_my_tag);
        storeTag = view.findViewById(R.id.tv_store_tag);

        // Applies any tab chosen before the views existed, then tells the host so its content
        // matches the bar.
        selectTab(currentTab);

        if(null != callback) {
            callback.onTabChecked(currentTab);
        }

        bindClicks();
    }

    private void bindClicks() {
        homeTab.setOnClickListener(this);
        storeTab.setOnClickListener(this);
        myTab.setOnClickListener(this);
    }

    public void selectTab(int tab) {
        currentTab = tab;

        // Before initViews only the index is stored; the views are updated when initViews calls
        // selectTab again.
        if(null == homeTab || null == storeTab || null == myTab) {
            //尚未进行初始化
            return;
        }

        switch (tab) {
            case 0:
                homeTab.setSelected(true);
                storeTab.setSelected(false);
                myTab.setSelected(false);
                break;
            case 1:
                homeTab.setSelected(false);
                storeTab.setSelected(true);
                myTab.setSelected(false);
                break;
            case 2:
                homeTab.setSelected(false);
                storeTab.setSelected(false);
                myTab.setSelected(true);
                break;
            // Any other index, such as -1, marks home as selected, but currentTab keeps the raw
            // value.
            default:
                homeTab.setSelected(true);
                storeTab.setSelected(false);
                myTab.setSelected(false);
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails on attach if the host cannot receive tab changes.
        if(!(activity instanceof TabCheckedCallback)) {
            throw new IllegalThreadStateException("Activity 必须实现该Fragment的TabCheckedCallback接口!");
        }
        callback = (TabCheckedCallback) activity;
    }

    @Override
    public void onClick(View v) {
        // An unrecognized view id leaves tab at -1, which selectTab shows as home while the
        // callback receives -1.
        int tab = -1;
        switch (v.getId()) {
            case R.id.ll_tab_home:
                // Tapping the tab that is already selected does nothing and notifies no one.
                if(currentTab == 0) {
                    return;
                }
                tab = 0;
                break;
            case R.id.rl_tab_store:
                if(currentTab == 1) {
                    return;
                }
                tab = 1;
                break;
            case R.id.rl_tab_my:
                if(currentTab == 2) {
                    return;
                }
                tab = 2;
                break;
        }

        Logger.logDebug("TabFragment","onClick,tab:" + tab);

        selectTab(tab);
        callback.onTabChecked(tab);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    /**
     * Receives the new tab index after the bar's selection has been updated.
     */
    public interface TabCheckedCallback {
        void onTabChecked(int tab);
    }
}
