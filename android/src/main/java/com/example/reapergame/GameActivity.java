package com.example.reapergame;

import android.app.Activity;
import android.os.Bundle;

/**
 * The example host app: the one screen of a small game that uses the analytics SDK.
 */
public class GameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reaper_game);
	}
}
