package com.quavario.partner.data;

/**
 * Only the field that matches type is expected to be filled. The others may be null.
 */
public class DetailImageTextItem {
  public int type;// 1:图片 2:文字 3:s_size表格说明
  public String pic_url;// 图片url 当type为1时才显示
  public String content;// 文字内容 当type为2时才显示
  public String size;// s_size表格内容 当type为3时才显示
  public String title;
}
