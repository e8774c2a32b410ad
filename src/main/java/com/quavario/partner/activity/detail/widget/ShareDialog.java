/*
 * A dialog with a four-column grid of eight share targets. A tap maps the grid position to a
 * ShareSDK platform name and opens OnekeyShare with the title, price, text and link from
 * detailData. Position 5 copies the link instead. Every tap is logged to analytics and then closes
 * the dialog. setDetailData must be called before any tap, because share and copyLink read
 * detailData.
 */
package com.quavario.partner.activity.detail.widget;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.umeng.analytics.MobclickAgent;
import com.quavario.partner.R;
import com.quavario.partner.data.DetailResp.DetailData;
import com.quavario.partner.http.bean.user.UserInfoCenter;
import com.quavario.partner.utils.common.PriceUtil;
import com.quavario.partner.utils.common.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * @className：分享弹框
 */

public class ShareDialog extends Dialog {
	private Context context;
	private GridView shareGrid;
	private DetailData detailData;
	/**
	 * Parallel to labels and to the switch cases in the click listener; the grid's item count is
	 * this array's length, so both arrays must keep the same length and order.
	 */
	public int[] iconResIds = { 
			R.drawable.weixin_share_icon,
			R.drawable.weixin_share_friends_icon,
			R.drawable.wibo_share_icon, 
			R.drawable.qq_share_icon,
			R.drawable.qq_space_share_icon, 
			R.drawable.linking_share_icon,
			R.drawable.information_share_icon, 
			R.drawable.collection_share_icon};
	public String[] labels = { "微信好友", "朋友圈", "新浪微博", "QQ好友",
			"QQ空间", "复制链接", "信息", "微信收藏" };
	public ShareDialog(Context context) {
		this(context, R.style.ShareStyleDialog);
		this.context=context;
		setupWindow();
		init();
	}

	public ShareDialog(Context context, int theme) {
		super(context, theme);
		this.context=context;
		init();
	}

	private void setupWindow() {
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(lp);
	}

