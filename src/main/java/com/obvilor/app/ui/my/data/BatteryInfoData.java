/*
 * Holds battery details as display strings read from a map keyed by short register codes. The
 * default constructor, used for Empty, leaves every field "none" and both arrays empty. The map
 * constructor reads text fields and numeric fields through BufferDataParser, turning numbers into
 * text. It then scans 96 consecutive keys from 1048 into a list of formatted timestamps and a list
 * of hex event codes.
 */
package com.obvilor.app.ui.my.data;

import com.obvilor.app.data.Adders;
import com.obvilor.app.data.BufferDataParser;
import com.obvilor.app.data.BufferUtils;
import com.obvilor.app.data.IDetailsData;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BatteryInfoData implements IDetailsData {
	public static BatteryInfoData Empty = new BatteryInfoData();

	private String serial = "none";
	private String manufacturer = "none";
	private String model = "none";
	private String customer_name = "none";
	private String customer_model = "none";
	private String production_date = "none";
	private String design_count = "none";
	private String count = "none";
	private String most_capacity = "none";
	private String capacity = "none";
	private String most_date = "none";
	private String last_data = "none";
	private String bt = "none";


	public BatteryInfoData() {
	}

	public BatteryInfoData(Map<Short, Serializable> data) {
		serial = BufferDataParser.getStringValue(data, Adders.Category.READ_WRITE_SN.getCode());
		bt = BufferDataParser.getStringValue(data, (short) 0x7533);
		manufacturer = BufferDataParser.getStringValue(data, Adders.Category.READ_WRITE_MANUFACTURE.getCode());
		model = BufferDataParser.getStringValue(data, (short) 0x7531);
		customer_name = BufferDataParser.getStringValue(data, Adders.Category.READ_WRITE_CUSTOMER_NAME.getCode());
		customer_model = BufferDataParser.getStringValue(data, (short) 0x7532);
		// Numeric registers become decimal text, e.g. a count of 150 becomes "150".
		design_count = String.valueOf(BufferDataParser.getIntValue(data, Adders.Category.READ_WRITE_DESIGN_FOR_COUNT.getCode()));
		count = String.valueOf(BufferDataParser.getIntValue(data, Adders.Category.READ_WRITE_FOR_COUNT.getCode()));
		production_date = BufferDataParser.getStringValue(data, Adders.Category.READ_WRITE_MNF_DATE.getCode());
		most_capacity = String.valueOf(BufferDataParser.getIntValue(data, Adders.Category.READ_WRITE_FCC.getCode()));
		capacity = String.valueOf(BufferDataParser.getIntValue(data, Adders.Category.READ_WRITE_DC.getCode()));
		most_date = String.valueOf(BufferDataParser.getIntValue(data, Adders.Category.READ_WRITE_MAC_NOT_CHARGE_TIME.getCode()));
		last_data = String.valueOf(BufferDataParser.getIntValue(data, Adders.Category.READ_WRITE_BEFORE_NOT_CHARGE_TIME.getCode()));

		List<String> time = new ArrayList<>();
		List<String> event = new ArrayList<>();
		// The first 48 entries hold packed timestamps, the remaining ones event codes
		for (int i = 0; i < 96; i++) {
			// Keys run 1048 to 1143. Loop index 0–47 reads keys 1048–1095 as timestamps, and 48–95
			// reads keys 1096–1143 as events; for example i = 50 reads key 1098.
			int value = BufferDataParser.getIntValue(data, (short) (i + 1048));
			// Zero and negative values are skipped, so the lists can hold fewer than 48 entries
			// each, with the gaps closed up.
			if (value > 0) {
				if (i < 48) {
					time.add(formatTime(value));
				} else {
					// ByteBuffer writes big-endian, so 26 becomes bytes 00 00 00 1A before hex
					// conversion.
					ByteBuffer byteBuffer = ByteBuffer.wrap(new byte[4]);
					byteBuffer.putInt(value);
					String hex = BufferUtils.bytesToHexString(byteBuffer.array());
					event.add("0x" + hex);
				}
			}
		}
		// Field initializers for times and events run before this constructor body despite
		// appearing later in the class, so these assignments win.
		times = time.toArray(new String[0]);
		events = event.toArray(new String[0]);
	}

	public static IDetailsData setup(Map<Short, Serializable> data) {
		return new BatteryInfoData(data);
	}

	// Decodes a packed timestamp: year offset from 2022, month, day, hour, minute, second
	private String formatTime(int data) {
		// Bit layout: 31–26 year offset, 25–22 month, 21–17 day, 16–12 hour, 11–6 minute, 5–0
		// second. The month text carries its own trailing dash.
		String templet = String.format("%02d-", ((data & 0x3C00000) >> 22));
		// Only positive values reach here, so bit 31 is clear and the arithmetic shift gives an
		// offset of 0–31.
		int year = ((0xFC000000 & data) >> 26) + 2022;
		int day = (0x3E0000 & data) >> 17;
		int h = (0x1F000 & data) >> 12;
		int minute = (data & 0xFC0) >> 6;
		int second = (data & 0X3F);
		String d = String.format("%02d", day);
		String hv = String.format("%02d", h);
		String minuteValue = String.format("%02d", minute);
		String secondValue = String.format("%02d", second);
		// For example, fields 2, 3, 15, 10, 30, 45 give "2024-03-15 10:30:45".
		return year + "-" + templet + d + " " + hv + ":" + minuteValue + ":" + secondValue;
	}

	/**
	 * Empty defaults, so Empty returns empty arrays rather than null.
	 */
	private String[] times = {};
	private String[] events = {};

	public String getSerial() {
		return serial;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public String getModel() {
		return model;
	}

	public String getCustomerName() {
		return customer_name;
	}

	public String getCustomerModel() {
		return customer_model;
	}

	public String getProductionDate() {
		return production_date;
	}

	public String getDesignCount() {
		return design_count;
	}

	public String getCount() {
		return count;
	}

	public String getMostCapacity() {
		return most_capacity;
	}

	public String getCapacity() {
		return capacity;
	}

	public String getMostDate() {
		return most_date;
	}

	public String getLastData() {
		return last_data;
	}

	public String getBT() {
		return bt;
	}

	public String[] getTimes() {
		return times;
	}

	public String[] getEvents() {
		return events;
	}

	@Override
	public String getPassword() {
		return "";
	}
}
