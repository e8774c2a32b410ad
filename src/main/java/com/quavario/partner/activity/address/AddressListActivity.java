/*
 * Shows the logged-in user's saved order addresses with the review status of their address, and
 * opens SetAddressActivity to add or edit one. onCreate sends a user who is not logged in to
 * login; otherwise it builds the views, posts the address-list request and wires the listeners. A
 * non-empty list response fills the adapter and then starts a second request for identification
 * status. That request writes role, address status and region code into the shared UserInfo and
 * refreshes the status hint and the title's right button. A RESULT_OK return from the editor sets
 * isReloading and reloads the list, and that flag decides how the callbacks report errors.
 */
package com.quavario.partner.activity.address;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.callback.StringCallback;
import com.quavario.partner.R;
import com.quavario.partner.activity.address.adapter.AddressListAdapter;
import com.quavario.partner.activity.login.LoginActivity;
import com.quavario.partner.app.Logger;
import com.quavario.partner.base2.BaseTitleActivity;
import com.quavario.partner.data.AddressListResp;
import com.quavario.partner.data.IdentifyInfo;
import com.quavario.partner.data.OrderAddress;
import com.quavario.partner.data.OrderDetailConstant;
import com.quavario.partner.http.ApiClient;
import com.quavario.partner.http.bean.user.UserInfo;
import com.quavario.partner.http.bean.user.UserInfoCenter;
import com.quavario.partner.http.request.SignedRequestParams;
import com.quavario.partner.utils.common.ToastUtil;
import com.quavario.partner.utils.ui.UiUtils;
import com.quavario.partner.view.LoadTipsView;

import java.util.List;

import okhttp3.Call;

public class AddressListActivity extends BaseTitleActivity implements View.OnClickListener {

    private LoadTipsView loadTipsView;
    private ListView addressListView;
    private TextView emptyTextView;
    private AddressListAdapter addressAdapter;
    /**
     * Last parsed list response; orderAddresses keeps its data list so onRightButtonClicked can
     * open the first address.
     */
    private AddressListResp addressListResp;
    private List<OrderAddress> orderAddresses;
    private Context context;
    private TextView identificationHintView;

    /**
     * When either flag is set, load failures go through showMessage, which clears both; otherwise
     * the full-screen LoadTipsView shows the error. onActivityResult sets isReloading, and nothing
     * in this class sets isRefreshing to true.
     */
    private boolean isRefreshing;
    private boolean isReloading;

    private boolean isAddressChanged;

    private LinearLayout addAddressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logDebug(tag, "onCreate");
        // Kept for the expired-login dialog, the login intent and the analytics event, which all
        // need a Context.
        context = AddressListActivity.this;
        UserInfo userInfo = UserInfoCenter.getInstance().getUserInfo();
        // With no logged-in user, this class name goes into the intent's "jumpClassName" extra
        // before login opens. The early return skips setContentView, so no view of this screen is
        // created.
        if (!UiUtils.isLoggedIn(userInfo)) {
            getIntent().putExtra("jumpClassName", getClass().getName());
            UiUtils.goToLogin(this);
            return;
        }
        setContentView(R.layout.activity_address_list2);
        applyStatusBarPadding();

        setTitle("地址管理");
        applyTitleStyle();

