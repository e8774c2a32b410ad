/*
 * ScrollView that forwards each scroll position change to a single listener after the superclass
 * has handled it; setScrollViewListener replaces any previous listener, and null stops the
 * forwarding.
 */
package com.quavario.partner.activity.detail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class GradationScrollView extends ScrollView {

	private ScrollListener scrollListener = null;

	public GradationScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GradationScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GradationScrollView(Context context) {
		super(context);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			scrollListener.onScrolled(this, l, t, oldl, oldt);
		}
	}

	public void setScrollViewListener(ScrollListener scrollViewListener) {
		this.scrollListener = scrollViewListener;
	}

	public interface ScrollListener {

		/**
		 * x and y are the new scroll offsets, and oldx and oldy are the previous ones.
		 */
		void onScrolled(GradationScrollView scrollView, int x, int y, int oldx,
				int oldy);

	}
}
