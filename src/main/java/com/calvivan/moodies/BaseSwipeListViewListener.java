package com.calvivan.moodies;

/**
 * Receives what a SwipeListView's rows do. Every call does nothing here, so a listener overrides
 * only the calls it needs.
 */
public class BaseSwipeListViewListener {

	/**
	 * A row starts to open; action is the swipe action of that side, right tells the side.
	 */
	public void onStartOpen(int position, int action, boolean right) {
	}

	public void onStartClose(int position, boolean right) {
	}

	public void onClickFrontView(int position) {
	}

	public void onClickBackView(int position) {
	}

	public void onDismiss(int[] reverseSortedPositions) {
	}

	public void onListChanged() {
	}

	/**
	 * A row's front view follows the finger; x is its offset, negative to the left.
	 */
	public void onMove(int position, float x) {
	}

	public void onOpened(int position, boolean toRight) {
	}

	public void onClosed(int position, boolean fromRight) {
	}
}
