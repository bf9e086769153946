/*
 * Runs the app's main screen: a record tap starts a RecordService, and broadcasts from that
 * service feed an equalizer and a ViewPager of moods. A stop tap saves those moods as a session
 * through MoodiesDatabaseManager. The RecordingStatus field moves from STOPPED to RECORDING in
 * startRecording and to STOPPING in stopRecording, and returns to STOPPED only when the service
 * broadcasts ACTION_FINISHED; the receiver uses it to decide which broadcasts count. Playback of a
 * saved session streams bytes to an AudioTrack on its own thread, while a one-second Timer
 * advances the clock and, through a Handler, turns the pager as each mood's time runs out. The
 * counters index, timeCounter and currentPage are atomics because the audio thread, the timer
 * thread and the UI thread all touch them; votes, sharing, the vault and help screens, and a
 * location client hang off the same activity.
 */
package com.calvivan.moodies.activities;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ValnoZa.comm.data.request.SavedLocation;
import com.ValnoZa.comm.requests.VoteJsonPost;
import com.calvivan.adapters.ViewPagerAdapter;
import com.calvivan.audio.AudioAnalyser;
import com.calvivan.moodies.AspectRatioImageView;
import com.calvivan.moodies.EqualizerView;
import com.calvivan.moodies.HostSession;
import com.calvivan.moodies.MoodiesConstants;
import com.calvivan.moodies.MoodiesUtils;
import com.calvivan.moodies.R;
import com.calvivan.moodies.ReminderNotificationManager;
import com.calvivan.moodies.VaultActivity;
import com.calvivan.moodies.WelcomeSplash;
import com.calvivan.moodies.facebook.FacebookInviteActivity;
import com.calvivan.moodies.helper.HelperScreenActivity;
import com.calvivan.moodies.objects.Mood;
import com.calvivan.moodies.welcome.WelcomeScreen;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import im.delight.apprater.AppRater;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements the summary-session, Play services connection and location listener interfaces, so
 * the client built in buildGoogleApiClient calls back into this same instance.
 */
