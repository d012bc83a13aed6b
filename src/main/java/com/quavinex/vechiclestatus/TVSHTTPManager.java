/*
 * Sends device, configuration, support, location, login and gate-entry requests to a remote server
 * with Apache HttpClient and reads the XML replies with SAX. Each method builds its parameters,
 * executes the request, reads the whole body as a string, and passes it to a fresh TVSXmlHandler
 * or, for gate entries, to getResponseFromXmlParser. The parsed status string decides the return
 * value or drives side effects on shared static TVSSession state: myDBHelper, mySofwareInfoList
 * and myDeviceStatus. Most methods block the calling thread for their network I/O. getSupportInfo
 * and postDeviceStatus instead start a worker thread and return before any reply arrives.
 */
package com.quavinex.vechiclestatus;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Holds only the Context used to read the URL and app code string resources. Each call creates its
 * own DefaultHttpClient, so no connection state carries over between requests.
 */
public class TVSHTTPManager {

	private final Context myContext;
	String responseDescription = null;

	public TVSHTTPManager(Context c) {
		myContext = c;
	}

	/**
	 * Registers the device id and returns a list with at most one element, the trimmed status
	 * text. The list stays empty when building the entity or the exchange throws, because the
	 * catch blocks skip the add. A status of 1 or 2 is added as that literal, and anything else is
	 * added as received, so a reply whose status trims to "0" yields ["0"].
	 */
	public ArrayList<String> postDeviceId(String inDeviceId) {

		ArrayList<String> aPostDeviceStatus = new ArrayList<String>();

		HttpClient httpclient = new DefaultHttpClient();
		// The Case selector goes directly after the configured base URL text; no '?' or '&' is
		// inserted here.
		HttpPost httppost = new HttpPost(myContext.getString(R.string.tvs_url)
				+ "Case=postDeviceId");
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("device_id", inDeviceId));
			nameValuePairs.add(new BasicNameValuePair("app_code", myContext
					.getString(R.string.app_code)));
			// Form fields travel URL-encoded as UTF-8 in the POST body, while Case travels in the
			// URL itself.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));
			HttpResponse httpResponse = httpclient.execute(httppost);
			HttpEntity httpEntity = httpResponse.getEntity();
			// The whole body is read into one string before parsing, so the parser never reads
			// from the live connection.
			String axmlResponse = EntityUtils.toString(httpEntity);
			Log.e("TVSL XMLRESPONSE postDeviceId", axmlResponse);

			// XML Parsing
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = null;
			try {
				sp = spf.newSAXParser();

			} catch (ParserConfigurationException e) {
				Log.e("TVSL ERROR postDeviceId", e.toString());
			} catch (org.xml.sax.SAXException e) {
				Log.e("TVSL ERROR postDeviceId", e.toString());
			}
			XMLReader xr = null;
			try {
				xr = sp.getXMLReader();
			} catch (org.xml.sax.SAXException e) {
				Log.e("TVSL ERROR postDeviceId", e.toString());
			}
			// Each call gets a new handler, so no status value leaks in from an earlier request.
			// sp.parse below passes the handler itself, so the parse does not depend on this
			// registration.
			TVSXmlHandler myXmlHandler = new TVSXmlHandler();
			xr.setContentHandler(myXmlHandler);
			if (axmlResponse != null) {
				InputSource source = new InputSource(new StringReader(
						axmlResponse));
				// Parse errors are only logged, so the status checks below read whatever the
				// handler had collected when parsing stopped.
				try {
					sp.parse(source, myXmlHandler);
				} catch (SAXException e) {
					Log.e("TVSL ERROR postDeviceId", e.toString());
				} catch (IOException e) {
					Log.e("TVSL ERROR postDeviceId", e.toString());
				}

				// Trimming removes surrounding whitespace, so element text such as " 1 " still
				// matches here.
				if (myXmlHandler.getStatusValue().trim().equals("1")) {
					aPostDeviceStatus.add("1");
				} else if (myXmlHandler.getStatusValue().trim().equals("2")) {
					aPostDeviceStatus.add("2");
				} else {
					aPostDeviceStatus.add(myXmlHandler.getStatusValue().trim());
				}

			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Log.e("TVSL ERROR postDeviceId", e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("TVSL ERROR postDeviceId", e.toString());
		}

		return aPostDeviceStatus;
	}

