/*
 * Sends the app's HTTP requests through one shared DefaultHttpClient and builds the local and
 * remote-access URLs they go to. connectionPost and connectionGet each reconfigure that client
 * before executing: they register schemes, apply timeouts from Const and optionally set
 * credentials. Both are static synchronized, so they lock the class and two of these calls never
 * run at once. getRemoteAccessParams posts the login and stores the returned temp code, server
 * list and last server id in ConnectionHelper, where getRaLogoutUrl reads them later. Local URLs
 * take the controller IP from shared preferences through DataHelper's context.
 */
package pl.telverex.fibargroup.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import pl.telverex.fibargroup.R;
import pl.telverex.fibargroup.data.DataHelper;
import pl.telverex.fibargroup.util.exeptions.AuthException;
import pl.telverex.fibargroup.util.exeptions.TimeoutException;

public class ConnectionUtils {

	private final static String TAG = ConnectionUtils.class.getName();

	/**
	 * Created on the first getHttpClient call and then reused by every request, so settings and
	 * credentials applied to it carry over from one call to the next.
	 */
	private static DefaultHttpClient httpClient = null;

	public static DefaultHttpClient getHttpClient() {
		if (httpClient == null) {
			httpClient = new DefaultHttpClient();
		}
		return httpClient;
	}

