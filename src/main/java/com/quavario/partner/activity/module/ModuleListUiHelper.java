/*
 * Rebuilds a container from a module list response. updateView clears every child view, then goes
 * through the modules in order, choosing the view by container_type: 1 becomes a banner and 3 a
 * multi-module pager, and any other type is skipped. The helper shares its container with the
 * ModuleItemUiHelper it creates, which does the appending.
 */
package com.quavario.partner.activity.module;

import android.content.Context;
import android.widget.LinearLayout;

import com.quavario.partner.app.Logger;
import com.quavario.partner.data.ModuleListResp;

import java.util.List;

public class ModuleListUiHelper {
    private static String TAG = "MoudleListUIHelper";

    private Context context;
    private LinearLayout container;
    private ModuleItemUiHelper itemHelper;

    public ModuleListUiHelper(Context context, LinearLayout container) {
        this.context  = context;
        this.container = container;
        itemHelper = new ModuleItemUiHelper(context, container);
    }

    public void updateView(ModuleListResp resp){
        Logger.logDebug(TAG, " updateView");
        // Clearing first keeps repeated updates from stacking duplicate views.
        container.removeAllViews();
        List<ModuleListResp.ModuleItemData> modulesData = resp.data;
        // resp and resp.data must not be null; an empty list leaves the container empty.
        for (int i = 0; i < modulesData.size(); i++ ){
            ModuleListResp.ModuleItemData module = modulesData.get(i);

            if(module.container_type == 1){
                itemHelper.addBannerView(module);
            }
            else if(module.container_type == 3){
                itemHelper.addMultiView(module);
            }
        }
    }
}
