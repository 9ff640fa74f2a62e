package com.solraria.drivingtest450.ui;

public interface SelectionListener
{

	/**
	 * Receives the question's position and its new selection, the sum of its checked answer bits.
	 */
	void onSelectionChanged(int position, int selection);

}
