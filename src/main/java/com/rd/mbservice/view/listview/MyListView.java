/*
 * A ListView with pull-to-refresh at the top and load-more at the bottom, driven from
 * onTouchEvent. Pulling down at the first row grows the header; releasing past pullDelta sets
 * refreshing and calls onRefresh, and the header stays open until stopRefresh. Pulling up at the
 * last row, or tapping the footer, goes through startLoadMore, which calls onLoadMore and then
 * stays blocked until stopLoadMore clears loading. The flags refreshing, loading and complete are
 * the shared state that keeps each callback from firing twice.
 */
package com.rd.mbservice.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rd.mbservice.R;

/**
 * 下拉刷新、上拉加载更多的列表 (XListView style). A header row (xlistview_header) sits at position 0,
 * so callers subtract one from item positions; the footer row (xlistview_footer) loads the next page
 * when tapped or pulled up. completeFooter() hides it once the last page is shown.
 */
public class MyListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Finger movement is divided by this, so the header grows 1 px for every 1.8 px dragged.
	 */
	private static final float OFFSET_RATIO = 1.8f;
	private IXListViewListener listener;
	private LinearLayout headerView;
	private View headerContent, headerArrow, headerProgress, footerContent, footerProgress;
	private TextView headerHint, headerTime, footerHint;
	/**
	 * -1 means no gesture is being tracked; the next event sets it from getRawY.
	 */
	private float lastY = -1;
	/**
	 * The pull distance, 60 dp in pixels, past which a release refreshes or loads: 120 px at
	 * density 2.
	 */
	private int pullDelta;
	/**
	 * Upward drag, in damped pixels, gathered while the last row is visible. It is reset at each
	 * down and each release.
	 */
	private int footerPull;
	private boolean pullRefresh = true, pullLoad = true, refreshing, loading, complete;

	public MyListView(Context context) {
		this(context, null);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		pullDelta = (int) (60 * context.getResources().getDisplayMetrics().density);
		// The list measures a header row of height 0 freely, so the pulled height is set on the
		// header inside a wrapping row, where 0 hides it.
		LinearLayout headerRow = new LinearLayout(context);
		headerView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, headerRow, false);
		headerView.getLayoutParams().height = 0;
		headerRow.addView(headerView);
		headerContent = headerView.findViewById(R.id.xlistview_header_content);
		headerArrow = headerView.findViewById(R.id.xlistview_header_arrow);
		headerProgress = headerView.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) headerView.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) headerView.findViewById(R.id.xlistview_header_time);
		addHeaderView(headerRow);
		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Not selectable, so the footer never reaches the list's item click listener; its own
		// click listener handles taps.
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		// While complete is set, the footer stays hidden even when enabled. unCompleteFooter
		// reapplies the saved pullLoad through this method.
		footerContent.setVisibility(enable && !complete ? View.VISIBLE : View.GONE);
	}

	/** 上次更新时间 */
	public void setRefreshTime(String time) {
		headerTime.setText(time == null ? "" : time);
	}

	/**
	 * The listener must call this when its refresh ends. Until then refreshing stays true, the
	 * header stays open and new pulls are ignored.
	 */
	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
	}

	/**
	 * Ends a load the same way: while loading is set, every startLoadMore is ignored until this
	 * clears it.
	 */
	public void stopLoadMore() {
		loading = false;
		footerProgress.setVisibility(View.GONE);
		footerHint.setVisibility(View.VISIBLE);
		footerHint.setText(R.string.listview_footer_hint_normal);
	}

	/** 已是最后一页: the footer is hidden and no more pages are asked for. */
	public void completeFooter() {
		complete = true;
		footerContent.setVisibility(View.GONE);
	}

	public void unCompleteFooter() {
		complete = false;
		setPullLoadEnable(pullLoad);
	}

	private void setHeaderHeight(int height) {
		// Negative heights, from dragging back up past zero, clamp to 0.
		headerView.getLayoutParams().height = Math.max(height, 0);
		headerView.requestLayout();
		headerArrow.setVisibility(refreshing ? View.INVISIBLE : View.VISIBLE);
		headerProgress.setVisibility(refreshing ? View.VISIBLE : View.INVISIBLE);
		// Three hint states: loading while refreshing, ready once the pull exceeds pullDelta,
		// normal otherwise.
		headerHint.setText(refreshing ? R.string.listview_header_hint_loading
				: height > pullDelta ? R.string.listview_header_hint_ready : R.string.listview_header_hint_normal);
	}

	private void startLoadMore() {
		// Only one onLoadMore runs at a time, and none runs when loading is disabled or after
		// completeFooter.
		if (!pullLoad || complete || loading) {
			return;
		}
		loading = true;
		footerProgress.setVisibility(View.VISIBLE);
		footerHint.setVisibility(View.GONE);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// lastY is also reset at ACTION_DOWN, so a new gesture never measures from the previous
		// gesture's last point.
		if (lastY == -1 || ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = ev.getRawY();
		}
		int visible = headerView.getLayoutParams().height;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			footerPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header takes the drag only when the list is at the top, refresh is enabled and
			// idle, and the header is already open or the finger moves down. Dragging up while it
			// is open shrinks it. Returning true keeps the list from scrolling meanwhile.
			if (getFirstVisiblePosition() == 0 && pullRefresh && !refreshing && (visible > 0 || deltaY > 0)) {
				setHeaderHeight(visible + (int) (deltaY / OFFSET_RATIO));
				return true;
			} else if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				// deltaY is negative here, so subtracting adds the damped distance: a 90 px upward
				// drag adds 50.
				footerPull -= (int) (deltaY / OFFSET_RATIO);
				footerHint.setText(footerPull > pullDelta ? R.string.listview_footer_hint_ready
						: R.string.listview_footer_hint_normal);
			}
			break;
		// Any other action ends the gesture. Example at density 2, where pullDelta is 120: a pull
		// of about 270 px gives a 150 px header, so release sets refreshing, settles the header at
		// 120 and calls onRefresh. A 180 px pull gives 100, and the header closes.
		default:
			lastY = -1;
			if (visible > pullDelta && pullRefresh && !refreshing) {
				refreshing = true;
				setHeaderHeight(pullDelta);
				if (listener != null) {
					listener.onRefresh();
				}
			} else if (!refreshing) {
				setHeaderHeight(0);
			}
			// An upward pull past pullDelta at the bottom starts a load just like a footer tap.
			// startLoadMore still ignores it while loading or complete.
			if (footerPull > pullDelta) {
				startLoadMore();
			}
			footerPull = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
