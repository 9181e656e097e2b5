// Stand-in for the Titanium runtime's TiCompositeLayout: lays its children on top of each other, in a column or in a row.
package org.appcelerator.titanium.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class TiCompositeLayout extends ViewGroup {

	public enum LayoutArrangement { DEFAULT, VERTICAL, HORIZONTAL }

	public static class LayoutParams {
		public boolean autoFillsHeight;
		public boolean autoFillsWidth;
	}

	private final LayoutArrangement arrangement;

	public TiCompositeLayout(Context context, LayoutArrangement arrangement) {
		super(context);
		this.arrangement = arrangement;
	}

	public LayoutArrangement getArrangement() {
		return arrangement;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int width = 0, height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			width = arrangement == LayoutArrangement.HORIZONTAL ? width + w : Math.max(width, w);
			height = arrangement == LayoutArrangement.VERTICAL ? height + h : Math.max(height, h);
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Each child goes at its measured size from the top-left corner; Titanium's layout reads
		// each child's layout params and centers children given no position.
		int x = 0, y = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			child.layout(x, y, x + w, y + h);
			if (arrangement == LayoutArrangement.HORIZONTAL) {
				x += w;
			} else if (arrangement == LayoutArrangement.VERTICAL) {
				y += h;
			}
		}
	}
}
