/*
 * Runs one request through ApiClient off the main thread and passes the JSON reply on.
 * onPreExecute shows the shared progress dialog except for GRL, doInBackground stores the reply,
 * and onPostExecute closes the dialog, then shows the error text or broadcasts the reply locally
 * under the action, with GRL replies sent on SP.
 */
package com.alrilia.rajivdixitaudios;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import org.json.JSONObject;

class FetchTask extends AsyncTask {

	Context context;
	String message, action, url, method;
	ApiClient client = new ApiClient();
	JSONObject params;

	JSONObject response;

	FetchTask(Context context, String message, final JSONObject params,  String action, String method, String url) {
		this.context = context;
		this.message = message;
		this.params = params;
		this.action = action;
		this.method = method;
		this.url = url;
	}

	/**
	 * The varargs are not read; url, params and method come from the constructor, and the reply is
	 * kept in response for deliverResult on the main thread.
	 */
	protected String doRequest(String... urls) {

		response = client.postJson(url, params, method);

		try {
			if (!AppConfig.debugMode) {
				System.out.println(response);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	protected void deliverResult(String result) {

		// Acts on the single dialog held by AppHelper, so it closes whichever progress dialog was
		// shown last.
		AppHelper.dismissProgress();

		// response is never null, since postJson always returns an object; a timeout yields the
		// error entry, while a failed or non-200 request yields an empty object broadcast as {}.
		// An unmatched action broadcasts nothing.
		if (response.has("error")) {
			try {
				AppHelper.showDialog("Sorry!", response.getString("error"), context, action);
			} catch (Exception e) {
				AppHelper.showDialog("Sorry!", e.toString(), context, action);
			}
		} else if (action.equalsIgnoreCase("SP")) {

			Intent intent = new Intent(action);
			intent.putExtra("SP", response.toString());
			android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

		}else if (action.equalsIgnoreCase("GAL")) {

			Intent intent = new Intent(action);
			intent.putExtra("GAL", response.toString());
			android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

		}else if (action.equalsIgnoreCase("FBR")) {

			Intent intent = new Intent(action);
			intent.putExtra("FBR", response.toString());
			android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

		}else if (action.equalsIgnoreCase("GRL")) {

			Intent intent = new Intent("SP");
			intent.putExtra("GRL", response.toString());
			android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

		}else if (action.equalsIgnoreCase("GFL")) {

			Intent intent = new Intent("GFL");
			intent.putExtra("GFL", response.toString());
			android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

		}else if (action.equalsIgnoreCase("GETAUDIO")) {

			Intent intent = new Intent("GETAUDIO");
			intent.putExtra("GETAUDIO", response.toString());
			android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

		}
	}

	@Override
	protected Object doInBackground(Object[] params) {		
		return doRequest();
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((String) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute(); 

		if(!action.equalsIgnoreCase("GRL")){
			AppHelper.showProgress(context, message); 
		}
	}
}
