/*
 * Counts taps on a button, shows the count, and reports each tap to the analytics tracker, with a
 * "round" event spanning the activity's life.
 */
package com.example.reapergame;

import android.os.Bundle;
import android.widget.TextView;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.ReaperActivity;

/**
 * The example host app: the one screen of a small tapping game. ReaperActivity starts the
 * analytics SDK (its settings are the lenovo:* meta-data of the manifest) and reports the page;
 * the game reports its rounds, taps and score.
 */
public class GameActivity extends ReaperActivity {

	private int score;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reaper_game);
		findViewById(R.id.reaper_game_play).setOnClickListener(v -> tap());
		// Begun here and ended in onDestroy, so a round lasts from creation to destruction.
		AnalyticsTracker.getInstance().trackEventBegin("round");
	}

	void tap() {
		score++;
		((TextView) findViewById(R.id.reaper_game_score)).setText(String.valueOf(score));
		AnalyticsTracker.getInstance().trackUserAction("tap", "GameActivity");
		// The value sent is the count after this tap, for example 3 on the third tap.
		AnalyticsTracker.getInstance().trackEvent("game", "tap", "score", score);
	}

	@Override
	protected void onDestroy() {
		AnalyticsTracker.getInstance().trackEventEnd("round");
		super.onDestroy();
	}
}
