/*
 * Callback for a tapped grid cell, given its view, child index and position.
 */
package com.lorvalia.Control;

import android.view.View;

public interface GridItemClickListener {
	public void onGridItemClicked(View view, int childIndex, long position);
}