	/**
	 * Asks the server about the device id and returns a list whose only element is the trimmed
	 * status, whatever its value. The list is empty on any IOException, which also covers
	 * ClientProtocolException, its subclass.
	 */
	public ArrayList<String> checkDeviceId(String inDeviceId) {

		ArrayList<String> aCheckDeviceStatus = new ArrayList<String>();

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(myContext.getString(R.string.tvs_url)
				+ "Case=checkDeviceId");
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("device_id", inDeviceId));
			nameValuePairs.add(new BasicNameValuePair("app_code", myContext
					.getString(R.string.app_code)));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));
			HttpResponse httpResponse = httpclient.execute(httppost);
			HttpEntity httpEntity = httpResponse.getEntity();
			String axmlResponse = EntityUtils.toString(httpEntity);
			Log.e("TVSL XMLRESPONSE checkDeviceId", axmlResponse);

			// XML Parsing
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = null;
			try {
				sp = spf.newSAXParser();

			} catch (ParserConfigurationException e) {
				Log.e("TVSL ERROR checkDeviceId", e.toString());
			} catch (org.xml.sax.SAXException e) {
				Log.e("TVSL ERROR checkDeviceId", e.toString());
			}
			XMLReader xr = null;
			try {
				xr = sp.getXMLReader();
			} catch (org.xml.sax.SAXException e) {
				Log.e("TVSL ERROR checkDeviceId", e.toString());
			}
			TVSXmlHandler myXmlHandler = new TVSXmlHandler();
			xr.setContentHandler(myXmlHandler);
			if (axmlResponse != null) {
				InputSource source = new InputSource(new StringReader(
						axmlResponse));
				try {
					sp.parse(source, myXmlHandler);
				} catch (SAXException e) {
					Log.e("TVSL ERROR checkDeviceId", e.toString());
				} catch (IOException e) {
					Log.e("TVSL ERROR checkDeviceId", e.toString());
				}

				// All three branches add the same trimmed status, so a reply status of "2" yields
				// ["2"] and "-1" yields ["-1"].
				if (myXmlHandler.getStatusValue().trim().equals("1")) {
					aCheckDeviceStatus.add(myXmlHandler.getStatusValue().trim());
				} else if (myXmlHandler.getStatusValue().trim().equals("2")) {
					aCheckDeviceStatus.add(myXmlHandler.getStatusValue().trim());
				} else {
					aCheckDeviceStatus.add(myXmlHandler.getStatusValue().trim());
				}
			}

		} catch (IOException e) {
			Log.e("TVSL ERROR checkDeviceId", e.toString());
		}

		return aCheckDeviceStatus;
	}

	/**
	 * Fetches the app configuration and returns a code. It returns -1 when no reply reaches the
	 * status checks, such as after a network failure. It returns 1 when the server status is 1 and
	 * element 1 of the about list equals TVSSession.myVersionName, and 2 when the status is 1 but
	 * the text differs. A server status of -2 gives -2, and any other status gives 0.
	 */
	public int getConfiguration(String inDeviceIdStr) {

		ArrayList<String> aCheckDeviceStatus = new ArrayList<String>();

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(myContext.getString(R.string.tvs_url)
				+ "Case=getConfiguration");

		// hh is the hour on a 12-hour clock and the pattern has no AM/PM field, so an hour of 14
		// is sent as 02. Formatting uses the device's default time zone and locale.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss");
		String aDateStr = sdf.format(new Date());
		// The -1 default survives any path that never reaches the status comparisons below.
		int status = -1;
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("app_code", myContext
					.getString(R.string.app_code)));
			nameValuePairs.add(new BasicNameValuePair("lastupdatedtime",
					aDateStr));
			nameValuePairs.add(new BasicNameValuePair("device_id",
					inDeviceIdStr));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));
			// The inner try handles failures of the request and reading. The outer catch therefore
			// only sees the UnsupportedEncodingException that the UrlEncodedFormEntity constructor
			// declares.
			try {
				HttpResponse httpResponse = httpclient.execute(httppost);
				HttpEntity httpEntity = httpResponse.getEntity();
				String axmlResponse = EntityUtils.toString(httpEntity);
				Log.e("TVSL XMLRESPONSE getConfiguration", axmlResponse);

				// XML Parsing
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true);
				SAXParser sp = null;
				try {
					sp = spf.newSAXParser();

				} catch (ParserConfigurationException e) {
					Log.e("TVSL ERROR getConfiguration", e.toString());
				} catch (org.xml.sax.SAXException e) {
					Log.e("TVSL ERROR getConfiguration", e.toString());
				}
				XMLReader xr = null;
				try {
					xr = sp.getXMLReader();
				} catch (org.xml.sax.SAXException e) {
					Log.e("TVSL ERROR getConfiguration", e.toString());
				}
				TVSXmlHandler myXmlHandler = new TVSXmlHandler();
				xr.setContentHandler(myXmlHandler);
				if (axmlResponse != null) {
					InputSource source = new InputSource(new StringReader(
							axmlResponse));
					try {
						sp.parse(source, myXmlHandler);
					} catch (SAXException e) {
						Log.e("TVSL ERROR getConfiguration", e.toString());
					} catch (IOException e) {
						Log.e("TVSL ERROR getConfiguration", e.toString());
					}
					if (myXmlHandler.getStatusValue().trim().equals("1")) {

						// Element 1 of the about list is treated as the server's version name, so
						// the list needs at least two elements or get(1) throws.
						ArrayList<String> configList = myXmlHandler
								.getAboutList();
						Log.e("TVSL aSofwareInfoList", configList.get(1));

						ArrayList<String> aVersionName = TVSSession.myDBHelper
								.getSoftwareVersion();
						// The session keeps the same list object that is written to the database,
						// so later reads through TVSSession.mySofwareInfoList see this reply.
						TVSSession.mySofwareInfoList = configList;

						TVSSession.myDBHelper
								.updateConfiguration(TVSSession.mySofwareInfoList);

						// contentEquals is case-sensitive, so a version differing only in letter
						// case still gives status 2.
						if (configList.get(1).trim()
								.contentEquals(TVSSession.myVersionName)) {
							status = 1;
							Log.e("TVSL1", TVSSession.myVersionName);

						} else {
							status = 2;
							Log.e("TVSL1", configList.get(1).trim());
							Log.e("TVSL2", TVSSession.myVersionName);

						}
					} else if (myXmlHandler.getStatusValue().trim()
							.equals("-2")) {
						status = -2;
					} else {
						status = 0;
					}

				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (IOException e) {
			Log.e("TVSL ERROR getConfiguration", e.toString());
		}

		return status;
	}

	/**
	 * Starts a background thread that fetches support details and, only when the server status is
	 * 1, saves the handler's support list through TVSSession.myDBHelper. The method returns once
	 * the thread is started, so callers get no result and no signal of when the save finishes.
	 */
	public void getSupportInfo() {
		HttpClient httpclient = new DefaultHttpClient();
		final HttpPost httppost = new HttpPost(
				myContext.getString(R.string.tvs_url) + "Case=getappsupport");
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("app_code", myContext
					.getString(R.string.app_code)));
			// The entity is built on the calling thread, so only its encoding failure reaches the
			// outer catch. Network and parse failures are reported inside the thread.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));

			// The runnable captures this call's own client and POST object, so concurrent calls do
			// not share a client.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						HttpResponse httpResponse = httpclient
								.execute(httppost);
						HttpEntity httpEntity = httpResponse.getEntity();
						String axmlResponse = EntityUtils.toString(httpEntity);
						Log.e("TVSL XMLRESPONSE getSupportInfo", axmlResponse);

						// XML Parsing
						SAXParserFactory spf = SAXParserFactory.newInstance();
						spf.setNamespaceAware(true);
						SAXParser sp = null;
						try {
							sp = spf.newSAXParser();

						} catch (ParserConfigurationException e) {
							Log.e("TVSL ERROR getSupportInfo", e.toString());
						} catch (org.xml.sax.SAXException e) {
							Log.e("TVSL ERROR getSupportInfo", e.toString());
						}
						XMLReader xr = null;
						try {
							xr = sp.getXMLReader();
						} catch (org.xml.sax.SAXException e) {
							Log.e("TVSL ERROR getSupportInfo", e.toString());
						}
						TVSXmlHandler myXmlHandler = new TVSXmlHandler();
						xr.setContentHandler(myXmlHandler);
						if (axmlResponse != null) {
							InputSource source = new InputSource(
									new StringReader(axmlResponse));
							try {
								sp.parse(source, myXmlHandler);
							} catch (SAXException e) {
								Log.e("TVSL ERROR getSupportInfo", e.toString());
							} catch (IOException e) {
								Log.e("TVSL ERROR getSupportInfo", e.toString());
							}

							// Any status other than 1 leaves the previously saved support info
							// untouched.
							if (myXmlHandler.getStatusValue().trim()
									.equals("1")) {
								TVSSession.myDBHelper
										.saveSupportInfo(myXmlHandler
												.getSupportList());
							}

						}

					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();

		} catch (IOException e2) {
			Log.e("TVSL ERROR getSupportInfo", e2.toString());
		}
	}

	/**
	 * Returns the handler's location list when the server status is 1, and otherwise the
	 * one-element list ["-1"]. Every path ends in a non-null list, including network errors, a
	 * null body and any other status.
	 */
	public ArrayList<String> getLocation(String inDeviceId) {

		ArrayList<String> aLocationList = null;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(myContext.getString(R.string.tvs_url)
				+ "Case=getLocation");
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("device_id", inDeviceId));
			nameValuePairs.add(new BasicNameValuePair("app_code", myContext
					.getString(R.string.app_code)));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));
			HttpResponse httpResponse = httpclient.execute(httppost);
			HttpEntity httpEntity = httpResponse.getEntity();
			String axmlResponse = EntityUtils.toString(httpEntity);
			Log.e("TVSL XMLRESPONSE getLocation", axmlResponse);

			// XML Parsing
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = null;
			try {
				sp = spf.newSAXParser();

			} catch (ParserConfigurationException e) {
				Log.e("TVSL ERROR getLocation", e.toString());
			} catch (org.xml.sax.SAXException e) {
				Log.e("TVSL ERROR getLocation", e.toString());
			}
			XMLReader xr = null;
			try {
				xr = sp.getXMLReader();
			} catch (org.xml.sax.SAXException e) {
				Log.e("TVSL ERROR getLocation", e.toString());
			}
			TVSXmlHandler myXmlHandler = new TVSXmlHandler();
			xr.setContentHandler(myXmlHandler);
			if (axmlResponse != null) {
				InputSource source = new InputSource(new StringReader(
						axmlResponse));
				try {
					sp.parse(source, myXmlHandler);
				} catch (SAXException e) {
					Log.e("TVSL ERROR getLocation", e.toString());
				} catch (IOException e) {
					Log.e("TVSL ERROR getLocation", e.toString());
				}

				if (myXmlHandler.getStatusValue().trim().equals("1")) {
					aLocationList = myXmlHandler.getLocationList();

				}

			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Log.e("TVSL ERROR getLocation", e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("TVSL ERROR getLocation", e.toString());
		}

		// The "-1" sentinel also replaces a null list returned by the handler after a status of 1.
		if (aLocationList == null) {
			aLocationList = new ArrayList<String>();
			aLocationList.add("-1");
		}

		return aLocationList;
	}

	/**
	 * Sends a login check as a GET and returns the trimmed response code of the parsed reply, or
	 * "0" when the exchange throws or parsing yields null. aUserDetails must hold at least five
	 * entries, read in order as key, login id, warehouse code, date and time.
	 */
	public String sendUserLoginDetails(ArrayList<String> aUserDetails)
			throws URISyntaxException {

		String result = "0";

		HttpClient httpclient = new DefaultHttpClient();
		HttpGet request = new HttpGet();
		List<NameValuePair> queryParams = new ArrayList<NameValuePair>(6);
		queryParams.add(new BasicNameValuePair("Case", "LoginCheck"));
		queryParams.add(new BasicNameValuePair("Key", aUserDetails.get(0)));
		queryParams.add(new BasicNameValuePair("LoginID", aUserDetails.get(1)));
		queryParams.add(new BasicNameValuePair("WHCode", aUserDetails.get(2)));
		queryParams.add(new BasicNameValuePair("Date", aUserDetails.get(3)));
		queryParams.add(new BasicNameValuePair("Time", aUserDetails.get(4)));
		// Unlike the POST calls, this uses the scores_url resource and puts every parameter, Case
		// included, in the query string, encoded as UTF-8. If the joined text is not a valid URI,
		// new URI throws URISyntaxException out of the method before any request is made.
		request.setURI(new URI(myContext.getString(R.string.scores_url)
				+ URLEncodedUtils.format(queryParams, HTTP.UTF_8)));
		try {
			HttpResponse httpResponse = httpclient.execute(request);
			HttpEntity httpEntity = httpResponse.getEntity();
			String axmlResponse = EntityUtils.toString(httpEntity);
			Log.e("TVSL XMLRESPONSE sendUserLoginDetails", axmlResponse);
			// Parsing goes through getResponseFromXmlParser, the same path used by the gate-entry
			// uploads.
			TVSGateEntryList aEntryList = getResponseFromXmlParser(
					axmlResponse, "Login");
			if (aEntryList != null) {
				result = aEntryList.getResponseCode().trim();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Log.e("TVSL ERROR sendUserLoginDetails", e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("TVSL ERROR sendUserLoginDetails", e.toString());
		}

		return result;
	}

	/**
	 * Posts one gate entry and returns the TVSGateEntryList parsed from the reply, or null when
	 * building the entity or the exchange throws. inEntryDetails is read by fixed index from 0 to
	 * 17, so it needs at least eighteen entries.
	 */
	public TVSGateEntryList saveVechicleEntry(ArrayList<String> inEntryDetails) {

		TVSGateEntryList aEntryList = null;

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(myContext.getString(R.string.tvs_url)
				+ "Case=GateEntry");
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					16);
			nameValuePairs.add(new BasicNameValuePair("Key", inEntryDetails
					.get(0)));
			nameValuePairs.add(new BasicNameValuePair("LoginID",
					inEntryDetails.get(1)));
			nameValuePairs.add(new BasicNameValuePair("GateRecordFor",
					inEntryDetails.get(2)));
			nameValuePairs.add(new BasicNameValuePair("RecordType",
					inEntryDetails.get(3)));
			nameValuePairs.add(new BasicNameValuePair("WarehouseCode",
					inEntryDetails.get(4)));
			nameValuePairs.add(new BasicNameValuePair("Date", inEntryDetails
					.get(5)));
			nameValuePairs.add(new BasicNameValuePair("Time", inEntryDetails
					.get(6)));
			nameValuePairs.add(new BasicNameValuePair("VehicleHiredBy",
					inEntryDetails.get(7)));
			nameValuePairs.add(new BasicNameValuePair("VehicleNo", inEntryDetails
					.get(8)));
			nameValuePairs.add(new BasicNameValuePair("TarpaulinStatus",
					inEntryDetails.get(9)));
			nameValuePairs.add(new BasicNameValuePair("SealStatus", inEntryDetails
					.get(10)));
			nameValuePairs.add(new BasicNameValuePair("NoOfNotOkSeal",
					inEntryDetails.get(11)));
			nameValuePairs.add(new BasicNameValuePair("IsLastTrip", inEntryDetails
					.get(12)));
			nameValuePairs.add(new BasicNameValuePair("DeviceId", inEntryDetails
					.get(13)));
			nameValuePairs.add(new BasicNameValuePair("Appcode", inEntryDetails
					.get(14)));
			nameValuePairs.add(new BasicNameValuePair("Gps_Device_Id",
					inEntryDetails.get(15)));
			// MT reads index 17 and TKey reads index 16, so the list order differs from the order
			// in which the fields are added.
			nameValuePairs
					.add(new BasicNameValuePair("MT", inEntryDetails.get(17)));
			nameValuePairs.add(new BasicNameValuePair("TKey", inEntryDetails
					.get(16)));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));
			try {
				HttpResponse httpResponse = httpclient.execute(httppost);
				HttpEntity httpEntity = httpResponse.getEntity();
				String axmlResponse = EntityUtils.toString(httpEntity);
				Log.e("TVSL XMLRESPONSE saveVechicleEntry", axmlResponse);
				aEntryList = getResponseFromXmlParser(axmlResponse, "");
			} catch (IOException e) {
				Log.e("TVSL ERROR saveVechicleEntry", e.toString());
			}
		} catch (IOException e) {
			Log.e("TVSL ERROR saveVechicleEntry", e.toString());
		}

		return aEntryList;
	}

	/**
	 * Parses a reply with a new TVSXmlParseHandler set to the Mobiles_Apps_Gate_Entry element and
	 * returns the handler's statusList field as it stands after parsing. It returns null when
	 * aXmlResponse is null. A parse that stops on an error still returns whatever the handler had
	 * built by then.
	 */
	public TVSGateEntryList getResponseFromXmlParser(String aXmlResponse,
			String inNodeName) {

		TVSGateEntryList aEntryList = null;

		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		SAXParser sp = null;
		try {
			sp = spf.newSAXParser();

		} catch (ParserConfigurationException e) {
			Log.e("TVSL ERROR getResponseFromXmlParser", e.toString());
		} catch (org.xml.sax.SAXException e) {
			Log.e("TVSL ERROR getResponseFromXmlParser", e.toString());
		}
		XMLReader xr = null;
		try {
			xr = sp.getXMLReader();
		} catch (org.xml.sax.SAXException e) {
			Log.e("TVSL ERROR getResponseFromXmlParser", e.toString());
		}
		TVSXmlParseHandler myXmlHandler = new TVSXmlParseHandler();
		xr.setContentHandler(myXmlHandler);
		// The element name is set before parse runs, so the handler has it from the first element
		// of the document.
		myXmlHandler.setElementName("Mobiles_Apps_Gate_Entry");
		if (aXmlResponse != null) {
			InputSource source = new InputSource(new StringReader(aXmlResponse));
			try {
				sp.parse(source, myXmlHandler);
			} catch (SAXException e) {
				Log.e("TVSL ERROR getResponseFromXmlParser", e.toString());
			} catch (IOException e) {
				Log.e("TVSL ERROR getResponseFromXmlParser", e.toString());
			}
			aEntryList = myXmlHandler.statusList;

		}

		return aEntryList;
	}

	/**
	 * Uploads each stored gate entry in turn, reusing one client and one POST object and replacing
	 * the entity for each entry, then updates the local database from each reply. It returns true
	 * if at least one reply parsed to a non-null list, even when other entries failed. An empty
	 * input list returns false.
	 */
	public boolean backgroundSync(
			ArrayList<HashMap<String, String>> aVehicleEntryList) {

		boolean aResult = false;

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(myContext.getString(R.string.tvs_url)
				+ "Case=GateEntry");
		// Each entry has its own try, so an encoding or network failure skips only that entry and
		// the loop continues with the next.
		for (int i = 0; i < aVehicleEntryList.size(); i++) {
			try {
				HashMap<String, String> aMapVehicleEntry = aVehicleEntryList.get(i);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						16);
				// Map keys must match these spellings exactly, such as VehileHiredBy, VehileNo and
				// is_last_trip. A missing key makes map.get return null for that field.
				nameValuePairs.add(new BasicNameValuePair("Key", aMapVehicleEntry.get("KEY")));
				nameValuePairs.add(new BasicNameValuePair("LoginID",
						aMapVehicleEntry.get("UserId")));
				nameValuePairs.add(new BasicNameValuePair("GateRecordFor",
						aMapVehicleEntry.get("gateRecordFor")));
				nameValuePairs.add(new BasicNameValuePair("RecordType",
						aMapVehicleEntry.get("RecordType")));
				nameValuePairs.add(new BasicNameValuePair("WarehouseCode",
						aMapVehicleEntry.get("LocationCode")));
				nameValuePairs.add(new BasicNameValuePair("Date",
						aMapVehicleEntry.get("Date")));
				nameValuePairs.add(new BasicNameValuePair("Time",
						aMapVehicleEntry.get("Time")));
				nameValuePairs.add(new BasicNameValuePair("VehicleHiredBy",
						aMapVehicleEntry.get("VehileHiredBy")));
				nameValuePairs.add(new BasicNameValuePair("VehicleNo",
						aMapVehicleEntry.get("VehileNo")));
				nameValuePairs.add(new BasicNameValuePair("TarpaulinStatus",
						aMapVehicleEntry.get("TarpaulinStatus")));
				nameValuePairs.add(new BasicNameValuePair("SealStatus",
						aMapVehicleEntry.get("SealStatus")));
				nameValuePairs.add(new BasicNameValuePair("NoOfNotOkSeal",
						aMapVehicleEntry.get("NoOfNotOkSeal")));
				nameValuePairs.add(new BasicNameValuePair("IsLastTrip",
						aMapVehicleEntry.get("is_last_trip")));
				nameValuePairs.add(new BasicNameValuePair("DeviceId",
						aMapVehicleEntry.get("DeviceId")));
				// Appcode comes from the app resource here, whereas saveVechicleEntry takes it
				// from the caller's list.
				nameValuePairs.add(new BasicNameValuePair("Appcode",
						myContext.getString(R.string.app_code)));
				nameValuePairs.add(new BasicNameValuePair("Gps_Device_Id",
						aMapVehicleEntry.get("GPS_DeviceId")));
				nameValuePairs.add(new BasicNameValuePair("MT", aMapVehicleEntry
						.get("MT")));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));
				try {
					HttpResponse httpResponse = httpclient.execute(httppost);
					HttpEntity httpEntity = httpResponse.getEntity();
					String axmlResponse = EntityUtils.toString(httpEntity);
					Log.e("TVSL XMLRESPONSE backgroundSync", axmlResponse);
					TVSGateEntryList aEntryList = getResponseFromXmlParser(
							axmlResponse, "");
					if (aEntryList != null) {
						aResult = true;
						// RecordType "I" with reply code "Y" updates the entry by KEY, and "I"
						// with any other code deletes it by KEY. Any other RecordType with "Y"
						// updates the gate-out entry by KEY and TID, and otherwise passes TID to
						// updateVehicleINUpdatedEntry. RecordType must be present in every map
						// because contentEquals is called on it directly.
						if (aMapVehicleEntry.get("RecordType").contentEquals(
								"I")) {
							if (aEntryList.responseCode.trim().contentEquals(
									"Y")) {
								TVSSession.myDBHelper.updateVehicleEntry(
										aEntryList, aMapVehicleEntry.get("KEY"));
							} else {
								TVSSession.myDBHelper
										.deleteVehicleEntry(aMapVehicleEntry
												.get("KEY"));
							}
						} else {
							if (aEntryList.responseCode.trim().contentEquals(
									"Y")) {
								TVSSession.myDBHelper
										.updateGateOutVehicleEntry(
												aEntryList,
												aMapVehicleEntry.get("KEY"),
												aMapVehicleEntry.get("TID"));
							} else {
								TVSSession.myDBHelper
										.updateVehicleINUpdatedEntry(aMapVehicleEntry
												.get("TID"));

							}
						}

					}

				} catch (IOException e) {
					Log.e("TVSL ERROR backgroundSync", e.toString());
				}
			} catch (IOException e2) {
				Log.e("TVSL ERROR backgroundSync", e2.toString());
			}
		}

		return aResult;
	}

	/**
	 * Posts battery, latitude, longitude and device id, read from aResultList indices 0 to 3,
	 * together with TVSSession.locationName as the warehouse code. A worker thread sends the
	 * request and stores the trimmed reply status in TVSSession.myDeviceStatus. xmlResponse is
	 * never assigned after its null start, so the method returns null in every case.
	 */
	public String postDeviceStatus(final ArrayList<String> aResultList) {

		final HttpClient httpclient = new DefaultHttpClient();
		final HttpPost httppost = new HttpPost(
				myContext.getString(R.string.tvs_url) + "Case=postDeviceStatus");
		String xmlResponse = null;
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
			nameValuePairs.add(new BasicNameValuePair("battery", aResultList
					.get(0)));
			nameValuePairs.add(new BasicNameValuePair("latitude", aResultList
					.get(1)));
			nameValuePairs.add(new BasicNameValuePair("longitude", aResultList
					.get(2)));
			nameValuePairs.add(new BasicNameValuePair("device_id", aResultList
					.get(3)));
			// locationName is read when the entity is built on the caller's thread, not later when
			// the worker thread sends it.
			nameValuePairs.add(new BasicNameValuePair("warehouse_code",
					TVSSession.locationName));
			nameValuePairs.add(new BasicNameValuePair("app_code", myContext
					.getString(R.string.app_code)));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));

			new Thread(new Runnable() {
				@Override
				public void run() {

					try {
						HttpResponse httpResponse = httpclient
								.execute(httppost);
						HttpEntity httpEntity = httpResponse.getEntity();
						String axmlResponse = EntityUtils.toString(httpEntity);
						Log.e("TVSL XMLRESPONSE postDeviceStatus", axmlResponse);

						// XML Parsing
						SAXParserFactory spf = SAXParserFactory.newInstance();
						spf.setNamespaceAware(true);
						SAXParser sp = null;
						try {
							sp = spf.newSAXParser();

						} catch (ParserConfigurationException e) {
							Log.e("TVSL ERROR postDeviceStatus", e.toString());
						} catch (org.xml.sax.SAXException e) {
							Log.e("TVSL ERROR postDeviceStatus", e.toString());
						}
						XMLReader xr = null;
						try {
							xr = sp.getXMLReader();
						} catch (org.xml.sax.SAXException e) {
							Log.e("TVSL ERROR postDeviceStatus", e.toString());
						}
						TVSXmlHandler myXmlHandler = new TVSXmlHandler();
						xr.setContentHandler(myXmlHandler);
						if (axmlResponse != null) {
							InputSource source = new InputSource(
									new StringReader(axmlResponse));
							try {
								sp.parse(source, myXmlHandler);
							} catch (SAXException e) {
								Log.e("TVSL ERROR postDeviceStatus",
										e.toString());
							} catch (IOException e) {
								Log.e("TVSL ERROR postDeviceStatus",
										e.toString());
							}

							// The session status is overwritten only when a body was read. After a
							// network failure the previous value stays in place.
							TVSSession.myDeviceStatus = myXmlHandler
									.getStatusValue().trim();

						}

					} catch (IOException e) {
						Log.e("TVSL ERROR postDeviceStatus", e.toString());
					}

				}
			}).start();

		} catch (IOException e2) {
			Log.e("TVSL ERROR postDeviceStatus", e2.toString());
		}
		return xmlResponse;
	}

}
