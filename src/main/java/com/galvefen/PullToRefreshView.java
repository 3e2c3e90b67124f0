/*
 * Moves both ends with one value, the header's top margin. At rest the margin is minus the header
 * height, so the header sits just above the view. Zero shows the header in full. A margin below
 * rest pushes the list up and brings the footer in, in full at minus header height minus footer
 * height. onInterceptTouchEvent judges each move and hands the gesture to onTouchEvent once
 * StartsPull records a direction in mPullState. onTouchEvent then moves the margin and, on
 * release, starts a refresh or returns to rest. mRefreshing blocks new pulls until a complete call
 * clears it.
 */
package com.galvefen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvalia.Control.MyListView;

/**
 * 下拉刷新、上拉加载更多
 *
 * Wraps a list: pulling down while the list shows its top slides the header in and, once it is
 * fully shown, calls onHeaderRefresh; pulling up at the list's end slides the footer in and calls
 * onFooterRefresh. Both stay until the owner calls onHeaderRefreshComplete or
 * onFooterRefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	/**
	 * Values of mPullState; 0 means no pull is under way.
	 */
	private static final int PULL_UP = 1;
	private static final int PULL_DOWN = 2;

	// 已是最后一页
	public boolean isLastData = false;

	private View mHeaderView;
	private View mFooterView;
	private TextView mHeaderText;
	private TextView mFooterText;
	private int mHeaderHeight;
	private int mFooterHeight;
	private AdapterView<?> mAdapterView;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;
	/**
	 * True from a release that starts a refresh until onHeaderRefreshComplete or
	 * onFooterRefreshComplete; while set, StartsPull refuses every pull and a release leaves the
	 * margin where it is.
	 */
	private boolean mRefreshing = false;
	private int mPullState = 0;
	/**
	 * Raw screen y of the last event handled, so each move shifts the margin by the travel since
	 * the previous one.
	 */
	private float mLastMotionY;
	private View mTouchView;
	/**
	 * Decided once per gesture on ACTION_DOWN and kept until the next press.
	 */
	private boolean mTouchInView = false;
	private final int mTouchSlop;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.refresh_header, this, false);
		mFooterView = inflater.inflate(R.layout.refresh_footer, this, false);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mFooterText = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		// Heights come from the layouts' own params, so both layouts must give fixed pixel
		// heights; WRAP_CONTENT or MATCH_PARENT would be read as -2 or -1.
		mHeaderHeight = mHeaderView.getLayoutParams().height;
		mFooterHeight = mFooterView.getLayoutParams().height;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// If several AdapterView children exist the last one wins; with none, mAdapterView stays
		// null and StartsPull never starts a pull.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView<?>)
				mAdapterView = (AdapterView<?>) getChildAt(i);
		}
		// The header goes first and the footer last, so a change to the header's top margin shifts
		// the list and footer with it; the negative margin hides the header at start.
		addView(mHeaderView, 0);
		addView(mFooterView);
		setHeaderTopMargin(-mHeaderHeight);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	// 该区域内的触摸交给该View处理，null 时恢复默认
	public void touchView(View v) {
		mTouchView = v;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Recorded even though the press goes on to the child, so a later move is measured
			// from the press point.
			mLastMotionY = e.getRawY();
			mTouchInView = MyListView.IsInView(mTouchView, e);
			break;
		case MotionEvent.ACTION_MOVE:
			// Taking the gesture stops the list's own scrolling; mLastMotionY still holds the
			// press point, so the first move onTouchEvent handles counts the whole travel from the
			// press.
			return !mTouchInView && StartsPull(e.getRawY() - mLastMotionY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		float y = e.getRawY();
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			// Claims the press when no child did, so the moves that follow reach this view.
			return true;
		case MotionEvent.ACTION_MOVE:
			// A gesture that arrives here directly still has to pass StartsPull before the margin
			// moves.
			if (mPullState == 0 && !StartsPull(y - mLastMotionY))
				return true;
			// Half the finger's travel: with a 60 px header at rest (-60), a 40 px move down gives
			// -60 + 20 = -40.
			int margin = getHeaderTopMargin() + (int) ((y - mLastMotionY) / 2);
			if (mPullState == PULL_DOWN) {
				margin = Math.max(margin, -mHeaderHeight);
				mHeaderText.setText(margin >= 0 ? R.string.pull_to_refresh_release_label
						: R.string.pull_to_refresh_pull_label);
			} else {
				// A pull up may never lower the header past rest, so the header stays hidden while
				// the footer shows.
				margin = Math.min(margin, -mHeaderHeight);
				mFooterText.setText(isLastData ? R.string.pull_to_refresh_footer_pull_label_nodata
						: margin <= -mHeaderHeight - mFooterHeight ? R.string.pull_to_refresh_footer_release_label
								: R.string.pull_to_refresh_footer_pull_label);
			}
			setHeaderTopMargin(margin);
			mLastMotionY = y;
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int top = getHeaderTopMargin();
			// Say header 60 and footer 50: a down pull released at margin 0 or more refreshes, and
			// an up pull released at -110 or less loads more. Anything else snaps back unless a
			// refresh is already running.
			if (mPullState == PULL_DOWN && top >= 0) {
				HeaderRefreshing();
			} else if (mPullState == PULL_UP && top <= -mHeaderHeight - mFooterHeight) {
				FooterRefreshing();
			} else if (!mRefreshing) {
				setHeaderTopMargin(-mHeaderHeight);
			}
			// Clearing the direction makes the next gesture pass StartsPull again.
			mPullState = 0;
			return true;
		}
		return false;
	}

	/**
	 * Whether a move of deltaY starts a pull: down while the list shows its first row at the top,
	 * or up while it shows its last row at the bottom.
	 */
	private boolean StartsPull(float deltaY) {
		// Besides returning the answer, this sets mPullState, which onTouchEvent then reads. A
		// move smaller than the touch slop returns false even when a direction was recorded
		// earlier.
		if (mRefreshing || mAdapterView == null || Math.abs(deltaY) < mTouchSlop)
			return false;
		int count = mAdapterView.getChildCount();
		if (deltaY > 0) {
			// An empty list counts as showing its top, so it can be pulled down; pulling up needs
			// at least one row.
			if (count == 0 || (mAdapterView.getFirstVisiblePosition() == 0
					&& mAdapterView.getChildAt(0).getTop() >= mAdapterView.getPaddingTop()))
				mPullState = PULL_DOWN;
		} else if (count > 0 && mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
				&& mAdapterView.getChildAt(count - 1).getBottom() <= mAdapterView.getHeight()
						- mAdapterView.getPaddingBottom()) {
			mPullState = PULL_UP;
		}
		return mPullState != 0;
	}

	private void HeaderRefreshing() {
		// Set before the listener runs, so the header stays pinned at 0 until
		// onHeaderRefreshComplete.
		mRefreshing = true;
		setHeaderTopMargin(0);
		mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
		mHeaderView.findViewById(R.id.pull_to_refresh_progress).setVisibility(View.VISIBLE);
		if (mOnHeaderRefreshListener != null)
			mOnHeaderRefreshListener.onHeaderRefresh(this);
	}

	private void FooterRefreshing() {
		// With isLastData the footer shows the no-data label and no spinner, but the listener is
		// still called and the owner must still call onFooterRefreshComplete.
		mRefreshing = true;
		setHeaderTopMargin(-mHeaderHeight - mFooterHeight);
		mFooterText.setText(isLastData ? R.string.pull_to_refresh_footer_pull_label_nodata
				: R.string.pull_to_refresh_footer_refreshing_label);
		mFooterView.findViewById(R.id.pull_to_load_progress).setVisibility(isLastData ? View.GONE : View.VISIBLE);
		if (mOnFooterRefreshListener != null)
			mOnFooterRefreshListener.onFooterRefresh(this);
	}

	public void onHeaderRefreshComplete() {
		mRefreshing = false;
		// Either complete call clears mRefreshing and returns the margin to rest, whichever
		// refresh ran.
		setHeaderTopMargin(-mHeaderHeight);
		mHeaderText.setText(R.string.pull_to_refresh_pull_label);
		mHeaderView.findViewById(R.id.pull_to_refresh_progress).setVisibility(View.GONE);
	}

	public void onFooterRefreshComplete() {
		mRefreshing = false;
		setHeaderTopMargin(-mHeaderHeight);
		mFooterText.setText(R.string.pull_to_refresh_footer_pull_label);
		mFooterView.findViewById(R.id.pull_to_load_progress).setVisibility(View.GONE);
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		// Setting the params again makes the layout pick up the new margin.
		mHeaderView.setLayoutParams(params);
	}
}
