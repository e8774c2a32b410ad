/*
 * Describes one order, including its code, address, phone, product items, service window ticks,
 * several prices, status, the supplementary payment code and totals, the order and current ticks,
 * the user name and the refund type. It can be passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must process the fields in the same order and types.
 * The static getOrderStatus turns a numeric status into a display label.
 */
package com.quavario.partner.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class OrderData implements Parcelable {
    //订单状态
    //101待支付
    //102 已接单
    //103 配置中
    //104 服务中
    //105 服务完成/待评价
    //181 已付款
    //182 已发货
    //201 已关闭
    //301 退款申请
    //303 退款成功

    public String order_code;//订单号
    public String address;//地址
    public String user_tel;//用户电话
    public List<OrderServiceItem> product_msg;//下级产品信息
    public long start_tick;//开始服务时间小时
    public long end_tick;//结束服务时间小时
    public int total_standard_price;//总计
    public int del_price;//优惠金额（折扣券除外）
    public int first_pay_price;//首付金额
    public int order_status;//订单状态
    public String different_code; //补差付款码
    public int different_total_fee;//补差总计
    public int different_total_price;//需要补差价(分)
    public int total_pay_price;//总支付金额（分）
    public long insert_tick;//下单时间
    public long now_tick;//当前返回时间
    public String user_name;
    public int refund_type;//是否显示退款码 51, //退款方式：121-全额退款 122-增值服务退款 0-非全额退款

    /**
     * Reads fields in the order writeToParcel writes them. Changing the order on one side shifts
     * every later read.
     */
    protected OrderData(Parcel in) {
        order_code = in.readString();
        address = in.readString();
        user_tel = in.readString();
        // Rebuilds the item list through OrderServiceItem.CREATOR, which pairs with writeTypedList
        // in writeToParcel.
        product_msg = in.createTypedArrayList(OrderServiceItem.CREATOR);
        start_tick = in.readLong();
        end_tick = in.readLong();
        total_standard_price = in.readInt();
        del_price = in.readInt();
        first_pay_price = in.readInt();
        order_status = in.readInt();
        different_code = in.readString();
        different_total_fee = in.readInt();
        different_total_price = in.readInt();
        total_pay_price = in.readInt();
        insert_tick = in.readLong();
        now_tick = in.readLong();
        user_name = in.readString();
        refund_type = in.readInt();
    }

    /**
     * A no-argument constructor so the class can be built without a Parcel.
     */
    public OrderData() {

    }

    /**
     * Android uses CREATOR to rebuild OrderData from a Parcel and to allocate typed arrays of it.
     */
    public static final Creator<OrderData> CREATOR = new Creator<OrderData>() {
        @Override
        public OrderData createFromParcel(Parcel in) {
            return new OrderData(in);
        }

        @Override
        public OrderData[] newArray(int size) {
            return new OrderData[size];
        }
    };


    /**
     * Maps a status code to a label: 101, 102, 103, 104, 105, 201, 301, 302 and 303 each have one.
     * Any other code, including 181, 182 and 304, returns an empty string. For example, 103
     * returns the label at case 103, while 181 returns "".
     */
    public static final String getOrderStatus(int orderStatus) {
        String status = "";
        switch (orderStatus) {
            case 101:
                status = "待支付";
                break;
            case 102:
                status = "已接单";
                break;
            case 103:
                status = "出发中";
                break;
            case 104:
                status = "服务中";
                break;
            case 105:
                status = "已完成";
                break;
            case 201:
                status = "已关闭";
                break;
            case 301:
                status = "退款申请";
                break;
            case 302:
                status = "退款中";
                break;
            case 303:
                status = "退款成功";
                break;
        }
        return status;
    }


    @Override
    public int describeContents() {
        return 0;
    }



    @Override
    public String toString() {
        // Lists every field, and product_msg relies on the list's and items' own toString.
        return "OrderData{" +
                "order_code='" + order_code + '\'' +
                ", address='" + address + '\'' +
                ", user_tel='" + user_tel + '\'' +
                ", product_msg=" + product_msg +
                ", start_tick=" + start_tick +
                ", end_tick=" + end_tick +
                ", total_standard_price=" + total_standard_price +
                ", del_price=" + del_price +
                ", first_pay_price=" + first_pay_price +
                ", order_status=" + order_status +
                ", different_code='" + different_code + '\'' +
                ", different_total_fee=" + different_total_fee +
                ", different_total_price=" + different_total_price +
                ", total_pay_price=" + total_pay_price +
                ", insert_tick=" + insert_tick +
                ", now_tick=" + now_tick +
                ", user_name='" + user_name + '\'' +
                ", refund_type=" + refund_type +

                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(order_code);
        dest.writeString(address);
        dest.writeString(user_tel);
        // Must pair with createTypedArrayList in the constructor.
        dest.writeTypedList(product_msg);
        dest.writeLong(start_tick);
        dest.writeLong(end_tick);
        dest.writeInt(total_standard_price);
        dest.writeInt(del_price);
        dest.writeInt(first_pay_price);
        dest.writeInt(order_status);
        dest.writeString(different_code);
        dest.writeInt(different_total_fee);
        dest.writeInt(different_total_price);
        dest.writeInt(total_pay_price);
        dest.writeLong(insert_tick);
        dest.writeLong(now_tick);
        dest.writeString(user_name);
        dest.writeInt(refund_type);

    }
}