@SuppressLint("SimpleDateFormat")
public class RecordScreenActivity extends FragmentActivity
	implements HostSession.SummarySessionListener,
	GoogleApiClient.ConnectionCallbacks,
	GoogleApiClient.OnConnectionFailedListener,
	LocationListener
{
	public static final String ANDROID_RESOURCE = "android.resource://";
	public static final String PIN = "pin";
	public static final String THUMB = "thumbnail";
	public static final String SESSION_ID = "session_id";
	public static final String TAGS = "tag";
	public static final String LASTNO = "lastmoodnumber";
	public static final String LASTNAME = "lastmoodname";
	public static final String LASTURL = "lastmoodurl";
	public static final String START = "start";
	public static final String MOOD_NO = "moodnumber";
	public static final String MOOD_TYPE = "moodtype";
	public static final String VOTE = "vote";
	public static final String TIMESTAMP = "timestamp";
	/**
	 * Static, so the MoodiesDatabaseManager instance assigned in each onCreate is reachable
	 * through this class.
	 */
	public static MoodiesDatabaseManager db;
	/**
	 * Preference key in PREFS_NAME for the first-launch flag; a missing value reads as true.
	 */
	public static final String firstTimeLanuch = "com.calvivan.moodies.firstTimeLaunch";
	public static final int DATABASE_VERSION = 1;
	/**
	 * Set in onCreate and used by shareFunction to build the android.resource image URI.
	 */
	public static String PACKAGE_NAME;
	public static String DB_NAME = "moodiesdata";
	public static final String TABLE_SESSIONS = "Sound";
	public static final String TABLE_MOODS = "CountMood";
	public static int NUM_VIEWS = 5;
	public static String TAG = "RecordScreenActivity";
	public static final String PREFS_NAME = "MyPrefsFile";
	public static final String PREF_CALL_RECORDING = "call_recording";
	/**
	 * Key in the default shared preferences for the server base address; getServer falls back to
	 * BASE_URL when it is unset.
	 */
	private static final String PREF_SERVER = "base_url";
	boolean firstTime;
	boolean firstPacket;

	public boolean firsts;
	
	GoogleApiClient mGoogleApiClient = null;
	Location mLocation = null;
	/**
	 * Seconds shown in mTimeTV. incTimer counts it up while recording, and playRecordingTimer
	 * counts it up during playback after setPlayCounters seeds it with the page's start second.
	 */
	private AtomicInteger timeCounter = new AtomicInteger();

	ImageView agBtn;
	ImageView agSelBtn;
	public int sessions = 0;
	int notiId = 12;

	public int boole = 0;

	ImageView disBtn;
	ImageView disSelBtn;
	TextView agTxt;
	TextView disTxt;
	private Intent recordService;
	static final int VAULT_REQUEST = 2;
	static final int HELP_REQUEST = 3;
	public static final String EXTRA_ISINCOMEING = "isIncomeing";
	public static final String EXTRA_ISRECORD = "isRecord";

	/**
	 * Set on every resume; the first buffer update after that turns RecordService.SEND_UPDATE on
	 * and clears this flag, so the push happens once per resume.
	 */
	private boolean sendUpdate;
	RelativeLayout mWecomeLY;
	RelativeLayout mListenLY;
	RelativeLayout facesLY;

	private TextView mPageNumTV;
	TextView mTimeTV;

	ImageView mHelpBtn;
	ImageView mHelpBtnDisabled;
	ImageView mRecordsFolderBtn;
	ImageView mRecordsFolderBtnDisabled;
	ImageView mRecordBtn;
	ImageView mPlayBtn;
	ImageView mPlayDisabledBtn;
	ImageView mStopRecBtn;
	ImageView mStopPlayBtn;
	ImageView mShareBtn;
	ImageView mDisableShareBtn;
	ImageView mArrowIV;
	ImageView mRecording;
	TextView mTitleTxtView;
	TextView mMetaTitleTxtView;
	Timer mTimer;
	long recordStartTime;
	public long durationST;

	public List<Session> s;

	private ViewPager mPager;
	private ViewPagerAdapter mPagerAdapter;
	public int sessionNo;
	public String format;
	private SharedPreferences.Editor m_Editor;
	private SharedPreferences m_SharedPreferences;
	/**
	 * Id of the session in view, taken from insertSession after a save or from the session picked
	 * in the vault; playback reads its audio and the vault receives it as currentPageSessionID.
	 */
	private int databaseSessionID;
	Animation mAnimationLayer1;
	Animation mAnimationLayer2;
	Animation mAnimationLayer3;
	AspectRatioImageView mlayer1;
	AspectRatioImageView mlayer2;
	AspectRatioImageView mlayer3;
	EqualizerView mEqualizerView;

	Notification noti;
	AudioTrack audioPlayer;
	private Thread playThread;
	/**
	 * Volatile because the audio thread polls it while the UI thread clears it.
	 */
	private volatile boolean playing;
	/**
	 * Bytes of saved audio per second, used by setPlayCounters to turn a mood's start time into a
	 * byte offset.
	 */
	private int bytePerSecond = 16000;
	Point screenSize = new Point();

	/**
	 * One receiver, registered in onResume and removed in onPause, so broadcasts are handled only
	 * while the activity is in the foreground.
	 */
	private final RecordBroadcastReceiver receiver = new RecordBroadcastReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Keeps the display awake for the life of the window, so recording and playback are not
		// cut off by the screen timeout.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		PACKAGE_NAME = getApplicationContext().getPackageName();
		// The layout must be set before initViews looks up views, and init must run before
		// anything reads m_SharedPreferences.
		setContentView(R.layout.main_screen);
		db = MoodiesDatabaseManager.instance();
		init();
		sessionNo = 0;

		initViews();
		checkFirstTimeLaunch();

		// An intent carrying EXIT true finishes at once and also skips the entrance tracking.
		if (getIntent().getBooleanExtra("EXIT", false))
		{
			finish();
		}
		else
		{
			buildGoogleApiClient();
			Tracking.track(this, SCREEN_NAME, MoodiesConstants.ANALYTICS_CATEGORY_APP_ENTRANCE,
				MoodiesConstants.ANALYTICS_ACTION_APP_ENTRANCE, "Android:Just Entered.");
		}
	}

	/**
	 * Returns true only when there is an active network that reports both connected and available;
	 * with no active network it returns false. OnClick uses it to gate most buttons.
	 */
	public boolean isOnline()
	{
		ConnectivityManager conmgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conmgr.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable())
		{
			return true;
		}
		return false;
	}

	SharedPreferences mPreferences;

	/**
	 * On the first launch the flag defaults to true: a home-screen shortcut is requested, false is
	 * committed synchronously so later launches skip this, and the welcome screen is started on
	 * top. The firsts field mirrors the value that was read.
	 */
	public void checkFirstTimeLaunch()
	{

		mPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		boolean firstTime = mPreferences.getBoolean(firstTimeLanuch, true);
		firsts = firstTime;
		if (firstTime)
		{
			createShortcut();
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean(firstTimeLanuch, false);
			editor.commit();
			Intent WelcomeScreenIntent = new Intent(this, WelcomeScreen.class);
			startActivity(WelcomeScreenIntent);
			Log.d("FistTime", "checkFirstTimeLaunch called");
		}
	}

	/**
	 * Broadcasts the launcher install-shortcut action with an ACTION_MAIN intent for
	 * WelcomeSplash, the app name as label and appicon as the icon.
	 */
	private void createShortcut()
	{

		Intent shortcutIntent = new Intent(getApplicationContext(), WelcomeSplash.class);
		shortcutIntent.setAction(Intent.ACTION_MAIN);

		Intent addIntent = new Intent();
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(
			getApplicationContext(),
			R.drawable.appicon));

		addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		getApplicationContext().sendBroadcast(addIntent);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Covers the three RecordService actions the receiver handles; the filter is rebuilt on
		// each resume because onPause unregisters the receiver.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(RecordService.ACTION_BUFFER_UPDATE);
		intentFilter.addAction(RecordService.ACTION_MOODS_UPDATE);
		intentFilter.addAction(RecordService.ACTION_FINISHED);
		registerReceiver(receiver, intentFilter);

		sendUpdate = true;
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		Tracking.reportActivityStop(this);
		// Playback stops when the activity leaves the screen, and stopPlayRecording joins the
		// audio thread, so this call waits until that loop has exited.
		if (playing)
		{
			stopPlayRecording();
		}
	}

	@Override
	protected void onPause()
	{
		unregisterReceiver(receiver);
		super.onPause();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		Tracking.reportActivityStart(this);
		if (isRecording == RecordingStatus.RECORDING)
		{
			Log.d("checkstate", "onStart called isRecording is true");

		}
		else
		{
			Log.d("checkstate", "onStart called isRecording is false");
		}

	}

	@Override
	protected void onDestroy()
	{
		// A session that is still recording is ended here, so the service stops with the activity;
		// a session already STOPPING is left to finish.
		if (isRecording == RecordingStatus.RECORDING)
		{
			stopRecording();
		}

		// Reminder alarms are set again every time the activity is destroyed.
		ReminderNotificationManager.setAlarms(this);
		// the client is not built when the activity was started only to exit
		if (mGoogleApiClient != null)
		{
			mGoogleApiClient.disconnect();
		}
		mGoogleApiClient = null;
		super.onDestroy();
	}

	private void init()
	{
		// The editor is kept for setServer and setSaveAudio. getServer and getSaveAudio read
		// through m_SharedPreferences, so they must come after these two lines.
		m_SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		m_Editor = m_SharedPreferences.edit();
		// BASE_URL already holds NEW_API_SERVER_URL from its initializer, so an unset preference
		// leaves it unchanged.
		BASE_URL = getServer();
		saveAudio = getSaveAudio();

	}

	private void initViews()
	{
		mRecordsFolderBtn = (ImageView) findViewById(R.id.recordsFolderBtn);
		mRecordsFolderBtnDisabled = (ImageView) findViewById(R.id.recordsFolderBtnDisabled);
		mHelpBtn = (ImageView) findViewById(R.id.helpBtn);
		mHelpBtnDisabled = (ImageView) findViewById(R.id.helpBtnDisabled);
		mRecordBtn = (ImageView) findViewById(R.id.recBtn);
		mPlayBtn = (ImageView) findViewById(R.id.playBtn);
		mPlayDisabledBtn = (ImageView) findViewById(R.id.playDisabledBtn);
		mStopPlayBtn = (ImageView) findViewById(R.id.stopPlayBtn);
		mShareBtn = (ImageView) findViewById(R.id.shareBtn);
		disBtn = (ImageView) findViewById(R.id.disagreenorm);
		disSelBtn = (ImageView) findViewById(R.id.disagreesel);
		disTxt = (TextView) findViewById(R.id.disTxt);
		agBtn = (ImageView) findViewById(R.id.agreenorm);
		agSelBtn = (ImageView) findViewById(R.id.agreesel);
		agTxt = (TextView) findViewById(R.id.agreeTxt);
		mDisableShareBtn = (ImageView) findViewById(R.id.DisableshareBtn);
		mStopRecBtn = (ImageView) findViewById(R.id.stopRecBtn);
		mArrowIV = (ImageView) findViewById(R.id.arrowIV);
		mPageNumTV = (TextView) findViewById(R.id.pageNumTV);
		mTimeTV = (TextView) findViewById(R.id.timeTV);
		mTitleTxtView = (TextView) findViewById(R.id.primaryTitleTxtView);
		mMetaTitleTxtView = (TextView) findViewById(R.id.metaTitleTxtView);

		mWecomeLY = (RelativeLayout) findViewById(R.id.wecomeLY); // the main
		// relativelayout

		mListenLY = (RelativeLayout) findViewById(R.id.listenLY);
		facesLY = (RelativeLayout) findViewById(R.id.facesLY);

		mRecording = (ImageView) findViewById(R.id.recordingIV);
		// Every fresh layout starts STOPPED, with the welcome layout still showing until the first
		// record tap.
		isRecording = RecordingStatus.STOPPED;
		firstTime = true;

		mlayer1 = (AspectRatioImageView) findViewById(R.id.layer1);
		mlayer2 = (AspectRatioImageView) findViewById(R.id.layer2);
		mlayer2.setScale(0.9);
		mlayer3 = (AspectRatioImageView) findViewById(R.id.layer3);
		mlayer3.setScale(0.8);

		mEqualizerView = (EqualizerView) findViewById(R.id.equalizerView);

		RelativeLayout mTopBar = (RelativeLayout) findViewById(R.id.topBar);
		RelativeLayout mTopBar2 = (RelativeLayout) findViewById(R.id.topBar2);
		// Widens the hit areas of the folder and help buttons once layout has finished.
		expandButonClickableArea(mTopBar, mRecordsFolderBtn);
		expandButonClickableArea(mTopBar2, mHelpBtn);

	}

	/**
	 * Posts to the parent's queue so the work runs after layout, when getHitRect returns real
	 * bounds. The rectangle then grows by 100 px above and below and by 70 px left and right, so a
	 * hit rect of (10,20)-(60,70) becomes (-60,-80)-(130,170). The TouchDelegate goes on the image
	 * view's own parent, which is only checked to be a View; the parent argument is used just for
	 * posting.
	 */
	public void expandButonClickableArea(final RelativeLayout parent, final ImageView imageView)
	{
		parent.post(new Runnable() {

			@Override
			public void run()
			{

				Rect delegateArea = new Rect();
				imageView.getHitRect(delegateArea);
				delegateArea.top -= 100;
				delegateArea.left -= 70;
				delegateArea.bottom += 100;
				delegateArea.right += 70;
				TouchDelegate expandedArea = new TouchDelegate(delegateArea, imageView);
				if (View.class.isInstance(imageView.getParent()))
				{
					((View) imageView.getParent()).setTouchDelegate(expandedArea);
				}
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus change, but initAnimation builds the animations only once; by the
		// time focus arrives the views have been measured.
		initAnimation();
	}

	/**
	 * Uses mAnimationLayer1 as the built-once marker. Each layer slides vertically between the top
	 * of facesLY and the point where its bottom meets the bottom of facesLY, over two, three and
	 * four minutes. Layer 2 starts from the bottom, so it moves against the other two.
	 */
	private void initAnimation()
	{
		if (mAnimationLayer1 == null)
		{

			mAnimationLayer1 = animation(120000l, 0, facesLY.getMeasuredHeight()
				- mlayer1.getMeasuredHeight());
			mAnimationLayer2 = animation(180000l, facesLY.getMeasuredHeight()
				- mlayer2.getMeasuredHeight(), 0);
			mAnimationLayer3 = animation(240000l, 0, facesLY.getMeasuredHeight()
				- mlayer3.getMeasuredHeight());
			mlayer1.startAnimation(mAnimationLayer1);
			mlayer2.startAnimation(mAnimationLayer2);
			mlayer3.startAnimation(mAnimationLayer3);
		}
	}

	/**
	 * Builds a vertical slide in absolute pixels that repeats forever and reverses each time, so a
	 * layer bounces between fromY and toY. durationST is overwritten on every call, so after
	 * initAnimation it holds the last duration passed, 240000.
	 */
	private Animation animation(long duration, float fromY, float toY)
	{
		Animation animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
			Animation.ABSOLUTE, fromY, Animation.ABSOLUTE, toY);
		animation.setDuration(duration);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		durationST = duration;
		return animation;
	}

	/**
	 * Single click handler for the screen's buttons, chosen by view id. Record, stop, play,
	 * stop-play, share and vote act only when isOnline is true; otherwise a toast is shown. The
	 * folder and help buttons are checked afterwards whatever the network state, and each opens
	 * its screen only while the status is not RECORDING.
	 */
	public void OnClick(View b) throws MalformedURLException, URISyntaxException
	{
		if (isOnline())
		{
			int id = b.getId();
			if (id == R.id.recBtn)
			{
				sessions++;
				// A 12-hour clock with an AM/PM marker; the text becomes the saved session's
				// startTime and is attached to vote tracking events.
				SimpleDateFormat s = new SimpleDateFormat("dd/MM/yyyy hh:mm aa");
				format = s.format(new Date());
				mPageNumTV.setVisibility(View.INVISIBLE); // shows the page numbers
				// at the top
				mRecordBtn.setVisibility(View.INVISIBLE); // records button
				mStopRecBtn.setVisibility(View.VISIBLE); // stop recording button
				mEqualizerView.setVisibility(View.VISIBLE);

				disBtn.setVisibility(View.INVISIBLE);
				disSelBtn.setVisibility(View.INVISIBLE);
				disTxt.setVisibility(View.INVISIBLE);
				agBtn.setVisibility(View.INVISIBLE);
				agSelBtn.setVisibility(View.INVISIBLE);
				agTxt.setVisibility(View.INVISIBLE);
				mShareBtn.setVisibility(View.INVISIBLE);
				mDisableShareBtn.setVisibility(View.VISIBLE);
				// Playback must end before recording starts, since both use mTimer and
				// timeCounter.
				if (playing)
				{
					stopPlayRecording();
				}
				mRecordsFolderBtn.setVisibility(View.INVISIBLE);
				mRecordsFolderBtnDisabled.setVisibility(View.VISIBLE);
				mHelpBtn.setVisibility(View.INVISIBLE);
				mHelpBtnDisabled.setVisibility(View.VISIBLE);
				mPlayBtn.setVisibility(View.INVISIBLE);
				mPlayDisabledBtn.setVisibility(View.VISIBLE);
				mStopPlayBtn.setVisibility(View.INVISIBLE);

				mRecording.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_indefinitely));
				// startRecording acts only from STOPPED; while a previous stop is still STOPPING
				// it returns without starting the service.
				startRecording();

				Tracking.track(this, SCREEN_NAME, MoodiesConstants.ANALYTICS_CATEGORY_UI,
					MoodiesConstants.ANALYTICS_ACTION_RECORDING_START);
				if (firstTime)
				{
					mWecomeLY.setVisibility(View.INVISIBLE);
					mListenLY.setVisibility(View.VISIBLE);
					firstTime = false;

				}
				else
				{
					mWecomeLY.setVisibility(View.INVISIBLE);
					mListenLY.setVisibility(View.VISIBLE);

				}

			}
			else if (id == R.id.stopRecBtn)
			{
				// Only a live recording is saved and stopped here; the pager refresh further down
				// runs in any state.
				if (isRecording == RecordingStatus.RECORDING)
				{
					// The page counter becomes visible only in onMoodListUpdate when the first
					// mood arrives, so its visibility tells whether there is anything to save.
					if (mPageNumTV.getVisibility() == View.VISIBLE) // if moods were
					// received while recording
					{
						// ======== Moodies rearrangement ===========
						db.deleteOldestUnpinnedSessionIfSessionLimitIsReached();

						// A trailing Mood that copies only the last real mood's start time is
						// appended as an extra page. setVoteButtonsStates treats the last page as
						// having no vote, and the pager ends on this page after a stop.
						Mood mood = new Mood();
						mood.setStartTime(mPagerAdapter.getMoods().get(mPagerAdapter.getMoods().size() - 1).startTime);

						mPagerAdapter.getMoods().add(mood);

						// =========== Adding session to Database ==========
						Session session = new Session();
						// The session name and thumbnail come from the first mood's primary meta
						// group with all whitespace removed, so a group "Calm Down" gives the name
						// CalmDown and the thumb com.calvivan.moodies:drawable/CalmDown.
						String primaryMetaGroupWithoutSpaces = mPagerAdapter.getMoods().get(0).getPrimaryMetaGroup().replaceAll("\\s", "");
						session.pin = "";
						session.name = primaryMetaGroupWithoutSpaces;
						session.startTime = format;
						String imgUri = "com.calvivan.moodies" + ":drawable/" + primaryMetaGroupWithoutSpaces;
						session.thumb = imgUri;

						// insertSession receives the adapter's getRealMoodsForSave list, and the
						// returned id becomes both databaseSessionID for playback and
						// MoodiesUtils.id.
						databaseSessionID = db.insertSession(session, mPagerAdapter.getRealMoodsForSave());

						MoodiesUtils.id = databaseSessionID;
						// show new feature
						int counter = VoteUtils.getEnableVotingCounter(this);
						VoteUtils.setEnableVotingCounter(this, counter + 1);
						boolean voteHasBeenEnabled = VoteUtils.isVoteHasBeenEnabled(this);
						if (counter == 4 && !voteHasBeenEnabled)
						{
							VoteUtils.setVoteEnabled(this, true);

							Toast toast = Toast.makeText(this, "New feature functionality! Agree with our analysis? Now you can vote!", Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 100);
							toast.show();
						}
						AppRater appRater = new AppRater(this);
						/* Customize the number of days before showing the rate dialog */
						appRater.setDaysBeforePrompt(0);
						/* Customize the number of launches before showing the rate dialog */
						appRater.setLaunchesBeforePrompt(10);
						/* Customize the URI that will be called when rating the app */
						appRater.setTargetUri("http://play.google.com/store/apps/details?id=com.calvivan.moodies");
						/* Customize the phrases that will be shown */
						appRater.setPhrases("Rate this app",
							"If you enjoy using Moodies, would you mind taking a moment to rate "
								+ "it? It won't take more than a minute. Thanks for your support!",

							"Rate It Now", "Remind Me Later", "No, thanks");
						/* Show the rate dialog */
						appRater.show();
					}
					else
					{
						MoodiesUtils.id = -1; // no session was saved
					}

					// ========Tracking========================
					for (Mood m : mPagerAdapter.getMoods())
					{
						if (m.getPrimaryMetaGroup() != null)
						{
							Log.d("==== ", m.toString());
							Tracking.track(this, SCREEN_NAME, MoodiesConstants.ANALYTICS_CATEGORY_MOODS_RESULT,
								MoodiesConstants.ANALYTICS_ACTION_MOOD_RESULT, m.getPrimaryMetaGroup().replaceAll("\\s", ""));
						}
					}

					// Must come after the save and before setVoteButtonsStates, which reads
					// isRecording and now sees STOPPING rather than RECORDING.
					stopRecording();

					// show vote buttons
					setVoteButtonsStates();

					mRecordsFolderBtn.setVisibility(View.VISIBLE);
					mRecordsFolderBtnDisabled.setVisibility(View.INVISIBLE);
					mHelpBtn.setVisibility(View.VISIBLE);
					mHelpBtnDisabled.setVisibility(View.INVISIBLE);
					mRecordBtn.setVisibility(View.VISIBLE);
					mStopRecBtn.setVisibility(View.INVISIBLE);
					mEqualizerView.setVisibility(View.INVISIBLE);

					// The same visibility test as above decides whether play and share are
					// offered.
					if (mPageNumTV.getVisibility() == View.VISIBLE) // if moods were
					// received while recording
					{
						mShareBtn.setVisibility(View.VISIBLE);
						mPlayBtn.setVisibility(View.VISIBLE);
						mPlayDisabledBtn.setVisibility(View.INVISIBLE);
						mDisableShareBtn.setVisibility(View.INVISIBLE);
						mStopPlayBtn.setVisibility(View.INVISIBLE);

						// getCount includes the trailing page, so this is the appended Mood, and
						// its startTime plus duration is reported as the recording length.
						Mood lastMood = mPagerAdapter.getMoods().get(mPagerAdapter.getCount() - 1);
						Tracking.track(this, SCREEN_NAME, MoodiesConstants.ANALYTICS_CATEGORY_UI,
							MoodiesConstants.ANALYTICS_ACTION_RECORDING_STOP, "Duration in ms-"
								+ (lastMood.startTime + lastMood.duration));
					}
				}
				// Runs for every stop tap, whether a recording was live or not.
				mRecording.clearAnimation();
				runOnUiThread(new Runnable() {

					@Override
					public void run()
					{
						// With no pages, the clock is reset to the zero time string.
						if (mPagerAdapter.getCount() == 0)
						mTimeTV.setText(R.string.time_zero);
					}
				});

				Log.e("ADD", "Aaaaaaa");
				// onPageSelectedInternal refreshes from currentPage before the jump;
				// setCurrentItem to the last page then fires the page listener when the page
				// changes, which refreshes again.
				if (mPagerAdapter.getCount() != 0)
				{
					mPagerAdapter.showStatistic();
					onPageSelectedInternal();
					mPager.setCurrentItem(mPagerAdapter.getCount() - 1);
				}
			}
			else if (id == R.id.playBtn)
			{
				mPlayBtn.setVisibility(View.INVISIBLE);
				mPlayDisabledBtn.setVisibility(View.INVISIBLE);
				mStopPlayBtn.setVisibility(View.VISIBLE);
				playRecording();
			}
			else if (id == R.id.stopPlayBtn)
			{
				stopPlayRecording();
				mStopPlayBtn.setVisibility(View.INVISIBLE);
				mPlayBtn.setVisibility(View.VISIBLE);
				mPlayDisabledBtn.setVisibility(View.INVISIBLE);
			}
			else if (id == R.id.shareBtn)
			{
				shareFunction(b);
			}
			else if (id == R.id.agreenorm)
			{
				// The vote is set on the Mood, stored through db.updateVote under the mood's id,
				// shown in the buttons and then posted off the UI thread.
				Mood currentMood = getCurrentMood();
				Log.e(RecordScreenActivity.class.getName(), "vote url:" + currentMood.getVoteUrl());
				currentMood.setVoteAgree();
				db.updateVote(currentMood.id, "agree");
				setVoteButtonsStates();
				new postVoteResultToServerAsync().execute(currentMood);

				Tracking.track(this, SCREEN_NAME, MoodiesConstants.ANALYTICS_CATEGORY_MOODS_VOTE,
					MoodiesConstants.ANALYTICS_ACTION_MOOD_VOTE_YES, format);
			}
			else if (id == R.id.disagreenorm)
			{
				Mood currentMood = getCurrentMood();
				currentMood.setVoteDisagree();
				Log.e(TAG, "vote url:" + currentMood.getVoteUrl());
				db.updateVote(currentMood.id, "disagree");
				setVoteButtonsStates();
				new postVoteResultToServerAsync().execute(currentMood);

				Tracking.track(this, SCREEN_NAME, MoodiesConstants.ANALYTICS_CATEGORY_MOODS_VOTE,
					MoodiesConstants.ANALYTICS_ACTION_MOOD_VOTE_NO, format);
		}
	}else
	{
	    Toast.makeText(this,
			"There is no internet connection, please connect your device to the internet.",
			Toast.LENGTH_LONG).show();
    }
	// This second check runs after the online branch, for every click.
	int ide = b.getId();
	if (ide == R.id.recordsFolderBtn)
		{
			if (isRecording != RecordingStatus.RECORDING)
			{
				Intent intents = new Intent(this, VaultActivity.class);
			// The vault receives the id of the session in view so it can report back whether that
			// session was deleted.
			intents.putExtra("currentPageSessionID", databaseSessionID);
			startActivityForResult(intents, VAULT_REQUEST);
	
				Tracking.track(this, SCREEN_NAME, MoodiesConstants.ANALYTICS_CATEGORY_UI,
					MoodiesConstants.ANALYTICS_ACTION_ENTRANCE_VAULT);
			}
	
        }
		else if (ide == R.id.helpBtn)
    {
				if (isRecording != RecordingStatus.RECORDING)
	    {
				Intent intent1 = new Intent(this, HelperScreenActivity.class);
				startActivityForResult(intent1, HELP_REQUEST);
	    }
	}
    }

	/**
	 * VAULT_REQUEST with RESULT_OK loads the chosen Session into a fresh pager. RESULT_CANCELED
	 * with CURRENTSESSIONDELETED true restarts this activity with its own intent, so the deleted
	 * session's pages disappear. A HELP_REQUEST result only refreshes the vote buttons.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		
		Log.e("valut", "onActivityResult");
		if (requestCode == VAULT_REQUEST)
		{

			if (resultCode == RESULT_OK)
			{
				Session session = (Session) data.getSerializableExtra("DATABASEPOSITION");
				Log.d("TAG", "session" + session.moods.size());
				// initViewPager replaces the adapter, so setMoods below fills a new, empty
				// adapter.
				initViewPager();
				mPageNumTV.setVisibility(View.VISIBLE);
				mShareBtn.setVisibility(View.VISIBLE);
				mDisableShareBtn.setVisibility(View.GONE);
				mPager.setVisibility(View.VISIBLE);
				mPagerAdapter.setMoods(session.getMoods());
				// Page 0 is selected in the counter. The trailing Mood is then appended the same
				// way as after a recording, so the last page again carries no vote.
				currentPage.set(0);
				onPageSelectedInternal();
				// Playback reads the audio stored under this id.
				databaseSessionID = session.session_id;
				mStopPlayBtn.setVisibility(View.INVISIBLE);
				mPlayBtn.setVisibility(View.VISIBLE);
				mPlayDisabledBtn.setVisibility(View.INVISIBLE);
				// showing the last time that was saved to the DB
				Mood mood = new Mood();
				mood.setStartTime(session.moods.get(session.moods.size() - 1).startTime);
				mPagerAdapter.getMoods().add(mood);

				mPagerAdapter.showStatistic();
				onPageSelectedInternal();
				mPager.setCurrentItem(mPagerAdapter.getCount() - 1);
				Log.e("valut", "RESULT_OK");
			}
			else if (resultCode == RESULT_CANCELED)
			{
				Log.e("valut", "RESULT_CANCELED");
				boolean deleted = data.getBooleanExtra("CURRENTSESSIONDELETED", false);
				Log.d("deleted", "onActivityResult" + deleted);
				if (deleted)
				{
					Intent intent = getIntent();
					finish();
					startActivity(intent);
				}
			}
		}
		else if (requestCode == HELP_REQUEST)
		{
			setVoteButtonsStates();
			Log.e("valut", "HELP_REQUEST");
		}
	}

	/**
	 * Shares the current mood. Among handlers of message/rfc822 it looks for the first whose
	 * package name contains "email" and wraps an explicit send to it in a chooser, then starts a
	 * separate plain-text chooser at once. If the email chooser exists, it is started last, with
	 * extra entries for FacebookInviteActivity and for matching packages from the same query.
	 */
	private void shareFunction(View b)
	{

		Resources resources = getResources();
		Mood mood = getCurrentMood();
		// The message is the content string, the primary result, a newline and the content2
		// string.
		String CONTENT_TO_SEND = resources.getString(R.string.content) + mood.getPrimaryResult()
			+ "\n" + resources.getString(R.string.content2);

		// Points at a drawable named after the mood's primary meta group with whitespace removed;
		// it is attached as the stream only for the android.gm match.
		Uri imageUri = Uri.parse(ANDROID_RESOURCE + PACKAGE_NAME + "/drawable/"
			+ mood.getPrimaryMetaGroup().replaceAll("\\s", ""));

		// For Intent Chooser
		PackageManager pm = getPackageManager();

		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		Intent chooserIntent = null;
		// Only apps that answer message/rfc822 are queried, so both loops match within that list.
		List<ResolveInfo> resInfo = pm.queryIntentActivities(emailIntent, 0);
		List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
		for (int i = 0; i < resInfo.size(); i++)
		{
			// Build a chooser for the first email app found
			ResolveInfo ri = resInfo.get(i);
			String packageName = ri.activityInfo.packageName;

			Log.e("PackageName", "PackageName : " + packageName + " activityInfo name" + ri.activityInfo.name);
			if (packageName.contains("email"))
			{
				Intent intent = new Intent();
				Log.d("PackageName", "in the if filter " + packageName);

				intent.setType("message/rfc822");
				intent.putExtra(Intent.EXTRA_TEXT, CONTENT_TO_SEND);
				intent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.subject));
				intent.setAction(android.content.Intent.ACTION_SEND);
				intent.setPackage(ri.activityInfo.packageName).setClassName(
					ri.activityInfo.packageName,
					ri.activityInfo.name);

				chooserIntent = Intent.createChooser(intent, "Share moodies via...");
				// Stops at the first match, so later email apps are not offered.
				break;
			}

		}

		Intent FBintent = new Intent(this, FacebookInviteActivity.class);
		FBintent.putExtra("POSTONWALL", true);
		FBintent.putExtra("CURRENTMOOD", mood.getPrimaryMetaGroup());
		// This entry is always added, but intentList is shown only when an email chooser was
		// built.
		intentList.add(new LabeledIntent(FBintent, "Facebook ", "Facebook", R.drawable.facebookicon));

		Intent shareIntent = new android.content.Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(
			android.content.Intent.EXTRA_TEXT,
			CONTENT_TO_SEND + " " + "https://goo.gl/qbQGv1");
		shareIntent.setType("text/plain");
		// This chooser starts regardless of what the email search found.
		startActivity(Intent.createChooser(shareIntent, "Choose sharing method"));
		// share by messge gmail, and twitter
		for (int i = 0; i < resInfo.size(); i++)
		{
			// Extract the label, append it, and repackage it in a LabeledIntent

			// Create an intent with a new action
			ResolveInfo ri = resInfo.get(i);
			String packageName = ri.activityInfo.packageName;

			// Matching is by substring of the package name.
			if (packageName.contains("twitter") || packageName.contains("android.gm"))
			{

				Intent intent = new Intent();
				Log.d("PackageName", "in the if filter " + packageName);
				intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");

				if (packageName.contains("twitter"))
				{
					String TwitterPost = resources.getString(R.string.twitterContentOne) + " "
						+ mood.getPrimaryResult() + "\n" + resources.getString(R.string.twitterContentTwo);
					intent.putExtra(Intent.EXTRA_TEXT, TwitterPost);

				}
				else if (packageName.contains("android.gm"))
				{
					intent.putExtra(Intent.EXTRA_TEXT, CONTENT_TO_SEND);
					intent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.subject));
					intent.putExtra(Intent.EXTRA_STREAM, imageUri);
					intent.setType("message/rfc822");
				}
				// Each match keeps its own label and icon from the resolve info.
				intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
			}
		}

		// convert intentList to array
		LabeledIntent[] extraIntents = intentList
			.toArray(new LabeledIntent[intentList.size()]);
		// With no email app, the extra entries are built but never shown.
		if (chooserIntent != null)
		{
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
			startActivity(chooserIntent);
	}
}

	/**
	 * Byte offset into the audio being played. setPlayCounters writes it on the UI thread and the
	 * audio thread advances it, so it is atomic.
	 */
	private AtomicInteger index = new AtomicInteger();

	private int getIndex()
	{
		return index.get();
	}

	private void setIndex(int index)
	{
		this.index.set(index);
	}

	private void addIndex(int add)
	{
		index.addAndGet(add);
	}

	/**
	 * Starts playback of databaseSessionID's audio from the current page's mood, or does nothing
	 * if already playing. setPlayCounters seeds the byte offset and the clock, and ignore is set
	 * so that manual page changes seek. A fresh Timer runs playRecordingTimer every second after a
	 * one-second delay.
	 */
	private void playRecording()
	{
		if (!playing)
		{
			setPlayCounters();

			ignore.set(true);
		if (mTimer != null)
			{
				mTimer.cancel();

			}
			mTimer = new Timer();
			mTimer.schedule(new playRecordingTimer(), 1000, 1000);

			// Set before the thread starts, so a stop that comes first ends it at once.
			playing = true;
		playThread = new Thread(new Runnable()
			{

				@SuppressWarnings("deprecation")
				@Override
				public void run()
				{
					// The loop runs until stopPlayRecording clears the playing flag or the index
					// reaches the end of the data.
					Log.d("TAG", "databaseSessionID " + databaseSessionID);
					// The whole recording is loaded into memory at once, and its length bounds the
					// loop below.
					byte[] data = MoodiesUtils.readFromFile(databaseSessionID);
					Log.d("TAG", "data length" + data.length);
					int rate = AudioAnalyser.SAMPLE_RATE_IN_HZ;
					// Mono 16-bit PCM at the analyser's rate, with the smallest buffer AudioTrack
					// accepts for that format.
					int minSize = AudioTrack.getMinBufferSize(rate, AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT);

					AudioTrack audioPlayer = new AudioTrack(AudioManager.STREAM_SYSTEM, rate,
						AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, minSize,
						AudioTrack.MODE_STREAM);

					audioPlayer.play();
					// At most 100 bytes are written per pass, so a cleared playing flag or a seek
					// through setIndex is seen soon. With 250 bytes left, the passes write 100,
					// 100 and then 50.
					int step = 100;
					while (playing)
					{
						int i = getIndex();
						if (i >= data.length)
						{
							break;
						}
						int count = data.length - i;
						if (count > step)
						{
							count = step;
						}

						// The offset advances by the amount AudioTrack actually accepted, so a
						// partial write resumes from the right byte.
						addIndex(audioPlayer.write(data, i, count));
					}

					// Stop and release run on this thread once the loop exits, and
					// stopPlayRecording waits for this with join.
					audioPlayer.stop();
					audioPlayer.release();

				}
			});

		playThread.start();
	}
}

	/**
	 * Does nothing if playback was never started. Clearing playing ends the audio loop, and join
	 * blocks the caller until stop and release have run. The timer is then cancelled and the play
	 * icon restored on the UI thread. An interrupt during join is swallowed, and the remaining
	 * steps still run.
	 */
	private void stopPlayRecording()
	{
		if (playThread != null)
		{
			playing = false;
			try
			{
				playThread.join();
			}
			catch (InterruptedException e)
			{
			}
			if (mTimer != null)
			{
				mTimer.cancel();

				mTimer = null;
			}
			runOnUiThread(new Runnable() {
				public void run()
				{
					mPlayBtn.setVisibility(View.VISIBLE);
					mPlayDisabledBtn.setVisibility(View.INVISIBLE);
					mStopPlayBtn.setVisibility(View.INVISIBLE);
				}
			});
		}
	}

	/**
	 * Writes audioData as 16-bit samples, converting the whole array on each pass and writing from
	 * sample offset index to the end. It stops when everything is accepted or a write returns zero
	 * or less. Eight bytes make 4 samples; if the first write takes 3, the next pass writes 1 more
	 * from offset 3.
	 */
	public void write(AudioTrack audioTrack, byte[] audioData)
	{
		int index = 0;
		short[] temp;
		while (index < audioData.length / 2)
		{
			temp = convertToShortArray(audioData);
			int written = audioTrack.write(temp, index, audioData.length / 2 - index);
			if (written <= 0)
			{
				break;
			}
			index += written;
		}
	}

	/**
	 * Pairs bytes big-endian, with the first byte high: 0x01, 0xFF gives 1*256+255 = 511, and
	 * 0xFF, 0x00 gives -1*256+0 = -256 because the high byte keeps its sign. An odd last byte is
	 * dropped, since the length is halved by integer division.
	 */
	private short[] convertToShortArray(byte[] src)
	{

		int index = 0;

		int dataLength = src.length;

		short[] dst = new short[dataLength / 2];

		index = 0;

		for (int i = 0; i < dst.length; i++)
		{
			byte b0 = src[index];
			byte b1 = src[index + 1];
			index += 2;
			dst[i] = (short) (b0 * 256 + (b1 & 0xFF));
		}
		return dst;
	}

	/**
	 * Clears the pages of any existing adapter, then installs a new adapter with an empty list and
	 * reattaches the page listener; callers fill it with setMoods afterwards.
	 */
	public void initViewPager()
	{
		if (mPagerAdapter != null)
		{
			mPagerAdapter.removePages();
			mPagerAdapter.notifyDataSetChanged();
		}
		mPager = (ViewPager) findViewById(R.id.pager);
		FragmentManager fm = getSupportFragmentManager();
		mPagerAdapter = new ViewPagerAdapter(fm, new ArrayList<Mood>());
		mPager.setAdapter(mPagerAdapter);
		mPager.setOnPageChangeListener(listener);
	}

	/**
	 * Returns null when there is no adapter or no mood; otherwise returns the mood at currentPage,
	 * which must lie within the list because List.get throws outside it.
	 */
	private Mood getCurrentMood()
	{
		return mPagerAdapter == null
			|| mPagerAdapter.getMoods().isEmpty() ? null
			: mPagerAdapter.getMoods().get(currentPage.get());
	}

	/**
	 * Shows vote controls for any page but the last, since the last page holds the trailing Mood.
	 * They are visible only when voting is enabled and the status is not RECORDING. The selected
	 * icon follows the mood's agree or disagree state, and the other side keeps its plain icon so
	 * the vote can be changed. On the last page, or with no mood, all vote views hide and the
	 * disabled share and play icons show.
	 */
	private void setVoteButtonsStates()
	{
		int visbility = View.VISIBLE;

		final Mood mood = getCurrentMood();
		if (mood != null && mPager.getCurrentItem() != mPagerAdapter.getCount() - 1)
		{
			boolean buttonVisible = VoteUtils.isVoteEnabled(this) && (isRecording != RecordingStatus.RECORDING);
			if (!buttonVisible)
			{
				visbility = View.INVISIBLE;
			}

			agTxt.setVisibility(visbility);
			disTxt.setVisibility(visbility);
			mDisableShareBtn.setVisibility(View.INVISIBLE);
			mPlayDisabledBtn.setVisibility(View.INVISIBLE);
			if (mood.isVoteAgree())
			{
				agBtn.setVisibility(View.INVISIBLE);
				agSelBtn.setVisibility(visbility);
				disBtn.setVisibility(visbility);
				disSelBtn.setVisibility(View.INVISIBLE);
			}
			else if (mood.isVoteDisagree())
			{
				agBtn.setVisibility(visbility);
				agSelBtn.setVisibility(View.INVISIBLE);
				disBtn.setVisibility(View.INVISIBLE);
				disSelBtn.setVisibility(visbility);
	}
	else
	{
				agBtn.setVisibility(visbility);
				agSelBtn.setVisibility(View.INVISIBLE);
				disBtn.setVisibility(visbility);
				disSelBtn.setVisibility(View.INVISIBLE);
			}

		}
		else
		{
			// last page or no mood
			agTxt.setVisibility(View.INVISIBLE);
			disTxt.setVisibility(View.INVISIBLE);

			agBtn.setVisibility(View.INVISIBLE);
			agSelBtn.setVisibility(View.INVISIBLE);
			disBtn.setVisibility(View.INVISIBLE);
			disSelBtn.setVisibility(View.INVISIBLE);

			mDisableShareBtn.setVisibility(View.VISIBLE);
			mPlayDisabledBtn.setVisibility(View.VISIBLE);
		}
	}

	private void onPageSelectedInternal()
	{
		final Mood mood = getCurrentMood();
		// mRecordBtn is visible only when not recording, so during a recording the page text, vote
		// buttons and clock are left alone.
		if (mRecordBtn.getVisibility() == View.VISIBLE)
		{
			setVoteButtonsStates();

			// Page numbers are 1-based: currentPage 2 of 7 pages shows 3/7.
			mPageNumTV.setText((currentPage.get() + 1) + "/" + mPagerAdapter.getCount());

			if (!playing && isRecording != RecordingStatus.RECORDING)
			{
				// While playing, the timer owns the clock text.
				mTimeTV.setText(mood.getTime());
			}
		}

		// ignore is true except while the handler itself turns the page, so only a page change
		// made by the user during playback moves playback to that page's mood.
		if (playing && ignore.get())
		{
			setPlayCounters();
		}
	}

	/**
	 * The page playback has reached; playRecordingTimer advances it and compares it with the
	 * adapter count.
	 */
	private AtomicInteger mMoodiesCountForRecording = new AtomicInteger();
	private AtomicInteger mMoodsPosition = new AtomicInteger();
	private AtomicBoolean ignore = new AtomicBoolean(false);

	/**
	 * Seeks playback to the current mood, which must not be null. For a startTime of 12500,
	 * integer division gives 12, so index becomes 12*16000 = 192000, the clock reads 12 and the
	 * playback page is the current page. Any fraction of a second is dropped.
	 */
	private void setPlayCounters()
	{
		Mood mood = getCurrentMood();
		setIndex((mood.startTime / 1000) * bytePerSecond);
		timeCounter.set(mood.startTime / 1000);
		mMoodiesCountForRecording.set(currentPage.get());
	}

	/**
	 * Created on the main thread along with the activity, so messages sent from the
	 * playRecordingTimer thread are handled there. Each message sets the clock text. When
	 * FLATTOUPDATE is true, the pager moves to MOODIESPOSITION with ignore cleared, so the
	 * resulting page selection does not seek the audio.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg)
		{

			Bundle b = msg.getData();
			String key = b.getString("TIME");
			mTimeTV.setText(key);
			boolean update = b.getBoolean("FLATTOUPDATE");
			Log.d("Playing Recording", "handleMessage called");
			if (update)
			{
				ignore.set(false);
				mPager.setCurrentItem(b.getInt("MOODIESPOSITION"));
				ignore.set(true);
		}
	}
	};

	/**
	 * Replaces the adapter's moods with the list from the service and shows the newest: for 4
	 * moods the pager goes to index 3 and the counter reads 4/4. onPageSelectedInternal runs only
	 * when the list has exactly one mood. The pager and counter become visible on the first
	 * non-empty list, which is what the stop branch of OnClick later tests.
	 */
	private void onMoodListUpdate(final List<Mood> moods)
	{
		runOnUiThread(new Runnable() {

			@Override
			public void run()
			{
				int lastIndex = moods.size() - 1;
				mPagerAdapter.setMoods(moods);

				mPager.setCurrentItem(lastIndex);
				mPageNumTV.setText(moods.size() + "/" + moods.size());
				currentPage.set(lastIndex);
				Tracking.track(RecordScreenActivity.this,
					SCREEN_NAME,
					MoodiesConstants.ANALYTICS_CATEGORY_MOOD_ANALYSIS,
					MoodiesConstants.ANALYTICS_ACTION_MOOD_ANALYSIS, lastIndex + " and Start time:"
						+ mPagerAdapter.getMoods().get(lastIndex).startTime);
				// if the first time
				if (moods.size() == 1)
				{
					onPageSelectedInternal();
				}

				if (moods.size() > 0)
				{
					mPager.setVisibility(View.VISIBLE);
					mPageNumTV.setVisibility(View.VISIBLE);
				}

			}
		});
	}

	/**
	 * Acts only from STOPPED. It moves to RECORDING, gives the pager a fresh empty adapter and
	 * starts RecordService, passing the latest location when one is known. The clock restarts from
	 * zero, with incTimer firing every second after a one-second delay.
	 */
	private void startRecording()
	{
		if (isRecording == RecordingStatus.STOPPED)
		{
			isRecording = RecordingStatus.RECORDING;
			recordStartTime = System.currentTimeMillis();
			initViewPager();
			Log.d("RecordService", "before call the service ");

			recordService = new Intent(this, RecordService.class);
			if (mLocation != null)
			{
				recordService.putExtra(RecordService.PARAMETER_LOCATION, mLocation);
			}
			startService(recordService);
			Log.d("RecordService", "after call the service ");

			timeCounter.set(0);
			if (mTimer != null)
			{
				mTimer.cancel();

			}
			mTimer = new Timer();
			mTimer.schedule(new incTimer(), 1000, 1000);
		}
	}

	/**
	 * Moves to STOPPING rather than STOPPED; the receiver makes the final move when the service
	 * broadcasts ACTION_FINISHED. It expects the mTimer set by startRecording and stops the
	 * service with the same intent that started it.
	 */
	private void stopRecording()
	{
		isRecording = RecordingStatus.STOPPING;

		mTimer.cancel();
		mTimer = null;
		mListenLY.setVisibility(View.INVISIBLE);
		stopService(recordService);

	}

	/**
	 * Returns the stored base_url, or BASE_URL when none is stored.
	 */
	public String getServer()
	{
		return m_SharedPreferences.getString(PREF_SERVER, BASE_URL);
	}

	/**
	 * commit writes synchronously; the value is read back by getServer, which init calls once per
	 * onCreate.
	 */
	public void setServer(String value)
	{
		m_Editor.putString(PREF_SERVER, value);
		m_Editor.commit();
	}

	private static final String NEW_API_SERVER_URL = "http://staging-server.example/API/1.0";

	/**
	 * Lifecycle of a recording: STOPPED to RECORDING in startRecording, to STOPPING in
	 * stopRecording, and back to STOPPED when the receiver sees ACTION_FINISHED.
	 */
	enum RecordingStatus
	{
		STOPPED, STOPPING, RECORDING

	}

	/**
	 * Initialised before onCreate, so getServer sees this default when no address is stored.
	 */
	private String BASE_URL = NEW_API_SERVER_URL;
	private static final String SCREEN_NAME = "Record Screen Activity";
	private static final String PREF_SAVE_AUDIO = "save_audio";
	private boolean saveAudio = true;
	RecordingStatus isRecording = RecordingStatus.STOPPED;

	/**
	 * Returns the stored flag, defaulting to the current saveAudio field, which starts as true.
	 */
	public boolean getSaveAudio()
	{
		return m_SharedPreferences.getBoolean(PREF_SAVE_AUDIO, saveAudio);
	}

	public void setSaveAudio(boolean value)
	{
		m_Editor.putBoolean(PREF_SAVE_AUDIO, value);
		m_Editor.commit();
	}

	@Override
	public void onSummarySessionArrived(final String primary, final String secondary)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
			}
		});
	}

	/**
	 * Runs on the UI thread and hands each buffer to the equalizer; on the first buffer after a
	 * resume it also sets RecordService.SEND_UPDATE.
	 */
	public void Update(final short[] arrayToTransfer)
	{

		runOnUiThread(new Runnable() {
			public void run()
			{
				if (sendUpdate)
				{
					sendUpdate = false;
					RecordService.SEND_UPDATE = true;
				}
				mEqualizerView.setData(arrayToTransfer);

		}
	});
}

	/**
	 * Runs on the main thread, the default for registerReceiver without a handler, so isRecording
	 * is read and written on one thread. Buffer and mood updates count only while RECORDING, and
	 * ACTION_FINISHED counts only while STOPPING, where it completes the stop. Anything that
	 * arrives in other states is dropped.
	 */
	private class RecordBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (isRecording == RecordingStatus.RECORDING)
			{
				if (intent.getAction().equals(RecordService.ACTION_BUFFER_UPDATE))
				{
					Update(intent.getShortArrayExtra(RecordService.PARAMETER_BUFFER));
				}
				else if (intent.getAction().equals(RecordService.ACTION_MOODS_UPDATE))
				{
					Log.d("TAG", "ACTION_MOODS_UPDATE called");
					// The mood list arrives as a Serializable extra and is cast unchecked to
					// List<Mood>.
					onMoodListUpdate((List<Mood>) intent
						.getSerializableExtra(RecordService.PARAMETER_MOODS));
				}
			}
			else if (isRecording == RecordingStatus.STOPPING)
			{
				if (intent.getAction().equals(RecordService.ACTION_FINISHED))
				{
					isRecording = RecordingStatus.STOPPED;
				}
		}
	}
	}

	private final ModdiesPageListener listener = new ModdiesPageListener();

	private class ModdiesPageListener implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageScrollStateChanged(int arg0)
		{

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{

		}

		@Override
		public void onPageSelected(int position)
		{
			// Stored before onPageSelectedInternal, which reads it through getCurrentMood.
			currentPage.set(position);
			Log.d("onPageSelected", "postion " + position);
			onPageSelectedInternal();
		}
	}

	private AtomicInteger currentPage = new AtomicInteger();

	/**
	 * Increments first and then formats, so the first tick after a start shows 00:01, and 75
	 * seconds shows 01:15. The counter is read again on the UI thread, and the text is skipped if
	 * the counter has been reset to zero by then.
	 */
	class incTimer extends TimerTask
	{
		@Override
		public void run()
		{
			timeCounter.addAndGet(1);
			int mins = timeCounter.get() / 60;
			int secs = timeCounter.get() % 60;
			final String text = String.format("%02d:%02d", mins, secs);
			runOnUiThread(new Runnable() {

				@Override
				public void run()
				{
					if (timeCounter.get() != 0)
					{
						mTimeTV.setText(text);
					}

				}
			});

		}
	}

	/**
	 * Each second it formats the clock from timeCounter and compares the counter with getTotalTime
	 * of the mood playback is on. While the clock is at or below that value, the message only
	 * updates the text; once past it, the playback page advances by one and the handler turns the
	 * pager there. A clock of 31 against a total of 30 on page 2 requests page 3. When the page
	 * reaches the adapter count, the timer is cancelled, the page reset and playback stopped, and
	 * no message is sent.
	 */
	class playRecordingTimer extends TimerTask
	{
		@Override
		public void run()
		{
			int mins = timeCounter.get() / 60;
			int secs = timeCounter.get() % 60;
			String text = String.format("%02d:%02d", mins, secs);
			Log.d("Recordingplay", "playRecordingTimer called");
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putString("TIME", text);
			Log.d("playRecordingTimer",
				"mMoodiesCountForRecording.get()" + mMoodiesCountForRecording.get());
			if (mMoodiesCountForRecording.get() < mPagerAdapter.getCount())
			{
				mMoodsPosition.set(mMoodiesCountForRecording.get());
				Log.d("playRecordingTimer", "timeCounter.get()" + timeCounter.get()
					+ "mPagerAdapter.getMoods().get(mMoodsPosition.get()).getTotalTime()"
					+ mPagerAdapter.getMoods().get(mMoodsPosition.get()).getTotalTime());
				if (timeCounter.get() <= mPagerAdapter.getMoods().get(mMoodsPosition.get()).getTotalTime())
				{
					b.putBoolean("FLATTOUPDATE", false);

				}
				else
				{
					b.putBoolean("FLATTOUPDATE", true);
					Log.d("playRecordingTimer",
						"mMoodiesCountForRecording.get() add 1 called"
							+ mMoodiesCountForRecording.get());
					mMoodiesCountForRecording.addAndGet(1);
					b.putInt("MOODIESPOSITION", mMoodiesCountForRecording.get());
				}
				msg.setData(b);
				handler.sendMessage(msg);
			}
			else
			{
				if (mTimer != null)
				{
					mTimer.cancel();
					mTimer = null;
					mMoodiesCountForRecording.set(0);
					Log.d("recording", "cancle timer called");
					if (playing)
					{
						stopPlayRecording();
					}
				}
			}
			// Incremented after the message is sent, so each tick shows the second before its
			// increment.
			timeCounter.addAndGet(1);

		}
	}

	/**
	 * Posts the vote on a background thread. Agree maps to VERBAL_SCORE_YES with "yes", disagree
	 * to VERBAL_SCORE_NO with "no", and anything else to VERBAL_SCORE_UNDEFINED with an empty
	 * string. The mood's meta group, start time and duration go with it, and nothing is posted
	 * when the vote URL is null or empty.
	 */
	private class postVoteResultToServerAsync extends AsyncTask<Mood, Void, Void>
	{
		@Override
		protected Void doInBackground(Mood... params)
		{
			Mood mood = params[0];
			final VoteJsonPost.VerbalScoreEnum voteScore;
			String vote = "";
			if (mood.isVoteAgree())
			{
				voteScore = VoteJsonPost.VerbalScoreEnum.VERBAL_SCORE_YES;
				vote = "yes";
			}
			else if (mood.isVoteDisagree())
			{
				voteScore = VoteJsonPost.VerbalScoreEnum.VERBAL_SCORE_NO;
				vote = "no";
			}
			else
			{
				voteScore = VoteJsonPost.VerbalScoreEnum.VERBAL_SCORE_UNDEFINED;
			}
			String subject = mood.getPrimaryMetaGroup();
			int offset = mood.startTime;
			int duration = mood.duration;
			String url = mood.getVoteUrl();
			if (url != null && !url.isEmpty())
			{
				VoteJsonPost.Post(url, voteScore, subject, offset, vote, duration);
			}
			return null;
		}
	}

	/**
	 * Connects a Play services client for the location API with this activity as its callbacks. On
	 * a separate thread it then fills the shared SavedLocation instance with the SIM operator
	 * name, the network operator and the line number.
	 */
	protected synchronized void buildGoogleApiClient()
	{
		mGoogleApiClient = new GoogleApiClient.Builder(this)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this)
			.addApi(LocationServices.API)
		.build();
		mGoogleApiClient.connect();
		final TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		AccountManager.get(this);
		Thread myThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				SavedLocation sl = SavedLocation.getInstance();
				sl.SimOperator = telephony.getSimOperatorName();
				sl.PhoneCarier = telephony.getNetworkOperator();
				sl.phoneNum = telephony.getLine1Number();
			}
		});
		myThread.start(); 
		
	}

	protected void createLocationRequest()
	{

	}

	@Override
	public void onConnected(Bundle connectionHint)
	{
		// Asks for high-accuracy updates every 10 seconds, accepting them as often as every 5
		// seconds.
		LocationRequest locationRequest = new LocationRequest();
		locationRequest.setInterval(10000);
		locationRequest.setFastestInterval(5000);
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

		LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);
		// Seeds mLocation with the last known position, which may be null until an update arrives.
		mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
		Log.d(TAG, "Connected to google play service. location = " + mLocation);

	}

	@Override
	public void onConnectionSuspended(int cause)
	{

	}

	@Override
	public void onLocationChanged(Location location)
	{ 
		// Keeps only the latest position; startRecording passes whatever is held at the moment
		// recording starts.
		mLocation = location;

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult)
	{

	}
}
