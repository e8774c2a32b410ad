/*
 * Parses the operation-position response and lets each position pick its image and compute its
 * local file name. load builds a Gson that reads and writes booleans as 0/1 integers and returns
 * null when parsing fails. Each OperationPosition checks its display window with isTimeAvailable.
 * getImgUrl picks from urls the picture whose size best fits the screen. getImgLocalName and
 * getArgsEx build on getImgUrl and args. The selected picture, the file name and the parsed args
 * are cached in transient fields, so repeated calls reuse the first result and Gson neither reads
 * nor writes them.
 */
package com.quavario.partner.data;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.quavario.partner.app.MyApplication;
import com.quavario.partner.http.bean.BaseData;
import com.quavario.partner.http.request.Md5Utils;
import com.quavario.partner.utils.ui.DensityUtils;

import java.lang.reflect.Type;
import java.util.List;

/**
 * des:运营位置接口数据返回
 * -----------------------------------
 */

public class OperationPositionResp extends BaseData{

  public List<OperationPosition> oplist;

  public static OperationPositionResp load(String json) {
    GsonBuilder builder = new GsonBuilder();
    BooleanSerializer serializer = new BooleanSerializer();
    // Gson looks adapters up by exact type, so both the boxed and the primitive registrations are
    // needed. Without the primitive one, OperationPosition.clickable would be read as a JSON
    // boolean.
    builder.registerTypeAdapter(Boolean.class, serializer);
    builder.registerTypeAdapter(boolean.class, serializer);
    Gson gson = builder.create();
    OperationPositionResp resp = null;
    try {
      // Any exception during parsing, such as malformed JSON or a bad boolean value, leaves resp
      // null.
      resp = gson.fromJson(json, OperationPositionResp.class);
    } catch (Exception e) {
      // 解析失败时返回 null
    }
    return resp;
  }

  // 布尔值按 0/1 整数读写
  public static class BooleanSerializer implements JsonDeserializer<Boolean>, JsonSerializer<Boolean> {
    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
      // Booleans must arrive as numbers: 0 gives false and any other integer (1, 2, -1) gives
      // true. A JSON true or false literal is not a number, so getAsInt throws and load returns
      // null.
      return json.getAsInt() != 0;
    }

