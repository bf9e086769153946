package com.calvivan.moodies.tutorial;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calvivan.moodies.R;

/**
 * Shows how the app is used; a tap returns to the record screen beneath it.
 */
public class TutorialActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tutorial = new TextView(this);
		tutorial.setPadding(32, 32, 32, 32);
		tutorial.setText(R.string.tutorial_text);
		tutorial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(tutorial);
	}
}
