/*
 * Builds the view for one module and appends it to the shared container. addBannerView binds the
 * whole module to a BannerView, while addMultiView gives only the module's item list to a
 * ModulePagerView. A null module adds nothing, and views appear in the order the methods are
 * called.
 */
package com.quavario.partner.activity.module;

import android.content.Context;
import android.widget.LinearLayout;

import com.quavario.partner.app.Logger;
import com.quavario.partner.data.ModuleListResp;

public class ModuleItemUiHelper {
    private static String TAG = "MoudleItemUIHelper";

    private Context context;
    private LinearLayout container;

    public ModuleItemUiHelper(Context context, LinearLayout container) {
        this.context = context;
        this.container = container;
    }

    public void addBannerView(final ModuleListResp.ModuleItemData module) {
        if(module !=null ) {
            Logger.logDebug(TAG, "createBannerView");
            BannerView bannerView = new BannerView(context);
            bannerView.bindData(module);
            container.addView(bannerView);
        }
    }

    public void addMultiView(ModuleListResp.ModuleItemData module){
        if(module !=null ) {
            Logger.logDebug(TAG, "createMultiView");
            ModulePagerView pager = new ModulePagerView(context);
            pager.setModules(module.item);
            container.addView(pager);
        }
    }
}
