/*
 * Row type for search_his_info: a searched place with name, address, coordinates, a park flag and
 * a park identifier, plus a database-generated id. The fields are public, and
 * SearchHistoryInfoAdapter reads and writes them directly rather than through these accessors.
 */
package com.cytavel.dbbundle.storage;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class SearchHistoryInfo extends BaseModel
{
	public static final String TABLE_NAME = "search_his_info";

	/**
	 * Stays 0 until the database assigns it on insert; the adapter treats 0 as not yet saved.
	 */
	public long id;

	public String name;

	public String address;

	public double lat;

	public double lng;

	public boolean isPark;

	public String parkGuid;

	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getAddress()
	{
		return address;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	public double getLat()
	{
		return lat;
	}

	public void setLat(double lat)
	{
		this.lat = lat;
	}

	public double getLng()
	{
		return lng;
	}

	public void setLng(double lng)
	{
		this.lng = lng;
	}

	public void setPark(boolean isPark)
	{
		this.isPark = isPark;
	}

	public boolean isPark()
	{
		return isPark;
	}

	public String getParkGuid()
	{
		return parkGuid;
	}

	public void setParkGuid(String parkGuid)
	{
		this.parkGuid = parkGuid;
	}
}
