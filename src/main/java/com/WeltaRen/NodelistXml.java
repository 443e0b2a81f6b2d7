/*
 * Reads a file as text and pulls node attributes out of XML held in a string. getXml loads up to
 * 10240 bytes of a file into a String, which a caller can hand to parseXml. parseXml walks the XML
 * with a pull parser and passes each start tag to startElement, which copies the sNodeName and
 * dwNodeId attributes of "Item" tags into the public fields. Each "Item" overwrites what the one
 * before it stored, so after parsing the fields hold the last item's values. The parser itself
 * never sets dwParentNodeId or sDevId.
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
import java.nio.ByteBuffer;

import org.xmlpull.v1.XmlPullParser;

public class NodelistXml {

	public String	  sNodeName;

	public String	  dwNodeId;
	public String	  dwParentNodeId;
	public String	  sDevId;
	private String	  key	= null;

	public NodelistXml(){

	}

	public String getXml(String name) throws IOException{
		String content = null;
		byte[] data;
		try {
			File Configfile = new File(name);
			InputStream Configfilestream = new FileInputStream(Configfile);
			ByteBuffer pInBuffer = ByteBuffer.allocate(10240);
			pInBuffer.position(0);
			// A single read call takes at most 10240 bytes, so a longer file comes back cut short.
			// An empty file makes read return -1, the array allocation then throws, and the method
			// returns null.
			int dataLength = Configfilestream.read(pInBuffer.array(), pInBuffer.position(), 10240);
			Configfilestream.close();
			pInBuffer.position(0);
			data = new byte[dataLength];
			pInBuffer.get(data, 0, dataLength);
			// The bytes are decoded with the platform default charset.
			content = new String(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;

	}

	/* 解析用到的方法 */
	public void parseXml(String strIn) {
		// Every exception is swallowed, so on malformed input the fields keep whatever was set
		// before the failure.
		ByteArrayInputStream in = new ByteArrayInputStream(strIn.getBytes());
		try {
			InputStreamReader isr = new InputStreamReader(in);

			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(isr);
			boolean parsing = true;
			while (parsing) {
				int eventType = parser.next();
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						Log.d("KXmlParser", "起始节点：" + parser.getName());
						break;
					case XmlPullParser.START_TAG:
						startElement(parser);
						break;
					case XmlPullParser.END_TAG:
						break;
					case XmlPullParser.TEXT:
						characters(parser);
						break;
					case XmlPullParser.END_DOCUMENT:
						parsing = false;
						break;
				}
			}
		} catch(Exception e) {
		}
	}

	public void startElement(XmlPullParser parser) throws Exception{
		key = parser.getName();
		// The match is case-sensitive: "item" tags are ignored.
		if (key.equals("Item")) {
			int count = parser.getAttributeCount();
			Log.d("KXmlParser", "count" + count);
			for (int i = 0; i < count; i++) {
				String attrName = parser.getAttributeName(i);
				if (attrName.equals("sNodeName")) {
					this.sNodeName = parser.getAttributeValue(i);
				} else if (attrName.equals("dwNodeId")) {
					this.dwNodeId = parser.getAttributeValue(i);
				}
			}
		}
	}

	public void endElement(XmlPullParser parser) {
	}

	public void characters(XmlPullParser parser) {
		key = null;
	}

}
