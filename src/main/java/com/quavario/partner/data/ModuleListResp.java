/*
 * Holder for a list of display modules. Each ModuleItemData is a container with a type, id, name
 * and more_routers string, a Layout that describes how the container is drawn, and a list of
 * ItemData entries. An ItemData carries an entry's text, picture, size and routing strings. For
 * flash-sale entries it also carries the start and end times, a status, a subscription flag, and
 * price and stock numbers. All fields are public, so the JSON keys must match the field names.
 */
package com.quavario.partner.data;

import java.util.List;

public class ModuleListResp {

  /**
   * code : 200
   * msg : string
   * data : [{"container_type":0,"container_id":0,"container_name":"string","more_routers":"string","layout":{"direct":"string","type":"string","isautoroll":0,"loop":0,"interval":0,"size":"string","show_contain_name":0,"background_color":"string","background_picture":"string"},"item":[{"content":"string","s_id":"string","title":"string","title_id":0,"routers":"string","clickable":0,"pic_url":"string","background_color":"string","background_picture":"string","size":"string","type":"string","start_tick":0,"end_tick":0}]}]
   */

  public int code;
  public String msg;
  public List<ModuleItemData> data;

  /**
   * One container. The layout applies to the container as a whole, and item holds the entries
   * shown inside it, in list order.
   */
  public class ModuleItemData {
    /**
     * container_type : 0
     * container_id : 0
     * container_name : string
     * more_routers : string
     * layout : {"direct":"string","type":"string","isautoroll":0,"loop":0,"interval":0,"size":"string","show_contain_name":0,"background_color":"string","background_picture":"string"}
     * item : [{"content":"string","s_id":"string","title":"string","title_id":0,"routers":"string","clickable":0,"pic_url":"string","background_color":"string","background_picture":"string","size":"string","type":"string","start_tick":0,"end_tick":0}]
     */

    public int container_type;
    public int container_id;
    public String container_name;
    public String more_routers;
    public Layout layout;
    public List<ItemData> item;

  }

  /**
   * Drawing settings for one container. isautoroll, loop and show_contain_name are integer flags,
   * not booleans.
   */
  public class Layout {

    public String direct;

    public String type;

    public int isautoroll;

    public int loop;

    public int interval;

    public String size;

    public int show_contain_name;

    public String background_color;

    public String background_picture;


  }

  /**
   * One entry in a container. routers and buy_routers are routing strings whose format the sample
   * in the comment below illustrates. clickable is an int and is read through isClickable.
   */
  public class ItemData {
    /**
     * content :  属性一
     * s_id : 0000000000000062
     * title : Nike SB -Zoom Stefan Janoski HKNE
     * title_id : 0
     * routers : router_goods#{"cate":"","s_id":"0000000000000062"}
     * clickable : 0
     * background_color : 000000
     * background_picture : string
     * size : 300*120
     * type : image
     * start_tick : 1501489169
     * end_tick : 1504375129
     */

    public int id;
    public String content;
    public String s_id;
    public String title;
    public String sub_title;
    public int title_id;
    public String routers;
    public String buy_routers;
    public int clickable;
    public String pic_url;
    public String background_color;
    public String background_picture;
    public String size;
    public String type;
    public long seckill_start; // 秒杀开始时间
    public long seckill_end; // 秒杀结束时间
    public int miaoshaStatus; // 0:未上线 1:没开始 2:抢购中 3:结束
    public boolean isAlreadySubscribe; // 是否订阅过

    public String p_category; //父分类
    public int original_price; //原价
    public int sell_number; //售卖数量
    public int total_number; //商品总数
    public String unit; // 如 次
    public int price; // 价格
    public float score; // 暂时废弃
    /**
     * Only a clickable value of exactly 1 is true. A value of 0, 2, or a field missing from the
     * JSON (which stays 0) gives false.
     */
    public boolean isClickable() {
      return clickable==1;
    }


  }
}
