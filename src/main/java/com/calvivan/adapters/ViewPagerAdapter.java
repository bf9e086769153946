/*
 * Supplies mood pages to a view pager, building one fragment per mood from that mood's meta group
 * and primary and secondary results. After showStatistic appends a placeholder mood, the
 * second-to-last position shows a statistic fragment instead, and the count leaves out the last
 * entry. The adapter keeps its own copy of the list, and getMoods returns that copy itself.
 * Because getItemPosition returns POSITION_NONE, the pager rebuilds every page on each
 * notifyDataSetChanged.
 */
package com.calvivan.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.util.Log;

import com.calvivan.moodies.MoodiesConstants;
import com.calvivan.moodies.objects.Mood;
import com.calvivan.moodies.objects.PagerViewFragment;
import com.calvivan.moodies.objects.StaticticFragment;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {
	private List<Mood> moods;
	public boolean mIsAddedStatistic;

	public ViewPagerAdapter(FragmentManager fm, List<Mood> moodLst) {
		super(fm);
		Log.e("====, ", " contructor :: " + moodLst.size());
		setMoods(moodLst);

	}

	@Override
	public Fragment getItem(int position) {
		Fragment myFragment;
		Log.e("ADD", "position :: " + position + "   ddddd "
				+ (position == moods.size() - 2));
		// Example: four moods plus the placeholder give size 5 and count 4, so position 3 shows
		// the statistic fragment, built from moods 0 to 2.
		if (mIsAddedStatistic && position == moods.size() - 2) {
			myFragment = StaticticFragment.newInstance(getRealMoods());
		} else {
			myFragment = new PagerViewFragment();
			int size = moods.size();
			Bundle data = new Bundle();
			Log.d("viewpagerAdapter", "adapter size " + size + "position "
					+ position);
			data.putString(MoodiesConstants.MOOD_META,
					moods.get(position).primaryMetaGroup);
			data.putString(MoodiesConstants.MOOD_PRIMARY,
					moods.get(position).primaryResult);
			data.putString(MoodiesConstants.MOOD_SECONDARY,
					moods.get(position).seconderyResult);
			myFragment.setArguments(data);
		}
		return myFragment;

	}

	@Override
	public int getCount() {
		return mIsAddedStatistic ? moods.size() - 1 : moods.size();
	}

	public void setMoods(List<Mood> items) {
		// Copying means showStatistic's append never alters the caller's list.
		this.moods = new ArrayList<Mood>(items);
		this.notifyDataSetChanged();
	}

	public void showStatistic() {
		Log.e("ADD", "show statistic");
		Mood statisticMood = new Mood();
		// Precondition: the list must be non-empty, or get(-1) throws; the placeholder takes the
		// last mood's start time.
		statisticMood.setStartTime(moods.get(moods.size() - 1).getStartTime());
		moods.add(statisticMood);
		mIsAddedStatistic = true;
		this.notifyDataSetChanged();
	}

	public List<Mood> getMoods() {
		return moods;
	}

	/**
	 * Leaves out only the last entry, so five entries give indices 0 to 3; an empty list yields an
	 * empty result.
	 */
	public List<Mood> getRealMoodsForSave() {
		Log.e("======", "=== " + moods.size());
		List<Mood> moodsResult = new ArrayList<Mood>();
		for (int i = 0; i < moods.size() - 1; i++) {
			moodsResult.add(moods.get(i));
		}
		return moodsResult;
	}

	public List<Mood> getRealMoods() {
		List<Mood> moodsResult = new ArrayList<Mood>();
		// Leaves out the last two entries, so five give indices 0 to 2, the same input the
		// statistic fragment receives.
		for (int i = 0; i < moods.size() - 2; i++) {
			moodsResult.add(moods.get(i));
		}
		return moodsResult;
	}

	public void removePages() {
		// The statistic flag keeps its current value.
		moods = new ArrayList<Mood>();
		this.notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		return PagerAdapter.POSITION_NONE;
	}
}
