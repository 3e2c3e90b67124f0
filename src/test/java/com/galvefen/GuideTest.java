/*
 * Checks that the guide screen starts and that its content root is shown.
 */
package com.galvefen;

import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {
	@Test
	public void guideScreenShowsItsLayout() {
		MainGuid guide = Robolectric.buildActivity(MainGuid.class).setup().get();
		View content = guide.findViewById(android.R.id.content);
		assertTrue(content.isShown());
	}
}
