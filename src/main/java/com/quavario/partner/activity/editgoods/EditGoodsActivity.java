/*
 * Screen for editing one wash service item's price, stock and listed or unlisted state, then
 * posting the changes to the goods-insert endpoint. onCreate reads the item and its s_type from
 * the intent extras before initViews runs. initViews sets up the two EditGoodView fields, takes
 * the initial published flag from whether the item belongs to the logged-in user's store, and
 * fills in the starting price from that flag. The published field is shared state: the CheckView
 * listener writes it, refreshStatusViews enables or greys out both inputs to match it, and
 * submitGoods reads it to choose the status code. On a success response the screen returns a
 * result carrying isSuccess and finishes.
 */
package com.quavario.partner.activity.editgoods;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.StringCallback;
import com.umeng.analytics.MobclickAgent;
import com.quavario.partner.R;
import com.quavario.partner.activity.editgoods.widget.CheckView;
import com.quavario.partner.activity.editgoods.widget.EditGoodView;
import com.quavario.partner.app.Logger;
import com.quavario.partner.base2.BaseTitleActivity;
import com.quavario.partner.data.DetailResp;
import com.quavario.partner.data.OrderDetailConstant;
import com.quavario.partner.data.WashSecondItem;
import com.quavario.partner.http.ApiClient;
import com.quavario.partner.http.bean.user.UserInfo;
import com.quavario.partner.http.bean.user.UserInfoCenter;
import com.quavario.partner.http.request.SignedRequestParams;
import com.quavario.partner.utils.common.PriceUtil;
import com.quavario.partner.utils.common.ToastUtil;
import com.quavario.partner.utils.ui.UiUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 编辑商品
 */
public class EditGoodsActivity extends BaseTitleActivity {

    protected final String TAG = "EditGoodsActivity";
    /**
     * 上下架
     */
    private CheckView publishCheckView;
    private TextView statusText;
    /**
     * 库存
     */
    private EditGoodView stockEdit;
    /**
     * 价格
     */
    private EditGoodView priceEdit;
    /**
     * 保存
     */
    private Button saveButton;

    private TextView minimumPriceView;

    private WashSecondItem washSecondItem;

    /**
     * 是否上架
     */
    private boolean published;
    /**
     * Stays -1 when the extras carry no s_type, and is sent unchanged as s_type in the save
     * request.
     */
    private int sType = -1;

    /**
     * @param edit      控件
     * @param title     控件标题
     * @param inputType 输入类型
     */
    private void setEditTitleAndInputType(EditGoodView edit, final String title, final int inputType) {
        edit.setTitle(title);
        // -1 means keep the widget's current input type, so only the stock field is restricted to
        // whole numbers.
        if (inputType != -1) {
            edit.setInputType(inputType);
        }
    }

    /**
     * @param edit   控件
     * @param isNum  是否为数字类型
     * @param text   初始化文本
     * @param maxNum 最大值
     * @param minNum 最小值
     */
    private void configureNumberEdit(EditGoodView edit, final boolean isNum, final String text,
                                     final float maxNum, final float minNum) {
        // Passing false selects integer parsing in checkNum and also caps the field at 9
        // characters.
        edit.setNumType(isNum);
        edit.setText(text);
        // A negative bound leaves that limit unset, so the widget keeps its default of -1. With -1
        // as the minimum, checkNum rejects only values below -1.
        if (maxNum >= 0) {
            edit.setMaxNum(maxNum);
        }
        if (minNum >= 0) {
            edit.setMinNum(minNum);
        }
    }

    private void initViews() {
        publishCheckView = (CheckView) findViewById(R.id.check_view_edit_goods);
        statusText = (TextView) findViewById(R.id.tv_off_no_edit_good);
        stockEdit = (EditGoodView) findViewById(R.id.view_stock_edit_good);
        priceEdit = (EditGoodView) findViewById(R.id.view_price_edit_good);
        saveButton = (Button) findViewById(R.id.btn_conservation_edit_good);
        minimumPriceView = (TextView) findViewById(R.id.tv_minimum_price);
        // 库存标题,类型
        setEditTitleAndInputType(stockEdit, "库存", InputType.TYPE_CLASS_NUMBER);
        // 价格标题，类型
        setEditTitleAndInputType(priceEdit, "价格", -1);
        // 初始化库存
        configureNumberEdit(stockEdit, false, "100", -1, -1);
        // minimum_price is divided by 100 for display, so 1250 is shown as 最低价：12.5. Without an
        // item the label shows 0.
        minimumPriceView.setText("最低价：" + (washSecondItem == null ? 0 : washSecondItem.minimum_price * 1.0f / 100));
        // 初始化判断所属门店
        updateOwnershipState();
        refreshPrice();
        refreshStatusViews();
        bindListeners();
    }

    /**
     * 刷新价格输入控件。
     */
    private void refreshPrice() {
        // A published item starts from real_price and an unpublished one from minimum_price. Both
        // are passed through PriceUtil.formatPrice.
        if (washSecondItem != null) {
            // 获取商品的真实价格和 最低售价
            String priceText = published ? PriceUtil.formatPrice(washSecondItem.real_price)
                    : PriceUtil.formatPrice(washSecondItem.minimum_price);
            // The minimum is divided by 100 the same way as the label, so 1250 becomes 12.5.
            // getNum rejects a lower price while the field is editable.
            configureNumberEdit(priceEdit, true, priceText, -1,
                    washSecondItem.minimum_price * 1.0f / 100);
        } else {
            // Without an item, the price starts at 0 and has no minimum.
            configureNumberEdit(priceEdit, true, "0", -1, -1);
        }
    }

