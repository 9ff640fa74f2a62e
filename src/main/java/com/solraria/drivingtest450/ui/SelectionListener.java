package com.solraria.drivingtest450.ui;

public interface SelectionListener
{

	/**
	 * Receives the previous and the new selected position, in that order.
	 */
	void onSelectionChanged(int oldPosition, int newPosition);

}
