/*
 * Feeds every intercepted event into one GestureDetector and reacts to two of its results. A tap
 * is reported from onInterceptTouchEvent on its release, where the row under the finger is looked
 * up and the event is intercepted. A long press is reported from the detector's own callback, with
 * the row under the press. Only a tap on a row makes the intercept answer true, so scrolls and
 * other touches pass on to the list.
 */
package com.solraria.drivingtest450.views.recyclerview;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns taps and long presses on a RecyclerView's rows into callbacks with the row's view and
 * adapter position. Touches outside any row, and rows without an adapter position, are ignored.
 */
public final class RecyclerClickListener implements RecyclerView.OnItemTouchListener {

	public interface ItemClickCallback {
		void onItemClick(View view, int position);

		void onItemLongClick(View view, int position);
	}

	private final ItemClickCallback callback;
	private final GestureDetector gestureDetector;

	public RecyclerClickListener(@NonNull Context context, @NonNull final RecyclerView recyclerView,
			@NonNull ItemClickCallback callback) {
		this.callback = callback;
		this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Tells onInterceptTouchEvent that this touch was a tap.
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
				if (child != null) {
					int position = recyclerView.getChildAdapterPosition(child);
					if (position != RecyclerView.NO_POSITION) {
						RecyclerClickListener.this.callback.onItemLongClick(child, position);
					}
				}
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent e) {
		View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
		// The detector sees every event, so it can time long presses; it answers true on a tap's
		// ACTION_UP.
		if (gestureDetector.onTouchEvent(e) && child != null) {
			int position = recyclerView.getChildAdapterPosition(child);
			if (position != RecyclerView.NO_POSITION) {
				callback.onItemClick(child, position);
				// Intercepting the release cancels the touch for the row itself, so the row's own
				// click handling does not fire as well.
				return true;
			}
		}
		return false;
	}

	/**
	 * Empty, because only a tap's final event is intercepted and no later events of that gesture
	 * arrive here.
	 */
	@Override
	public void onTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent e) {
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}
}
