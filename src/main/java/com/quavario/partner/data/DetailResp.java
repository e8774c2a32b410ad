package com.quavario.partner.data;

import java.util.List;

/**
 * des:详情数据
 * -----------------------------------
 */
public class DetailResp {

  public int code;
  public String msg;
  public DetailData data;

  /**
   * This is a non-static inner class, so code that builds it directly needs an enclosing
   * DetailResp instance.
   */
  public class DetailData {

    public int s_type;//服务类型 1-单次  2-多次  3-家电后维护
    public int service_id;
    public String service_thumbnail;//服务图片
    public String title;//标题
    public String introduction;
    public List<WashSecondItem> second_service; // 家电后维护专用
    public int real_price;//售价
    public int origin_price;//原价
    public String unit;//服务单位 如次 小时
    public int s_duration;//时长
    public int total_number;//库存
    public int sell_number;//售卖数量
    public int shoppingcart_number;//购物车数量
    public ShareItem share;
    public List<String> comment_top_list;//推荐评价【12】
    public int comment_count;// 评价总数?
    public int comment_good_percent;//好评率
    public CommentItem comment_first_item; // 第一条评论
    public int user_upper_service;//购买数量
    public List<DetailImageTextItem> price_detail; // 价格详情介绍图文
    public List<DetailImageTextItem> service_detail_list; // 服务详情介绍图文
    public List<String> problem_list; //常见问题说明,
    public String product_brand_id;//品牌id，用于查看商品列表时，进入商品列表界定的条件，
    public String product_type_id;//产品品类，用于查看商品列表时，进入商品列表界定的条件，
    public String p_category;// 服务父分类，用于查看商品列表时，进入商品列表界定的条件，
    public List<String> poster_list;//海报列表
    public ActivityInfo activity_info; // 秒杀相关
    public int activity_type; //抢购情况 0:常规购买 1:秒杀未开始 2:秒杀进行中 3:秒杀已结束
  }

  /**
   * Static nested, unlike DetailData, so it can be built without a DetailResp.
   */
  public static class ShareItem {

    public String title;
    public String content;
    public String logo;//分享图
    public String url; // 分享链接
  }

  public static class CommentItem {

    public String comment_tick;// 评论时间
    public String mobile;// 手机号码
    public String reply_tick;
    public String avatar;// 头像
    public String address;//安装/服务地址
    public int comment_score;//评分，
    public String user_id;//单号id，随便生成一个
    public String service_name;//商品名
    public String comment_content;//评论内容，
    public String official_reply;//官方回复，
    public List<String> comment_pic;
  }

}
