/*
 * Feeds a RecyclerView from a fixed array of LicenseItem, inflating one row per item and filling
 * in its name and description. One stored index decides which row gets the selected background
 * colour. It starts at -1, so no row is highlighted at first. setSelectedPosition only stores the
 * index, so the caller must notify the adapter before the highlight redraws. The nested holder
 * looks up the row's two text views once per inflated row.
 */
package com.solraria.drivingtest450.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solraria.drivingtest450.R;

public final class LicenseTypeAdapter extends RecyclerView.Adapter<LicenseTypeAdapter.LicenseTypeViewHolder>
{

	/**
	 * Index of the highlighted row. Any value outside 0..length-1, including the initial -1,
	 * highlights nothing.
	 */
	private int selectedPosition;
	private final LicenseItem licenseTypes[];

	public LicenseTypeAdapter(LicenseItem types[])
	{
		licenseTypes = types;
		selectedPosition = -1;
	}

	@Override
	public LicenseTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_license_type_item, parent, false);
		return new LicenseTypeViewHolder(itemView);
	}

	public final void setSelectedPosition(int position)
	{
		selectedPosition = position;
	}

	@Override
	public int getItemCount()
	{
		return licenseTypes.length;
	}

	@Override
	public void onBindViewHolder(LicenseTypeViewHolder holder, int position)
	{
		LicenseItem licenseType = licenseTypes[position];
		holder.getNameView().setText(licenseType.getLicenseName());
		holder.getDescriptionView().setText(licenseType.getDescription());
		// Rows are recycled, so the else branch clears the background. Without it, a reused row
		// could keep the highlight from an earlier position.
		if (position == selectedPosition)
		{
			holder.getItemView().setBackgroundColor(ContextCompat.getColor(holder.getItemView().getContext(), R.color.license_type_selected_bg));
		}
		else
		{
			holder.getItemView().setBackground(null);
		}
	}

	public static final class LicenseTypeViewHolder extends RecyclerView.ViewHolder
	{

		private final View itemView;
		private final TextView nameTextView;
		private final TextView descriptionTextView;

		public final TextView getDescriptionView()
		{
			return descriptionTextView;
		}

		public final TextView getNameView()
		{
			return nameTextView;
		}

		public final View getItemView()
		{
			return itemView;
		}

		public LicenseTypeViewHolder(View view)
		{
			super(view);
			itemView = view;
			nameTextView = view.findViewById(R.id.nameTextView);
			descriptionTextView = itemView.findViewById(R.id.descriptionTextView);
		}
	}

}
