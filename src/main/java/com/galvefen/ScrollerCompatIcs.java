/*
 * Wraps Scroller.getCurrVelocity, which needs API level 14, behind a TargetApi annotation.
 */
package com.galvefen;

import android.annotation.TargetApi;
import android.widget.Scroller;

class ScrollerCompatIcs {
    @TargetApi(14)
	public static float getCurrVelocity(Scroller scroller) {
        return scroller.getCurrVelocity();
    }
}
