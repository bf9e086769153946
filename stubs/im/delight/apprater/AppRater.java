// Stand-in for im.delight.apprater.AppRater: counts launches and, after the set launches and days, asks the user to rate the app.
package im.delight.apprater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.DateUtils;

public class AppRater {

    private static final String PREFS_NAME = "apprater";
    private static final String KEY_LAUNCHES = "launch_count";
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_DONT_SHOW = "dont_show_again";

    private final Context mContext;
    private final SharedPreferences mPrefs;
    private int mDaysBeforePrompt;
    private int mLaunchesBeforePrompt;
    private String mTargetUri;
    private String mTitle;
    private String mExplanation;
    private String mButtonNow;
    private String mButtonLater;
    private String mButtonNever;

    /**
     * Launch and day counts start at 0, and target and texts at null, so without the setters the
     * prompt appears on the first show(); the library sets non-zero defaults.
     */
    public AppRater(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void setDaysBeforePrompt(int days) {
        mDaysBeforePrompt = days;
    }

    public void setLaunchesBeforePrompt(int launches) {
        mLaunchesBeforePrompt = launches;
    }

    /**
     * The URI is kept as given; the library puts the app's package name in place of a %1$s
     * placeholder.
     */
    public void setTargetUri(String uri) {
        mTargetUri = uri;
    }

    public void setPhrases(String title, String explanation, String buttonNow, String buttonLater, String buttonNever) {
        mTitle = title;
        mExplanation = explanation;
        mButtonNow = buttonNow;
        mButtonLater = buttonLater;
        mButtonNever = buttonNever;
    }

    /** Counts one launch, then shows the prompt once enough launches and days have passed. */
    public void show() {
        long now = System.currentTimeMillis();
        long firstLaunch = mPrefs.getLong(KEY_FIRST_LAUNCH, now);
        int launches = mPrefs.getInt(KEY_LAUNCHES, 0) + 1;
        mPrefs.edit().putInt(KEY_LAUNCHES, launches).putLong(KEY_FIRST_LAUNCH, firstLaunch).apply();

        if (mPrefs.getBoolean(KEY_DONT_SHOW, false) || launches < mLaunchesBeforePrompt
                || now - firstLaunch < mDaysBeforePrompt * DateUtils.DAY_IN_MILLIS) {
            return;
        }
        new AlertDialog.Builder(mContext)
                .setTitle(mTitle)
                .setMessage(mExplanation)
                .setPositiveButton(mButtonNow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPrefs.edit().putBoolean(KEY_DONT_SHOW, true).apply();
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mTargetUri)));
                    }
                })
                .setNeutralButton(mButtonLater, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPrefs.edit().putInt(KEY_LAUNCHES, 0).apply();
                    }
                })
                .setNegativeButton(mButtonNever, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPrefs.edit().putBoolean(KEY_DONT_SHOW, true).apply();
                    }
                })
                .show();
    }
}
