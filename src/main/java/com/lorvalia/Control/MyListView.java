package com.lorvalia.Control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView that leaves the gestures starting inside touchView (the home page's slideshow) to
 * that view instead of taking them for its own scrolling.
 */
public class MyListView extends ListView {

	private View touchView;
	private boolean touchInView = false;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// null 时恢复默认
	public void touchView(View v) {
		touchView = v;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
			touchInView = IsInView(touchView, ev);
		// Gestures begun in touchView are never intercepted, so that view keeps all their moves.
		return !touchInView && super.onInterceptTouchEvent(ev);
	}

	public static boolean IsInView(View v, MotionEvent ev) {
		// A null or hidden view claims no touches.
		if (v == null || !v.isShown())
			return false;
		int[] loc = new int[2];
		v.getLocationOnScreen(loc);
		// The right and bottom edges are excluded.
		return ev.getRawX() >= loc[0] && ev.getRawX() < loc[0] + v.getWidth()
				&& ev.getRawY() >= loc[1] && ev.getRawY() < loc[1] + v.getHeight();
	}
}
