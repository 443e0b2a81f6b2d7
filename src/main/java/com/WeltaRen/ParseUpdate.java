/*
 * Parses an update descriptor string once, in the constructor, using a namespace-aware SAX parser.
 * The handler reads the version code from a "version" element's value attribute, and the download
 * target and change log from an "item" element. The getters then return what was found. Any
 * failure is printed and stops the parse, so fields not yet reached keep null or 0.
 */
package com.WeltaRen;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Update。xml解析类
 */
public class ParseUpdate
{
	private String url; //下载路径
	private String log; //更新日志
	/**
	 * Stays 0 when no version element is parsed.
	 */
	private int versionCode;
	public ParseUpdate(String strIn)
	{
		try
		{
			ByteArrayInputStream is = new ByteArrayInputStream(strIn.getBytes());
			SAXParserFactory spfactory = SAXParserFactory.newInstance();
			spfactory.setNamespaceAware(true);
			SAXParser parser = spfactory.newSAXParser();
			// 禁止加载外部实体；解析器不支持时忽略
			try
			{
				// If the parser rejects a feature, the failure is ignored and parsing goes on with
				// its defaults.
				parser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
				parser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch(Exception e)
			{
			}
			parser.parse(is, new EventHandler());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public String getUrl() { return url; }
	public int getVersionCode() { return versionCode; }
	public String getLog() { return log; }
	
	/**
	 * 自定义Handle处理类
	 */
	class EventHandler extends DefaultHandler
	{
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
		{
			// localName is filled because the factory is namespace-aware; matching ignores case.
			if(localName.equalsIgnoreCase("version"))
			{
				// A missing or non-numeric value throws NumberFormatException, which the
				// constructor catches, ending the parse.
				versionCode = Integer.parseInt(attributes.getValue("value"));
			}
			else if(localName.equalsIgnoreCase("item"))
			{
				url = attributes.getValue("target");
				// Turns the two-character sequence backslash-n into a real newline; if there is no
				// log attribute, the NullPointerException ends the parse, but url has already been
				// set.
				log = attributes.getValue("log").replace("\\n", "\n"); //'\n'是换行符
			}
			super.startElement(uri, localName, qName, attributes);
		}
	}
}
