/*
 * Shows one picture of a product description at full screen width, with its height scaled by the
 * ratio carried in the item. setData stores the item and calls loadImage, which first fixes the
 * image view's width and height from the item's size string. It then has Picasso fit the download
 * into that box. markAsLast only drops the image's bottom margin.
 */
package com.quavario.partner.activity.detail.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.quavario.partner.R;
import com.quavario.partner.app.Logger;
import com.quavario.partner.data.DetailImageTextItem;

/**
 * 商品详情的图片
 */
public class DetailImageView extends LinearLayout{

	private ImageView imageView;
	private DetailImageTextItem data;
	private Context context;
	
	public DetailImageView(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	
	/**
	 * 获取屏幕高度
	 * 
	 * @param context
	 * @return
	 */
	private int getScreenHeight(Context context) {
		// Uses the default display's metrics, so the result is the whole screen's height in
		// pixels, not this view's.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
	
	/**
	 * 获取屏幕宽度
	 * 
	 * @param context
	 * @return
	 */
	private static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	
	private void initView(){
		Logger.logDebug("DetailImageModuleView", "initView");
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.layout_detail_desc_img_item, this);
		
		imageView = (ImageView) findViewById(R.id.iv_desc_img);
	}
	
	private void loadImage(){
		// Nothing loads until setData supplies a non-null item.
		if(this.data != null){
			// Sizing comes first because Picasso's fit() scales the picture to the target view's
			// measured bounds.
			adjustImageSize();
			if(!TextUtils.isEmpty(data.pic_url)){
				Picasso.with(context)
					.load(data.pic_url)
					.config(Bitmap.Config.RGB_565)
					.fit().placeholder(R.drawable.img_bg_loading)
						.into(imageView);
			}
		}
		
	}
	
	/**
	 * 调整图片尺寸
	 */
	private void adjustImageSize(){
		LinearLayout.LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();
		String size = data.size;
		
		// Expects data.size as width:height, for example "540:300"; a string without a colon falls
		// to the else branch, and non-numeric parts make Integer.valueOf throw
		// NumberFormatException.
		String[] array = size.split(":");
		int displayWidth = getScreenWidth(this.context);
		int oldHeight = getScreenHeight(this.context);
		int oldWidth;
		if(array != null && array.length > 1){
			oldWidth = Integer.valueOf(array[0]);
			oldHeight = Integer.valueOf(array[1]);
		} else {
			// With no ratio the scale is 1 and the height stays the screen height, so the image
			// fills a screen-sized box.
			oldWidth = displayWidth;
		}
		
		// 按屏幕宽度等比缩放
		float scaleFactor = (float)(displayWidth*1.0)/oldWidth;
		// Example: screen width 1080 and size "540:300" give scale 2.0 and height 600; the int
		// cast drops any fraction.
		int displayHeight = (int) (oldHeight*scaleFactor);
		
		layoutParams.width = displayWidth;
		layoutParams.height = displayHeight;
		
		imageView.setLayoutParams(layoutParams);
		
	}
	
	public void setData(DetailImageTextItem data){
		this.data = data;
		loadImage();
	}
	/**
	 * The last image sits flush with the end of the page: its bottom gap goes.
	 */
	public void markAsLast(){
		LinearLayout.LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();
		layoutParams.bottomMargin = 0;
		imageView.setLayoutParams(layoutParams);
	}
	public void clear(){
		
	}
}
