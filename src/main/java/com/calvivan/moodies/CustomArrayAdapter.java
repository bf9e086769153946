/*
 * Binds each Session in a shared list to a row view and lets the user pin, rename, delete, select
 * and tag sessions. Each row's view lookups are cached in a DataMoodsHolder stored in the view
 * tag, so recycled rows skip them. getView fills the row's text, thumbnail, pin icon and a
 * three-bar temper chart sized by initBarChar, and wires swipe buttons that change the list, save
 * it through the database manager and close the swiped row. Bulk actions work on sessions whose
 * selected flag the editing-mode checkboxes set, and setEditingEnabled clears every flag before
 * redrawing. The list passed in is kept and changed in place.
 */
package com.calvivan.moodies;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivan.moodies.activities.MoodiesDatabaseManager;
import com.calvivan.moodies.activities.Session;
import com.calvivan.moodies.objects.Mood;
import com.calvivan.utils.ParseUtils;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class CustomArrayAdapter extends ArrayAdapter<Session> {
	/**
	 * Set to 1 whenever a row's delete button removes a session; this class never reads it or sets
	 * it back.
	 */
	public static int flags = 0;
	/**
	 * Upper bound on pinned sessions, enforced by both the per-row pin button and pinSelected.
	 */
	private static final int MAX_PIN_SELECTED = 8;

	/**
	 * Callback for a tap on a row's bar chart; it receives that row's session moods.
	 */
	public interface BarCharClick {
		void openBarChar(List<Mood> moods);
	}

	public BarCharClick mBarCharClick;

	private Context context;
	private int layout;
	private List<Session> sessions;
	private boolean editingEnabled;

	private MoodiesDatabaseManager db;
	public List<Session> temp;
	/**
	 * Pixel height of a full bar: a category holding every mood of a session is drawn at this
	 * height.
	 */
	private float mBarCharMaxHight;

	public CustomArrayAdapter(Context context, int resource, List<Session> sessions, final BarCharClick barCharClick) {
		super(context, resource, sessions);

		this.context = context;
		this.layout = resource;
		this.sessions = sessions;
		db = MoodiesDatabaseManager.instance();
		this.mBarCharMaxHight = context.getResources().getDimensionPixelSize(R.dimen.bar_char_height);
		this.mBarCharClick = barCharClick;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		final CustomArrayAdapter.DataMoodsHolder holder;

		// A view is inflated and its holder built only when no recycled view is offered; recycled
		// views reuse the holder from their tag.
		if (v == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			v = inflater.inflate(layout, parent, false);
			holder = new CustomArrayAdapter.DataMoodsHolder();
			holder.moodName = (TextView) v.findViewById(R.id.moodname);
			holder.vault_n = (CheckBox) v.findViewById(R.id.vault_normal);
			holder.vault_s = (CheckBox) v.findViewById(R.id.vault_select);
			holder.pines = (ImageView) v.findViewById(R.id.pin);
			holder.moodNumber = (Button) v.findViewById(R.id.moodnumber);
			holder.mBarChartHolder = v.findViewById(R.id.barChartHolder);
			holder.timeStamp = (TextView) v.findViewById(R.id.timestamp);
			holder.pinButton = (Button) v.findViewById(R.id.swipe_button1);
			holder.renameButton = (Button) v.findViewById(R.id.swipe_button2);
			holder.deleteButton = (Button) v.findViewById(R.id.swipe_button3);
			holder.moodThumb = (ImageView) v.findViewById(R.id.moodthumb);
			holder.mLowBar = v.findViewById(R.id.low);
			holder.mMediumBar = v.findViewById(R.id.medium);
			holder.mHighBar = v.findViewById(R.id.high);
			v.setTag(holder);
		}
		else {
			holder = (CustomArrayAdapter.DataMoodsHolder) v.getTag();
		}
		// Every listener below is reassigned on each bind and captures d, so a recycled row always
		// acts on the session it currently shows.
		final Session d = sessions.get(position);
		holder.moodName.setText(d.name);
		holder.mBarChartHolder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mBarCharClick != null)
					mBarCharClick.openBarChar(d.getMoods());
			}
		});

		int resourceID = context.getResources().getIdentifier(d.thumb, null, null);
		holder.moodThumb.setImageResource(resourceID);
		holder.moodNumber.setText("" + d.moods.size());
		holder.timeStamp.setText(d.startTime);
		holder.pinButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Counts pins as they would be after toggling d: d counts if it is now unpinned,
				// others count if pinned. Example: with 8 others pinned, pinning d gives 9 and is
				// refused, while unpinning an already pinned d gives 8 and is allowed.
				int newPinSelectedCount = 0;

				for (Session session : sessions) {
					if (session == d) {
						if (!d.isPinSelected()) {
							newPinSelectedCount++;
						}
					} else {
						if (session.isPinSelected()) {
							newPinSelectedCount++;
						}
					}
				}

				if (newPinSelectedCount > MAX_PIN_SELECTED) {
					showTooManyPinsSelectedError();
				} else {
					d.setPinSelected(!d.isPinSelected());
					// The whole list is saved, then setEditingEnabled(false) clears all selections
					// and redraws.
					db.setSessions(getSessions());
					setEditingEnabled(false);
					VaultActivity.slw.closeAnimate(position);
				}
			}
		});

		holder.renameButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LayoutInflater layoutInflater = LayoutInflater.from(context);
				View promptView = layoutInflater.inflate(R.layout.tag_prompt, null);
				final android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(context);

				alertDialogBuilder.setView(promptView);

				final EditText input = (EditText) promptView.findViewById(R.id.dialogEditText);

				alertDialogBuilder.setCancelable(false)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@SuppressLint("NewApi")
							public void onClick(DialogInterface dialog, int id) {
								Session session = sessions.get(position);
								// Empty input leaves the name unchanged, but the list is still
								// saved and the row closed.
								if (!input.getText().toString().isEmpty()) {
									// Names of 23 or more characters keep their first 23 plus
									// "...", so a 30-character name becomes 26 characters.
									if (input.getText().toString().length() >= 23) {
										session.name = input.getText().toString().substring(0, 23);
										session.name += "...";
									} else {
										session.name = input.getText().toString();
									}
								}
								
								db.setSessions(getSessions());
								notifyDataSetChanged();
								VaultActivity.slw.closeAnimate(position);
							}
						}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				android.app.AlertDialog alertD = alertDialogBuilder.create();
				alertD.show();

			}
		});
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				flags = 1;
				// Removes by the position captured at bind time; notifyDataSetChanged rebinds the
				// remaining rows, which refreshes their captured positions.
				sessions.remove(position);

				db.setSessions(getSessions());
				notifyDataSetChanged();
				VaultActivity.slw.closeAnimate(position);
			}
		});
		// The two checkboxes stand for the unselected and selected states; tapping either flips
		// the flag and swaps which one is visible.
		holder.vault_n.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.selected = true;
				updateCheckboxUI(d, holder);
			}
		});

		holder.vault_s.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.selected = false;
				updateCheckboxUI(d, holder);
			}
		});

		holder.pines.setVisibility(d.isPinSelected() ? View.VISIBLE : View.INVISIBLE);

		// Editing mode moves thumbnail, name, time and pin icon right by fixed pixel margins to
		// fit the checkboxes, and hides the mood count and chart; the other branch hides the
		// checkboxes.
		if (editingEnabled) {

			RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(70, 70);
			RelativeLayout.LayoutParams llp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams llp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams pinLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams checkboxesLayout = new RelativeLayout.LayoutParams(40, 40);

			llp.setMargins(140, 24, 0, 0);
			llp2.setMargins(250, 14, 0, 0);
			llp3.setMargins(250, 76, 0, 0);
			pinLayoutParams.setMargins(80, 54, 0, 0);
			checkboxesLayout.setMargins(20, 42, 0, 0);

			holder.moodThumb.setLayoutParams(llp);
			holder.moodName.setLayoutParams(llp2);
			holder.timeStamp.setLayoutParams(llp3);
			holder.pines.setLayoutParams(pinLayoutParams);
			holder.vault_n.setLayoutParams(checkboxesLayout);
			holder.vault_s.setLayoutParams(checkboxesLayout);

			holder.moodNumber.setVisibility(View.INVISIBLE);
			holder.mBarChartHolder.setVisibility(View.INVISIBLE);

			updateCheckboxUI(d, holder);
		} else {
			RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(70, 70);
			RelativeLayout.LayoutParams llp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams llp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams pinLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			llp.setMargins(70, 24, 0, 0);
			llp2.setMargins(170, 14, 0, 0);
			llp3.setMargins(170, 76, 0, 0);
			pinLayoutParams.setMargins(25, 55, 0, 0);

			holder.moodThumb.setLayoutParams(llp);
			holder.moodName.setLayoutParams(llp2);
			holder.timeStamp.setLayoutParams(llp3);
			holder.pines.setLayoutParams(pinLayoutParams);

			holder.vault_n.setVisibility(View.INVISIBLE);
			holder.vault_s.setVisibility(View.INVISIBLE);
			holder.moodNumber.setVisibility(View.VISIBLE);
			holder.mBarChartHolder.setVisibility(View.VISIBLE);
		}
		// Bar heights are recomputed on every bind, so a recycled row never keeps the previous
		// session's chart.
		initBarChar(holder, sessions.get(position).getMoods());
		return v;
	}

	private void initBarChar(CustomArrayAdapter.DataMoodsHolder holder, List<Mood> moods) {
		Map<String, Category> values = new HashMap<String, Category>();

		Log.d("TAG", "initBarChar: " + moods.toString() + "   ");
		values.put("low", new Category("low"));
		values.put("medium", new Category("medium"));
		values.put("high", new Category("high"));

		// count moods per temper category
		// A session without moods counts as one, so its bars get the 2 px minimum.
		float moodCount = Math.max(moods.size(), 1);
		for (Mood mood : moods) {
			// Moods without a temper analysis fall in no category but still count in moodCount, so
			// the three bars can add up to less than the full height.
			if (mood.getAnalysisTemper() != null) {
				float v = (float) ParseUtils.getDouble(mood.getAnalysisTemper().Value);
				// Below 23 is low, 23 up to below 63 is medium, 63 and above is high.
				if (v < 23) {
					values.get("low").value++;
				} else if (v >= 23 && v < 63) {
					values.get("medium").value++;
				} else {
					values.get("high").value++;
				}
			}
		}

		// set heights to bars
		for (Map.Entry<String, Category> entry : values.entrySet()) {
			// Height is the category's share of all moods times the full height; the * 100 / 100
			// cancels out. Example: 4 moods with 1 low and 3 high, full height 120 px, gives low
			// 30, high 90 and medium 0, which the next line raises to 2.
			float barHight = entry.getValue().value / moodCount * 100 / 100 * mBarCharMaxHight;
			if (barHight == 0)
				barHight = 2;
			switch (entry.getValue().mCatName) {
			case "low":
				setBarHeight(holder.mLowBar, barHight);
				break;
			case "medium":
				setBarHeight(holder.mMediumBar, barHight);
				break;
			case "high":
				setBarHeight(holder.mHighBar, barHight);
				break;
			}
		}
	}

	private void setBarHeight(View view, float height) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// The float height is truncated to whole pixels.
		lp.height = (int) height;
		view.setLayoutParams(lp);
	}

	/**
	 * Builds one green data set of three fixed entries at x indices 0 to 2, matching the three
	 * labels from getXAxisValues.
	 */
	private ArrayList<IBarDataSet> getDataSet() {
		ArrayList<IBarDataSet> dataSets = null;

		ArrayList<BarEntry> valueSet1 = new ArrayList<>();
		BarEntry v1e1 = new BarEntry(110.000f, 0); // Jan
		valueSet1.add(v1e1);
		BarEntry v1e2 = new BarEntry(40.000f, 1); // Feb
		valueSet1.add(v1e2);
		BarEntry v1e3 = new BarEntry(60.000f, 2); // Mar
		valueSet1.add(v1e3);



		BarDataSet barDataSet1 = new BarDataSet(valueSet1, "Brand 1");
		barDataSet1.setColor(Color.rgb(0, 155, 0));


		dataSets = new ArrayList<>();
		dataSets.add(barDataSet1);

		return dataSets;
	}

	private List<String> getXAxisValues() {
		List<String> xAxis = new ArrayList<>();
		xAxis.add("JAN");
		xAxis.add("FEB");
		xAxis.add("MAR");

		return xAxis;
	}

	/**
	 * Shows exactly one of the two checkboxes for the session's selected flag and keeps vault_n's
	 * checked state equal to that flag.
	 */
	private static void updateCheckboxUI(Session d, DataMoodsHolder holder) {
		if (d.selected) {
			holder.vault_s.setVisibility(View.VISIBLE);
			holder.vault_n.setVisibility(View.INVISIBLE);
			holder.vault_n.setChecked(true);
		} else {
			holder.vault_n.setVisibility(View.VISIBLE);
			holder.vault_s.setVisibility(View.INVISIBLE);
			holder.vault_n.setChecked(false);
		}
	}

	public void deleteSelected() {
		// Walks backwards so removing index i does not shift the next index still to be checked.
		for (int i = sessions.size() - 1; i >= 0; i--) {

			if (sessions.get(i).selected) {
				sessions.remove(i);
			}
		}
		notifyDataSetChanged();
	}

	public void tagSelected(String tag) {
		for (Session d : sessions) {
			// Applies the same 23-character cut as the rename dialog to every selected session; an
			// empty tag changes nothing.
			if (d.selected && !tag.isEmpty()) {
				if (tag.length() >= 23) {
					d.name = tag.substring(0, 23);
					d.name += "...";
				} else {
					d.name = tag;
				}
			}
		}

		notifyDataSetChanged();
	}

	public void pinSelected() {
		int newPinSelectedCount = 0;

		// Counts pins as they would be after toggling every selected session: selected sessions
		// count if now unpinned, unselected ones if pinned. Example: 6 unselected pinned plus 3
		// selected unpinned gives 9, so the whole action is refused and nothing is toggled.
		for (Session session : sessions) {
			if (session.selected) {
				if (!session.isPinSelected()) {
					newPinSelectedCount++;
				}
			} else {
				if (session.isPinSelected()) {
					newPinSelectedCount++;
				}
			}
		}

		if (newPinSelectedCount > MAX_PIN_SELECTED) {
			showTooManyPinsSelectedError();
		} else {
			for (Session session : sessions) {
				if (session.selected) {
					session.setPinSelected(!session.isPinSelected());
				}
			}

			notifyDataSetChanged();
		}
	}

	private void showTooManyPinsSelectedError() {
		Toast toast = Toast.makeText(context, "Cannot pin more than " + MAX_PIN_SELECTED + " records",
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 100);
		toast.show();
	}

	public void setEditingEnabled(boolean editingEnabled) {
		// Any mode change clears every session's selected flag before the redraw.
		this.editingEnabled = editingEnabled;
		for (Session d : sessions) {
			d.selected = false;
		}
		notifyDataSetChanged();
	}

	public boolean isEditingEnabled() {
		return editingEnabled;
	}

	public void setSessions(List<Session> sessions) {
		// Contents are copied into the existing list, so the adapter keeps the same list object it
		// was built with.
		this.sessions.clear();
		this.sessions.addAll(sessions);
		notifyDataSetChanged();
	}

	public List<Session> getSessions() {
		return sessions;
	}

	/**
	 * Name and mood counter for one temper bar; initBarChar creates one per category for each
	 * bind.
	 */
	public static class Category {
		String mCatName;
		int mColor;
		float value;

		public Category() {
		}

		public Category(String name) {
			this.mCatName = name;
		}
	}

	public boolean isAnySessionSelected() {
		for (Session d : sessions) {
			if (d.selected) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns true when no session in the list has the given id, including when the list is empty.
	 */
	public boolean checkSessionDeleted(int sessionID) {
		for (Session d : sessions) {

			if (d.session_id == sessionID) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Per-row cache of the child views found once at inflation.
	 */
	private static class DataMoodsHolder {
		TextView timeStamp;
		private TextView moodName;
		private TextView moodNo;
		public View mBarChartHolder;
		private View mLowBar;
		private View mMediumBar;
		private View mHighBar;
		ImageView pines;
		private ImageView moodThumb;
		CheckBox vault_n;
		CheckBox vault_s;
		Button moodNumber;
		Button pinButton;
		Button renameButton;
		Button deleteButton;
	}
}
