/*
 * Immutable value for one main-menu entry: a title resource id, an icon and a background resource
 * id. Two entries are equal, and hash alike, only when all three match.
 */
package com.solraria.drivingtest450.ui;

import com.joanzapata.iconify.Icon;

import java.util.Objects;

public final class MainMenuItem
{

	private final int titleId;
	private final Icon iconValue;
	private final int backgroundId;

	public final int getBackgroundId()
	{
		return backgroundId;
	}

	public final Icon getIconValue()
	{
		return iconValue;
	}

	public final int getTitleId()
	{
		return titleId;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this != obj)
		{
			if (obj instanceof MainMenuItem)
			{
				MainMenuItem mainMenuItem = (MainMenuItem) obj;
				if (titleId == mainMenuItem.titleId && Objects.equals(iconValue, mainMenuItem.iconValue) && backgroundId == mainMenuItem.backgroundId)
				{
					return true;
				}
			}
			return false;
		}
		return true;
	}

	@Override
	public int hashCode()
	{
		int result = titleId * 31;
		// Uses the 31-multiplier scheme with the int ids taken as they are. For example, titleId
		// 1, icon hash 2 and backgroundId 3 give ((1*31)+2)*31+3 = 1026. A null icon adds 0.
		return (result + (iconValue != null ? iconValue.hashCode() : 0)) * 31 + backgroundId;
	}

	@Override
	public String toString()
	{
		return "MainMenuItem(titleId=" + titleId + ", iconValue=" + iconValue + ", backgroundId=" + backgroundId + ")";
	}

	public MainMenuItem(int titleId, Icon iconValue, int backgroundId)
	{
		this.titleId = titleId;
		this.iconValue = iconValue;
		this.backgroundId = backgroundId;
	}
}
