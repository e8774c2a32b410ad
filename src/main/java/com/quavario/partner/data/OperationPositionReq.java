/*
 * Builds the request body for the operation-position query. The constructor copies OS, model and
 * app version from DeviceInfo, the vuid from VuidStore, and both channel names from ChannelUtils.
 * When a user is logged in with a non-empty access token, it also adds that user's id and token.
 * toJson then serializes every public field with Gson.
 */
package com.quavario.partner.data;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quavario.partner.http.bean.user.UserInfo;
import com.quavario.partner.http.bean.user.UserInfoCenter;
import com.quavario.partner.http.request.VuidStore;
import com.quavario.partner.utils.common.ChannelUtils;
import com.quavario.partner.utils.common.DeviceInfo;

/**
 * des:运营位置接口数据请求
 * -----------------------------------
 */

public class OperationPositionReq {

  public String os;// Android,
  public String model;//设备型号 iPhone 6,非必填,
  public String version_name;// App版本号,
  public int version_code;// 1012104,
  public String account;// 用户id,
  public String token;// 登陆凭证
  public String vuid;// UUID, 生成的,
  public String umeng_channel;// 市场分发渠道名,
  public String channel;// 联合运营的渠道名

  public OperationPositionReq() {
    os = DeviceInfo.getInstance().os;
    model = DeviceInfo.getInstance().model;
    version_name= DeviceInfo.getInstance().versionName;
    version_code= DeviceInfo.getInstance().versionCode;

    vuid= VuidStore.getVuid();
    umeng_channel= ChannelUtils.getUmengChannel();
    channel=ChannelUtils.getChannel();

    UserInfo userInfo = UserInfoCenter.getInstance().getUserInfo();
    // account and token are set together, and only for a logged-in user with a non-empty token.
    // Otherwise both stay null, and Gson's default settings leave null fields out of the JSON.
    if(userInfo != null && !TextUtils.isEmpty(userInfo.accessToken)) {
        this.token = userInfo.accessToken;
        this.account = userInfo.userId;
    }
  }

  /**
   * A new Gson is created on each call. Field names become the JSON keys.
   */
  public String toJson() {
    Gson gson = new Gson();

    return gson.toJson(this, OperationPositionReq.class);
  }

}
