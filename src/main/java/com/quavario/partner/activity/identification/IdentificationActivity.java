/*
 * Builds the identification screen from the role_status extra. The extra picks the status text
 * from a string array. Status 2 and STATUS_PASSED lock the fields and hide submit, while any other
 * status wires up role taps and submit. onCreate starts two loads at once, the role list and the
 * saved identification info, and either may arrive first. savedRoleId lets whichever comes second
 * mark the saved role. onClick checks for a role and four fields, posts them as JSON and acts on
 * the answer code. Code 0 saves the flagship store and closes with RESULT_OK. The invalid token
 * code goes to the expired-login handling. Any other code shows a toast.
 */
package com.quavario.partner.activity.identification;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavario.partner.R;
import com.quavario.partner.activity.identification.widget.IdentificationEditView;
import com.quavario.partner.activity.identification.widget.RoleTypeAdapter;
import com.quavario.partner.app.Logger;
import com.quavario.partner.base2.BaseTitleActivity;
import com.quavario.partner.data.OrderDetailConstant;
import com.quavario.partner.data.RoleIdentificationInfo;
import com.quavario.partner.data.RoleTypeResp;
import com.quavario.partner.http.ApiClient;
import com.quavario.partner.http.request.IdentificationManager;
import com.quavario.partner.http.request.SignedRequestParams;
import com.quavario.partner.utils.ui.UiUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 平台认证：shows the current status (int extra role_status, numbered as MeUIHelper reads it), lists
 * the role types and takes the flagship store and manager fields. While the status is 认证中 or
 * 已认证 the saved fields are only shown; otherwise they can be submitted, and the screen closes
 * with RESULT_OK once the server has taken them.
 */
public class IdentificationActivity extends BaseTitleActivity implements View.OnClickListener {
    private static final String ROLE_LIST_URL = "https://service.app.example/v1/partner/role/list";
    private static final String SUBMIT_URL = "https://service.app.example/v1/partner/identify/submit";

