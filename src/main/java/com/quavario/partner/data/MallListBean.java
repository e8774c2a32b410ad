package com.quavario.partner.data;

import java.util.List;

public class MallListBean {

    /**
     * code : 200
     * msg : string
     * data : [{"brand":"string","introduction":"测试","model":"string","title":"测试啊啊啊","unit":"string","service_id":0,"origin_price":0,"sell_number":0,"real_price":0,"service_thumbnail":"string"}]
     * has_more : 0
     */

    public int code;
    /**
     * The sample above has no s_type or routers. When those keys are absent, Gson leaves them at 0
     * and null.
     */
    public String msg;
    public int has_more;
    public List<MallItem> data;

   /**
    * Non-static inner class, so it can only be created directly through a MallListBean instance.
    */
   public class MallItem {
        /**
         * brand : string
         * introduction : 测试
         * model : string
         * title : 测试啊啊啊
         * unit : string
         * service_id : 0
         * origin_price : 0
         * sell_number : 0
         * real_price : 0
         * service_thumbnail : string
         */

       public String brand;
       public String introduction;
       public String model;
       public String title;
       public String unit;
       public int service_id;
       public int origin_price; //原价
       public int sell_number;
       public int real_price;//售价
       public String service_thumbnail;
       public int s_type;//类型-1:单次商品 2:多次商品 3:服务卡
       public String routers;

    }

}
