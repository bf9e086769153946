/*
 * Exercises the vault screen, which lists saved sessions, against the real MoodiesDatabaseManager.
 * Each test stores sessions with save, opens the vault through vault or the record screen's folder
 * button, and acts on list rows and the edit bar. It then checks both the views and what
 * getSessions returns. Rows are found by adapter position with row, and idle lets work posted on
 * the main looper, such as slide animations, finish before assertions. The record screen's side is
 * checked by passing it the vault's result with receiveResult.
 */
package com.calvivan.moodies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ValnoZa.comm.data.response.AnalysisTemper;
import com.calvivan.adapters.ViewPagerAdapter;
import com.calvivan.moodies.activities.MoodiesDatabaseManager;
import com.calvivan.moodies.activities.RecordScreenActivity;
import com.calvivan.moodies.activities.Session;
import com.calvivan.moodies.objects.Mood;
import com.calvivan.moodies.objects.StaticticFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VaultActivityTest {

	@Before
	public void freshDatabase() throws Exception {
		// The singleton would keep the database of the previous test's application.
		Field instance = MoodiesDatabaseManager.class.getDeclaredField("sInstance");
		// The field is private, so access must be forced before it can be cleared; a null receiver
		// works because the field is static. If the field is renamed, getDeclaredField throws
		// NoSuchFieldException and every test fails in setup.
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/**
	 * Stores one session with one mood per value and returns the id from insertSession. The group
	 * string is used as each mood's group, as the thumbnail drawable name and, with the index, as
	 * primaryResult ("anger 0", "anger 1" and so on). Moods start 10000 apart. Temper groups use
	 * the same cut-offs as the analysis server (below 23 low, below 63 medium, else high), so
	 * values 10, 40, 80, 90 give one low, one medium and two high moods.
	 */
	private static int save(String group, String time, boolean pinned, int... values) {
		Session session = new Session();
		session.startTime = time;
		session.thumb = "com.calvivan.moodies:drawable/" + group;
		session.setPinSelected(pinned);
		List<Mood> moods = new ArrayList<Mood>();
		for (int i = 0; i < values.length; i++) {
			Mood mood = new Mood();
			mood.primaryMetaGroup = group;
			mood.primaryResult = group + " " + i;
			mood.startTime = i * 10000;
			AnalysisTemper temper = new AnalysisTemper();
			temper.Value = "" + values[i];
			temper.Group = values[i] < 23 ? "low" : values[i] < 63 ? "medium" : "high";
			mood.setAnalysisTemper(temper);
			moods.add(mood);
		}
		return MoodiesDatabaseManager.instance().insertSession(session, moods);
	}

	private static VaultActivity vault(int currentSessionId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VaultActivity.class);
		// currentPageSessionID names the session the record screen is showing, which the vault
		// checks on leaving; tests that don't depend on it pass 0.
		intent.putExtra("currentPageSessionID", currentSessionId);
		return Robolectric.buildActivity(VaultActivity.class, intent).setup().get();
	}

	private static void idle(long millis) {
		// Runs the main-looper tasks due within the next millis of looper time, moving the clock
		// forward by that amount.
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	private static View row(Activity vault, int position) {
		SwipeListView list = (SwipeListView) vault.findViewById(R.id.list1);
		// getChildAt counts only the views on screen, so the adapter position is shifted by the
		// first visible position. A position outside the visible range gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static List<Session> stored() {
		// Reads the sessions from the database afresh each time. The tests index the result in the
		// same order as the list rows, with the last saved session first.
		return MoodiesDatabaseManager.instance().getSessions();
	}

	private static void answerPrompt(String name) {
		// Fills the text field of the latest AlertDialog and presses its positive button, then
		// idles so that work posted by the button can run. The latest dialog must therefore be a
		// name prompt with R.id.dialogEditText.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.dialogEditText)).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(50);
	}

	@Test
	public void folderButtonListsSessionsAndRowTapLoadsItOnRecordScreen() {
		save("anger", "01-02-2024 10:00", false, 10, 40, 80, 90);
		int id = save("happiness", "02-02-2024 11:30", false, 5, 50, 70);
		// Clearing the first-launch flag stops the record screen from opening the welcome screen,
		// so the next started-for-result activity is the vault.
		RuntimeEnvironment.getApplication().getSharedPreferences(RecordScreenActivity.PREFS_NAME, Context.MODE_PRIVATE)
				.edit().putBoolean(RecordScreenActivity.firstTimeLanuch, false).commit();
		RecordScreenActivity record = Robolectric.buildActivity(RecordScreenActivity.class).setup().get();

		record.findViewById(R.id.recordsFolderBtn).performClick();
		ShadowActivity.IntentForResult started = shadowOf(record).getNextStartedActivityForResult();
		assertEquals(VaultActivity.class.getName(), started.intent.getComponent().getClassName());
		VaultActivity vault = Robolectric.buildActivity(VaultActivity.class, started.intent).setup().get();
		// ShadowCloseGuard collects resources that were released without being closed. The test
		// fails if any of these errors mentions a Cursor, so the vault has to close each cursor it
		// uses while loading.
		for (Throwable open : ShadowCloseGuard.getErrors()) {
			assertFalse(open.toString(), open.toString().contains("Cursor"));
		}

		// newest first: name, time, mood count and bar heights as shares of the bar height
		int max = vault.getResources().getDimensionPixelSize(R.dimen.bar_char_height);
		View newest = row(vault, 0), oldest = row(vault, 1);
		assertEquals("happiness", text(newest, R.id.moodname));
		assertEquals("02-02-2024 11:30", text(newest, R.id.timestamp));
		assertEquals("3", text(newest, R.id.moodnumber));
		assertEquals("anger", text(oldest, R.id.moodname));
		assertEquals("4", text(oldest, R.id.moodnumber));
		// The anger session has one low, one medium and two high moods out of four, so its bars
		// are a quarter, a quarter and a half of bar_char_height, each truncated to int. For
		// example, a 100 px height gives 25, 25 and 50.
		assertEquals((int) (max / 4f), oldest.findViewById(R.id.low).getLayoutParams().height);
		assertEquals((int) (max / 4f), oldest.findViewById(R.id.medium).getLayoutParams().height);
		assertEquals((int) (max / 2f), oldest.findViewById(R.id.high).getLayoutParams().height);

		// Tapping a row's front finishes the vault with RESULT_OK and puts the row's Session in
		// the DATABASEPOSITION extra. Its session_id must equal the id that insertSession
		// returned.
		newest.findViewById(R.id.front).performClick();
		assertTrue(vault.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(vault).getResultCode());
		Intent result = shadowOf(vault).getResultIntent();
		assertEquals(id, ((Session) result.getSerializableExtra("DATABASEPOSITION")).session_id);

		// the record screen shows the session's moods, then its statistic page, and can play it
		shadowOf(record).receiveResult(started.intent, Activity.RESULT_OK, result);
		// Lets work posted on the main looper after the result run before the pager is checked.
		idle(100);
		ViewPager pager = (ViewPager) record.findViewById(R.id.pager);
		ViewPagerAdapter pages = (ViewPagerAdapter) pager.getAdapter();
		assertEquals(View.VISIBLE, pager.getVisibility());
		// Three moods give four pages: the moods at 0 to 2 in stored order, then the statistic
		// page at 3, which must be the page selected.
		assertEquals(4, pages.getCount());
		assertEquals("happiness 2", pages.getRealMoods().get(2).primaryResult);
		assertEquals(3, pager.getCurrentItem());
		assertTrue(pages.getItem(3) instanceof StaticticFragment);
		assertEquals(View.VISIBLE, record.findViewById(R.id.playBtn).getVisibility());
	}

	@Test
	public void swipeOpensTheRowAndItsButtonsPinRenameAndDelete() {
		save("anger", "t1", false, 10);
		save("love", "t2", false, 30);
		VaultActivity vault = vault(0);
		SwipeListView list = (SwipeListView) vault.findViewById(R.id.list1);
		View front = row(vault, 0).findViewById(R.id.front);

		// a swipe to the left slides the front aside, leaving the left offset in sight
		long t = SystemClock.uptimeMillis();
		float y = row(vault, 0).getTop() + 20;
		// The pointer moves from x 300 to 120, 180 px to the left, at a constant y inside row 0,
		// so the list sees a horizontal drag on that row. The 600 ms idle lets the slide end.
		float[] xs = { 300, 260, 120 };
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
		for (float x : xs) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 120, y, 0));
		idle(600);
		// The front must end at 70 dp minus its own width, leaving exactly 70 dp of it on screen;
		// the 0.5 tolerance covers rounding in the dp conversion. For example, at 2 px per dp and
		// a 480 px front, the offset is 140 - 480 = -340.
		assertEquals(vault.convertDpToPixel(70f) - front.getWidth(), front.getTranslationX(), 0.5f);

		// swipe_button1 pins the row: the stored session is flagged and the row's pin icon shows.
		// After 600 ms the front has slid back to 0.
		row(vault, 0).findViewById(R.id.swipe_button1).performClick();
		idle(600);
		assertTrue(stored().get(0).isPinSelected());
		assertEquals(View.VISIBLE, row(vault, 0).findViewById(R.id.pin).getVisibility());
		assertEquals(0f, row(vault, 0).findViewById(R.id.front).getTranslationX(), 0f);

		// rename keeps 23 characters of a long name and adds "..."
		assertTrue(row(vault, 1).findViewById(R.id.front).performLongClick());
		row(vault, 1).findViewById(R.id.swipe_button2).performClick();
		// The 30-character input is stored and shown as 26 characters. The 10-character name that
		// follows is stored whole, so only longer names are cut.
		answerPrompt("abcdefghijklmnopqrstuvwxyz0123");
		assertEquals("abcdefghijklmnopqrstuvw...", stored().get(1).name);
		assertEquals("abcdefghijklmnopqrstuvw...", text(row(vault, 1), R.id.moodname));
		row(vault, 1).findViewById(R.id.swipe_button2).performClick();
		answerPrompt("short name");
		assertEquals("short name", stored().get(1).name);

		// swipe_button3 deletes row 0, the pinned love session, from both the database and the
		// list, leaving only the renamed anger session.
		row(vault, 0).findViewById(R.id.swipe_button3).performClick();
		idle(600);
		assertEquals(1, stored().size());
		assertEquals("short name", stored().get(0).name);
		assertEquals(1, list.getCount());
	}

	@Test
	public void aNinthPinIsRefused() {
		// Eight pinned sessions already reach the limit. Pinning the unpinned love session in row
		// 0 must only show the toast and leave its stored flag false.
		for (int i = 0; i < 8; i++) {
			save("hope", "t" + i, true, 40);
		}
		save("love", "t8", false, 40);
		VaultActivity vault = vault(0);

		row(vault, 0).findViewById(R.id.swipe_button1).performClick();
		assertEquals("Cannot pin more than 8 records", ShadowToast.getTextOfLatestToast());
		assertFalse(stored().get(0).isPinSelected());
	}

	@Test
	public void editModeSelectsPinsTagsAndDeletesDoneSavesCancelReloads() {
		save("anger", "t1", false, 10);
		save("love", "t2", false, 30);
		VaultActivity vault = vault(0);

		// Outside edit mode nothing is selected, so the pin button only shows a toast.
		vault.findViewById(R.id.pinbtn).performClick();
		assertEquals("Please select one record", ShadowToast.getTextOfLatestToast());

		vault.findViewById(R.id.edittxt).performClick();
		idle(50);
		assertEquals(View.VISIBLE, vault.findViewById(R.id.bottombar).getVisibility());
		assertEquals(View.VISIBLE, vault.findViewById(R.id.donebtn).getVisibility());
		// In edit mode a tap on vault_normal selects the row, and pin and tag then act on that
		// selection. The row shows the new name at once, but the stored pin flag stays false until
		// Done; after Done, both the pin and the name are in the database.
		row(vault, 0).findViewById(R.id.vault_normal).performClick();
		vault.findViewById(R.id.pinbtn).performClick();
		vault.findViewById(R.id.tagbtn).performClick();
		answerPrompt("morning");
		assertEquals("morning", text(row(vault, 0), R.id.moodname));
		assertFalse(stored().get(0).isPinSelected());
		vault.findViewById(R.id.donebtn).performClick();
		assertTrue(stored().get(0).isPinSelected());
		assertEquals("morning", stored().get(0).name);

		// a delete is kept in the list only until Cancel reloads the stored sessions
		vault.findViewById(R.id.edittxt).performClick();
		idle(50);
		row(vault, 1).findViewById(R.id.vault_normal).performClick();
		vault.findViewById(R.id.deletebtn).performClick();
		idle(50);
		// The deleted row is gone from the list but not from storage. Cancel reloads the list, so
		// the anger session is back at position 1 and the bottom bar is hidden again.
		assertEquals(1, ((SwipeListView) vault.findViewById(R.id.list1)).getCount());
		vault.findViewById(R.id.cancelbtn).performClick();
		idle(50);
		assertEquals(2, ((SwipeListView) vault.findViewById(R.id.list1)).getCount());
		assertEquals("anger", text(row(vault, 1), R.id.moodname));
		assertEquals(View.INVISIBLE, vault.findViewById(R.id.bottombar).getVisibility());
	}

	@Test
	public void leavingReportsWhetherTheRecordScreensSessionWasDeleted() {
		// The shown session is anger, the first one saved, so it sits in row 1. Deleting row 0
		// removes love and leaves the shown session in place.
		int shown = save("anger", "t1", false, 10);
		save("love", "t2", false, 30);

		VaultActivity kept = vault(shown);
		row(kept, 0).findViewById(R.id.swipe_button3).performClick();
		kept.findViewById(R.id.backbtn).performClick();
		// Leaving after deleting another session gives RESULT_CANCELED with CURRENTSESSIONDELETED
		// false. The default of true makes the assertion fail if the extra is missing, and the
		// later check uses a default of false for the same reason.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(kept).getResultCode());
		assertFalse(shadowOf(kept).getResultIntent().getBooleanExtra("CURRENTSESSIONDELETED", true));

		VaultActivity deleted = vault(shown);
		row(deleted, 0).findViewById(R.id.swipe_button3).performClick();
		deleted.onBackPressed();
		Intent result = shadowOf(deleted).getResultIntent();
		assertTrue(result.getBooleanExtra("CURRENTSESSIONDELETED", false));

		// the record screen restarts itself with its own intent
		RuntimeEnvironment.getApplication().getSharedPreferences(RecordScreenActivity.PREFS_NAME, Context.MODE_PRIVATE)
				.edit().putBoolean(RecordScreenActivity.firstTimeLanuch, false).commit();
		RecordScreenActivity record = Robolectric.buildActivity(RecordScreenActivity.class).setup().get();
		record.findViewById(R.id.recordsFolderBtn).performClick();
		Intent request = shadowOf(record).getNextStartedActivityForResult().intent;
		// The folder click only creates a real request to answer. The vault's cancel result with
		// CURRENTSESSIONDELETED true must make the record screen finish and start a new
		// RecordScreenActivity.
		shadowOf(record).receiveResult(request, Activity.RESULT_CANCELED, result);
		assertTrue(record.isFinishing());
		assertEquals(RecordScreenActivity.class.getName(),
				shadowOf(record).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aTemperOf23IsMediumAnd63IsHighInTheRowAndTheChart() {
		// The values sit on both cut-offs: 22 is low, 23 is medium, and 63 and 90 are high. The
		// expected shares are therefore one, one and two quarters, so with a 100 px bar height
		// that is 25, 25 and 50.
		save("anger", "t1", false, 22, 23, 63, 90);
		VaultActivity vault = vault(0);
		row(vault, 0).findViewById(R.id.barChartHolder).performClick();
		View chart = vault.findViewById(R.id.char_holder);
		int max = vault.getResources().getDimensionPixelSize(R.dimen.bar_char_height);
		int full = vault.getResources().getDimensionPixelSize(R.dimen.full_bar_char_height);
		int[] bars = { R.id.low, R.id.medium, R.id.high }, quarters = { 1, 1, 2 };
		for (int i = 0; i < bars.length; i++) {
			// The row bar scales bar_char_height and the chart overlay scales
			// full_bar_char_height, both by the same share and both truncated to int.
			assertEquals((int) (max * quarters[i] / 4f), row(vault, 0).findViewById(bars[i]).getLayoutParams().height);
			assertEquals((int) (full * quarters[i] / 4f), chart.findViewById(bars[i]).getLayoutParams().height);
		}
	}

	@Test
	public void barsOpenTheChartOverlayAndBackClosesItFirst() {
		// Values 10, 40, 40 and 90 give one low, two medium and one high mood, so the chart's low
		// bar is a quarter and its medium bar half of full_bar_char_height.
		save("anger", "t1", false, 10, 40, 40, 90);
		VaultActivity vault = vault(0);
		View chart = vault.findViewById(R.id.char_holder);

		row(vault, 0).findViewById(R.id.barChartHolder).performClick();
		assertEquals(View.VISIBLE, chart.getVisibility());
		assertEquals(View.INVISIBLE, vault.findViewById(R.id.edittxt).getVisibility());
		int full = vault.getResources().getDimensionPixelSize(R.dimen.full_bar_char_height);
		assertEquals(full / 4, chart.findViewById(R.id.low).getLayoutParams().height);
		assertEquals(full / 2, chart.findViewById(R.id.medium).getLayoutParams().height);

		// While the chart is open, back closes only the chart and the vault stays. The Back key
		// does the same, reports the event as handled and shows edittxt again; only a further back
		// finishes the vault.
		vault.findViewById(R.id.backbtn).performClick();
		assertEquals(View.INVISIBLE, chart.getVisibility());
		assertFalse(vault.isFinishing());

		row(vault, 0).findViewById(R.id.barChartHolder).performClick();
		assertTrue(vault.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.INVISIBLE, chart.getVisibility());
		assertEquals(View.VISIBLE, vault.findViewById(R.id.edittxt).getVisibility());
		vault.findViewById(R.id.backbtn).performClick();
		assertTrue(vault.isFinishing());
	}
}