    @Override
    public JsonElement serialize(Boolean src, Type typeOfSrc, JsonSerializationContext context) {
      // Writes true as 1 and false as 0, the same form deserialize accepts.
      return new JsonPrimitive(Integer.valueOf(src.booleanValue() ? 1 : 0));
    }
  }

  /**
   * action     执行方式1    跳转类型   2 跳转页面   3 服务卡  4 优惠券
   * args     跳转内容   服务ID
   * color  // 标题的高亮颜色
   * end_tick  结束显示时间戳
   * position  所在栏位  轮播图0
   * text  标题  暂时废弃
   * type       类型0 纯文字  1图文  2图片
   * url  显示图片
   * weight  权重 无法确定意思
   */
  public static class OperationPosition{
    public long start_tick;
    public long end_tick;
    public int position;
    public String text;
    public int color;
    public String url;
    public boolean clickable;
    public int type;
    public List<PicUriItem> urls;
    public int action;
    public int weight;
    public JsonObject args;


    /**
     * Caches below are transient, so Gson skips them. Each object computes them at most once.
     */
    private transient PicUriItem selectedUrl = null;
    private transient ArgsObject argsEx; // 解析args
    private transient String imgLocalName; // 图片本地缓存的名字


    /**
     * 判断时间是否有效
     * @return
     */
    public boolean isTimeAvailable() {
      // A start_tick of -1 means there is no lower bound. Note that the field itself is
      // overwritten with Long.MIN_VALUE, so later reads see that value, not -1.
      if(start_tick == -1) {
        start_tick = Long.MIN_VALUE;
      }

      // An end_tick of -1 means there is no upper bound, and the field is likewise overwritten
      // with Long.MAX_VALUE.
      if(end_tick == -1) {
        end_tick = Long.MAX_VALUE;
      }

      // Current time in seconds, so the start and end ticks are compared as seconds.
      long nowTick = System.currentTimeMillis() / 1000;
      // The window includes the start and excludes the end. With start 100 and end 200, now 100 is
      // available and now 200 is not.
      if(nowTick >= start_tick && nowTick < end_tick) {
        return true;
      }

      return false;
    }

    /**
     * 获取图片地址
     * @return
     */
    public String getImgUrl() {
      //如果没有图，就默认为空
      if(null!=selectedUrl){
        return selectedUrl.url;
      }

      // Only type 2 picks a picture. Other types get an empty string, and nothing is cached for
      // them.
      if(type!=2){
        return "";
      }

      int screenWidth = DensityUtils.getScreenWidth(MyApplication.getContext());
      int screenHeight = DensityUtils.getScreenHeight(MyApplication.getContext());

      int[] values = new int[] {screenWidth, screenHeight};
      // Position 3 targets a strip as wide as the screen and half as tall. On a 1080x1920 screen
      // the target becomes 1080x540 instead of 1080x1920.
      if(position == 3) {
        values = new int[] {screenWidth, screenWidth/2};
      }

      int diff = Integer.MAX_VALUE;
      // 获取
      for(PicUriItem item : urls) {
        if(item.url != null) {
          // item.size中格式为  300*200的格式，需要尝试获取出宽高数值进行比对
          String[] wh = item.size.split("\\*");
          if(wh.length == 2) {
            int width = 0;
            int height = 0;
            try {
              width = Integer.parseInt(wh[0]);
              height = Integer.parseInt(wh[1]);
            }
            catch (NumberFormatException e) {
              continue;
            }

            // Half of the summed width and height gaps. For a 1080x540 target, size 1000*500
            // scores (80+40)/2=60 and 1080*600 scores (0+60)/2=30, so 1080*600 wins.
            int tempDiff = (Math.abs(width - values[0]) + Math.abs(height - values[1]))/2;
            // The comparison is strict, so on equal scores the earlier entry in urls is kept.
            // Integer division can make near sizes tie, since gaps summing to 0 and to 1 both
            // score 0.
            if(diff > tempDiff) {
              diff = tempDiff;
              // Stored in the instance field, so the first selection is returned on every later
              // call, even if the screen size changes.
              selectedUrl = item;
            }
          }
        }
      }

      if(null!=selectedUrl){
        return selectedUrl.url;
      }

      return "";
    }

    /**
     * 获取图片组装到本地后的文字名称
     * @return
     */
    public String getImgLocalName() {
      // Returns the cached name once one has been built. Empty results are not cached, so they are
      // recomputed on each call.
      if(!TextUtils.isEmpty(imgLocalName)){
        return imgLocalName;
      }

      if(this.type!=2){
        return "";
      }

      String url= getImgUrl();

      if(TextUtils.isEmpty(url)){
        return "";
      }


      StringBuilder buffer = new StringBuilder();

      // The name has the form op_<position>_<MD5 hex of the url>_<Base64 of the url>.png. For
      // position 0 that gives op_0_<md5>_<b64>.png.
      buffer.append("op_");
      buffer.append(position);
      buffer.append("_");
      buffer.append(Md5Utils.toMd5Hex(url));
      buffer.append("_");

      // NO_WRAP keeps line breaks out of the file name, and URL_SAFE keeps '/' out of it.
      String name=Base64.encodeToString(url.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
      // Only the last 150 Base64 characters are kept, which bounds the file name length. The MD5
      // part still distinguishes URLs whose tails match.
      if(name.length()>150){
        name=name.substring(name.length()-150);
      }

      buffer.append(name);
      buffer.append(".png");
      imgLocalName=buffer.toString();
      return imgLocalName;
    }





    // 如果解析失败了？
    public ArgsObject getArgsEx() {
      // Returns the cached parse once one exists. A null args yields null on every call without
      // caching.
      if(null!=argsEx){
        return argsEx;
      }

      if(null==args){
        return null;
      }

      Gson gson=new Gson();
       // Unlike load, there is no try here, so a Gson parse exception reaches the caller.
       argsEx=gson.fromJson(args,ArgsObject.class);
      return argsEx;
    }

  }


  public static class PicUriItem {
    public String url;
    public String size;
  }

  public static class ArgsObject {
    public String title;
    public String type;
    public String pkgName;
    public String clzName;
    public String open;
    public String redirectUrl; // 运营位置咨询类型使用
    public JsonObject activityArgs;
    public String orderId;
    public String url; // 图文使用,
  }

}
