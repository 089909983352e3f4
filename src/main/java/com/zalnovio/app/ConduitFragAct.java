package com.zalnovio.app;

import android.app.Activity;
import android.os.Bundle;

/**
 * The screen that a previewed app opens in; it shows the app's id, given in the "appId" extra,
 * as its title.
 */
public class ConduitFragAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The extra is read once, on create; a missing "appId" gives a null title.
		setTitle(getIntent().getStringExtra("appId"));
	}
}
