/*
 * Builds a TVSGateEntryList from XML through SAX callbacks: a start tag named elementName creates
 * a fresh list, each data element's name attribute picks a field, and its end tag stores the
 * gathered text there. The callbacks share currentValue, statusValue and currentElement, so one
 * handler serves one parse at a time; while elementName is null, no start tag creates a list.
 */
package com.quavinex.vechiclestatus;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TVSXmlParseHandler extends DefaultHandler {

	  /**
	   * True from a start tag until the next end tag.
	   */
	  Boolean currentElement = false;
	  /**
	   * Text of the element opened last; it is reset at each start tag, so it holds only text
	   * after the most recent start tag.
	   */
	  String currentValue = null;
	  /**
	   * Name attribute of the latest data start tag; it is cleared after every end tag.
	   */
	  private String statusValue = null;
	  public String elementName=null;

	  public TVSGateEntryList getStatusList() {
		return statusList;
	}

	public void setStatusList(TVSGateEntryList statusList) {
		this.statusList = statusList;
	}

	public TVSGateEntryList statusList=null;  

	  /** Sets the name of the element that starts a new status list */
	  public void setElementName(String name) {
		this.elementName=name;
		Log.e("Element name *******",name);
	  }


	  @Override
	  public void startElement(String uri, String localName,
	        String qName, Attributes attributes) throws SAXException {

	      currentElement = true;
	      currentValue = "";

	      if (localName.equals(elementName))
	     {
	            // Replaces any earlier list, so after a parse getStatusList returns the list built
	            // from the last matching element.
	            statusList=new TVSGateEntryList();
		
	     }else if (localName.equals("data")){
	    	 
	    	// Attributes.getValue returns null when the element has no name attribute.
	    	statusValue=attributes.getValue("name");
	    	Log.e("statusValue ===> ",statusValue);
	      }
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

	    currentElement = false;

        if (localName.equalsIgnoreCase("elementName"))
        {

        }
        else if (localName.equalsIgnoreCase("data"))
        {

           // The attribute selects the setter; "Case" goes to the gate, so <data
           // name="Case">A</data> calls setGate("A"). Names matching none of these are ignored.
           if(statusValue.equals("Server")){
        	   Log.e("Server ===> ",currentValue);
        	   statusList.setServer(currentValue);
           }else if(statusValue.equals("Case")){
        	   Log.e("Case ===> ",currentValue);
        	   statusList.setGate(currentValue);
           }else if(statusValue.equals("Key")){
        	   Log.e("Key ===> ",currentValue);
        	   statusList.setKey(currentValue);
           }else if(statusValue.equals("ResponseCode")){
        	   Log.e("ResponseCode ===> ",currentValue);
        	   statusList.setResponseCode(currentValue);
           }else if(statusValue.equals("ResponseDesc")){
        	   Log.e("ResponseDesc ===> ",currentValue);
        	   statusList.setResponseDesc(currentValue);
           }else if(statusValue.equals("Date")){
        	   Log.e("Date ===> ",currentValue);
        	   statusList.setDate(currentValue);
           }else if(statusValue.equals("Time")){
        	   Log.e("Time ===> ",currentValue);
        	   statusList.setTime(currentValue);
           }else if(statusValue.equals("GateEntryNo")){
        	   Log.e("GateEntryNo ===> ",currentValue);
        	   statusList.setGateEntryNo(currentValue);
           }
        }
       
        // Runs after every end tag; the empty value matches none of the names above.
        statusValue = "";
	
	}

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {

        // Adds every text chunk of the element (text around an entity comes in several), while
        // whitespace after its end tag is left out.
        if (currentElement) {
            currentValue = currentValue + new String(ch, start, length);
        }

    }
}
