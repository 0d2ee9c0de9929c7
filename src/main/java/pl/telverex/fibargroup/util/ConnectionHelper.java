/*
 * Holds the remote-access session as static fields shared across the app. getRemoteAccessParams
 * fills the temp code, server list and controller id after a login, and getRaLogoutUrl reads the
 * id and code back.
 */
package pl.telverex.fibargroup.util;

import java.util.List;

public class ConnectionHelper {

	private static String tempCode;
	private static List<String> servers;
	private static String hcId;

	public static String getTempCode() {
		return tempCode;
	}

	public static void setTempCode(String tempCode) {
		ConnectionHelper.tempCode = tempCode;
	}

	public static List<String> getServers() {
		return servers;
	}

	public static void setServers(List<String> servers) {
		ConnectionHelper.servers = servers;
	}

	public static String getHcId() {
		return ConnectionHelper.hcId;
	}

	public static void setHcId(String hcId) {
		ConnectionHelper.hcId = hcId;
	}

}
