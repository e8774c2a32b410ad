/*
 * Hosts the profile screen and hands all view work to MeUIHelper, which it creates once along with
 * the inflated root view. Clicks, resume events and the two permission results are forwarded to
 * the helper, so the request codes 2 and 3 used there must match the cases here.
 */
package com.quavario.partner.fragment.main;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavario.partner.R;
import com.quavario.partner.base.BaseFragment;
import com.quavario.partner.utils.LocationHelper;
import com.quavario.partner.utils.common.ToastUtil;

public class MeFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private Activity activity;
    private MeUIHelper uiHelper;

    private void initUiHelper() {
        uiHelper = new MeUIHelper(activity, this, rootView);
        uiHelper.initViews();

        refresh();
    }

    public void refresh() {
        uiHelper.refreshIdentifyStatus();
    }

    @Override
    public void onClick(View v) {
        uiHelper.onClick(v);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view and helper are built only once; later calls reuse them and detach the view
        // from its old parent, because a view that already has a parent cannot be added to another
        // container.
        if (null == rootView) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_me, null);
            initUiHelper();
        } else {
            ViewGroup vp = (ViewGroup) rootView.getParent();
            if (vp != null) {
                vp.removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2://读/写存储卡权限申请+拍照权限申请
                // Only the first result is checked, and 0 is PackageManager.PERMISSION_GRANTED;
                // feedback opens even after a refusal, once the toast has shown.
                if (grantResults.length == 0 || grantResults[0] != 0)
                    ToastUtil.showShort("开启拍照权限失败,无法上传反馈照片!");

                uiHelper.openFeedback();
                break;
            case 3://位置权限申请
                // Locating starts only when the first location permission was granted, but the
                // address list opens either way.
                if (grantResults.length > 0 && grantResults[0] == 0)
                    LocationHelper.getInstance().startLocate();

                uiHelper.openAddressList();
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("FragmentMe", "onResume");

        // Relies on onCreateView having created uiHelper, which the fragment lifecycle runs before
        // onResume.
        uiHelper.onResume();
    }
}
