/*
 * ListView that draws one extra header view over its rows, pinned at the top or pushed up as the
 * next group arrives. The adapter must implement SwipeItemCallback, which reports the header state
 * for a position and fills in the header's contents. onMeasure sizes the header, onLayout places
 * it and calls updatePinnedHeader for the first visible row, and dispatchDraw paints it after the
 * rows so it stays on top.
 */
package com.drateno.mobtask.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedHeaderListView extends ListView {
	private SwipeItemCallback pinnedAdapter;
	private View headerView;
	private int headerWidth;
	private int headerHeight;
	private boolean headerVisible;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Returns at once when no header is set; otherwise it needs the adapter from setAdapter, since
	 * pinnedAdapter is dereferenced.
	 */
	public final void updatePinnedHeader(int firstVisibleItem) {
		if (headerView != null) {
			// 0: 隐藏头部, 1: 头部固定在顶部, 2: 头部被下一组推上去
			switch (pinnedAdapter.getPinnedHeaderState(firstVisibleItem)) {
			case 0:
				this.headerVisible = false;
				break;
			case 1:
				this.pinnedAdapter.configurePinnedHeader(this.headerView, firstVisibleItem);
				// Relays out the header only if it has moved away from the top, so most calls skip
				// the layout pass.
				if (this.headerView.getTop() != 0)
					this.headerView.layout(0, 0, this.headerWidth,
							this.headerHeight);
				this.headerVisible = true;
				break;
			case 2:
				View firstChild = getChildAt(0);
				// If no child is laid out yet, the header visibility is left as it was.
				if (firstChild != null) {
					int childBottom = firstChild.getBottom();
					int childHeight = firstChild.getHeight();
					int headerHeight = headerView.getHeight();
					// Pushes the header up as the group ends. Example: child bottom 30 and header
					// 50 give headerTop = -20, so 20 px of the header is hidden.
					int headerTop = (childBottom < headerHeight) ? (childBottom - headerHeight)
							: 0;
					this.pinnedAdapter.configurePinnedHeader(this.headerView, firstVisibleItem);
					if (this.headerView.getTop() != headerTop)
						this.headerView.layout(0, headerTop, this.headerWidth,
								this.headerHeight + headerTop);
					this.headerVisible = true;
				}
				break;
			default:
				break;
			}
		}
	}

	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (this.headerVisible)
			drawChild(canvas, this.headerView, getDrawingTime());
	}

	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (this.headerView != null) {
			this.headerView.layout(0, 0, this.headerWidth, this.headerHeight);
			updatePinnedHeader(getFirstVisiblePosition());
		}
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The header is never added as a child, so the list measures it itself with its own
		// measure specs.
		if (this.headerView != null) {
			measureChild(this.headerView, widthMeasureSpec, heightMeasureSpec);
			this.headerWidth = this.headerView.getMeasuredWidth();
			this.headerHeight = this.headerView.getMeasuredHeight();
		}
	}

	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// An adapter that does not implement SwipeItemCallback fails this cast with a
		// ClassCastException.
		this.pinnedAdapter = (SwipeItemCallback) adapter;
	}

	public void setPinnedHeaderView(View view) {
		this.headerView = view;
		if (this.headerView != null){
			// Fading edges are turned off while a header is set; requestLayout then measures and
			// places the new header.
			setFadingEdgeLength(0);
		}
		requestLayout();
	}
}
