package com.calvivan.moodies.helper;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.calvivan.moodies.R;

/**
 * Shows the help text; Back returns to the record screen.
 */
public class HelperScreenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView help = new TextView(this);
		help.setPadding(32, 32, 32, 32);
		help.setText(R.string.help_text);
		setContentView(help);
	}
}
