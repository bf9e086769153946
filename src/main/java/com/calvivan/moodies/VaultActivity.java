/*
 * Shows the saved sessions in a swipeable list and lets the user pick one, edit the list, or view
 * a three-bar chart of mood readings. onCreate loads the sessions from MoodiesDatabaseManager and
 * hands that one list to both adapters. Tapping a row's front view outside edit mode returns that
 * Session to the calling activity with RESULT_OK. Back navigation returns RESULT_CANCELED with a
 * flag saying whether the caller's session was deleted. Pin, tag and delete act on the adapter's
 * sessions; Done writes them back with db.setSessions, while Cancel reloads them from the database
 * and drops the pending changes.
 */
package com.calvivan.moodies;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivan.moodies.CustomArrayAdapter.BarCharClick;
import com.calvivan.moodies.CustomArrayAdapter.Category;
import com.calvivan.moodies.activities.MoodiesDatabaseManager;
import com.calvivan.moodies.activities.Session;
import com.calvivan.moodies.activities.Tracking;
import com.calvivan.moodies.objects.Mood;
import com.calvivan.utils.ParseUtils;
import com.github.mikephil.charting.charts.BarChart;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

@SuppressLint("InflateParams") public class VaultActivity extends Activity implements OnItemClickListener
{
	public static String DB_NAME = "moodiesdata";
	public static final int DATABASE_VERSION = 1;
	public static final String TABLE_SESSIONS = "Sound";
	public static final String TABLE_MOODS = "CountMood";
	public static final String MOOD_NO = "moodnumber";
	public static final String MOOD_TYPE = "moodtype";
	public static final String PIN = "pin";
	public static final String TAGS = "tag";
	public static final String SESSION_ID = "session_id";
	public static final String TIMESTAMP = "timestamp";
	public static final String START = "start";
	public static final String LASTNAME = "lastmoodname";
	public static final String LASTNO = "lastmoodnumber";
	public static final String LASTURL = "lastmoodurl";
	public static final String THUMB = "thumbnail";
	public static final String VOTE = "vote";
	/**
	 * Set to 9 whenever a row is dragged to the right in onMove; being static, the value outlives
	 * this activity instance.
	 */
	public static int value = 0;
	public static String valued = "";
	public static int value2 = 0;
	public Cursor cursor;
	public final int ids = 0;
	/**
	 * Becomes 1 after a delete in OnClick2 and is never reset here.
	 */
	public int flag =0;
	/**
	 * Assigned in initializeViews; being static, it always points at the list of the most recently
	 * created VaultActivity.
	 */
	public static SwipeListView slw;
	/**
	 * Holds the working session list plus the editing and selection state that OnClick2 and
	 * checkDeleteAndFinish query.
	 */
	static CustomArrayAdapter custom;
	public static Session sess;
	private static final String TAG = "VaultActivity";
	ImageView pin;
	TextView editTxt,backBtn,doneBtn,cancelBtn,tagBtn,pinBtn,deleteBtn;
	RelativeLayout BottomBar;
	FrameLayout fl;
	ListView lv;
	Button pinButton, renameButton, deleteButton, moodNumber;
	CheckBox vault_s, vault_n;
	TextView timeStamp, moodNo, moodName;
	ImageView moodThumb;
	EditText dialog;
	BarChart mBarChart;
	private View mBarCharLow;
	private View mBarCharMedium;
	private View mBarCharHigh;
	private View mCharHolder;
	/**
	 * Pixel height of a bar that stands for 100% of the moods; initBarChar scales every bar
	 * against it.
	 */
	private float mBarCharMaxHight;
	private static MoodiesDatabaseManager db;
	public List<Session> s;
	/**
	 * Read from the "currentPageSessionID" extra and left at 0 when the intent has no extras;
	 * checkDeleteAndFinish reports whether this session was deleted.
	 */
	private int databaseSessionID ;
	private static final String SCREEN_NAME = "Vault Screen Activity";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vault_ly);
		mBarCharMaxHight = getResources().getDimensionPixelSize(R.dimen.full_bar_char_height);
		// Must run before slw is used below, because slw is only assigned inside initializeViews.
		initializeViews();
		
		db =  MoodiesDatabaseManager.instance();

		List<Session> sessions = db.getSessions();
		
		ScrollDisabledListView scrollDisabledListView = (ScrollDisabledListView)findViewById(R.id.scrollDisabledListView);
		ScrollDisabledArrayAdapter adapter =new ScrollDisabledArrayAdapter(this, R.layout.scroll_disabled_row_layout, sessions);
		scrollDisabledListView.setAdapter(adapter);
		

		// A row's chart request swaps the edit button for the chart holder; back or the back
		// button swaps them back.
		custom = new CustomArrayAdapter(this, R.layout.row_layout, sessions, new BarCharClick() {
			
			@Override
			public void openBarChar(List<Mood> moods) {
				Log.d(TAG, "openBarChar: ");
				mCharHolder.setVisibility(View.VISIBLE);
				editTxt.setVisibility(View.INVISIBLE);
				initBarChar(moods);
			}
		});
		slw.setSwipeListViewListener(new BaseSwipeListViewListener() {

			@Override
			public void onStartOpen(int position, int action, boolean right) {
				Log.d("swipe", String.format("onStartOpen %d - action %d", position, action));
			}

			@Override
			public void onStartClose(int position, boolean right) {
				Log.d("swipe", String.format("onStartClose %d", position));
			}

			// In edit mode taps on the front view are ignored so selection can work; otherwise the
			// session at that position goes back to the caller under "DATABASEPOSITION".
			@Override
			public void onClickFrontView(int position) {
				if(!custom.isEditingEnabled()){
					Session session=custom.getSessions().get(position);
					Intent returnRecordScareenActivity = new Intent();
					returnRecordScareenActivity.putExtra("DATABASEPOSITION",session);
					setResult(RESULT_OK, returnRecordScareenActivity);
					finish();
				}
			}

			@Override
			public void onClickBackView(int position) {
				Log.d("swipe", String.format("onClickBackView %d", position));
				slw.closeAnimate(position);
			}

			@Override
			public void onDismiss(int[] reverseSortedPositions) {

			}

			@Override
			public void onListChanged() {
			}

			// Any rightward drag (x > 0) opens the row fully at once instead of following the
			// finger.
			@Override
			public void onMove(int position, float x) {
				super.onMove(position, x);
				if(x>0){
					slw.openAnimate(position);
					value = 9;
				}
			}

			@Override
			public void onOpened(int position, boolean toRight) {
			}

			@Override
			public void onClosed(int position, boolean fromRight) {
			}
			
		});
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			databaseSessionID = extras.getInt("currentPageSessionID"); 
		}
		
		// The same settings are applied again below, and that later block runs last, so the list
		// ends with a 70dp left offset and an 80dp right offset.
		slw.setSwipeMode(3);
		slw.setSwipeActionLeft(0);
		slw.setSwipeActionRight(1);
		slw.setOffsetLeft(convertDpToPixel(72f));
		slw.setOffsetRight(convertDpToPixel(80f));
		slw.setAnimationTime(500); // Animation time
		slw.setSwipeOpenOnLongPress(true); // enable or disable SwipeOpenOnLongPress

		slw.setSwipeMode(3);
		slw.setSwipeActionLeft(0);
		slw.setSwipeActionRight(1);
		slw.setOffsetLeft(convertDpToPixel(70f));
		slw.setOffsetRight(convertDpToPixel(80f));
		slw.setAnimationTime(500); // Animation time
		slw.setSwipeOpenOnLongPress(true); // enable or disable SwipeOpenOnLongPress

		slw.setAdapter(custom);
		
		slw.setItemsCanFocus(true);
		slw.setClickable(true);
		slw.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Log.d("List View Clicked","**********");
				Toast.makeText(VaultActivity.this, "List View Clicked:" + position,
						Toast.LENGTH_LONG).show();
				Log.d("databaseSession", "setOnItemClickListener called position" + id);
			}
		});
	}
	
	
	 /**
	  * Sorts each mood's analysis temper value into low (below 23), medium (23 up to 63) or high
	  * (63 and above). Each bar is then sized by its share of all moods, so 2, 5 and 3 out of 10
	  * give bars of 20%, 50% and 30% of mBarCharMaxHight.
	  */
	 private void initBarChar(List<Mood> moods) {
		 // Bars are zeroed first so that a chart opened earlier leaves no stale heights.
		 setBarHeight(mBarCharLow, 0);
		 setBarHeight(mBarCharMedium, 0);
		 setBarHeight(mBarCharHigh, 0);
		 Map<String , Category> values = new HashMap<String, CustomArrayAdapter.Category>();
		 values.put("low", new Category("low"));
		 values.put("medium", new Category("medium"));
		 values.put("high", new Category("high"));
		 // Moods without an analysis temper still count toward this total but fall in no bucket,
		 // so the three bars can add up to less than full height.
		 float moodCount = moods.size();
		 for(Mood mood :moods){
			 if(mood.getAnalysisTemper() != null){
				 float value = (float) ParseUtils.getDouble(mood.getAnalysisTemper().Value);
				 if(value < 23){
					 values.get("low").value++;
				 }else if(value >= 23 && value < 63){
					 values.get("medium").value++;
				 }else{
					 values.get("high").value++;
				 }
			 }
		 }
		 for (Entry<String, Category> entry : values.entrySet())
		 {
		 		// The *100/100 cancels out, leaving count / total * max. For example, 3 of 12
		 		// moods with a 300px max gives 75px. An empty mood list gives 0/0 = NaN, which is
		 		// not equal to 0 and casts to an int height of 0.
		 		float barHight = entry.getValue().value / moodCount * 100 /100 *mBarCharMaxHight;
				// A bucket with no moods still gets a 2px sliver so the bar stays visible.
				barHight = barHight == 0 ? 2 : barHight;
			  	// HashMap iteration order is unspecified, but each name maps to its own view, so
			  	// the order does not matter.
			  	switch (entry.getValue().mCatName) {
				case "low":
			  		setBarHeight(mBarCharLow, barHight);
			  		break;
				
				case "medium":
			  		setBarHeight(mBarCharMedium, barHight);
			  		break;
				
				case "high":
			  		setBarHeight(mBarCharHigh, barHight);
			  		break;
				default:
					break;
				}
		 		
		 }		
	}


	/**
	 * Changes the view's existing LayoutParams and sets them again so the new height is laid out;
	 * fractional pixels are dropped by the int cast.
	 */
	private void setBarHeight(View view , float height) {
		 ViewGroup.LayoutParams lp = view.getLayoutParams();
		 lp.height = (int) height;
		 view.setLayoutParams(lp);
	}


	/**
	 * Scales by densityDpi/160, the baseline density: 72dp at 480dpi gives 72 * 3 = 216px. The
	 * result is truncated, not rounded.
	 */
	public int convertDpToPixel(float dp){
	    Resources resources = getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    float px = dp * (metrics.densityDpi / 160f);
	    return (int) px;
	}
	public void closingAnime(int flag)
	{
	}

	/**
	 * Every view looked up here must exist in vault_ly; a missing id leaves the field null and the
	 * first use fails.
	 */
	public void initializeViews()
	{
		mBarCharLow = findViewById(R.id.low);
		mBarCharMedium = findViewById(R.id.medium);
		mBarCharHigh = findViewById(R.id.high);
		mCharHolder = findViewById(R.id.char_holder);
		editTxt = (TextView) findViewById(R.id.edittxt);
		backBtn = (TextView) findViewById(R.id.backbtn);
		cancelBtn = (TextView) findViewById(R.id.cancelbtn);
		tagBtn = (TextView) findViewById(R.id.tagbtn);
		doneBtn = (TextView) findViewById(R.id.donebtn);
		pinBtn = (TextView) findViewById(R.id.pinbtn);
		deleteBtn = (TextView) findViewById(R.id.deletebtn);
		BottomBar = (RelativeLayout) findViewById(R.id.bottombar);

		slw = (SwipeListView) findViewById(R.id.list1);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.vault, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		// The settings item is consumed without any action.
		if (id == R.id.action_settings)
		{
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	
	private void checkDeleteAndFinish() {
		// The caller is only told whether the session it passed in was deleted here.
		boolean currentSessionDeleted = custom.checkSessionDeleted(databaseSessionID);
		Log.d("deleted", "custom.checkSessionDeleted"+currentSessionDeleted+"databaseSessionID"+databaseSessionID);
		// RESULT_CANCELED with this flag marks a plain exit; a row pick uses RESULT_OK instead.
		Intent returnRecordScareenActivity = new Intent();
		returnRecordScareenActivity.putExtra("CURRENTSESSIONDELETED",currentSessionDeleted);
		setResult(RESULT_CANCELED, returnRecordScareenActivity);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Build.VERSION.SDK is a numeric string, parsed here. A back press is consumed only to
		// close an open chart; in every other case it goes to the default handling, which ends up
		// in onBackPressed and checkDeleteAndFinish.
		if (Integer.parseInt(Build.VERSION.SDK) > 5
		        && keyCode == KeyEvent.KEYCODE_BACK
		        && event.getRepeatCount() == 0) {
		    Log.d(TAG, "onKeyDown: back button");
		    if(mCharHolder.getVisibility() == View.VISIBLE){
		    	mCharHolder.setVisibility(View.INVISIBLE);
		    	editTxt.setVisibility(View.VISIBLE);
		    	return true;
		    }
		    
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Handles the top and bottom bar buttons by switching on the clicked view's id.
	 */
	@SuppressLint("InflateParams") public void OnClick2(View v)
	{
		switch (v.getId())
		{
		
		// Back first closes an open chart; only a second press leaves the activity.
		case R.id.backbtn:
			if(mCharHolder.getVisibility() == View.VISIBLE){
				mCharHolder.setVisibility(View.INVISIBLE);
		    	editTxt.setVisibility(View.VISIBLE);
			}else{
				checkDeleteAndFinish();
			}
				break;
			case R.id.edittxt:
				// The list is moved above the bottom bar even when the list is empty, but edit
				// mode and the bottom bar only appear when there are sessions.
				setListLayout(true);
				
				if (!custom.isEmpty())
				{
					BottomBar.setVisibility(View.VISIBLE);
					cancelBtn.setVisibility(View.VISIBLE);
					doneBtn.setVisibility(View.VISIBLE);
					backBtn.setVisibility(View.INVISIBLE);
					editTxt.setVisibility(View.INVISIBLE);
					custom.setEditingEnabled(true);
				}
				
					break;
			case R.id.cancelbtn:
				BottomBar.setVisibility(View.INVISIBLE);
				cancelBtn.setVisibility(View.INVISIBLE);
				doneBtn.setVisibility(View.INVISIBLE);
				backBtn.setVisibility(View.VISIBLE);
				editTxt.setVisibility(View.VISIBLE);
				
				// Reloading from the database throws away every pin, tag and delete made since
				// edit mode started.
				List<Session> sessions = db.getSessions();
                custom.setSessions(sessions);
				setListLayout(false);
				custom.setEditingEnabled(false);
				break;
			case R.id.donebtn:
				BottomBar.setVisibility(View.INVISIBLE);
				cancelBtn.setVisibility(View.INVISIBLE);
				doneBtn.setVisibility(View.INVISIBLE);
				backBtn.setVisibility(View.VISIBLE);
				editTxt.setVisibility(View.VISIBLE);
				// Only here are the adapter's changes written to the database.
				db.setSessions(custom.getSessions());
				setListLayout(false);
				custom.setEditingEnabled(false);
				
				break;
			case R.id.pinbtn:
				// Pin, tag and delete all need at least one selected session; otherwise a centered
				// toast, shifted 100px down, asks for one.
				if(custom.isAnySessionSelected()){
					Tracking.track(VaultActivity.this, SCREEN_NAME, MoodiesConstants.ANALYTICS_CATEGORY_UI, MoodiesConstants.ANALYTICS_ACTION_VAULT_EVENT_PIN);
					custom.pinSelected();
				}
				else{
					Toast toast =Toast.makeText(VaultActivity.this, "Please select one record", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 100);
					toast.show();
				}
				break;
			case R.id.tagbtn:
				if(custom.isAnySessionSelected()){
					Tracking.track(VaultActivity.this, SCREEN_NAME, MoodiesConstants.ANALYTICS_CATEGORY_UI, MoodiesConstants.ANALYTICS_ACTION_VAULT_EVENT_TAG);
					// The inflated prompt has no parent, so the dialog sets its size. The text is
					// applied to the selected sessions only when OK is pressed.
					final View promptView = LayoutInflater.from(this).inflate(R.layout.tag_prompt, null);
			     
			        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			         
			        alertDialogBuilder.setView(promptView);
			     
			        final EditText input = (EditText) promptView.findViewById(R.id.dialogEditText);		        
			        alertDialogBuilder
			                .setCancelable(false)
			                .setPositiveButton("OK",
			                  new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog,int id) {
			                    	custom.tagSelected(input.getText().toString());
			                    }
			                  })
			                .setNegativeButton("Cancel",
			                  new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog,int id) {
			                        dialog.cancel();
			                    }
			                });
			     
			        // create an alert dialog
			        AlertDialog alertD = alertDialogBuilder.create();
			        alertD.show();
				}
				else{
					Toast toast =Toast.makeText(VaultActivity.this, "Please select one record", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 100);
					toast.show();
				}
				break;
			case R.id.deletebtn:
				if(custom.isAnySessionSelected()){
					Tracking.track(VaultActivity.this, SCREEN_NAME, MoodiesConstants.ANALYTICS_CATEGORY_UI, MoodiesConstants.ANALYTICS_ACTION_VAULT_EVENT_DELETE);
					// Removes sessions from the adapter only; they stay in the database unless
					// Done is pressed afterwards.
					custom.deleteSelected();
					flag=1;
				}
				else{
					Toast toast =Toast.makeText(VaultActivity.this, "Please select one record", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 100);
					toast.show();
				}
				break;
		}
	}
	@Override
	public void onBackPressed() {
		// Every back press routes through checkDeleteAndFinish, so the caller always learns
		// whether its session was deleted.
		checkDeleteAndFinish();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{

	}
	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with reportActivityStart in onStart, so tracking sees each visible period.
		Tracking.reportActivityStop(VaultActivity.this);			
	}

	@Override
	protected void onStart() {
		super.onStart();
		Tracking.reportActivityStart(VaultActivity.this);
	}
	
	/**
	 * Showing the bar adds an ABOVE rule to the existing params, whose cast needs a RelativeLayout
	 * parent. Hiding it swaps in fresh full-size params placed below topbar2, which also drops
	 * that ABOVE rule.
	 */
	private void setListLayout(boolean isBottomBarShowing) {
		AbsoluteLayout listLayout = (AbsoluteLayout) findViewById(R.id.linearlayout1);
		
		if(isBottomBarShowing){
			LayoutParams params =  (RelativeLayout.LayoutParams) listLayout.getLayoutParams();
			params.addRule(RelativeLayout.ABOVE, R.id.bottombar);
			listLayout.setLayoutParams(params);
		}else
		{
			LayoutParams params =  new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.BELOW, R.id.topbar2);
			listLayout.setLayoutParams(params);
		}
	}
}
