/*
 * Decodes UTF-8 XML bytes into list items and group items, appending them to two vectors handed to
 * the constructor. read calls parseXml, which feeds each start tag to startElement together with
 * the caller's state code. Only state 1 is handled: Item/item tags become MyTreeItem entries,
 * Group/group tags become GroupItem entries, and Result/result tags can flag an error in statue.
 * The vectors are static, so constructing another OperateXML redirects where every instance
 * appends. statue starts at 1 and the parse never sets it back, so an error code from an earlier
 * parse stays on the same instance.
 */
package com.WeltaRen;

import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

public class OperateXML {
	private String	key	= null;
	/**
	 * Static and shared by all instances; the most recent constructor call decides which vectors
	 * are filled.
	 */
	public static Vector<MyTreeItem>	myLvector;
	public static Vector<GroupItem>		myGvector;
	/**
	 * Stays 1 unless something goes wrong: -2 when no data was passed in, -1 when a Result or
	 * result tag has value "-1", -3 when the data cannot be parsed.
	 */
	public int						statue	= 1;
	
	public OperateXML(Vector<GroupItem> Gvector, Vector<MyTreeItem> Lvector){
		myGvector = Gvector;
		myLvector = Lvector;
	}

	public void read(byte[] data, int xmlstate){
		parseXml(data, xmlstate);
	}

