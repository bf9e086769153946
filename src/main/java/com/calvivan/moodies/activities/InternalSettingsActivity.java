/*
 * Lets the user view and change the server base URL held by the Session wrapper. onCreate fills
 * the URL field from the current value. The dev, beta and reset buttons only replace the text in
 * the field, and nothing is stored until onDoneClick writes the field back and closes the screen.
 */
package com.calvivan.moodies.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.calvivan.moodies.R;

public class InternalSettingsActivity extends Activity {
    EditText mServerUrlEditText = null;
    EditText mApiKeyEditText = null;

    /**
     * Builds an explicit intent for this screen; ACTION_VIEW is set, but the class alone picks the
     * target.
     */
    public static Intent getIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(context, InternalSettingsActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internal_settings);

        mServerUrlEditText = (EditText) findViewById(R.id.internal_settings_serverurl_edittext);
        mApiKeyEditText = (EditText) findViewById(R.id.internal_settings_apikey_edittext);

        mServerUrlEditText.setText(com.ValnoZa.session.wrapper.Session.getBASE_URL());
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_internal_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves whatever the field holds, including a preset filled in by the buttons below, then
     * closes; leaving any other way stores nothing.
     */
    public void onDoneClick(View v) {
        com.ValnoZa.session.wrapper.Session.setBASE_URL(mServerUrlEditText.getText().toString());
        finish();
    }

    public void onDevClick(View v) {
        mServerUrlEditText.setText("https://apiv3-dev.voiceanalysis.example/v3");
    }

    public void onBetaClick(View v) {
        mServerUrlEditText.setText("https://apiv3.voiceanalysis.example/v3");
    }

    /**
     * Fills in the same URL as the beta button.
     */
    public void onResetClick(View v) {
        mServerUrlEditText.setText("https://apiv3.voiceanalysis.example/v3");
    }

}