        // setListeners uses the adapter and views that initViews creates, so initViews must run
        // first.
        initViews();
        loadAddressList();
        setListeners();
    }

    private void initViews() {
        loadTipsView = (LoadTipsView) findViewById(R.id.load_tips_view);
        addressListView = (ListView) findViewById(R.id.address_list);
        emptyTextView = (TextView) findViewById(R.id.empty_text);
        identificationHintView = (TextView) findViewById(R.id.identification_hint);
        addAddressLayout = (LinearLayout) findViewById(R.id.ll_add_address);

        // Stays hidden until updateView gets a non-empty list.
        addressListView.setVisibility(View.GONE);

        addressAdapter = new AddressListAdapter(AddressListActivity.this);
        addressListView.setAdapter(addressAdapter);

        UserInfo userInfo = UserInfoCenter.getInstance().getUserInfo();

        // Shows the status cached in UserInfo at once; queryIdentificationInfo replaces it after a
        // list loads.
        showAddressStatus(userInfo.getAddressStatus(), "未审核", "审核失败", "审核中", "审核通过", identificationHintView);
    }

    private void setListeners() {

        addAddressLayout.setOnClickListener(this);

        loadTipsView.setLoadTipsOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry after a failed first load: reset the tips icon, then request the list
                // again.
                loadTipsView.setLoadTipsIV(0);
                loadAddressList();
            }
        });
        addressAdapter.setListener(new AddressListAdapter.AddressListener() {

            // Only onStatus1ItemClick opens the editor; the status 2 and status 3 callbacks do
            // nothing.
            @Override
            public void onStatus2ItemClick(OrderAddress address, int position) {

            }

            @Override
            public void onStatus1ItemClick(OrderAddress address, int position) {
                if (address == null) {
                    return;
                }
                // Request code 1 marks the edit path; onActivityResult reloads the list when it
                // comes back with RESULT_OK.
                Intent intent = new Intent(AddressListActivity.this, SetAddressActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", "编辑地址");
                bundle.putSerializable("dataBean", address);

                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }

            @Override
            public void onStatus3ItemClick(OrderAddress address, int position) {

            }
        });
    }

    /**
     * showAddressStatus gives this title button text only for status 1 and hides it for 0, 2 and
     * 3. It opens the editor with the first listed address, or with no dataBean when the list is
     * empty or has not loaded.
     */
    @Override
    public void onRightButtonClicked(View v) {
        Intent intent = new Intent(this, SetAddressActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", "编辑地址");
        if (orderAddresses != null && orderAddresses.size() > 0) {
            bundle.putSerializable("dataBean", orderAddresses.get(0));
        }
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }

    private void loadAddressList() {

        SignedRequestParams paramsUtil = new SignedRequestParams("https://service.app.example/v1/address/list");
        paramsUtil.addParam("channel", 2);
        ApiClient.postForm(paramsUtil.buildUrl(), new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {

                Logger.logDebug(tag, "loadAddressList onError:" + e.toString());
                e.printStackTrace();

                // Closes the loading indicator that onActivityResult shows before a reload.
                if (AddressListActivity.this.isLoading()) {
                    dismissLoading();
                }

                // During a reload the failure is passed to showMessage and the list already on
                // screen stays; on the first load the retry tips view is shown instead.
                if (isRefreshing || isReloading) {
                    showMessage("网络异常");
                } else {
                    loadTipsView.showTips("网络有问题", 1);
                    loadTipsView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onResponse(String response, int id) {
                Logger.logDebug(tag, "loadAddressList.onResponse: " + response);

                if (AddressListActivity.this.isLoading()) {
                    dismissLoading();
                }

                addressListResp = ApiClient.parseJson(response, AddressListResp.class);
                // Success needs code 0, a positive length and a non-empty data list. For example,
                // code 0 with length 0 shows the empty text and the add-address row.
                if (addressListResp != null && addressListResp.code == 0) {
                    if (addressListResp.length > 0) {
                        orderAddresses = addressListResp.data;

                        if (orderAddresses != null && orderAddresses.size() > 0) {
                            updateView(orderAddresses);
                            // The add row is shown only while the user has no address.
                            addAddressLayout.setVisibility(View.GONE);
                            // Identification status is requested only after a non-empty list
                            // arrives.
                            queryIdentificationInfo();
                        } else {
                            loadTipsView.setVisibility(View.GONE);
                            emptyTextView.setVisibility(View.VISIBLE);
                            addressListView.setVisibility(View.GONE);
                            addAddressLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        loadTipsView.setVisibility(View.GONE);
                        emptyTextView.setVisibility(View.VISIBLE);
                        addressListView.setVisibility(View.GONE);
                        addAddressLayout.setVisibility(View.VISIBLE);
                    }
                } else {

                    // An expired token clears both flags and shows the re-login dialog. The return
                    // skips the error tips below.
                    if (addressListResp != null && addressListResp.code == OrderDetailConstant.CODE_INVALID_TOKEN) {

                        if (isRefreshing || isReloading) {
                            isRefreshing = false;
                            isReloading = false;

                        }
                        showLoginExpiredDialog();

                        return;
                    }

                    // Reached for any non-zero code other than an expired token, and also when the
                    // response could not be parsed and addressListResp is null.
                    if (isRefreshing || isReloading) {
                        showMessage("服务器繁忙，请稍后重试！");
                    } else {
                        loadTipsView.showTips("服务器没给我数据嘞！", 2);
                        loadTipsView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    private void queryIdentificationInfo() {
        SignedRequestParams requestParams = new SignedRequestParams("https://service.app.example/v1/partner/identifystatus");

        Logger.logError(tag, "queryIdentificationInfo .onError .paramsUtil.getFullRequestUrl():" + requestParams.buildUrl());
        ApiClient.postForm(requestParams.buildUrl(), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Logger.logDebug(tag, "queryIdentificationInfo .onError .e:" + e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                Logger.logDebug(tag, "queryIdentificationInfo . onResponse .response:" + response);
                // If Gson throws, identifyInfo stays null and neither UserInfo nor the hint
                // changes.
                IdentifyInfo identifyInfo = null;
                Gson gson = new Gson();
                try {
                    identifyInfo = gson.fromJson(response, IdentifyInfo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (null != identifyInfo) {
                    if (identifyInfo.code == 0 && null != identifyInfo.data) {

                        // The singleton UserInfo is updated in place, so later reads of these
                        // fields get the server values.
                        UserInfo userInfo = UserInfoCenter.getInstance().getUserInfo();

                        userInfo.setRoleId(identifyInfo.data.role_id);
                        userInfo.setRoleStatus(identifyInfo.data.role_status);
                        userInfo.setAddressStatus(identifyInfo.data.address_status);
                        userInfo.setRegionCode(identifyInfo.data.region_code);

                        showAddressStatus(userInfo.getAddressStatus(), "未审核", "审核失败", "审核中", "审核通过", identificationHintView);
                    }
                }
            }
        });
    }

    /**
     * Maps status 0 to 3 onto the four labels in order. Only status 1 sets the right button's
     * text; 0, 2 and 3 hide it. Any other value leaves the button as it is and sets empty text.
     * For example, status 2 hides the button and shows statusTxt3.
     */
    private void showAddressStatus(int status, String statusTxt1, String statusTxt2,
                                   String statusTxt3, String statusTxt4, TextView view) {
        String statusTxt = "";

        if (status == 0) {
            getRightText().setVisibility(View.GONE);
            statusTxt = statusTxt1;
        } else if (status == 1) {
            setRightText("编辑");
            statusTxt = statusTxt2;
        } else if (status == 2) {
            getRightText().setVisibility(View.GONE);
            statusTxt = statusTxt3;
        } else if (status == 3) {
            getRightText().setVisibility(View.GONE);
            statusTxt = statusTxt4;
        }
        view.setText(statusTxt);
    }

    /**
     * OK opens login and finishes this screen, so the user cannot come back to a stale list. A
     * screen the user has already left shows no dialog.
     */
    private void showLoginExpiredDialog() {
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("当前登录已失效,请重新登录!");
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int whichButton) {

                Intent intent = new Intent();
                intent.setClass(context, LoginActivity.class);
                context.startActivity(intent);

                dialog.dismiss();
                finish();
            }
        });
        builder.show();
    }

    /**
     * Shows a toast only when isRefreshing is set, so a failed reload after an edit shows no
     * message. Both flags are cleared either way, so the next failure is again judged by the
     * current flags.
     */
    private void showMessage(String message) {
        if (isRefreshing) {
            ToastUtil.showShort(this, message);
        }

        isRefreshing = false;
        isReloading = false;
    }

    /**
     * A null or empty list changes nothing, leaving whatever empty or error view is already
     * visible.
     */
    private void updateView(List<OrderAddress> data) {

        Logger.logDebug(tag, "updateView:data=" + data);
        if (data != null && data.size() > 0) {

            addressListView.setVisibility(View.VISIBLE);
            loadTipsView.setVisibility(View.GONE);
            emptyTextView.setVisibility(View.GONE);

            addressAdapter.setAddresses(data);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Code 0 comes from the add row and code 1 from editing. On RESULT_OK both reload the list
        // under a loading indicator, and only code 0 also marks the address as changed; any other
        // result leaves the list as is.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    isAddressChanged = true;
                    this.isReloading = true;
                    // Guards against stacking a second indicator if one is already showing.
                    if (!this.isLoading()) {
                        this.showLoading();
                    }
                    loadAddressList();
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    this.isReloading = true;
                    if (!this.isLoading()) {
                        this.showLoading();
                    }
                    loadAddressList();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_add_address:
                Intent intent = new Intent(this, SetAddressActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", "添加地址");
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
                // Records an analytics event after the editor is launched.
                MobclickAgent.onEvent(AddressListActivity.this.context, "address_click_add");
                break;
            default:
                break;
        }
    }
}
