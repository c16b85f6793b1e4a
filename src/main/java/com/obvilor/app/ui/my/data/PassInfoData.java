/*
 * Carries the device password for the password row. setup reads it with getPassValue under the
 * BMS_PASSWORD code and uses "0000" when the result is empty, matching Empty's default.
 */
package com.obvilor.app.ui.my.data;

import com.obvilor.app.data.Adders;
import com.obvilor.app.data.BufferDataParser;
import com.obvilor.app.data.IDetailsData;

import java.io.Serializable;
import java.util.Map;

public class PassInfoData implements IDetailsData {

	public static PassInfoData Empty = new PassInfoData();
	private String password = "0000";

	public PassInfoData() {
	}

	public static IDetailsData setup(Map<Short, Serializable> data) {
		String v = BufferDataParser.getPassValue(data, Adders.Category.BMS_PASSWORD.getCode());
		if (v.isEmpty()) {
			v = "0000";
		}
		// A fresh instance is built so the shared Empty keeps its default.
		PassInfoData info = new PassInfoData();
		info.password = v;
		return info;
	}

	public String getPassword() {
		return password;
	}

}
