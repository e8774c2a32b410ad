/*
 * Shows its first two children as full-size pages, one above the other, and moves both by the same
 * vertical translation so that one page fills the container at a time. onInterceptTouchEvent
 * records where the finger went down and takes over the gesture only when canDrag allows it.
 * onTouchEvent then moves the pages with the finger and, on release, either flips currentPage or
 * snaps back. onLayout applies the offset for currentPage again after every layout.
 */
package com.quavario.partner.activity.detail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Two pages stacked vertically, each as tall as the container: the upper page (the first child)
 * and the lower page (the second child). Dragging up past a threshold at the bottom of the upper
 * page switches to the lower page; dragging down at the top of the lower page switches back.
 */
public class ScrollViewContainer extends ViewGroup {

	private SelectBottomViewListener selectBottomViewListener;
	/**
	 * Smallest finger travel, in pixels, that canDrag counts as a page drag. It is read once from
	 * the system configuration.
	 */
	private final int touchSlop;
	/**
	 * 0 while the upper page shows and 1 while the lower page shows. The resting offset is
	 * currentPage times minus the height.
	 */
	private int currentPage = 0;
	private float downY;
	private boolean dragging;

	public ScrollViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every child is forced to exactly the container's measured size, which is what lets
		// onLayout stack them at whole-height steps.
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			// Child i is placed i heights down. With a height of 800, the lower page spans
			// 800..1600 and comes into view only through translation.
			getChildAt(i).layout(0, i * height, r - l, (i + 1) * height);
		}
		moveTo(currentPage * -height);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getChildCount() < 2) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				dragging = canDrag(ev.getY() - downY);
				break;
			default:
				break;
		}
		// Returning true takes the rest of the gesture away from the child, so later moves arrive
		// in onTouchEvent with the downY recorded here.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() < 2) {
			return false;
		}
		int height = getHeight();
		float dy = ev.getY() - downY;
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!dragging) {
					dragging = canDrag(dy);
				}
				if (dragging) {
					// The pages follow the finger, but never past either page.
					moveTo(Math.max(-height, Math.min(0, currentPage * -height + dy)));
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A release turns the page only after a real drag longer than a sixth of the
				// height. With a height of 600, the finger must travel more than 100 pixels. A
				// cancel always snaps back.
				if (dragging && ev.getActionMasked() == MotionEvent.ACTION_UP
						&& Math.abs(dy) > height / 6) {
					currentPage = currentPage == 0 ? 1 : 0;
					if (currentPage == 1 && selectBottomViewListener != null) {
						selectBottomViewListener.onSelectBottomView();
					}
				}
				dragging = false;
				moveTo(currentPage * -height);
				return true;
			default:
				return true;
		}
	}

	/**
	 * A drag turns the page only from the bottom of the upper page upwards, or from the top of
	 * the lower page downwards.
	 */
	private boolean canDrag(float dy) {
		if (currentPage == 0) {
			return dy < -touchSlop && !getChildAt(0).canScrollVertically(1);
		}
		return dy > touchSlop && !getChildAt(1).canScrollVertically(-1);
	}

	private void moveTo(float offset) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.setTranslationY(offset);
		}
	}

	public void setOnSelectBottomViewListener(SelectBottomViewListener listener) {
		this.selectBottomViewListener = listener;
	}

	public interface SelectBottomViewListener {
		void onSelectBottomView();
	}
}
