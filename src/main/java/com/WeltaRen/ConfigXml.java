/*
 * Loads the saved login settings. getXml reads the file into a string, and parseXml walks its
 * pull-parser events. For each start tag, startElement copies the recognised attributes of an
 * "Item" element into the public fields. Any field whose attribute is absent keeps its earlier
 * value, which starts as an empty string or false. The key field is set on every start tag and
 * cleared on every text event.
 */
package com.WeltaRen;

import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.xmlpull.v1.XmlPullParser;

public class ConfigXml{
	public String server = "";
	public String port = "";
	public String username = "";
	public String password = "";
	public String domain = "";
	public String imsi = "";
	public String information = "";
	private String key = null;
	
	public boolean rememberPassword = false;

	
	
	/**
	 * A single read call takes at most 10*1024 bytes, so a longer file is cut off. The bytes are
	 * decoded with the platform default charset. A missing file, or an empty one where read
	 * returns -1 and the array size is negative, throws inside the try, and null is returned.
	 */
	public String getXml(String Configname) throws IOException {  
		
		  String str = null; 
		  try
		  {
			  File Configfile = new File(Configname);
		  		InputStream Configfilestream = new FileInputStream(Configfile);
				    
		        //接收传入的数据
				ByteBuffer pInBuffer = ByteBuffer.allocate(10*1024);
				((Buffer) pInBuffer).position(0);
				int datalength = Configfilestream.read(pInBuffer.array(),pInBuffer.position(),10*1024);
				((Buffer) pInBuffer).position(0);
				byte[] bdata = new byte[datalength];
				pInBuffer.get(bdata,0,datalength);
		        str = new String(bdata);	
		  }catch (Exception e){	
              e.printStackTrace();	
           }	
	    return str;  
  
	 }  
	
	/**
	 * The loop ends at END_DOCUMENT. Malformed XML or any other exception ends parsing silently,
	 * keeping whatever fields were already set.
	 */
	public void parseXml(String xml) {
	      ByteArrayInputStream bytes = new ByteArrayInputStream(xml.getBytes());
	      
	      try {
	         InputStreamReader stream = new InputStreamReader(bytes);

	         XmlPullParser parser = Xml.newPullParser();
	         parser.setInput(stream);
	     
	         boolean flag = true;
	         while (flag) {
	            int eventType = parser.next();
	         
	            switch (eventType) {
	            case XmlPullParser.START_DOCUMENT:
	               Log.d("KXmlParser", "起始节点：" + parser.getName());
	               break;
	            case XmlPullParser.START_TAG:
	               startElement(parser);
	               break;
	            case XmlPullParser.TEXT:
	               characters(parser);
	               break;
	            case XmlPullParser.END_DOCUMENT:
	               flag = false;
	               break;
	            } 
	         }

	      } catch (Exception e) {
	      }

	   }

	   // 读取xml节点
	   public void startElement(XmlPullParser parser) throws Exception {
		  String xmlName = parser.getName();
		   
		  this.key = xmlName;
	        // Only elements named exactly "Item" are read, and unknown attributes are skipped.
	        // With several Item elements, a later one overwrites the fields it carries and leaves
	        // the rest.
	        if ( key.equals("Item")) {
	        	int count = parser.getAttributeCount();
	            Log.d("KXmlParser", "count"+count);
	            for(int i=0; i<count; i++){
	               	String AttributeName = parser.getAttributeName(i);
	                if(AttributeName.equals("server")){
	                	this.server = parser.getAttributeValue(i);
	                }
	                else if(AttributeName.equals("port")){
	                	this.port = parser.getAttributeValue(i);
	                }
	               	else if(AttributeName.equals("username")){
	               		this.username = parser.getAttributeValue(i);
	               	}
	               	else if(AttributeName.equals("password")){
	               		this.password = parser.getAttributeValue(i);
	               	}
	               	else if(AttributeName.equals("domain")){
	               		this.domain = parser.getAttributeValue(i);
	               	}
	               	else if(AttributeName.equals("imsi")){
	               		this.imsi = parser.getAttributeValue(i);
	               	}
	               	else if(AttributeName.equals("information")){
	               		this.information = parser.getAttributeValue(i);
	               	}
	               	else if(AttributeName.equals("remember")){
	               		// Any value other than "true", ignoring case, makes this false.
	               		rememberPassword = parser.getAttributeValue(i).equalsIgnoreCase("true");
	               	}
	            }	
	        }
	   }

	   public void endElement(XmlPullParser parser)
	   {
	   }

	   public void characters(XmlPullParser parser)
	   {
		   // This also fires for whitespace between tags.
		   String xml = parser.getText();
		   Log.d("ConfigXml", xml);
		   key = null;
	   }
}
