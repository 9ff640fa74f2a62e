/*
 * Immutable value holding a license's display name, description and LicenseType. Two items are
 * equal, and hash alike, only when all three fields match. A null in the same field on both sides
 * still counts as a match.
 */
package com.solraria.drivingtest450.ui;

import com.solraria.drivingtest450.LicenseType;

import java.util.Objects;

public final class LicenseItem
{

	private final String licenseName;
	private final String description;
	private final LicenseType licenseType;

	public final String getDescription()
	{
		return description;
	}

	public final String getLicenseName()
	{
		return licenseName;
	}

	public final LicenseType getLicenseType()
	{
		return licenseType;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this != obj)
		{
			if (obj instanceof LicenseItem)
			{
				LicenseItem licenseItem = (LicenseItem) obj;
				// Objects.equals treats two null fields as equal, so items with nulls in the same
				// places still compare equal.
				if (Objects.equals(licenseName, licenseItem.licenseName) && Objects.equals(description, licenseItem.description) && Objects.equals(licenseType, licenseItem.licenseType))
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
		// Uses the usual 31-multiplier hash. For example, name hash 1, description hash 2 and type
		// hash 3 give ((1*31)+2)*31+3 = 1026. A null field adds 0, which keeps the hash consistent
		// with how equals treats nulls.
		int result = (licenseName != null ? licenseName.hashCode() : 0) * 31;
		result = (result + (description != null ? description.hashCode() : 0)) * 31;
		result = result + (licenseType != null ? licenseType.hashCode() : 0);
		return result;
	}

	@Override
	public String toString()
	{
		return "LicenseItem(licenseName=" + licenseName + ", description=" + description + ", licenseType=" + licenseType + ")";
	}

	public LicenseItem(String licenseName, String description, LicenseType licenseType)
	{
		this.licenseName = licenseName;
		this.description = description;
		this.licenseType = licenseType;
	}
}
