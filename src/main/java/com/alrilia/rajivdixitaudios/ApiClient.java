/*
 * Sends a request whose body is the form-encoded contents of a JSONObject and parses the first
 * line of a 200 reply as a JSON object. encodeParams builds the key=value body, and postJson
 * writes it, reads the reply and turns a timeout into an "error" entry, so callers always get a
 * JSONObject back, never null.
 */
package com.alrilia.rajivdixitaudios;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {


	/**
	 * Joins each key and its value's toString() as URL-encoded UTF-8 pairs separated by &, in the
	 * order keys() yields them; for example {"id":5,"q":"a b"} becomes id=5&q=a+b, and an empty
	 * object gives an empty string.
	 */
	public String encodeParams(JSONObject params)
			throws UnsupportedEncodingException, JSONException {

		StringBuilder encodedParams = new StringBuilder();
		Iterator<String> paramIter = params.keys();
		boolean isFirstParam = true;
		while (paramIter.hasNext()) {
			String key = paramIter.next();
			Object value = params.get(key);
			if (isFirstParam) {
				isFirstParam = false;
			} else {
				encodedParams.append("&");
			}
			encodedParams.append(URLEncoder.encode(key, "UTF-8"));
			encodedParams.append("=");
			encodedParams.append(URLEncoder.encode(value.toString(), "UTF-8"));
		}


		return encodedParams.toString();
	}



	public JSONObject postJson(String urlString, JSONObject data, String method) {


		URL url = null;
		JSONObject responseObj = new JSONObject();


		try {

			url = new URL(urlString);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setReadTimeout(20000);
			con.setConnectTimeout(20000);
			con.setRequestMethod(method);
			con.setDoInput(true);
			con.setDoOutput(true);

			OutputStream out = con.getOutputStream();
			BufferedWriter writer = new BufferedWriter(
					new OutputStreamWriter(out, "UTF-8"));
			writer.write(encodeParams(data));
			writer.flush();
			writer.close();
			out.close();

			// Any code other than 200 leaves responseObj empty, and a reply that is not valid JSON
			// is caught below with the same empty result.
			int responseCode = con.getResponseCode();

			if (responseCode == HttpURLConnection.HTTP_OK) {

				BufferedReader br = new BufferedReader(new InputStreamReader( con.getInputStream()));

				StringBuffer response = new StringBuffer("");
				String strLine = "";

				// only the first line of the response body is read
				if ((strLine = br.readLine()) != null) {
					response.append(strLine);
				}

				br.close();

				responseObj = new JSONObject(response.toString());
			}


		} catch (SocketTimeoutException e) {
			try {
				responseObj.put("error", "Connection timeout please try again!");
			} catch (Exception e2) {

			
			}
			System.out.println("Time Out");
		} catch (Exception e) {

			e.printStackTrace();
		}

		return responseObj;

	}



}
