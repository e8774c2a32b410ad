/*
 * Shows one comment as a row. It inflates its layout and looks up the child views once at
 * construction, then fills them from a comment item each time setData is called. Each constructor
 * stores the context before initView runs, because inflation and later image loading both use it.
 * bindData turns raw fields into display text: a masked phone number, a date from a seconds
 * timestamp, a star score scaled down by 100, and trimmed content and address with fallbacks.
 */
package com.quavario.partner.activity.detail.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.quavario.partner.R;
import com.quavario.partner.app.Logger;
import com.quavario.partner.data.DetailResp;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommentView extends LinearLayout {

	private Context context;
	private LinearLayout rootLayout;
	private ImageView avatarView;
	private TextView userNameView;
	private LinearLayout addressContainer;
	private TextView districtView;
	private TextView timeView;
	private StarView starView;
	private TextView contentView;
	private DetailResp.CommentItem commentItem;

	public CommentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		initView();
	}

	/**
	 * 隐藏手机号码中间的四位数。
	 */
	private String maskPhone(String mobileStr) {
		// Keeps the first three characters and everything from index 7 on, so an 11-digit
		// "12345678901" becomes "123****8901"; null or empty input yields a fixed placeholder
		// label.
		if (!TextUtils.isEmpty(mobileStr)) {
			return new StringBuffer(mobileStr.substring(0, 3)).append("****")
					.append(mobileStr.substring(7)).toString();
		}
		return "未知用户";
	}

	public CommentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		initView();
	}

	public CommentView(Context context) {
		super(context);
		this.context = context;

		initView();

	}

	private void initView() {
		Logger.logDebug("CommentView", "initView");
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_comment_view, this);
		rootLayout = (LinearLayout) findViewById(R.id.ll_root_view);
		userNameView = (TextView) findViewById(R.id.comment_user_name);
		timeView = (TextView) findViewById(R.id.tv_comment_time);
		starView = (StarView) findViewById(R.id.sv_score);
		contentView = (TextView) findViewById(R.id.tv_comment_content);
		districtView = (TextView) findViewById(R.id.tv_order_district);
		avatarView = (ImageView) findViewById(R.id.civ_avatar);
		addressContainer = (LinearLayout) findViewById(R.id.ll_address_container);
	}

	/**
	 * 将服务器返回的时间戳以yyyy/MM/dd的格式格式化。
	 */
	@SuppressLint("SimpleDateFormat")
	private String formatDate(String dateStr) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		// The value is read as seconds, and appending "000" multiplies it by 1000 to give the
		// milliseconds Date expects, e.g. "1500000000" becomes 1500000000000.
		Long timestamp = Long.valueOf(dateStr + "000");
		String date = dateFormat.format(new Date(timestamp));
		return TextUtils.isEmpty(date) ? "" : date;
	}

	private void bindData() {
		if (commentItem != null) {
			// With no mobile the name view keeps whatever text it already had.
			if (commentItem.mobile != null) {
				userNameView.setText(maskPhone(commentItem.mobile));
			}
			timeView.setText(formatDate(commentItem.comment_tick));

			// Scores arrive scaled by 100, so 350 becomes 3.5; StarView then clamps the result to
			// 0..5.
			starView.setScore((float) (commentItem.comment_score * 1.0) / 100);

			contentView.setText(commentItem.comment_content == null ? ""
					: commentItem.comment_content.trim());

			districtView.setText(TextUtils.isEmpty(commentItem.address) ? "未知地址"
					: commentItem.address.trim());

			// Without an avatar URL no load is started and the image view keeps its current
			// drawable.
			if (!TextUtils.isEmpty(commentItem.avatar)) {
				Picasso.with(context).load(commentItem.avatar).into(avatarView);
			}
		}

	}

	/**
	 * Binds at once; a null item leaves every view as it was.
	 */
	public void setData(DetailResp.CommentItem commentItem) {
		this.commentItem = commentItem;
		bindData();
	}

}
