/*
 * Computes each cell's offsets from its index counted after the headers. The column is that index
 * modulo spanCount, and the left and right shares are integer fractions of spacing, chosen so that
 * every column loses the same width. RecyclerView calls getItemOffsets for each child, and the
 * class keeps no state beyond its constructor values.
 */
package com.solraria.drivingtest450.views.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Equal gaps of spacing pixels between the cells of a grid of spanCount columns, and around the
 * outside as well when includeEdge is set. The first headerNum items (full-width headers) get no
 * gap, and the cells are counted from the first item after them.
 */
public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
	private final int spanCount;
	private final int spacing;
	private final boolean includeEdge;
	private final int headerNum;

	public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge, int headerNum) {
		this.spanCount = spanCount;
		this.spacing = spacing;
		this.includeEdge = includeEdge;
		this.headerNum = headerNum;
	}

	@Override
	public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
			@NonNull RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view) - headerNum;
		// Headers, and views no longer in the adapter (NO_POSITION), get no gap.
		if (position < 0) {
			outRect.set(0, 0, 0, 0);
			return;
		}
		int column = position % spanCount;
		// Each column gives away a share of the gap on its sides so that every cell keeps the same
		// width: with 3 columns and spacing 12 and edges, left/right are 12/4, 8/8, 4/12.
		if (includeEdge) {
			outRect.left = spacing - column * spacing / spanCount;
			outRect.right = (column + 1) * spacing / spanCount;
			// With edges every row gets a bottom gap, so only the first row needs a top gap.
			if (position < spanCount) {
				outRect.top = spacing;
			}
			outRect.bottom = spacing;
		} else {
			// Without edges, 3 columns and spacing 12 give left/right of 0/8, 4/4 and 8/0, and
			// only rows after the first get a top gap.
			outRect.left = column * spacing / spanCount;
			outRect.right = spacing - (column + 1) * spacing / spanCount;
			if (position >= spanCount) {
				outRect.top = spacing;
			}
		}
	}
}