	/* 解析用到的方法 */
	public void parseXml(byte[] data, int xmlstate) {
		// Checked before any stream is built, so null input sets the status and no parse is
		// attempted.
		if (data == null) {
			statue = -2;// -2获取到的信息为null
			return;
		}
		ByteArrayInputStream in = new ByteArrayInputStream(data);

		try {
			// The bytes are decoded explicitly as UTF-8, whatever the platform default is.
			InputStreamReader isr = new InputStreamReader(in,"UTF-8");
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(isr);
			boolean done = true;
			while (done) {
				// The loop ends only at END_DOCUMENT or when an exception sets -3; items appended
				// before a failure stay in the vectors.
				int eventType = parser.next();
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						Log.d("KXmlParser起始节点：", parser.getName());
						break;
					case XmlPullParser.START_TAG:
						startElement(parser, xmlstate);
						break;
					case XmlPullParser.END_TAG:
						break;
					case XmlPullParser.TEXT:
						characters(parser);
						break;
					case XmlPullParser.END_DOCUMENT:
						done = false;
						break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			statue = -3;// -3信息无法解析
		}
	}

	public void startElement(XmlPullParser parser, int state) throws Exception{
		key = parser.getName();

		// Any state other than 1 makes every tag a no-op.
		switch (state) {
			case 1: {
				// Both objects are created for every start tag, but one is kept only when the tag
				// is an Item or a Group.
				MyTreeItem item = new MyTreeItem();
				GroupItem Gitem = new GroupItem();
				// Tag names are matched in exactly two spellings, capitalised and lower-case; tags
				// in any other case are skipped.
				if (!key.equals("Result") && !key.equals("result")) {
					if (key.equals("Item") || key.equals("item")) {
						int count = parser.getAttributeCount();
						for (int i = 0; i < count; i++) {
							String attribute = parser.getAttributeName(i);
							if (attribute.equals("caption")) {
								// Encoding to UTF-8 and decoding back gives the same text for
								// ordinary strings, so each field gets the attribute value as it
								// was parsed.
								item.caption = BytesToString(parser.getAttributeValue(i).getBytes("UTF-8"));
							} else if (attribute.equals("address")) {
								item.address = BytesToString(parser.getAttributeValue(i).getBytes("UTF-8"));
							} else if (attribute.equals("p2purl")) {
								item.p2paddress = BytesToString(parser.getAttributeValue(i).getBytes("UTF-8"));
							} else if (attribute.equals("rtspurl")) {
								item.rtspaddress = BytesToString(parser.getAttributeValue(i).getBytes("UTF-8"));
							} else if (attribute.equals("comment")) {
								item.comment = BytesToString(parser.getAttributeValue(i).getBytes("UTF-8"));
							} else if (attribute.equals("linktype")) {
								item.linktype = BytesToString(parser.getAttributeValue(i).getBytes("UTF-8"));
							} else if (attribute.equals("parentid")) {
								item.parentid = BytesToString(parser.getAttributeValue(i).getBytes("UTF-8"));
							} else if (attribute.equals("la")) {
								item.la = BytesToString(parser.getAttributeValue(i).getBytes("UTF-8"));
							} else if (attribute.equals("mt")) {
								item.mt = BytesToString(parser.getAttributeValue(i).getBytes("UTF-8"));
							} else if (attribute.equals("yt")) {
								item.yt = BytesToString(parser.getAttributeValue(i).getBytes("UTF-8"));
							} else if (attribute.equals("isptz")) {
								item.isptz = BytesToString(parser.getAttributeValue(i).getBytes("UTF-8"));
							} else if (attribute.equals("lat")) {
								// A lat value that does not parse stores a fixed fallback and
								// clears hasLat, so callers can tell that the coordinate is not
								// real.
								double lat;
								try
								{

									lat = Double.parseDouble(parser.getAttributeValue(i)) ;
									item.lat = lat;
									item.hasLat = true;
								}catch(Exception e)
								{
									System.out.println("解析字符出错："+parser.getAttributeValue(i));
									lat = 2.3138335099999998E07;
									item.lat = lat;
									item.hasLat = false;
								}
							} else if (attribute.equals("lon")) {

								// Works the same way as lat: a parsed value sets hasLon, and a
								// parse failure stores a fixed fallback with hasLon false.
								try
								{
									double lon;
									lon = Double.parseDouble(parser.getAttributeValue(i)) ;
									item.lon = lon;
									item.hasLon = true;
								}catch(Exception e)
								{
									double lon;
									lon = 113344883.4;
									item.lon = lon;
									item.hasLon = false;
								}

							} else if (attribute.equals("dev")) {
								item.devicetype = BytesToString(parser.getAttributeValue(i).getBytes("UTF-8"));
							} else if (attribute.equals("status")) {
								// "False", "false" and "0" become "0"; any other value, such as
								// "True" or an empty string, becomes "1".
								if (parser.getAttributeValue(i).equals("False") || parser.getAttributeValue(i).equals("false") || parser.getAttributeValue(i).equals("0")) {
									item.status = "0";
								} else {
									item.status = "1";
								}
							}
						}
						// The item is appended even when it has no recognised attributes; any
						// fields not set keep their defaults.
						myLvector.addElement(item);
					} else if (key.equals("Group") || key.equals("group")) {
						int count = parser.getAttributeCount();
						for (int i = 0; i < count; i++) {
							String attribute = parser.getAttributeName(i);
							if (attribute.equals("id")) {
								Gitem.id = BytesToString(parser.getAttributeValue(i).getBytes("UTF-8"));
							} else if (attribute.equals("name")) {
								Gitem.name = BytesToString(parser.getAttributeValue(i).getBytes("UTF-8"));
							} else if (attribute.equals("parentid")) {
								Gitem.parentid = BytesToString(parser.getAttributeValue(i).getBytes("UTF-8"));
							} else if (attribute.equals("remark")) {
								Gitem.remark = BytesToString(parser.getAttributeValue(i).getBytes("UTF-8"));
							}
						}
						myGvector.add(Gitem);
					}
					break;
				} else {
					// A Result tag only matters through its value attribute: "-1" sets statue to
					// -1, and any other value leaves statue as it was.
					int count = parser.getAttributeCount();

					for (int i = 0; i < count; i++) {
						String attribute = parser.getAttributeName(i);
						if (attribute.equals("value")) {
							if (BytesToString(parser.getAttributeValue(i).getBytes("UTF-8")).equals("-1")) {
								statue = -1;
							}
						}
					}
				}
				break;
			}

		}
	}

	/**
	 * Decodes as UTF-8 and returns null if the encoding exception is caught.
	 */
	public String BytesToString(byte[] rec) {
		String buff = null;
		try {
			buff = new String(rec, "UTF-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return buff;
	}

	public void endElement(XmlPullParser parser) {
	}

	public void characters(XmlPullParser parser) {
		// Logs each text node; tag text is never stored, only attributes.
		Log.d("OperateXML", parser.getText());
		key = null;
	}
}
