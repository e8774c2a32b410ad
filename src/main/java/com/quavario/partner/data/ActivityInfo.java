/*
 * Holds flash-sale (seckill) data for one product, such as the activity ids, the current tick, the
 * activity and original prices, the start and end ticks, total stock, the sold count and the
 * product id. Implementing Parcelable lets it travel between Android components. writeToParcel and
 * the Parcel constructor must handle the fields in exactly the same order and with the same types,
 * and CREATOR rebuilds instances through that constructor.
 */
package com.quavario.partner.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ActivityInfo implements Parcelable {

  public int code;
  public String msg;
  public List<Integer> seckill_ids;// 秒杀活动id列表
  public long now_tick;//现在时间
  public int activity_price;// 秒杀活动价格
  public int original_price;// 产品原价格
  public long activity_start_tick;// 活动开始时间
  public long activity_end_tick;// 活动结束时间
  public long total_number;// 秒杀总库存
  public long sell_number;//秒杀活动售卖数量
  public long activity_product_sdid; // 秒杀活动产品id

  public ActivityInfo() {
  }

  /**
   * Reads fields in the order writeToParcel wrote them. Adding, removing or reordering a field on
   * one side only shifts every later read.
   */
  protected ActivityInfo(Parcel in) {
    code = in.readInt();
    msg = in.readString();
    // readList appends into an existing list, so the list is created here before it is filled.
    seckill_ids = new ArrayList<>();
    in.readList(seckill_ids, Integer.class.getClassLoader());
    now_tick = in.readLong();
    activity_price = in.readInt();
    original_price = in.readInt();
    activity_start_tick = in.readLong();
    activity_end_tick = in.readLong();
    total_number = in.readLong();
    sell_number = in.readLong();
    activity_product_sdid = in.readLong();
  }

  public static final Creator<ActivityInfo> CREATOR = new Creator<ActivityInfo>() {
    @Override
    public ActivityInfo createFromParcel(Parcel in) {
      return new ActivityInfo(in);
    }

    @Override
    public ActivityInfo[] newArray(int size) {
      return new ActivityInfo[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(code);
    dest.writeString(msg);
    dest.writeList(seckill_ids);
    dest.writeLong(now_tick);
    dest.writeInt(activity_price);
    dest.writeInt(original_price);
    dest.writeLong(activity_start_tick);
    dest.writeLong(activity_end_tick);
    dest.writeLong(total_number);
    dest.writeLong(sell_number);
    dest.writeLong(activity_product_sdid);
  }
}
