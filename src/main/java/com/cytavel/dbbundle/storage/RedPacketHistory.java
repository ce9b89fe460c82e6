/*
 * Row type for the redpacket_history table; its time and data accessors come from the superclass.
 */
package com.cytavel.dbbundle.storage;

import com.cytavel.dbbundle.model.BaseElectricRideModel;

public class RedPacketHistory extends BaseElectricRideModel
{
	public static final String TABLE_NAME = "redpacket_history";
}
