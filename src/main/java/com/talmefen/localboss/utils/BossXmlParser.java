package com.talmefen.localboss.utils;

import android.util.Log;
import android.util.Xml;

import com.talmefen.localboss.BindInfo;
import com.talmefen.localboss.CountInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BossXmlParser {
	
	private static final String TAG = "BossXmlParser";
	
	private static Date safeDate(String d){		
		long date = 0;		
		try{			
			
			date = Date.parse(d);			
		}catch (Exception e) {			
			e.printStackTrace();			
		}
		Date ret = new Date(date);		
		return ret;		
	}

	private static long safeLong(String l){		
		return Long.parseLong(l);		
	}
	
	
	public static CountInfo  parseXmlCountInfo(InputStream is) throws NullPointerException{
		
		Log.v(TAG, "parseXmlCountInfo(InputStream is)");
		
		CountInfo ret = null;
		
		if(null != is){
			
			String xml = getStreamString(is);
			
			Log.v(TAG, xml);
			
			ret = new CountInfoParser().parse(xml);
		}
		
		return ret;
	}
	
	public static BindInfo parseXmlBindInfo(InputStream is) throws NullPointerException{
		
		BindInfo ret = null;
		
		if(null != is){
			
			String xml = getStreamString(is);
			
			Log.v(TAG, xml);
			
			ret = new BindInfoParser().parse(xml);
		}
		
		return ret; 
		
	}
	
	
	
	private static String getStreamString(InputStream inputStream) {
		if(inputStream == null) { 
			return ""; 
		}
        BufferedReader in = null;
        StringBuilder sb = new StringBuilder();
        try {
            in = new BufferedReader(
                new InputStreamReader(inputStream));
            String line;
            try {
                while ((line = in.readLine()) != null) {
                	sb.append(line + "\n");
                }
            } catch (IOException e) {
                return null;
            }
            in.close();
        } catch (IOException e) {
            return null;
        }
        return sb.toString();
    }
	
	
	
	static class CountInfoParser extends DefaultHandler{
		
		private CountInfo ret = null;
		private boolean has = false;
		// 是否位于权限列表 al 内
		private boolean isAl = false;
		
		private String curTag = "";
		// 当前 anyType 节点的 xsi:type
		private String curType = "";
		
		private final String TYPEPORTAL = "portal:string";
		private final String TYPEXSD = "xsd:string";
		
		public CountInfo parse(InputStream is){
			
			ret = null; has = false; isAl = false;
			
			try {
				
				Xml.parse(is, Xml.Encoding.UTF_8, this);
				
			} catch (IOException e) {
				
				e.printStackTrace();
				
			} catch (SAXException e) {
				
				e.printStackTrace();
			}
			
			return ret;
		}
		
		public CountInfo parse(String xml){
			
			ret = null; has = false; isAl = false;
			
			try {
				
				Xml.parse(xml, this);
				
			} catch (SAXException e) {
				
				e.printStackTrace();
			}
			
			return ret;
		}
		
		
		
		/** 接受字符 **/
		@Override
		public void characters(char[] ch, int start, int length)throws SAXException {
			
			Log.i("localBoss", "has---->" + has + ",isAl ---> " + isAl);
			
			if(has){
				
				String text = new String(ch, start, length);
				
				if("key".equals(curTag)){
					
					CountInfo.key = (int) safeLong(text);
					
				}else if("ctrlword".equals(curTag)){
					
					ret.ctrlword = text;
					
				}else if("CreateTime".equals(curTag)){
					
					ret.CreateTime = text;
					
				}else if("UpdateTime".equals(curTag)){
					
					ret.UpdateTime = text;
					
				}else if("ListCount".equals(curTag)){
					
					ret.ListCount = (int) safeLong(text);
					
				}else if("anyType".equals(curTag) && isAl){
					
					Log.i("localBoss", "permission---->" + text);
					
					if(TYPEXSD.equals(curType)){
						
						ret.al.add(text);
						
					}else if(TYPEPORTAL.equals(curType)){
						
						ret.portalPermissions.add(text);
						
					}else{
						
						Log.e("localBoss", "error type " + curType);
					}
				}
				
			}

		}
		
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {

			if ("GetServiceResult".equals(curTag)) {
				has = false;
			} else if ("al".equals(curTag)) {
				isAl = false;
			}

		}
		
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			
			curTag = qName;
			
			if ("anyType".equals(curTag)) {
				curType = attributes.getValue("xsi:type");
				Log.i("localBoss", "curType---->" + curType);
			}
			
			if ("GetServiceResult".equals(curTag)) {
				
				ret = new CountInfo();
				has = true;
			} else if ("al".equals(curTag) && has) {
				
				ret.al = new ArrayList<>();
				ret.portalPermissions = new ArrayList<>();
				isAl = true;
			}
		}
	}
	
	static class BindInfoParser extends DefaultHandler{
		
		private BindInfo ret = null;
		private boolean has = false;
		
		private String curTag = "";
		
		public BindInfo parse(InputStream is){
			
			ret = null; has = false;
			
			try {
				
				Xml.parse(is, Xml.Encoding.UTF_8, this);
				
			} catch (IOException e) {
				
				e.printStackTrace();
				
			} catch (SAXException e) {
				
				e.printStackTrace();
			}
			
			return ret;
		}
		
		public BindInfo parse(String xml){
			
			ret = null; has = false;
			
			try {
				
				Xml.parse(xml, this);
				
			} catch (SAXException e) {
				
				e.printStackTrace();
			}
			
			return ret;
		}
		
		
		
		/** 接受字符 **/
		@Override
		public void characters(char[] ch, int start, int length)throws SAXException {
			
			if(has){
				
				String text = new String(ch, start, length);
				
				if("State".equals(curTag)){
					
					BindInfo.State = (int) safeLong(text);
					
				}else if("Desc".equals(curTag)){
					
					ret.Desc = text;
					
				}
				
			}

		}
		
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {

			if ("SendBindingResult".equals(curTag)) {
				has = false;
			}

		}
		
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			
			curTag = qName;
			
			if ("SendBindingResult".equals(curTag)) {
				
				ret = new BindInfo();
				has = true;
			}
		}
		
	}
	
	
}
