/*
 * Holds one gate entry record as plain strings for server, gate, key, response code and
 * description, date, time and entry number, each with a getter and setter. The fields have package
 * access, so code in the same package can also read or write them directly without the accessors.
 */
package com.quavinex.vechiclestatus;

public class TVSGateEntryList {
	
	
	
	String server;
	String gate;
	String key;
	String responseCode;
	String responseDesc;
	String date;
	String time;
	/**
	 * Exposed as getGateEntryNo/setGateEntryNo, so the accessor names drop the "my" prefix.
	 */
	String myGateEntryNo;
	

	public String getServer() {
		return server;
	}
	public void setServer(String value) {
		server = value;
	}
	public String getGate() {
		return gate;
	}
	public void setGate(String value) {
		gate = value;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String value) {
		key= value;
	}
	public String getResponseCode() {
		return responseCode;
	}
	public void setResponseCode(String value) {
		responseCode = value;
	}
	public String getResponseDesc() {
		return responseDesc;
	}
	public void setResponseDesc(String value) {
		responseDesc = value;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String value) {
		date = value;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String value) {
		time = value;
	}
	public String getGateEntryNo() {
		return myGateEntryNo ;
	}
	public void setGateEntryNo(String inGateEntryNo) {
		myGateEntryNo  = inGateEntryNo;
	}

}
