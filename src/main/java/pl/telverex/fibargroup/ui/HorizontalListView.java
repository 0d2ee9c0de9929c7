/*
 * Horizontal AdapterView. fillChildren keeps exactly one child per adapter item, and onLayout
 * lines those children up from the left edge shifted by scrollX. A GestureDetector fed from
 * dispatchTouchEvent turns drags into scrollStrip and taps into tapAt. Data changes and scrolls
 * only request a new layout, which then refills and places the children.
 */
package pl.telverex.fibargroup.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A strip that shows its adapter's views left to right and scrolls sideways. A tap on an item
 * selects it and is reported with its position and adapter id.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	private int scrollX = 0;
	private final GestureDetector gestureDetector;

	/**
	 * Any change or invalidation of the adapter's data only relayouts; onLayout then refills the
	 * children from the adapter.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the DOWN makes dispatchTouchEvent return true, so the rest of the
				// gesture keeps coming to this view.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the last x minus the new x, so a finger moving left gives a
				// positive distance and brings later items into view.
				scrollStrip((int) distanceX);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return tapAt((int) e.getX(), (int) e.getY());
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter newAdapter) {
		// The old adapter stops notifying this view, and its views are dropped because they came
		// from it. The strip starts again at its left end.
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = newAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		removeAllViewsInLayout();
		scrollX = 0;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// With an exact height the parent's size stands. Otherwise the strip is as tall as its
		// tallest child, limited by the spec: children of 40 and 60 pixels under AT_MOST 50 give
		// 50.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			fillChildren(heightMeasureSpec);
			int height = 0;
			for (int i = 0; i < getChildCount(); i++) {
				height = Math.max(height, getChildAt(i).getMeasuredHeight());
			}
			setMeasuredDimension(getMeasuredWidth(), resolveSize(height, heightMeasureSpec));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		fillChildren(MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
		// Children sit edge to edge starting at -scrollX: widths 100 and 120 with scrollX 30 place
		// them at -30..70 and 70..190.
		int x = -scrollX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	/**
	 * One child per adapter item, each rebuilt from its previous view.
	 */
	private void fillChildren(int heightMeasureSpec) {
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			// The current child at the same index goes back to the adapter as its convert view; a
			// different view returned replaces it at that index.
			View old = i < getChildCount() ? getChildAt(i) : null;
			View child = adapter.getView(i, old, this);
			if (child != old) {
				if (old != null) {
					removeViewInLayout(old);
				}
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, i, params, true);
			}
			LayoutParams params = child.getLayoutParams();
			// A fixed width or height is used exactly. MATCH_PARENT and WRAP_CONTENT are negative,
			// so the width is then unbounded and the height at most the strip's.
			int widthSpec = params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int heightSpec = params.height >= 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);
			child.measure(widthSpec, heightSpec);
		}
		// Children beyond the adapter's count are removed from the end, so a null or empty adapter
		// leaves none.
		while (getChildCount() > count) {
			removeViewInLayout(getChildAt(getChildCount() - 1));
		}
	}

	private void scrollStrip(int distance) {
		int contentWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			contentWidth += getChildAt(i).getMeasuredWidth();
		}
		// The offset is clamped between 0 and the overflow: content 600 wide in a 480 view, with
		// scrollX 100 and distance 50, stops at 120. Content narrower than the view gives a
		// negative bound, which max pins at 0.
		scrollX = Math.max(0, Math.min(scrollX + distance, contentWidth - getWidth()));
		requestLayout();
	}

	private boolean tapAt(int x, int y) {
		Rect bounds = new Rect();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Hit rects are in this view's coordinates, as are the event's x and y. The first
			// child containing the point wins, and a point in no child reports nothing.
			child.getHitRect(bounds);
			if (bounds.contains(x, y)) {
				long id = adapter.getItemId(i);
				if (getOnItemSelectedListener() != null) {
					// The selection listener and the item click both get the same position and id.
					getOnItemSelectedListener().onItemSelected(this, child, i, id);
				}
				performItemClick(child, i, id);
				return true;
			}
		}
		return false;
	}

	/**
	 * The strip sees every touch, also those its item views take.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean handled = gestureDetector.onTouchEvent(event);
		return super.dispatchTouchEvent(event) || handled;
	}
}
