/*
 * Carries one service line of an order as public fields, passes it between Android components
 * through a Parcel, and turns part of it into a JSONObject. writeToParcel and the Parcel
 * constructor (reached through CREATOR) must stay in lockstep, handling the same fields in the
 * same order with the same read and write types, because a Parcel stores no field names.
 * toJsonObject does not use the parcel path and copies only twelve fields. The no-argument
 * constructor lets callers fill the fields directly.
 */
package com.quavario.partner.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class OrderServiceItem implements Parcelable {

    public int activity_type;

    public int service_type;
    public int service_id;
    public int service_num;
    public String service_name;
    public String service_thumbnail;
    public String product_description;
    public int standard_price;

    public String p_category;//产品二级类目
    public String product_type_id;
    public long bxk_id;
    public int standard_price_copy;
    public long sd_id;

    public String sd_name;
    public int real_price;
    public int origin_price;
    public String region_code;
    public String unit;

    public int activity_price;
    public long activity_start_tick;
    public long activity_end_tick;
    public int shoppingcart_id;
    public boolean editIsSelect;//编辑时候是否选中

    public int is_selected;//是否选中(1:是，0：否)

    public int selectCount;
    public int is_comment;//评论
    public String provider_name;
    public String worker_name;
    public String worker_tel;
    public String model;

    public int user_upper_service;//是否享受升级优惠（0：不享受， 1：享受）
    public int service_id_no;

    /**
     * Leaves every field at its Java default (0, false or null) for callers to set one by one.
     */
    public OrderServiceItem() {

    }

    /**
     * Reads values in exactly the order writeToParcel wrote them. That order is not the
     * declaration order: user_upper_service follows is_selected. Any new field has to be added at
     * the same position on both sides.
     */
    protected OrderServiceItem(Parcel in) {
        activity_type = in.readInt();
        service_type = in.readInt();
        service_id = in.readInt();
        service_num = in.readInt();
        service_name = in.readString();
        service_thumbnail = in.readString();
        product_description = in.readString();
        standard_price = in.readInt();
        p_category = in.readString();
        product_type_id = in.readString();
        bxk_id = in.readLong();
        standard_price_copy = in.readInt();
        sd_id = in.readLong();
        sd_name = in.readString();
        real_price = in.readInt();
        origin_price = in.readInt();
        region_code = in.readString();
        unit = in.readString();
        activity_price = in.readInt();
        activity_start_tick = in.readLong();
        activity_end_tick = in.readLong();
        shoppingcart_id = in.readInt();
        // Any nonzero byte reads back as true, matching the 1 or 0 that writeToParcel writes for
        // editIsSelect.
        editIsSelect = in.readByte() != 0;
        is_selected = in.readInt();
        user_upper_service = in.readInt();
        selectCount = in.readInt();
        service_id_no = in.readInt();
        is_comment = in.readInt();
        provider_name = in.readString();
        worker_name = in.readString();
        worker_tel = in.readString();
        model = in.readString();
    }

    /**
     * Parcelable requires this creator: the framework calls createFromParcel to rebuild an item
     * and newArray to size typed arrays of items.
     */
    public static final Creator<OrderServiceItem> CREATOR = new Creator<OrderServiceItem>() {
        @Override
        public OrderServiceItem createFromParcel(Parcel in) {
            return new OrderServiceItem(in);
        }

        @Override
        public OrderServiceItem[] newArray(int size) {
            return new OrderServiceItem[size];
        }
    };

    /**
     * Builds a fresh JSONObject holding twelve fields under their own names, and leaves the rest
     * out, such as real_price and the worker details. A String field that is null is not stored,
     * because JSONObject.put removes the key for a null value. Any exception is printed and the
     * object built so far is still returned, so callers never get null.
     */
    public JSONObject toJsonObject() {
        JSONObject jsonService = new JSONObject();
        try {
            jsonService.put("activity_type", activity_type);
            jsonService.put("service_type", service_type);
            jsonService.put("service_id", service_id);
            jsonService.put("service_name", service_name);
            jsonService.put("sd_id", sd_id);
            jsonService.put("sd_name", sd_name);
            jsonService.put("service_num", service_num);
            jsonService.put("service_thumbnail", service_thumbnail);
            jsonService.put("product_description", product_description);
            jsonService.put("standard_price", standard_price);
            jsonService.put("model", model);
            jsonService.put("bxk_id", bxk_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonService;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here has a matching read in the Parcel constructor at the same position.
        // Reordering, adding or changing a type on one side only shifts every later value and
        // corrupts the rebuilt item.
        dest.writeInt(activity_type);  //活动类型
        dest.writeInt(service_type); // 服务大类
        dest.writeInt(service_id);
        dest.writeInt(service_num); // 购买数量
        dest.writeString(service_name); // 服务名字
        dest.writeString(service_thumbnail); //商品的缩略图
        dest.writeString(product_description); //商品的描述
        dest.writeInt(standard_price); //商品的标准价格
        dest.writeString(p_category);
        dest.writeString(product_type_id);
        dest.writeLong(bxk_id);
        dest.writeInt(standard_price_copy);
        dest.writeLong(sd_id);
        dest.writeString(sd_name);
        dest.writeInt(real_price);
        dest.writeInt(origin_price);
        dest.writeString(region_code);
        dest.writeString(unit);
        dest.writeInt(activity_price);
        dest.writeLong(activity_start_tick);
        dest.writeLong(activity_end_tick);
        dest.writeInt(shoppingcart_id);  //购物车ID
        dest.writeByte((byte) (editIsSelect ? 1 : 0));
        dest.writeInt(is_selected);
        dest.writeInt(user_upper_service);//是否享受升级优惠（0：不享受， 1：享受）
        dest.writeInt(selectCount);
        dest.writeInt(service_id_no);
        dest.writeInt(is_comment);  //是否评论
        dest.writeString(provider_name);  //服务商名字
        dest.writeString(worker_name);  //技师姓名
        dest.writeString(worker_tel);  //技师电话
        dest.writeString(model);  //型号
    }
}
