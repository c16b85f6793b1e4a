/*
 * Details for the firmware row with no fields: setup ignores the map and returns the shared Empty,
 * and getPassword is empty.
 */
package com.obvilor.app.ui.my.data;

import com.obvilor.app.data.IDetailsData;

import java.io.Serializable;
import java.util.Map;

public class FirmwareData implements IDetailsData {
	public static FirmwareData Empty = new FirmwareData();

	public static IDetailsData setup(Map<Short,Serializable> data) {
		return Empty;
	}

	@Override
	public String getPassword() {
		return "";
	}
}
