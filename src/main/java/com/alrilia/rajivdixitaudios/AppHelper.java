/*
 * Static helpers for the app's screens: version and Wi-Fi hardware address lookup, a connectivity
 * check, email validation, and progress and alert dialogs. The progress dialog and the alert
 * builder sit in static fields, so one of each is tracked at a time, and alert buttons can
 * broadcast a retry message to listeners of a given action.
 */
package com.alrilia.rajivdixitaudios;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AppHelper {


	public static final String getVersionName(Context context) {
		PackageManager packageManager = context.getPackageManager();
		String versionName = "0.0";
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (Exception e) {
		}
		return versionName;
	}

	/**
	 * Looks only at the interface named wlan0 and prints each byte as lowercase hex without zero
	 * padding, so bytes 0x0A,0xFF give "a:ff"; returns an empty string when wlan0 has no hardware
	 * address, and the preset default string when no wlan0 exists or enumeration throws.
	 */
	public static final String getWifiMacAddress(Context context) {
		String mac = "02:00:00:00:00:00";
		try {
		    List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
		    for (NetworkInterface intf : interfaces) {
		        if (!intf.getName().equalsIgnoreCase("wlan0")) continue;
		        byte[] macBytes = intf.getHardwareAddress();
		        if (macBytes == null) return "";
		        StringBuilder macText = new StringBuilder();
		        for (byte bite : macBytes) macText.append(Integer.toHexString(bite & 0xFF) + ":");
		        if (macText.length() > 0) macText.deleteCharAt(macText.length() - 1);
		        return macText.toString();
		    }
		} catch (Exception ex) {
		}
		return mac;
	}

	static android.support.v7.app.AlertDialog.Builder alertBuilder;


	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// A null active network means no connection; connecting states also count as available.
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}

	private static ProgressDialog progressDialog;

	public static void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Dismisses any dialog already held before showing a new one; the dialog cannot be cancelled
	 * by the user, so dismissProgress must be called to close it.
	 */
	public static void showProgress(Context context, String message) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * The message text, compared ignoring case, picks the buttons: Exit and Retry for the
	 * no-internet message, one yes button otherwise. Either positive button, when action is
	 * non-empty, broadcasts an Intent whose action and extra key both equal action, carrying
	 * {"retry":true} as JSON text.
	 */
	public static void showDialog(String title, String message, final Context context,final String action) {
		alertBuilder = new android.support.v7.app.AlertDialog.Builder(context);
		alertBuilder.setTitle(title);
		alertBuilder.setMessage(message);
		alertBuilder.setCancelable(false);

		if (message.equalsIgnoreCase("Please connect to internet!") ) {
			alertBuilder.setNegativeButton("Exit",new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) { 
				System.exit(0);
			}});
			alertBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					 
					 if(!action.isEmpty()){
						 Intent intent = new Intent(action);
						 JSONObject resObj = new JSONObject();
						 
						 try {
							resObj.put("retry", true);
							intent.putExtra(action, resObj.toString());
							android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
						} catch (Exception e) {
						}
						 
					 }


					alertBuilder = null;
				}
			});
		} else {

			alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					 
					 if(!action.isEmpty()){
						 Intent intent = new Intent(action);
						 JSONObject resObj = new JSONObject();
						 
						 try {
							resObj.put("retry", true);
							intent.putExtra(action, resObj.toString());
							android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
						} catch (Exception e) {
						}
					 }
					alertBuilder = null;
				}
			});

		}

		alertBuilder.setIcon( android.R.drawable.ic_dialog_alert);
		alertBuilder.show();
	}

	public final static boolean isValidEmail(CharSequence target, final Context context) {
		boolean isValid = false;
		String emailRegex = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
		Pattern pattern = Pattern.compile(emailRegex, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(target);

		if (matcher.matches()) {
			isValid = true;
		}

		if (target.toString().isEmpty()) {
			showDialog("Alert", "Please enter email first!", context,"");
		} else if (!isValid) {
			showDialog("Alert", "Please enter valid email!", context,"");
		}

		return isValid;
	}

}