	public static final synchronized String connectionPost(String url,
			List<NameValuePair> params, String username, String password) throws AuthException,
			SocketTimeoutException {

		DefaultHttpClient httpClient = ConnectionUtils.getHttpClient();
		ClientConnectionManager connManager = httpClient.getConnectionManager();
		SchemeRegistry registry = connManager.getSchemeRegistry();
		// Registering again on every call replaces the scheme stored under the same name, so
		// repeated calls do not pile up entries.
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		// Replaces the client's whole parameter set with a fresh one each time, so a change to the
		// Const timeouts takes effect on the next request.
		httpClient.setParams(getHttpParams());

		// When username or password is null nothing is set, and any credentials an earlier call
		// stored on the shared client stay in place.
		setCredentials(httpClient, username, password);

		HttpPost httpPost = new HttpPost(url);
		String result = "";

		try {
			// The form fields are sent as an application/x-www-form-urlencoded body in UTF-8.
			UrlEncodedFormEntity entityParams = new UrlEncodedFormEntity(params, "UTF-8");

			httpPost.setEntity(entityParams);
			HttpResponse response = httpClient.execute(httpPost);

			// A 401 or 403 is reported as AuthException instead of returning the response body.
			if (response.getStatusLine().getStatusCode() == 403
					|| response.getStatusLine().getStatusCode() == 401) {

				throw new AuthException("Authorization error");
			}

			// A 500 still returns its body as the result, so the caller gets the server's error
			// text rather than an exception.
			if (response.getStatusLine().getStatusCode() == 500) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream input = response.getEntity().getContent();
					result = convertStreamToString(input);
					input.close();
				}
				// the body is read once
				return result;
			}

			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream input = response.getEntity().getContent();
				result = convertStreamToString(input);
				input.close();
			}

		} catch (ClientProtocolException e) {
			// ClientProtocolException and SocketTimeoutException are both IOException subclasses,
			// so their catch blocks must come before the IOException one or the code will not
			// compile.
			Log.e("ConnectionUtils", e.getMessage());
			// no answer was had: reported as such, not as an empty answer
			throw new SocketTimeoutException(e.getMessage());
		} catch (SocketTimeoutException e) {
			Log.e("ConnectionUtils", "Error when calling postData", e);
			// The rethrown exception has no message, so the cause appears only in the log above.
			throw new SocketTimeoutException();
		} catch (IOException e) {
			Log.e("ConnectionUtils", e.getMessage());
			// Any other I/O failure also reaches the caller as SocketTimeoutException, so callers
			// treat every transport failure as a timeout.
			throw new SocketTimeoutException(e.getMessage());
		}

		return result;

	}

	public static final synchronized String connectionGet(String url, List<NameValuePair> params,
			String username, String password) throws AuthException, SocketTimeoutException {

		DefaultHttpClient httpClient = ConnectionUtils.getHttpClient();
		ClientConnectionManager connManager = httpClient.getConnectionManager();
		SchemeRegistry registry = connManager.getSchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		httpClient.setParams(getHttpParams());

		setCredentials(httpClient, username, password);

		// Unlike connectionPost, the parameters go into the query string and are appended as
		// given, with no URL encoding, so values must already be valid in a query.
		url = addParameters(url, params);
		Log.d(TAG, "URL: " + url);

		HttpGet httpGet = new HttpGet(url);
		String result = "";

		try {
			HttpResponse response = httpClient.execute(httpGet);

			if (response.getStatusLine().getStatusCode() == 403
					|| response.getStatusLine().getStatusCode() == 401) {

				// Reading the message needs DataHelper.getContext() to be non-null at this point.
				throw new AuthException(DataHelper.getContext()
						.getString(R.string.msg_auth_error));
			}

			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream input = response.getEntity().getContent();
				result = convertStreamToString(input);
				input.close();
			}

		} catch (SocketTimeoutException e) {
			Log.e("ConnectionUtils", "Error when calling postData", e);
			throw new SocketTimeoutException();
		} catch (ClientProtocolException e) {
			// Protocol and other I/O errors are only logged here, so the caller gets an empty
			// string instead of an exception.
			Log.e("ConnectionUtils", e.getMessage());
		} catch (IOException e) {
			Log.e("ConnectionUtils", e.getMessage());
		}

		return result;
	}

	public static String addParameters(String url, List<NameValuePair> params) {
		if (params != null && params.size() > 0) {
			url += "?";
			for (int i = 0; i < params.size(); i++) {
				url += params.get(i).getName() + "=" + params.get(i).getValue() + "&";
			}

			// drop the trailing '&'
			url = url.substring(0, url.lastIndexOf('&'));

		}
		return url;
	}

	private static void setCredentials(DefaultHttpClient httpClient, String username, String password) {
		if (username != null && password != null) {

			// AuthScope(null, -1) matches any host and any port, so these credentials are offered
			// to every server the shared client talks to.
			httpClient.getCredentialsProvider().setCredentials(
							new AuthScope(null, -1),
							new UsernamePasswordCredentials(username, password));

		}
	}

	/**
	 * Reads the stream line by line with the platform default charset and joins the lines with
	 * '\n', so "\r\n" endings become '\n'. For example, "a\r\nb\n" gives "a\nb". On a read error
	 * it logs the error and returns whatever was read before it.
	 */
	private static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// without the line break appended after the last line
		return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
	}

	/**
	 * Needs an active network that is both available and connected. Any exception while asking the
	 * ConnectivityManager yields false.
	 */
	public static boolean checkInternetConnection(Context context) {
		boolean connectionAvailable = false;
		try {
			ConnectivityManager conMan = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conMan.getActiveNetworkInfo() != null
					&& conMan.getActiveNetworkInfo().isAvailable()
					&& conMan.getActiveNetworkInfo().isConnected()) {
				connectionAvailable = true;
			}

		} catch (Exception e) {
		}
		return connectionAvailable;
	}

	/**
	 * Unlike checkInternetConnection, this checks only that the network is available, not that it
	 * is connected, and it needs an instance.
	 */
	public boolean getNetworkAvailable(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isAvailable();
	}

	public boolean getRouteToPathExists(Context context, int hostAddress) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Tries Wi-Fi first and asks for a mobile route only if the Wi-Fi request returns false.
		return (connMgr.requestRouteToHost(ConnectivityManager.TYPE_WIFI, hostAddress) || connMgr
				.requestRouteToHost(ConnectivityManager.TYPE_MOBILE, hostAddress));

	}

	/**
	 * Timeouts are in milliseconds: 10000 ms means ten seconds each for connecting and for waiting
	 * on data.
	 */
	public static HttpParams getHttpParams() {
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, Const.TIMEOUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(httpParams, Const.TIMEOUT_SOCKET);

		return httpParams;
	}

	public static String getLocDataReqUrl() {
		String url = "http://" + getHcIP() + Const.LOCAL_DATA_REQUEST_VER_1;
		return url;
	}

	public static String getRaDataReqUrl() {
		String url = "https://" + Const.RA_ADDRESS + Const.REMOTE_DATA_REQUEST_VER_1;
		return url;
	}

	public static String getLocActionDataReqUrl() {
		String url = "http://" + getHcIP() + Const.LOCAL_DATA_ACTION_REQUEST_VER_1;
		return url;
	}

	public static String getRaActionDataReqUrl() {
		// Returns only the scheme and host, with no path.
		String url = "https://" + Const.RA_ADDRESS;
		return url;
	}

	public static String getRaLogoutUrl() {
		// String concatenation writes "null" for the id or code if no login has stored it yet.
		String url = "https://" + Const.RA_ADDRESS + "?hc="
				+ ConnectionHelper.getHcId() + "&temp="
				+ ConnectionHelper.getTempCode()
				+ "&_location=logout_from_ra";
		return url;

	}

	/**
	 * Logs in to remote access. A successful response holds the temporary code
	 * and the '_'-separated server list, split by the login separator.
	 * 
	 * @throws AuthException
	 * @throws TimeoutException
	 */
	public static String getRemoteAccessParams(String usernameParam, String passwordParam) throws AuthException,
			TimeoutException {
		// The login posts only form fields, with null HTTP credentials, so setCredentials adds
		// nothing for this request.
		String url = "https://" + Const.RA_ADDRESS + Const.HANDSHAKE_ADDRESS;
		List<NameValuePair> loginParams = new ArrayList<NameValuePair>();
		loginParams.add(new BasicNameValuePair(Const.LOGIN_USERNAME_PARAM, usernameParam));
		loginParams.add(new BasicNameValuePair(Const.LOGIN_PASS_PARAM, passwordParam));
		String output = "";
		try {
			output = ConnectionUtils.connectionPost(url, loginParams, null, null);
		} catch (SocketTimeoutException e) {
			throw new TimeoutException(DataHelper.getContext().getString(R.string.msg_timeout_error));
		}

		Log.d(TAG, "login param output length:" + output.length());
		if (output.contains(Const.LOGIN_SEPARATOR)) {
			// A limit of -1 keeps trailing empty parts, so a response of "x|||" still has index 1,
			// an empty server string. Only the text before the first separator and between the
			// first and second separators is used.
			ConnectionHelper.setTempCode(output.split(Const.LOGIN_SEPARATOR_REGEXP, -1)[0].trim());
			String serversArr = output.split(Const.LOGIN_SEPARATOR_REGEXP, -1)[1].trim();
			List<String> servers = getServers(serversArr);
			ConnectionHelper.setServers(servers);
			// When the server list is empty the stored id is not updated and keeps any earlier
			// value.
			if (servers.size() > 0) {
				// For "x|||s1_s2" the temp code is "x", the servers are [s1, s2] and the id
				// becomes "s2", the last entry.
				ConnectionHelper.setHcId(servers.get(servers.size() - 1));
			}

		} else {
			// DATA_ERROR is checked before LOGIN_ERROR. A response with neither marker and no
			// separator is returned as it is, without changing the stored session.
			if (output.contains(Const.DATA_ERROR)) {
				Log.e(TAG, "Missing username or password");
				throw new AuthException(DataHelper.getContext()
						.getString(R.string.msg_auth_missing_param));
			} else if (output.contains(Const.LOGIN_ERROR)) {
				Log.e(TAG, "Incorrect username or password");
				throw new AuthException(DataHelper.getContext().getString(R.string.msg_auth_error));
			}
		}

		return output;
	}

	public static List<String> getServers(String output) {
		List<String> servers = new ArrayList<String>();
		if (output.length() > 0) {
			// String.split drops trailing empty parts but keeps inner ones, so "s1__s2" gives [s1,
			// "", s2] and "s1_" gives [s1]. The input must not be null.
			String[] serversArr = output.split("_");

			for (String server : serversArr) {
				servers.add(server);
			}

			return servers;
		} else {
			Log.w(TAG, "No servers for remote access found");
		}

		return servers;

	}

	public static String getHcIP() {
		String hcIp = DataHelper
				.getContext().getSharedPreferences(Const.PREFS_FIBARO_NAME, Context.MODE_PRIVATE)
				.getString(Const.PREFS_LOCAL_HCIP, "0.0.0.0").trim();
		Log.d(TAG, "HC IP: " + hcIp);
		return hcIp;
	}
}
