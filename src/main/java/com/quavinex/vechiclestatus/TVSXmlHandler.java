/*
 * A SAX handler that gathers each element's text and, when the element closes, sorts the trimmed
 * text by tag name (case-insensitive) into a single status value or one of three lists.
 * startElement clears the text buffer, characters appends to it while an element is open, and
 * endElement routes it and closes the element. The lists fill in document order, and the getters
 * hand back the values gathered so far.
 */
package com.quavinex.vechiclestatus;

import android.util.Log;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TVSXmlHandler extends DefaultHandler {
	
	/**
	 * Set true on each opening tag and false on each closing tag, so text after a nested child's
	 * closing tag never reaches the parent's value.
	 */
	Boolean currentElement = false;
	String currentValue = null;
	/**
	 * Holds text from six location tags in the order the document gives them. One location with
	 * all six tags therefore adds six strings.
	 */
	ArrayList<String> myLocationList = new ArrayList<String>();
	ArrayList<String> mySupportList = new ArrayList<String>();
	ArrayList<String> myAboutList = new ArrayList<String>();
	private String statusValue = null;
	
	/**
	 * Called when tag starts ( ex:- <ResponseCode>DATA_INSERTED</Name>
	 * -- <ResponseCode> )
	 * */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		currentElement = true;
		// Resetting here drops any text a parent had gathered before its child opened, so only
		// leaf elements reliably keep their text.
		currentValue = "";
	}

	/**
	 * Called when tag closing ( ex:- <ResponseCode>DATA_INSERTED</Name>
	 * -- </ResponseCode> )
	 * */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		currentElement = false;
		/** set value */
		if (localName.equalsIgnoreCase("code")) {
			// "code" elements are ignored
		}else if (localName.equalsIgnoreCase("ResponseCode")) {
			Log.e("ResponseCode",currentValue.trim());
			// Only the last ResponseCode parsed is kept; earlier ones are overwritten.
			setStatusValue(currentValue.trim());
		}else if (localName.equalsIgnoreCase("Location_Name")) {
			myLocationList.add(currentValue.trim());
		}else if (localName.equalsIgnoreCase("Location_Password")) {
			myLocationList.add(currentValue.trim());
		}else if (localName.equalsIgnoreCase("Longitude")) {
			myLocationList.add(currentValue.trim());
		}else if (localName.equalsIgnoreCase("Latitude")) {
			myLocationList.add(currentValue.trim());
		}else if (localName.equalsIgnoreCase("Radius")) {
			myLocationList.add(currentValue.trim());
		}else if (localName.equalsIgnoreCase("Location_Status")) {
			myLocationList.add(currentValue.trim());
		}else if (localName.equalsIgnoreCase("Contact_no")) {
			mySupportList.add(currentValue.trim());
		}else if (localName.equalsIgnoreCase("Email")) {
			mySupportList.add(currentValue.trim());
		}else if (localName.equalsIgnoreCase("SMS")) {
			mySupportList.add(currentValue.trim());
		}else if (localName.equalsIgnoreCase("ApplicationName")) {
			myAboutList.add(currentValue.trim());
		}else if (localName.equalsIgnoreCase("ApplicationVersion")) {
			myAboutList.add(currentValue.trim());
		}else if (localName.equalsIgnoreCase("ApkLink")) {
			myAboutList.add(currentValue.trim());
		}else if (localName.equalsIgnoreCase("ApplicationStatus")) {
			myAboutList.add(currentValue.trim());
		}else if (localName.equalsIgnoreCase("ApplicationLastUpdateDate")) {
			myAboutList.add(currentValue.trim());
		}
	}

	/**
	 * Called to get tag characters ( ex:- <ResponseCode>DATA_INSERTED</Name>
	 * -- to get DATA_INSERTED character )
	 * */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		// The text may come in several chunks (around an entity, say): each is added
		if (currentElement) {
			currentValue = currentValue + new String(ch, start, length);
		}

	}

	public String getStatusValue() {
		return statusValue;
	}

	public void setStatusValue(String statusValue) {
		this.statusValue = statusValue;
	}
	
	/**
	 * Returns the handler's own list rather than a copy, so the caller and the handler share later
	 * changes.
	 */
	public ArrayList<String> getLocationList(){
		return myLocationList;
	}
	
	public ArrayList<String> getSupportList(){
		return mySupportList;
	}
	
	public ArrayList<String> getAboutList(){
		return myAboutList;
	}
}
