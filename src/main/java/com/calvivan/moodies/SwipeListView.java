package com.calvivan.moodies;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView whose rows hold a front view (R.id.front) over a back view (R.id.back). A horizontal
 * swipe, or a long press when enabled, slides the front aside and shows the back; taps on either
 * view and every move, start, open and close go to the BaseSwipeListViewListener.
 */
public class SwipeListView extends ListView {

	private BaseSwipeListViewListener listener;
	// 0 no swipe, 1 both sides, 2 right only, 3 left only
	private int swipeMode = 1;
	// 0 reveals the back view; any other action leaves that side closed
	private int swipeActionLeft;
	private int swipeActionRight;
	// How much of the front stays in sight when a row is open to that side
	private float offsetLeft;
	private float offsetRight;
	private long animationTime = 300;
	private boolean swipeOpenOnLongPress;

	private final int touchSlop;
	private float downX;
	private float downY;
	private float downTranslation;
	private int downPosition = INVALID_POSITION;
	private View downFront;
	private boolean swiping;

	private final OnClickListener rowClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int position = getPositionForView(v);
			if (v.getId() == R.id.front) {
				listener.onClickFrontView(position);
			} else {
				listener.onClickBackView(position);
			}
		}
	};

	private final OnLongClickListener rowLongClick = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			if (!swipeOpenOnLongPress) {
				return false;
			}
			openAnimate(getPositionForView(v));
			return true;
		}
	};

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// A row going to the scrap heap (scrolled away, or rebound after a data change) is
		// closed, so a reused view never shows another row's back.
		setRecyclerListener(new RecyclerListener() {

			@Override
			public void onMovedToScrapHeap(View view) {
				View front = view.findViewById(R.id.front);
				front.animate().cancel();
				front.setTranslationX(0);
			}
		});
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		this.listener = listener;
	}

	public void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
	}

	public void setSwipeActionLeft(int swipeActionLeft) {
		this.swipeActionLeft = swipeActionLeft;
	}

	public void setSwipeActionRight(int swipeActionRight) {
		this.swipeActionRight = swipeActionRight;
	}

	public void setOffsetLeft(float offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	public void setOffsetRight(float offsetRight) {
		this.offsetRight = offsetRight;
	}

	public void setAnimationTime(long animationTime) {
		this.animationTime = animationTime;
	}

	public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
		this.swipeOpenOnLongPress = swipeOpenOnLongPress;
	}

	/**
	 * Every row that joins the list gets the tap and long press handlers on its two views.
	 */
	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		View front = child.findViewById(R.id.front);
		front.setOnClickListener(rowClick);
		front.setOnLongClickListener(rowLongClick);
		child.findViewById(R.id.back).setOnClickListener(rowClick);
	}

	/**
	 * Opens the row to the left, or to the right when only the right side reveals.
	 */
	public void openAnimate(int position) {
		View front = frontAt(position);
		if (front != null) {
			open(front, position, !canOpen(false));
		}
	}

	public void closeAnimate(int position) {
		View front = frontAt(position);
		if (front != null) {
			close(front, position);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			downPosition = pointToPosition((int) downX, (int) downY);
			downFront = frontAt(downPosition);
			downTranslation = downFront == null ? 0 : downFront.getTranslationX();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startsSwipe(ev)) {
			// The row's views get a cancel and the rest of the gesture comes to onTouchEvent.
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!swiping) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			float x = downTranslation + ev.getX() - downX;
			// The front moves only towards a side that reveals, and no further than its offset.
			float width = downFront.getWidth();
			x = Math.max(x, canOpen(false) ? offsetLeft - width : 0);
			x = Math.min(x, canOpen(true) ? width - offsetRight : 0);
			downFront.setTranslationX(x);
			listener.onMove(downPosition, x);
			break;
		case MotionEvent.ACTION_UP:
			swiping = false;
			// Past a third of its width the row opens to that side; otherwise it closes again.
			float moved = downFront.getTranslationX();
			if (Math.abs(moved) > downFront.getWidth() / 3f) {
				open(downFront, downPosition, moved > 0);
			} else {
				close(downFront, downPosition);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			swiping = false;
			close(downFront, downPosition);
			break;
		}
		return true;
	}

	/**
	 * A row's front and back are clickable, so every gesture on a row passes through
	 * onInterceptTouchEvent, which takes it over here once it moves sideways past the touch slop.
	 */
	private boolean startsSwipe(MotionEvent ev) {
		float dx = ev.getX() - downX;
		swiping = downFront != null && swipeMode != 0 && Math.abs(dx) > touchSlop
				&& Math.abs(dx) > Math.abs(ev.getY() - downY);
		return swiping;
	}

	private boolean canOpen(boolean right) {
		if (right) {
			return (swipeMode == 1 || swipeMode == 2) && swipeActionRight == 0;
		}
		return (swipeMode == 1 || swipeMode == 3) && swipeActionLeft == 0;
	}

	private View frontAt(int position) {
		View row = getChildAt(position - getFirstVisiblePosition());
		return row == null ? null : row.findViewById(R.id.front);
	}

	private void open(View front, final int position, final boolean right) {
		listener.onStartOpen(position, right ? swipeActionRight : swipeActionLeft, right);
		float x = right ? front.getWidth() - offsetRight : offsetLeft - front.getWidth();
		front.animate().translationX(x).setDuration(animationTime).withEndAction(new Runnable() {

			@Override
			public void run() {
				listener.onOpened(position, right);
			}
		});
	}

	private void close(View front, final int position) {
		final boolean fromRight = front.getTranslationX() > 0;
		listener.onStartClose(position, fromRight);
		front.animate().translationX(0).setDuration(animationTime).withEndAction(new Runnable() {

			@Override
			public void run() {
				listener.onClosed(position, fromRight);
			}
		});
	}
}
