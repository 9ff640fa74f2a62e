/*
 * Works in onDrawOver, after the rows are drawn. It takes the adapter position of the topmost
 * child and asks the callbacks for that section's header position. It then binds and lays out one
 * cached header view and draws it at the top of the list. The callbacks supply everything about
 * sections, so this class holds only the cached view and the layout id it was inflated from.
 */
package com.solraria.drivingtest450.views.recyclerview;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Sticky section headers: draws the header of the section at the top of the list pinned over the
 * first row, and lets the next section's header row push it up as it scrolls in. The header is a
 * view inflated from the adapter's header layout and drawn only; it takes no touches.
 */
public final class HighlightDecoration extends RecyclerView.ItemDecoration {

	/**
	 * Implemented by the adapter that holds the header rows.
	 */
	public interface StickyHeaderCallbacks {
		boolean isHeader(int pos);

		void bindHeader(View view, int pos);

		int getHeaderLayoutId(int pos);

		/**
		 * The position of the header row of the section that holds pos.
		 */
		int findHeaderPosition(int pos);
	}

	private final StickyHeaderCallbacks callbacks;
	private View headerView;
	private int headerLayoutId;

	public HighlightDecoration(@NonNull StickyHeaderCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	@Override
	public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
		super.onDrawOver(canvas, parent, state);
		// Child 0 is the first attached row, taken as the one at the top; with no rows nothing is
		// drawn.
		View topChild = parent.getChildAt(0);
		if (topChild == null) {
			return;
		}
		int topPosition = parent.getChildAdapterPosition(topChild);
		if (topPosition == RecyclerView.NO_POSITION) {
			return;
		}
		int headerPosition = callbacks.findHeaderPosition(topPosition);
		View header = getHeaderView(parent, headerPosition);

		// The row under the header's bottom edge: when it starts the next section, the pinned
		// header moves up with it instead of covering it.
		float offset = 0f;
		View contact = findChildAt(parent, header.getHeight());
		if (contact != null) {
			int contactPosition = parent.getChildAdapterPosition(contact);
			if (contactPosition != RecyclerView.NO_POSITION && contactPosition != headerPosition
					&& callbacks.isHeader(contactPosition)) {
				// The offset is never positive, because the contact row's top is at most the
				// header's height. A header 48 high, with the next header row's top at 30, is
				// drawn at -18, so its bottom meets that row.
				offset = contact.getTop() - header.getHeight();
			}
		}

		canvas.save();
		// Shifted by the list's left padding to match the width getHeaderView lays the header out
		// to.
		canvas.translate(parent.getPaddingLeft(), offset);
		header.draw(canvas);
		canvas.restore();
	}

	/**
	 * Inflates the header layout once (again only when the layout id changes), binds it to
	 * headerPosition and lays it out across the list's width.
	 */
	private View getHeaderView(RecyclerView parent, int headerPosition) {
		int layoutId = callbacks.getHeaderLayoutId(headerPosition);
		if (headerView == null || layoutId != headerLayoutId) {
			headerView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
			headerLayoutId = layoutId;
		}
		View header = headerView;
		callbacks.bindHeader(header, headerPosition);

		int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
		ViewGroup.LayoutParams params = header.getLayoutParams();
		int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
		// A fixed layout height is used exactly; match_parent, wrap_content, 0 or missing layout
		// params measure the header to its content.
		int heightSpec = params != null && params.height > 0
				? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		header.measure(widthSpec, heightSpec);
		// Laid out at 0,0, because the canvas translation in onDrawOver decides where it appears.
		header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
		return header;
	}

	private static View findChildAt(RecyclerView parent, int y) {
		for (int i = 0, count = parent.getChildCount(); i < count; i++) {
			View child = parent.getChildAt(i);
			// The top is inclusive and the bottom exclusive, so at the boundary between two rows
			// the lower row is the one found.
			if (child.getTop() <= y && child.getBottom() > y) {
				return child;
			}
		}
		return null;
	}
}
