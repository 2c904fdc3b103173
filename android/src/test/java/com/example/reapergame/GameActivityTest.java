package com.example.reapergame;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	@Test
	public void gameScreenShowsItsTitle() {
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		TextView title = (TextView) activity.findViewById(R.id.reaper_game_title);
		assertEquals("Reaper Game", title.getText().toString());
	}
}
