package com.calvivan.moodies;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvivan.moodies.activities.Session;

import java.util.List;

/**
 * Shows each session's name in the given row layout, whose root is a TextView.
 */
public class ScrollDisabledArrayAdapter extends ArrayAdapter<Session> {

	public ScrollDisabledArrayAdapter(Context context, int resource, List<Session> sessions) {
		super(context, resource, sessions);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) super.getView(position, convertView, parent);
		row.setText(getItem(position).name);
		return row;
	}
}
