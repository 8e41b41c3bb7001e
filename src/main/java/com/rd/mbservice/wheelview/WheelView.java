/*
 * Holds the adapter, the current index and a drag offset. onDraw paints rows around currentItem,
 * shifted by scrollOffset. onTouchEvent turns each half-row of drag into a step through
 * setCurrentItem, which notifies the listeners at once. On release the offset snaps back to 0, so
 * the wheel always rests on a whole item. setAdapter must come first, because setCurrentItem
 * ignores every call while no adapter is set.
 */
package com.rd.mbservice.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel. It draws itself (no drawables): the visible items as text, the current
 * one in the middle between two lines, with the label beside it. Dragging up or down moves the
 * current item; OnWheelChangedListener hears each change.
 */
public class WheelView extends View {

	private static final int DEF_VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private String label;

	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	/**
	 * Fixed at 40 dp, which is 80 px at density 2. Every row, the measured height and the drag
	 * steps use it.
	 */
	private final int itemHeight;

	private float lastTouchY;
	/**
	 * How many pixels the rows are shifted from rest during a drag. It stays within half a row,
	 * except when the wheel is at either end.
	 */
	private float scrollOffset;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		itemPaint.setTextSize(18 * density);
		itemPaint.setColor(Color.GRAY);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setTextSize(22 * density);
		valuePaint.setColor(Color.BLACK);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(Color.DKGRAY);
		linePaint.setStrokeWidth(density);
		itemHeight = (int) (40 * density);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Makes index the current item (if the adapter has it) and tells the changing listeners. */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		// Out-of-range and unchanged indexes are dropped silently, so listeners hear only real
		// changes. Each listener gets the old and new index before the redraw.
		if (index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// With no width limit, it asks for the width of "0" times the item length plus three. With
		// the default length of 2 that is five "0" widths, leaving room for the label.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			int len = adapter != null && adapter.getMaximumLength() > 0 ? adapter.getMaximumLength() : 2;
			width = (int) (valuePaint.measureText("0") * (len + 3));
		}
		// visibleItems rows tall unless the parent fixes the height: 5 rows at density 2 is 400
		// px.
		int height = itemHeight * visibleItems;
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null) {
			return;
		}
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		// One extra row beyond each edge is drawn too, so 5 visible gives 7 rows and a row sliding
		// in during a drag is already there. Indexes past the ends come back null and are skipped.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = adapter.getItem(currentItem + i);
			if (text == null) {
				continue;
			}
			Paint paint = i == 0 ? valuePaint : itemPaint;
			// ascent is negative, so subtracting half the sum of descent and ascent puts the
			// middle of the text on the row's center line.
			float y = centerY + i * itemHeight + scrollOffset - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(text, centerX, y, paint);
		}
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		if (label != null) {
			// The label starts half the width of "00" plus one space to the right of center, so it
			// sits just past a two-character value.
			float x = centerX + valuePaint.measureText("00") / 2 + valuePaint.measureText(" ");
			// valuePaint is shared with the current item, so its alignment is set back to CENTER
			// after the label is drawn.
			valuePaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(label, x, centerY - (valuePaint.descent() + valuePaint.ascent()) / 2, valuePaint);
			valuePaint.setTextAlign(Paint.Align.CENTER);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			scrollOffset = 0;
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			scrollOffset += event.getY() - lastTouchY;
			lastTouchY = event.getY();
			// Dragging down by one item height brings the item above into the middle, and back.
			while (scrollOffset >= itemHeight / 2f && currentItem > 0) {
				// At itemHeight 80, a 50 px drag down gives an offset of 50, which is at least 40.
				// The index steps back one and the offset becomes -30, which draws the new current
				// row exactly where the old upper row was, so nothing jumps. At either end the
				// loop stops and the offset grows freely until release.
				scrollOffset -= itemHeight;
				setCurrentItem(currentItem - 1);
			}
			while (scrollOffset <= -itemHeight / 2f && currentItem < adapter.getItemsCount() - 1) {
				scrollOffset += itemHeight;
				setCurrentItem(currentItem + 1);
			}
			invalidate();
			break;
		// Release or cancel drops the leftover offset, so the wheel settles on the current item.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			scrollOffset = 0;
			invalidate();
			break;
		}
		// Always consumed, so the wheel keeps receiving the rest of the gesture.
		return true;
	}
}
