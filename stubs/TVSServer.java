/*
 * Stand-in for the company's gate-entry server, which can't be had here. A small working
 * replacement, written from the app's calls in TVSHTTPManager: it answers each Case the app sends
 * from one plain data file (see README.md), read again at every request. Device registrations are
 * written back into that file; gate entries and device reports are kept while it runs.
 *
 * Start: java stubs/TVSServer.java [port] [data file]   (port 8765, stubs/tvs_server_data.txt)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TVSServer {

	static int myPort;
	static Path myDataFile;
	static final Set<String> myKeys = new HashSet<String>();
	/** Open gate-ins: vehicle no to gate entry no */
	static final Map<String, String> myOpenGateIns = new HashMap<String, String>();
	static final Map<String, String> myDeviceReports = new HashMap<String, String>();
	static int myGateEntryCount = 0;

	public static void main(String[] args) throws IOException {
		myPort = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		myDataFile = Paths.get(args.length > 1 ? args[1] : "stubs/tvs_server_data.txt");
		HttpServer aServer = HttpServer.create(new InetSocketAddress("localhost", myPort), 0);
		aServer.createContext("/tvs/service", TVSServer::service);
		aServer.createContext("/tvs/apk/", TVSServer::apk);
		aServer.start();
		System.out.println("TVSServer: http://localhost:" + myPort + "/tvs/service? with " + myDataFile);
	}

	/** The data file's rows, each split at "|": app, device, warehouse, login and support */
	static List<String[]> read() throws IOException {
		List<String[]> aRows = new ArrayList<String[]>();
		for (String aLine : Files.readAllLines(myDataFile, StandardCharsets.UTF_8))
			if (!aLine.trim().isEmpty() && !aLine.startsWith("#"))
				aRows.add(aLine.trim().split("\\|", -1));
		return aRows;
	}

	static String[] find(List<String[]> inRows, String inKind, String inName) {
		for (String[] aRow : inRows)
			if (aRow[0].equals(inKind) && (inName == null || aRow[1].equals(inName)))
				return aRow;
		return null;
	}

	static Map<String, String> params(String inForm) {
		Map<String, String> aMap = new HashMap<String, String>();
		if (inForm != null)
			for (String aPair : inForm.split("&"))
				if (!aPair.isEmpty()) {
					String[] aKeyValue = aPair.split("=", 2);
					aMap.put(URLDecoder.decode(aKeyValue[0], StandardCharsets.UTF_8),
							aKeyValue.length > 1 ? URLDecoder.decode(aKeyValue[1], StandardCharsets.UTF_8) : "");
				}
		return aMap;
	}

	static String esc(String inText) {
		return inText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String element(String inName, String inValue) {
		return "<" + inName + ">" + esc(inValue) + "</" + inName + ">";
	}

	static synchronized void service(HttpExchange inExchange) throws IOException {
		Map<String, String> aParams = params(inExchange.getRequestURI().getRawQuery());
		aParams.putAll(params(new String(inExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String aCase = aParams.getOrDefault("Case", "");
		String aReply;
		if (aCase.equals("LoginCheck"))
			aReply = loginCheck(aParams);
		else if (aCase.equals("GateEntry"))
			aReply = gateEntry(aParams);
		else
			aReply = "<Response>" + device(aCase, aParams) + "</Response>";
		System.out.println(aCase + " " + aParams + " -> " + aReply);
		send(inExchange, 200, aReply.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange inExchange, int inStatus, byte[] inBody) throws IOException {
		inExchange.sendResponseHeaders(inStatus, inBody.length);
		try (OutputStream aOut = inExchange.getResponseBody()) {
			aOut.write(inBody);
		}
	}

	/** Serves the app's APK file, named in its data row, that ApkLink points at */
	static void apk(HttpExchange inExchange) throws IOException {
		String[] aApp = find(read(), "app", null);
		String aName = inExchange.getRequestURI().getPath().substring("/tvs/apk/".length());
		Path aFile = myDataFile.toAbsolutePath().resolveSibling(aName);
		if (aApp != null && aApp[6].equals(aName) && Files.isRegularFile(aFile))
			send(inExchange, 200, Files.readAllBytes(aFile));
		else
			send(inExchange, 404, new byte[0]);
	}

	static String device(String inCase, Map<String, String> inParams) throws IOException {
		List<String[]> aRows = read();
		String aAppCode = inParams.getOrDefault("app_code", "");
		String aDeviceId = inParams.getOrDefault("device_id", "");
		String[] aApp = find(aRows, "app", aAppCode);
		boolean isAppActive = aApp != null && aApp[2].equals("1");
		String[] aDevice = find(aRows, "device", aDeviceId);
		boolean isOtherApp = aDevice != null && !aDevice[2].equals(aAppCode);
		boolean isDeviceActive = aDevice != null && !isOtherApp && aDevice[3].equals("1");
		if (inCase.equals("postDeviceId")) {
			if (!isAppActive)
				return element("ResponseCode", "-1");
			if (aDevice == null) {
				Files.write(myDataFile, ("device|" + aDeviceId + "|" + aAppCode + "|0|\n").getBytes(StandardCharsets.UTF_8),
						StandardOpenOption.APPEND);
				return element("ResponseCode", "1");
			}
			return element("ResponseCode", isOtherApp ? "-2" : isDeviceActive ? "3" : "2");
		} else if (inCase.equals("checkDeviceId")) {
			return element("ResponseCode", !isAppActive ? "-1" : isOtherApp ? "2" : isDeviceActive ? "1" : "0");
		} else if (inCase.equals("getConfiguration")) {
			if (isOtherApp)
				return element("ResponseCode", "-2");
			if (!isAppActive)
				return element("ResponseCode", "0");
			return element("ResponseCode", "1") + element("ApplicationName", aApp[3])
					+ element("ApplicationVersion", aApp[4])
					+ element("ApkLink", "http://localhost:" + myPort + "/tvs/apk/" + aApp[6])
					+ element("ApplicationStatus", aApp[2]) + element("ApplicationLastUpdateDate", aApp[5]);
		} else if (inCase.equals("getappsupport")) {
			String[] aSupport = find(aRows, "support", null);
			if (!isAppActive || aSupport == null)
				return element("ResponseCode", "0");
			return element("ResponseCode", "1") + element("Contact_no", aSupport[1]) + element("Email", aSupport[2])
					+ element("SMS", aSupport[3]);
		} else if (inCase.equals("getLocation")) {
			if (!isAppActive || !isDeviceActive)
				return element("ResponseCode", "0");
			StringBuilder aReply = new StringBuilder(element("ResponseCode", "1"));
			for (String aCode : aDevice[4].split(",")) {
				String[] aWarehouse = find(aRows, "warehouse", aCode);
				if (aWarehouse != null)
					aReply.append(element("Location_Name", aWarehouse[1])).append(element("Location_Password", aWarehouse[2]))
							.append(element("Longitude", aWarehouse[3])).append(element("Latitude", aWarehouse[4]))
							.append(element("Radius", aWarehouse[5])).append(element("Location_Status", aWarehouse[6]));
			}
			return aReply.toString();
		} else if (inCase.equals("postDeviceStatus")) {
			myDeviceReports.put(aDeviceId, inParams.toString());
			return element("ResponseCode", !isAppActive ? "-1" : isDeviceActive ? "1" : "0");
		}
		return element("ResponseCode", "0");
	}

	static String gateReply(String inCase, String inKey, String inCode, String inDesc, String inGateEntryNo) {
		Date aNow = new Date();
		String aReply = "<Mobiles_Apps_Gate_Entry>";
		String[][] aData = { { "Server", "TVSServer" }, { "Case", inCase }, { "Key", inKey }, { "ResponseCode", inCode },
				{ "ResponseDesc", inDesc }, { "Date", new SimpleDateFormat("dd/MM/yyyy").format(aNow) },
				{ "Time", new SimpleDateFormat("HH:mm:ss").format(aNow) }, { "GateEntryNo", inGateEntryNo } };
		for (String[] aItem : aData)
			aReply += "<data name=\"" + aItem[0] + "\">" + esc(aItem[1]) + "</data>";
		return aReply + "</Mobiles_Apps_Gate_Entry>";
	}

	static String loginCheck(Map<String, String> inParams) throws IOException {
		String[] aLogin = find(read(), "login", inParams.getOrDefault("LoginID", ""));
		String aCode;
		if (aLogin == null)
			aCode = "1";
		else if (!aLogin[2].equals("1"))
			aCode = "2";
		else if (aLogin[3].equals("0"))
			aCode = "3";
		else if (!aLogin[3].equals("1"))
			aCode = "4";
		else if (!Arrays.asList(aLogin[4].split(",")).contains(inParams.getOrDefault("WHCode", "")))
			aCode = "6";
		else
			aCode = "5";
		return gateReply("LoginCheck", inParams.getOrDefault("Key", "-"), aCode, "Login check " + aCode, "-");
	}

	static String gateEntry(Map<String, String> inParams) throws IOException {
		List<String[]> aRows = read();
		String aKey = inParams.getOrDefault("Key", "");
		String aVehicleNo = inParams.getOrDefault("VehicleNo", "");
		String aRecordType = inParams.getOrDefault("RecordType", "");
		String[] aApp = find(aRows, "app", inParams.getOrDefault("Appcode", ""));
		String[] aDevice = find(aRows, "device", inParams.getOrDefault("DeviceId", ""));
		String[] aLogin = find(aRows, "login", inParams.getOrDefault("LoginID", ""));
		String aCode = "N";
		String aDesc;
		if (myKeys.contains(aKey)) {
			aCode = "D";
			aDesc = "Key " + aKey + " is already stored";
		} else if (aApp == null || !aApp[2].equals("1")) {
			aCode = "0";
			aDesc = "The app is not active";
		} else if (aDevice == null || !aDevice[2].equals(aApp[1]) || !aDevice[3].equals("1")) {
			aCode = "1";
			aDesc = "The device is not active for this app";
		} else if (aLogin == null || !aLogin[2].equals("1")) {
			aCode = "2";
			aDesc = "The login is not valid";
		} else if (!Arrays.asList(aLogin[4].split(",")).contains(inParams.getOrDefault("WarehouseCode", ""))) {
			aCode = "3";
			aDesc = "The login is not mapped to warehouse " + inParams.get("WarehouseCode");
		} else if (aKey.isEmpty() || aVehicleNo.isEmpty() || !(aRecordType.equals("I") || aRecordType.equals("O"))) {
			aDesc = "The entry is not complete";
		} else if (aRecordType.equals("I") && myOpenGateIns.containsKey(aVehicleNo)) {
			aCode = "4";
			aDesc = "Vehicle " + aVehicleNo + " is already inside with gate entry no " + myOpenGateIns.get(aVehicleNo);
		} else if (aRecordType.equals("O") && !myOpenGateIns.containsKey(aVehicleNo)) {
			aCode = "6";
			aDesc = "Vehicle " + aVehicleNo + " has no open gate in";
		} else {
			String aGateEntryNo = "GE" + (++myGateEntryCount);
			myKeys.add(aKey);
			if (aRecordType.equals("I"))
				myOpenGateIns.put(aVehicleNo, aGateEntryNo);
			else
				myOpenGateIns.remove(aVehicleNo);
			return gateReply("GateEntry", aKey, "Y", "Vehicle " + aVehicleNo + " saved with gate entry no " + aGateEntryNo,
					aGateEntryNo);
		}
		return gateReply("GateEntry", aKey, aCode, aDesc, "-");
	}
}
