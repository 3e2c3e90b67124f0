/*
 * Walks the keyword search flow in order. An entry screen refuses blank input, then starts the
 * result screen with the key and finishes. The result screen lists the server's matches. A fresh
 * entry screen then shows the saved history, which can be cleared. Stored history carries from
 * step to step, so the steps depend on their order.
 */
package com.galvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchWordTest {

	@Test
	public void keywordSearchKeepsHistoryAndShowsResults() {
		AppRun.server();
		SearchWordActivity entry = Robolectric.buildActivity(SearchWordActivity.class).setup().get();
		EditText key = (EditText) entry.findViewById(R.id.searchKey);
		// Two spaces count as blank: a toast appears and no activity is started.
		key.setText("  ");
		entry.findViewById(R.id.buttonsearch).performClick();
		assertEquals("必须填写搜索的产品名", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(entry).getNextStartedActivity());

		key.setText("连衣裙");
		// clearWord becomes visible as soon as the box holds text.
		assertEquals(View.VISIBLE, entry.findViewById(R.id.clearWord).getVisibility());
		entry.findViewById(R.id.buttonsearch).performClick();
		Intent results = shadowOf(entry).getNextStartedActivity();
		assertEquals("连衣裙", results.getStringExtra("ckey"));
		// The entry screen finishes after starting the results.
		assertTrue(entry.isFinishing());

		SearchWordResultActivity found = Robolectric.buildActivity(SearchWordResultActivity.class, results).setup().get();
		// CategoryTest.shown reads the Name of the first two items shown.
		assertEquals(List.of("碎花雪纺连衣裙", "修身针织连衣裙"), CategoryTest.shown(found, "Name", 2));
		// Tapping the search box on the result screen opens a new entry screen and finishes the
		// result screen.
		found.findViewById(R.id.searchKey).performClick();
		assertEquals(SearchWordActivity.class.getName(), shadowOf(found).getNextStartedActivity().getComponent().getClassName());
		assertTrue(found.isFinishing());

		SearchWordActivity again = Robolectric.buildActivity(SearchWordActivity.class).setup().get();
		ListView history = (ListView) again.findViewById(R.id.searchKeyHistory);
		// The new entry screen lists the word saved by the search above, and tapping that row
		// searches with it again.
		assertEquals(1, history.getAdapter().getCount());
		history.getAdapter().getView(0, null, history).findViewById(R.id.itemtable).performClick();
		assertEquals("连衣裙", shadowOf(again).getNextStartedActivity().getStringExtra("ckey"));

		// Clearing empties the history adapter and hides the history title.
		again.findViewById(R.id.buttonClear).performClick();
		assertEquals(0, history.getAdapter().getCount());
		assertEquals(View.GONE, again.findViewById(R.id.hisTitle).getVisibility());

		((EditText) again.findViewById(R.id.searchKey)).setText("T恤");
		again.findViewById(R.id.clearWord).performClick();
		assertEquals("", ((EditText) again.findViewById(R.id.searchKey)).getText().toString());
		assertEquals(View.GONE, again.findViewById(R.id.clearWord).getVisibility());
	}
}