    private int roleStatus;
    private TextView statusView;
    private ListView roleListView;
    private RoleTypeAdapter roleAdapter;
    /**
     * Set only when the role list loads. While it is null, selectRole does nothing and
     * selectedRole finds no role.
     */
    private List<RoleTypeResp.RoleTypeInfo> roles;
    /** The role of the saved info; selected once both the info and the role list are in. */
    private int savedRoleId = -1;
    private IdentificationEditView storeNameEdit;
    private IdentificationEditView managerNameEdit;
    private IdentificationEditView idCardEdit;
    private IdentificationEditView mobileEdit;
    private IdentificationEditView customerCodeEdit;
    private View submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identification);
        applyStatusBarPadding();
        applyTitleStyle();
        setTitle(R.string.identification_title);

        // Defaults to 0 when the extra is missing.
        roleStatus = getIntent().getIntExtra("role_status", 0);
        statusView = (TextView) findViewById(R.id.tv_identification_status);
        String[] statusTexts = getResources().getStringArray(R.array.identification_status);
        // A status outside the array's range shows an empty text rather than failing; for example,
        // -1 shows nothing.
        statusView.setText(roleStatus >= 0 && roleStatus < statusTexts.length ? statusTexts[roleStatus] : "");

        roleListView = (ListView) findViewById(R.id.lv_role_identification);
        roleAdapter = new RoleTypeAdapter(this);
        roleListView.setAdapter(roleAdapter);
        storeNameEdit = (IdentificationEditView) findViewById(R.id.iev_store_name);
        managerNameEdit = (IdentificationEditView) findViewById(R.id.iev_manager_name);
        idCardEdit = (IdentificationEditView) findViewById(R.id.iev_id_card);
        mobileEdit = (IdentificationEditView) findViewById(R.id.iev_customer_mobile);
        mobileEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        customerCodeEdit = (IdentificationEditView) findViewById(R.id.iev_customer_code);
        submitButton = findViewById(R.id.btn_submit_identification);

        // 认证中(2) and 已认证(3) keep what was submitted.
        if (roleStatus == 2 || roleStatus == IdentificationManager.STATUS_PASSED) {
            storeNameEdit.disable();
            managerNameEdit.disable();
            idCardEdit.disable();
            mobileEdit.disable();
            customerCodeEdit.disable();
            submitButton.setVisibility(View.GONE);
        } else {
            // Only an editable screen reacts to role taps. A locked screen shows the saved role
            // but ignores item clicks.
            roleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectRole(roles.get(position).role_id);
                }
            });
            submitButton.setOnClickListener(this);
        }

        queryRoles();
        IdentificationManager.getInstance().queryIdentificationInfo(new IdentificationManager.InfoListener() {
            @Override
            public void onInfo(RoleIdentificationInfo info) {
                showInfo(info);
            }
        });
    }

    private void queryRoles() {
        ApiClient.postForm(new SignedRequestParams(ROLE_LIST_URL).buildUrl(), new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                RoleTypeResp resp = ApiClient.parseJson(response, RoleTypeResp.class);
                if (resp != null && resp.code == 0 && resp.data != null) {
                    roles = resp.data;
                    // If the info has not come in yet, savedRoleId is still -1, so no role with a
                    // real id is marked. showInfo marks the saved role when it arrives.
                    selectRole(savedRoleId);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed role list is only logged. roles stays null, so a later submit asks the
                // user to choose a role.
                Logger.logDebug(tag, "queryRoles onError: " + e.getMessage());
            }
        });
    }

    private void showInfo(RoleIdentificationInfo info) {
        // An info with a code other than 0 fills nothing and leaves savedRoleId at -1.
        if (info == null || info.code != 0) {
            return;
        }
        // The fields and the role are read separately, so an answer can fill the fields without a
        // role or the reverse.
        if (info.data != null) {
            storeNameEdit.setText(info.data.flagship_store_name);
            managerNameEdit.setText(info.data.manager_name);
            idCardEdit.setText(info.data.manager_identity_card);
            mobileEdit.setText(info.data.customer_mobile);
            customerCodeEdit.setText(info.data.customer_code);
        }
        if (info.role != null) {
            savedRoleId = info.role.role_id;
            selectRole(savedRoleId);
        }
    }

    /**
     * Marks the role with roleId as the one selected, once the list is in.
     */
    private void selectRole(int roleId) {
        if (roles == null) {
            return;
        }
        for (RoleTypeResp.RoleTypeInfo role : roles) {
            // Marks every role with a matching id and clears all others, so a tap replaces the
            // saved selection.
            role.isSelect = role.role_id == roleId;
        }
        roleAdapter.setRoles(roles);
    }

    /**
     * Returns the first marked role, or null when the list is missing or no role is marked.
     */
    private RoleTypeResp.RoleTypeInfo selectedRole() {
        if (roles != null) {
            for (RoleTypeResp.RoleTypeInfo role : roles) {
                if (role.isSelect) {
                    return role;
                }
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        RoleTypeResp.RoleTypeInfo role = selectedRole();
        if (role == null) {
            UiUtils.showToast(this, R.string.identification_choose_role);
            return;
        }
        // Customer code is not checked and may be sent empty.
        if (TextUtils.isEmpty(storeNameEdit.getText()) || TextUtils.isEmpty(managerNameEdit.getText())
                || TextUtils.isEmpty(idCardEdit.getText()) || TextUtils.isEmpty(mobileEdit.getText())) {
            UiUtils.showToast(this, R.string.identification_fill_all);
            return;
        }
        // role_id comes from the role currently marked, which may differ from savedRoleId after a
        // tap.
        Map<String, Object> body = new HashMap<>();
        body.put("role_id", role.role_id);
        body.put("flagship_store_name", storeNameEdit.getText());
        body.put("manager_name", managerNameEdit.getText());
        body.put("manager_identity_card", idCardEdit.getText());
        body.put("customer_mobile", mobileEdit.getText());
        body.put("customer_code", customerCodeEdit.getText());
        showLoadingWithTitle(getString(R.string.identification_submitting));
        ApiClient.postJson(new SignedRequestParams(SUBMIT_URL).buildUrl(), body, new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                // Dismissed first on every outcome, including a parse failure, so the dialog never
                // stays up.
                dismissLoading();
                RoleIdentificationInfo info = ApiClient.parseJson(response, RoleIdentificationInfo.class);
                if (info == null) {
                    UiUtils.showToast(IdentificationActivity.this, R.string.identification_submit_failed);
                } else if (info.code == 0) {
                    // Only a successful answer is saved and closes the screen, giving the caller
                    // RESULT_OK.
                    IdentificationManager.saveFlagshipStore(info);
                    UiUtils.showToast(IdentificationActivity.this, R.string.identification_submitted);
                    setResult(RESULT_OK);
                    finish();
                } else if (info.code == OrderDetailConstant.CODE_INVALID_TOKEN) {
                    UiUtils.handleLoginExpired(IdentificationActivity.this);
                } else {
                    // Shows the server's message when there is one, otherwise the generic failure
                    // text.
                    UiUtils.showToast(IdentificationActivity.this, TextUtils.isEmpty(info.msg)
                            ? getString(R.string.identification_submit_failed) : info.msg);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                dismissLoading();
                UiUtils.showToast(IdentificationActivity.this, R.string.identification_submit_failed);
            }
        });
    }
}