	/**
	 * Logs the tapped target's label as the "type" attribute.
	 */
	private void trackShare(int position) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", labels[position]);
		MobclickAgent.onEvent(context, "click_detail_share", map);
	}

	/**
	 * The title is the product title, the formatted price and "元". The link with the user id added
	 * serves as the text suffix, the title URL, the URL and the site URL.
	 */
	private void share(String name) {
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle(detailData.title
				+ PriceUtil.formatPriceDisplay(detailData.origin_price, detailData.real_price)
				+ "元");
		String url=appendUserId(detailData.share.url);
		oks.setText(detailData.share.content + url);
		oks.setTitleUrl(url);
		oks.setImageUrl(detailData.share.logo);
		oks.setComment("快点来评论吧！");
		oks.setUrl(url);
		oks.setSite("示例应用");
		oks.setSiteUrl(url);
		oks.setDialogMode();
		oks.setPlatform(name);
		
		oks.show(context);
	}
	
	/**
	 * Inserts "?uid=<id>" before any '#' fragment, or at the end if there is none. For example,
	 * "p#x" becomes "p?uid=7#x", and "p?a=1" becomes "p?a=1&uid=7". With no user, or an empty
	 * user id, the url is returned unchanged.
	 */
	private String appendUserId(String url) {
		// With no user info the id is empty, so the url is returned unchanged.
		String userId = UserInfoCenter.getInstance().getUserInfo()==null ? "" : UserInfoCenter
				.getInstance().getUserInfo().getUserId();
		if(!TextUtils.isEmpty(userId)) {
			int anchorIndex = url.indexOf("#");
			// no fragment: append the query at the end
			if (anchorIndex < 0) {
				anchorIndex = url.length();
			}
			StringBuilder sb = new StringBuilder(url);
			// Only the part before '#' is checked for '?'. Example: "p#a?b" becomes "p?uid=7#a?b".
			sb.insert(anchorIndex, (url.substring(0, anchorIndex).contains("?") ? "&" : "?") + "uid=" + userId);
			url = sb.toString();
		}
		return url;
	}

	private void init() {
		setupGrid();
		setItemClickListener();
	}

	private void setGridPadding(int padding) {
		shareGrid.setPadding(padding, 0, padding, 0);
	}

	private void setItemClickListener() {
		shareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String shareName=null;
				switch (position) {
				case 0:
					shareName=Wechat.NAME;
					break;
				case 1:
					shareName=WechatMoments.NAME;
					break;
				case 2:
					shareName=SinaWeibo.NAME;
					break;
				case 3:
					shareName=QQ.NAME;
					break;
				case 4:
					shareName=QZone.NAME;
					break;
				case 5:
					// shareName stays null, so no share starts, but the tap is still logged and
					// the dialog still closes.
					copyLink();
					break;
				case 6:
					shareName=ShortMessage.NAME;
					break;
				case 7:
					shareName=WechatFavorite.NAME;
					break;

				default:
					break;
				}
				if(shareName!=null){
					share(shareName);
				}
				trackShare(position);
				dismiss();
			}
		});
	}

	

	/**
	 * Copies the share url as given, without the uid parameter.
	 */
	private void copyLink() {
		ClipboardManager clipboardManager = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboardManager.setText(detailData.share.url);
		ToastUtil.showShort(context, "已复制链接！");
	}

	private void setupGrid() {
		setContentView(R.layout.layout_share_dialog_view);
		shareGrid = (GridView) findViewById(R.id.gv_share_grid);
		shareGrid.setNumColumns(4);
		ShareGridAdapter gridAdapter = new ShareGridAdapter(this);
		shareGrid.setAdapter(gridAdapter);
	}

	static class ShareItemHolder {
		ImageView iconView;
		TextView labelView;
	}

	/**
	 * Reaches the dialog's arrays and context through a WeakReference held from construction.
	 */
	static class ShareGridAdapter extends BaseAdapter {

		WeakReference<ShareDialog> ownerRef = null;

		public ShareGridAdapter(ShareDialog shareDialog) {
			ownerRef = new WeakReference<ShareDialog>(shareDialog);
		}

		@Override
		public int getCount() {
			return ownerRef.get().iconResIds.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ShareItemHolder holder = null;
			ShareDialog shareDialog = ownerRef
					.get();
			if (convertView == null) {
				holder = new ShareItemHolder();
				convertView = View.inflate(shareDialog.context,
						R.layout.item_share_grid_view, null);
				holder.iconView = (ImageView) convertView
						.findViewById(R.id.iv_share_grid_item);
				holder.labelView = (TextView) convertView
						.findViewById(R.id.tv_share_grid_item);
				convertView.setTag(holder);
				
			} else {
				holder = (ShareItemHolder) convertView.getTag();
			}
			holder.iconView.setImageResource(shareDialog.iconResIds[position]);
			holder.labelView.setText(shareDialog.labels[position]);
			// Only the first cell's measured width is used to set the grid padding.
			if(position==0){
				int measuredWidth = convertView.getMeasuredWidth();
				adjustPadding(measuredWidth);
			}
			return convertView;
		}
		
		/**
		 * Example: screen 1080 and cell 200 give 1080 - 800 = 280, and 280 / 5 / 4 = 14 pixels of
		 * padding on each side.
		 */
		private void adjustPadding(int width){
			WindowManager windowManager = (WindowManager) ownerRef.get().context.getSystemService(Context.WINDOW_SERVICE);
			int screenWidth = windowManager.getDefaultDisplay().getWidth();
			int totalPadding=screenWidth-width*4;
			int padding = (int) (totalPadding/5D/4);
			ownerRef.get().setGridPadding(padding);
		}
	}
	
	/**
	 * Must run before a tap, since share and copyLink dereference this data.
	 */
	public void setDetailData(DetailData detailData){
		this.detailData=detailData;
	}
}
