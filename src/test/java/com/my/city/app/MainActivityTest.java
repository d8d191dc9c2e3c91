/*
 * Starts the main activity through Robolectric's full lifecycle, then checks that the top bar is
 * visible, that the static title view holds the app title and that the content frame exists.
 */
package com.my.city.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsTopBarAndContentFrame() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.topbar_rl_bg).getVisibility());
		assertEquals("My City", MainActivity.actionbar_tv_title.getText().toString());
		assertNotNull(activity.findViewById(R.id.content_frame));
	}
}
