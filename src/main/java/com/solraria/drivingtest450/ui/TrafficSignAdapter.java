/*
 * Lists TrafficSign entries in a RecyclerView. Entries whose getHeaderSession() is 1 act as
 * section headers and all others as sign rows. getItemViewType maps headers to type 0 and signs to
 * type 1, and onCreateViewHolder and onBindViewHolder both switch on that same type, so the three
 * must stay in step. The StickyHeaderCallbacks methods let HighlightDecoration find the header
 * above any position and bind a header view itself, using the same header layout and holder class.
 */
package com.solraria.drivingtest450.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solraria.drivingtest450.R;
import com.solraria.drivingtest450.model.TrafficSign;
import com.solraria.drivingtest450.views.recyclerview.HighlightDecoration;

import java.util.List;

public final class TrafficSignAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements HighlightDecoration.StickyHeaderCallbacks
{
	/**
	 * Holder for section-header rows, showing only the sign's title. bindHeader also builds one
	 * for each view the decoration passes in.
	 */
	private static final class HeaderViewHolder extends RecyclerView.ViewHolder
	{

		public final void bind(TrafficSign datum)
		{
			titleTextView.setText(datum.getSignTitle());
		}

		private final TextView titleTextView;

		public HeaderViewHolder(View view)
		{
			super(view);
			titleTextView = view.findViewById(R.id.titleTextView);
		}
	}

	private static final class TrafficSignViewHolder extends RecyclerView.ViewHolder
	{

		/**
		 * loadImage runs on every bind, so a recycled row's old image is always replaced. A null
		 * result clears the image.
		 */
		public final void bind(TrafficSign trafficSign)
		{
			noTextView.setText(trafficSign.getSignNo());
			titleTextView.setText(trafficSign.getSignTitle());
			descriptionTextView.setText(trafficSign.getDescription());
			Context context = itemView.getContext();
			Bitmap img = trafficSign.loadImage(context);
			signImageView.setImageBitmap(img);
		}

		private final View itemView;
		private final ImageView signImageView;
		private final TextView noTextView;
		private final TextView titleTextView;
		private final TextView descriptionTextView;

		public TrafficSignViewHolder(View view)
		{
			super(view);
			itemView = view;
			signImageView = view.findViewById(R.id.signImageView);
			noTextView = itemView.findViewById(R.id.noTextView);
			titleTextView = itemView.findViewById(R.id.titleTextView);
			descriptionTextView = itemView.findViewById(R.id.descriptionTextView);
		}
	}

	/**
	 * The caller's list is stored, not copied, so later changes to it only show after the adapter
	 * is notified.
	 */
	private final List<TrafficSign> trafficSigns;

	@Override
	public boolean isHeader(int pos)
	{
		TrafficSign sign = trafficSigns.get(pos);
		// Only the value 1 marks a header. Any other value, including 0, makes a sign row.
		return (sign.getHeaderSession() == 1);
	}

	@Override
	public void bindHeader(View view, int pos)
	{
		// A new holder wraps the decoration's view on every call, so this view is bound outside
		// RecyclerView's recycling.
		HeaderViewHolder viewHolder = new HeaderViewHolder(view);
		TrafficSign sign = trafficSigns.get(pos);
		viewHolder.bind(sign);
	}

	@Override
	public int getHeaderLayoutId(int pos)
	{
		return R.layout.view_traffic_sign_header;
	}

	@Override
	public int findHeaderPosition(int pos)
	{
		// Walks backwards from pos until it reaches a header. With headers at 0 and 5, pos 8
		// checks 8, 7 and 6, then stops at 5. If no header is found, the walk stops at 0 even when
		// position 0 is not a header.
		while (!isHeader(pos)) // go to the closest header
		{
			if (--pos < 0)
			{
				pos = 0;
				break;
			}
		}

		return pos;
	}

	public TrafficSignAdapter(List<TrafficSign> signs)
	{
		trafficSigns = signs;
	}

	@Override
	public int getItemCount()
	{
		return trafficSigns.size();
	}

	@Override
	public int getItemViewType(int position)
	{
		TrafficSign sign = trafficSigns.get(position);
		// Type 0 means header and 1 means sign. onCreateViewHolder and onBindViewHolder both rely
		// on these values.
		return (sign.getHeaderSession() == 1) ? 0 : 1;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		TrafficSign sign = trafficSigns.get(position);
		// The cast follows the holder's own view type, which matches the layout it was inflated
		// with.
		if (holder.getItemViewType() == 1)
		{
			((TrafficSignAdapter.TrafficSignViewHolder) holder).bind(sign);
		} else
		{
			((HeaderViewHolder) holder).bind(sign);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		RecyclerView.ViewHolder holder;

		// Any viewType other than 0 gets a sign row.
		if (viewType == 0)
		{
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_traffic_sign_header, parent, false);
			holder = new HeaderViewHolder(view);
		} else
		{
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_traffic_sign_item, parent, false);
			holder = new TrafficSignViewHolder(view);
		}
		return holder;
	}

}
