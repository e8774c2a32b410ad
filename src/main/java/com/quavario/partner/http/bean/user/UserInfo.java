/*
 * Serializable record of the signed-in user that is saved inside UserInfoCenter. Screens and
 * request signing read its public fields directly. The role, address and store fields are filled
 * after login by the identification check and read back through getters.
 */
package com.quavario.partner.http.bean.user;

import java.io.Serializable;

/**
 * 当前登录用户的信息，随 UserInfoCenter 一起保存。
 */
public class UserInfo implements Serializable {

    /**
     * Kept fixed so that saved sessions still match this class as long as its fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * SignedRequestParams reads userId and accessToken as the uid and ak query values, and
     * UserInfoActivity reads nick_name and avatar directly.
     */
    public String userId;
    public String accessToken;
    public String mobile;
    public String nick_name;
    public String avatar;
    private int gender;
    private String birthday;
    private String slogan;
    private String idcard;
    private String inviteCode;
    /**
     * 0 mobile account, 1 TV account, 2 qq, 3 wechat, 4 weibo, -1 temporary account.
     */
    private int third_account;
    /**
     * 0 user, 1 partner, 2 service staff.
     */
    private int roleId;
    /**
     * Set from the status answer's role_status; IdentificationManager treats 3 as passed and
     * anything else, including the default 0, as not identified.
     */
    private int roleStatus;
    /**
     * Filled together with roleStatus and regionCode from the same status answer.
     */
    private int addressStatus;
    private String regionCode;
    /**
     * The partner's store id; sent as partner_id, with roleId as partner_type.
     */
    private String flagshipStoreId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public int getThird_account() {
        return third_account;
    }

    public void setThird_account(int third_account) {
        this.third_account = third_account;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public int getRoleStatus() {
        return roleStatus;
    }

    public void setRoleStatus(int roleStatus) {
        this.roleStatus = roleStatus;
    }

    public int getAddressStatus() {
        return addressStatus;
    }

    public void setAddressStatus(int addressStatus) {
        this.addressStatus = addressStatus;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public String getFlagshipStoreId() {
        return flagshipStoreId;
    }

    public void setFlagshipStoreId(String flagshipStoreId) {
        this.flagshipStoreId = flagshipStoreId;
    }
}
