/*
 * Wraps its children into rows, left to right, and starts a new row when the next child would pass
 * the available width. onMeasure measures every child and groups the children into FlowRow objects
 * kept in the rows list. onLayout then places each row below the previous one from that list, so
 * it depends on a measure pass having run first. horizontalSpace separates children within a row
 * and verticalSpace separates rows; a change to either takes effect on the next measure.
 */
package com.quavario.partner.activity.detail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FlowLayout extends ViewGroup {

	private int verticalSpace = 15;
	private int horizontalSpace = 15;

	public void setHorizontalSpace(int horizontalSpace) {
		this.horizontalSpace = horizontalSpace;
	}

	public void setVerticalSpace(int verticalSpace) {
		this.verticalSpace = verticalSpace;
	}

	private ArrayList<FlowRow> rows = new ArrayList<FlowRow>();
	private FlowRow currentRow;

	public FlowLayout(Context context) {
		this(context, null);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top,
			int right, int bottom) {
		int y = getPaddingTop();
		int x = getPaddingLeft();

		for (FlowRow row : rows) {
			row.layoutViews(x, y);
			y = y + row.rowHeight + verticalSpace;
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A large AT_MOST bound lets each child pick its own height.
		int specSize = ((1 << 29) - 1);
		int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(specSize,
				MeasureSpec.AT_MOST);
		// Rows are rebuilt from scratch on every measure pass.
		rows.clear();
		currentRow = null;

		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The width available to one row. For example, 720 minus
		// paddings of 20 and 20 gives 680.
		int maxRowWidth = width - getPaddingLeft() - getPaddingRight();

		int childCount = this.getChildCount();
		View childView = null;

		for (int i = 0; i < childCount; i++) {
			childView = getChildAt(i);
			measureChild(childView, widthMeasureSpec, childHeightMeasureSpec);
			if (currentRow == null) {
				currentRow = new FlowRow(this.horizontalSpace, maxRowWidth);
				rows.add(currentRow);
				currentRow.addView(childView);
				continue;
			}
			// With maxRowWidth 680 and spacing 15, a row already 500 wide takes a 165-wide child
			// (500 + 165 + 15 = 680) but not a 166-wide one.
			if (currentRow.canFit(childView)) {
				currentRow.addView(childView);
				continue;
			}
			currentRow = new FlowRow(this.horizontalSpace, maxRowWidth);
			rows.add(currentRow);
			currentRow.addView(childView);
		}

		int totalHeight = getPaddingTop() + getPaddingBottom();
		// verticalSpace is added after every row, the last one included: two 40 px rows with
		// padding 10 and 10 give 20 + 55 + 55 = 130.
		for (FlowRow row : rows) {
			totalHeight = totalHeight + row.rowHeight + verticalSpace;
		}
		// The measured width is the spec size, whatever the spec mode.
		setMeasuredDimension(width, totalHeight);
	}

	public class FlowRow {

		private ArrayList<View> views = new ArrayList<View>();
		private int maxWidth;
		private int rowWidth;
		private int rowHeight;
		private int spacing;

		public FlowRow(int spacing, int maxWidth) {
			this.spacing = spacing;
			this.maxWidth = maxWidth;
		}

		/**
		 * Children go left to right from (left, top) with spacing between them.
		 */
		public void layoutViews(int left, int top) {
			for (int i = 0; i < views.size(); i++) {
				View view = views.get(i);

				int width = view.getMeasuredWidth();
				int height = view.getMeasuredHeight();

				// Each child is re-measured exactly at its own measured size before layout;
				// children sit top-aligned, so a shorter child leaves a gap under it within
				// rowHeight.
				view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
				int childWidth=view.getMeasuredWidth();
				view.layout(left, top, left + childWidth, top + height);
				left = left + childWidth + spacing;
			}
		}

		public void addView(View view) {
			int childWidth = view.getMeasuredWidth();
			int childHeight = view.getMeasuredHeight();
			this.rowWidth += childWidth;
			// Spacing counts only between children, so widths 100 and 200 with spacing 15 give a
			// rowWidth of 315.
			if (views.size() > 0) {
				this.rowWidth += spacing;
			}
			views.add(view);
			if (childHeight > rowHeight) {
				rowHeight = childHeight;
			}
		}

		public boolean canFit(View view) {
			// An empty row accepts any child, so a child wider than maxWidth still gets a row of
			// its own.
			if (views.size() == 0) {
				return true;
			}
			int childWidth = view.getMeasuredWidth();
			return rowWidth + childWidth + spacing <= maxWidth;
		}
	}

}