    /**
     * 根据商品是否属于本门店设置上下架状态
     */
    private void updateOwnershipState() {
        UserInfo userInfo = UserInfoCenter.getInstance().getUserInfo();
        // The item counts as this store's only when the flagship store id is non-empty and equals
        // partner_id, and the role id equals partner_type. A null user or a null item falls
        // through to unpublished.
        if (userInfo != null
                && washSecondItem != null) {
            String storeId = userInfo.getFlagshipStoreId();
            boolean belongsCurrentStore =
                    !TextUtils.isEmpty(storeId)
                            && storeId.equals(washSecondItem.partner_id)
                            && userInfo.getRoleId() == washSecondItem.partner_type;
            if (belongsCurrentStore) {
                publishCheckView.setChecked(true);
                published = true;
                return;
            }
        }
        publishCheckView.setChecked(false);
        published = false;
    }

    private void bindListeners() {
        // Toggling only updates local state, the enabled state of the inputs and an analytics
        // event. Nothing is sent until save is pressed.
        publishCheckView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                published = isChecked;
                refreshStatusViews();
                Map<String, String> map = new HashMap<>();
                map.put("publish", (published ? "是" : "否"));
                MobclickAgent.onEvent(EditGoodsActivity.this, "click_edit_good_up_or_down", map);
            }
        });

        // 保存
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitGoods();
                MobclickAgent.onEvent(EditGoodsActivity.this, "click_edit_good_commit");
            }
        });
    }

    private void refreshStatusViews() {
        // Both inputs are editable only while published. A disabled field skips the minimum check
        // in getNum.
        statusText.setText(published ? "(已上架)" : "(已下架)");
        // 库存和价格是否可以输入
        stockEdit.setContentStatus(published);
        priceEdit.setContentStatus(published);
    }

    /**
     * 点击保存
     */
    private void submitGoods() {
        // getNum returns the entered value times 100, so a price of 12.5 becomes 1250 and a stock
        // of 5 becomes 500.
        long price = priceEdit.getNum();
        // -1 means the check failed or the value was too large; the widget has already shown a
        // toast, so nothing is sent. The stock is checked the same way.
        if (price == -1) {
            return;
        }
        long stock = stockEdit.getNum();
        if (stock == -1) {
            return;
        }

        SignedRequestParams signedRequestParams = new SignedRequestParams(
                "https://api.partner.example/v1/partnerservice/goodsinsert");

        // 1 为上架，3 为下架
        int goodsStatus;
        if (published) {
            // A zero stock below overrides this and forces status 3.
            goodsStatus = 1;
        } else {
            goodsStatus = 3;
        }

        // 库存为 0 时按下架处理
        if (stock == 0) {
            goodsStatus = 3;
        }

        Map<String, Object> requestParams = new HashMap<>();
        // Without an item, service_id and sd_id are sent as zero.
        requestParams.put("service_id", washSecondItem == null ? 0 : washSecondItem.service_id);
        requestParams.put("sd_id", washSecondItem == null ? 0L : washSecondItem.sd_id);
        requestParams.put("s_type", sType);
        requestParams.put("real_price", price);
        // The stock came back from getNum multiplied by 100, so dividing restores the plain count:
        // 500 becomes 5.
        requestParams.put("total_number", stock / 100);
        requestParams.put("status", goodsStatus);

        // partner_type and partner_id come from the logged-in user, not from the item.
        requestParams.put("partner_type", UserInfoCenter.getInstance().getUserInfo().getRoleId());
        requestParams.put("partner_id", UserInfoCenter.getInstance().getUserInfo().getFlagshipStoreId());

        ApiClient.postFormWithParams(signedRequestParams.buildUrl(), requestParams, new StringCallback() {

            @Override
            public void onResponse(String response, int id) {
                Logger.logDebug(TAG, "clickConservation . onResponse . response :" + response);

                Gson gson = new Gson();
                DetailResp detailResp = null;
                // A parse failure leaves detailResp null after a toast.
                try {
                    detailResp = gson.fromJson(response,
                            DetailResp.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showShort(EditGoodsActivity.this, "亲，数据出错了！");
                }

                if (detailResp != null) {
                    // Code 0 sets result 0 with isSuccess true for the caller and closes the
                    // screen. An invalid-token code goes to the login-expired handling. Any other
                    // code shows the server message.
                    if (detailResp.code == 0) {
                        Intent intent = new Intent();
                        intent.putExtra("isSuccess", true);
                        setResult(0, intent);
                        finish();
                    } else if (detailResp.code == OrderDetailConstant.CODE_INVALID_TOKEN) {
                        UiUtils.handleLoginExpired(EditGoodsActivity.this);
                    } else {
                        // Concatenating with an empty string turns a null msg into the text null
                        // instead of throwing.
                        ToastUtil.showShort("" + detailResp.msg);
                    }

                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Logger.logDebug(TAG, "clickConservation . onError . e: " + e.getMessage());
                // A network failure only shows a toast, and the screen stays open so the user can
                // save again.
                ToastUtil.showShort(EditGoodsActivity.this, "网络异常，请检查网络！");

            }

        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_goods);
        // Extras are read before initViews, which depends on washSecondItem and sType.
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                sType = extras.getInt("s_type", -1);
                washSecondItem = (WashSecondItem) extras.getSerializable("wash_second");
            }
        }
        applyStatusBarPadding();
        setTitle("编辑商品");
        applyTitleStyle();
        initViews();
    }
}
