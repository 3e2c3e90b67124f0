/*
 * Slides the layout's content sideways with a Scroller: each beginScroll call alternates between
 * shifting the content right by the given distance and shifting it back, and computeScroll applies
 * each animation frame.
 */
package com.lorvalia.Control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class SlideLinearLayout extends LinearLayout {

	private boolean ishow = false;

	private Scroller mScroller = null;

	private int distance;

	public SlideLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			if (ishow) {
				scrollTo(mScroller.getCurrX(), 0);
			} else {
				// While hiding, the Scroller runs from 0 to distance, so subtracting distance
				// moves scrollX from -distance back to 0.
				scrollTo(mScroller.getCurrX() - distance, 0);
			}
			postInvalidate();
		}
	}

	public void beginScroll(Boolean isShow, int odistance, int duration) {
		distance = odistance;
		// Direction alternates on the stored flag: the first call animates scrollX from 0 to
		// -distance, the next one from -distance back to 0.
		if (!ishow) {
			mScroller.startScroll(0, 0, -distance, 0, duration);
			ishow = true;
		} else {
			mScroller.startScroll(0, 0, distance, 0, duration);
			ishow = false;
		}
		invalidate();
	}

	public boolean Ishow() {
		return this.ishow;
	}
}
