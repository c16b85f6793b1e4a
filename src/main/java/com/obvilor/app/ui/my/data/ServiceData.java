/*
 * Holds the server address and port for the server row, kept in the private SharedPreferences file
 * "data" under the keys "adders" and "port". setup reads them with defaults "server.example" and
 * 20000. save validates both through NetworkValidator and throws IOException with a localized
 * message before writing anything.
 */
package com.obvilor.app.ui.my.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvilor.app.R;
import com.obvilor.app.data.IDetailsData;
import com.obvilor.app.service.NetworkValidator;

import java.io.IOException;

public class ServiceData implements IDetailsData {
	private String adders;
	private int port;

	public ServiceData(String adders, int port) {
		this.adders = adders;
		this.port = port;
	}

	public String getAdders() {
		return adders;
	}

	public int getPort() {
		return port;
	}

	@Override
	public String getPassword() {
		return "";
	}

	public static ServiceData setup(Context context) {
		SharedPreferences data = context.getSharedPreferences("data",Context.MODE_PRIVATE);
		String adders = data.getString("adders","server.example");
		int port = data.getInt("port",20000);
		return new ServiceData(adders, port);
	}

	public static void save(Context context, String adders, String port) throws IOException {
		// The address is checked first, so when both values are bad only the address error is
		// reported; nothing is saved on either failure.
		if (!NetworkValidator.isValidIPv4OrDomain(adders)) {
			throw new IOException(context.getString(R.string.ip_format_error));
		}
		// The port is validated as text before Integer.parseInt below converts it.
		if (!NetworkValidator.isValidPort(port)) {
			throw new IOException(context.getString(R.string.format_error));
		}
		SharedPreferences data = context.getSharedPreferences("data",Context.MODE_PRIVATE);
		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so a setup called right after sees the new values.
		data.edit().putString("adders",adders).apply();
		data.edit().putInt("port", Integer.parseInt(port)).apply();
	}
}
