/*
 * Five-star rating display built from five image views in a fixed order. setScore clamps the value
 * to 0..5 and redraws. Stars below the whole part are full, the star at the whole part is half
 * when a fraction remains, and the rest are empty.
 */
package com.quavario.partner.activity.detail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavario.partner.R;
import com.quavario.partner.app.Logger;

import java.util.ArrayList;
import java.util.List;

public class StarView extends LinearLayout {

	private ImageView star1;
	private ImageView star2;
	private ImageView star3;
	private ImageView star4;
	private ImageView star5;
	private Context context;
	private LinearLayout rootLayout;
	private List<ImageView> stars = new ArrayList<ImageView>();
	private float score;

	public void setScore(float score) {
		this.score = score;
		// Clamping keeps fullCount at most 5 and any half-star index at most 4.
		if (this.score < 0) {
			this.score = 0;
		} else if (this.score > 5) {
			this.score = 5;
		}
		updateStars();
	}

	public StarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	public StarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public StarView(Context context) {
		super(context);
		this.context = context;
		initView();

	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_star_view, this);
		rootLayout = (LinearLayout) findViewById(R.id.ll_root_view);
		star1 = (ImageView) findViewById(R.id.iv_star1);
		star2 = (ImageView) findViewById(R.id.iv_star2);
		star3 = (ImageView) findViewById(R.id.iv_star3);
		star4 = (ImageView) findViewById(R.id.iv_star4);
		star5 = (ImageView) findViewById(R.id.iv_star5);
		// The list order fixes which star each index in updateStars refers to.
		stars.add(star1);
		stars.add(star2);
		stars.add(star3);
		stars.add(star4);
		stars.add(star5);
	}

	private void updateStars() {
		Logger.logDebug("StarView", "updateViews,score:" + score);

		// The cast applies to score before the multiply, so this is the whole part: 3.7 gives 3.
		int fullCount = (int) score * 2 / 2;
		// Stars past the score are emptied, so a lower score set later shows no old stars.
		for (int i = fullCount; i < stars.size(); i++) {
			stars.get(i).setImageResource(R.drawable.star_empty_icon);
		}
		for (int i = 0; i <= fullCount - 1; i++) {
			Logger.logDebug("StarView", "set full star:" + i);
			stars.get(i).setImageResource(R.drawable.star_full_icon);
		}

		// For 3.5, indices 0 to 2 are full, 3 is half and 4 stays empty; for 5.0 no half star is
		// drawn, since 5 < 5 is false.
		if (fullCount < score) {
			Logger.logDebug("StarView", "set half star:" + fullCount);
			stars.get(fullCount).setImageResource(R.drawable.tmp_half_star);
		}
	}
}
