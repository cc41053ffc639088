/*
 * Builds SOAP 1.2 envelopes from string templates, posts them through DataService.sendRequest to
 * the configurable host, and hands the reply to BossXmlParser. SendBinding first buffers the reply
 * as text and then parses it. GetService parses the returned stream directly and passes its
 * callback on to the request. setHost changes the base URL for every later request. Every value
 * placed in an envelope goes through escapeXml.
 */
package com.talmefen.localboss;

import android.util.Log;
import android.webkit.URLUtil;

import com.talmefen.localboss.utils.BossXmlParser;
import com.talmefen.localboss.utils.DataService;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 获取网络数据接口的实现类
 */
public class Boss implements IBoss {
	private static final String TAG = "Boss";
	/**
	 * Base URL kept without a trailing slash, because request paths are appended starting with
	 * "/".
	 */
	private String host = "http://203.0.113.10";
	/**
	 * Milliseconds; setTimeout never lets it drop below 1000.
	 */
	private int TIME_OUT = 40000;// 默认连接服务器最长执行时间

	@Override
	public BindInfo SendBinding(String DeviceID, String MacID, String password) {
		InputStream is = getSendBinding(DeviceID, MacID, password);
		// The reply is read line by line and rejoined with "\n", so the parser gets the same text
		// with normalised line ends.
		BufferedReader bfr = new BufferedReader(
				new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		try {
			String temp;
			while ((temp = bfr.readLine()) != null) {
				Log.d("boss", temp);
				sb.append(temp).append("\n");
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		} 
		// getBytes() uses the platform default charset, so the parser reads bytes in that charset
		// rather than the original stream.
		BindInfo ret = BossXmlParser.parseXmlBindInfo(new ByteArrayInputStream(sb.toString().getBytes()));
		return ret;
	}

	
	@Override
	public CountInfo GetService(String DeviceID, String MacID, String Key,DownLoadInterface callBack) {
		InputStream is = getGetService(DeviceID, MacID, Key,callBack);
		// Unlike SendBinding, the stream goes straight to the parser without being buffered or
		// logged.
		CountInfo ret = BossXmlParser.parseXmlCountInfo(is);
		return ret;
	}
	/**
	 * Accepts the new host only if URLUtil.isNetworkUrl passes. Otherwise the current host is
	 * returned unchanged. One trailing slash is stripped, so a host ending in "/" becomes the same
	 * host without it, and "/localboss.asmx" can then be appended cleanly.
	 */
	public String setHost(String newHost) {
		return URLUtil.isNetworkUrl(newHost) ? (host = newHost.endsWith("/") ? newHost
				.substring(0, newHost.length() - 1) : newHost) : host;
	}

	private InputStream getSendBinding(String DeviceID, String MacID,String password) {
		
		Log.d("LocalBoss", host);
	
		// The binding endpoint is the host plus "/localboss.asmx?op=SendBinding".
		String url = new StringBuilder(host).append(
		"/localboss.asmx?op=SendBinding").toString();
		
		String content = compSendBindingArgs(DeviceID, MacID, password);
		return DataService.sendRequest(url, content, null);
	}
	private InputStream getGetService(String DeviceID, String MacID,String Key,DownLoadInterface callBack) {
		// GetService posts to the bare host with no path appended.
		String url = host;
		String content = compGetServiceArgs(DeviceID, MacID, Key);
		return DataService.sendRequest(url, content,callBack);
	}
	public long setTimeout(int i) {
		// Clamps the value: 500 becomes 1000 and 5000 stays 5000. The result is returned widened
		// to long.
		TIME_OUT = i >= 1000 ? i : 1000;
		return TIME_OUT;
	}

	/**
	 * Fills the GetService template: MacID goes into the DeviceID element and the third argument
	 * into Key.
	 */
	private String compGetServiceArgs(String DeviceID,
			String MacID,String password) {
		String fmt = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">"
				+ "<soap12:Body>"
				+ "<GetService xmlns=\"http://szthm.com/\">"
				+ "<UserID>{UserID}</UserID>"
				+ "<DeviceID>{DeviceID}</DeviceID>"
				+ "<Key>{Key}</Key>"
				+ "</GetService>"
				+ "</soap12:Body>"
				+ "</soap12:Envelope>";
		
		// The guards are needed because escapeXml returns null for null input, and String.replace
		// throws NullPointerException on a null replacement.
		if(password == null){
			password = "";
		}
		if(MacID == null){
			MacID = "";
		}

		fmt = fmt.replace("{DeviceID}", escapeXml(MacID));
		fmt = fmt.replace("{Key}", escapeXml(password));
		return fmt;
	}

	/**
	 * Escapes the five XML special characters one by one, so "a<b&c" becomes "a&lt;b&amp;c".
	 * Because it works per character, an existing "&amp;" is escaped again rather than kept.
	 * Returns null for null input.
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}


	/**
	 * Fills the SendBinding template with DeviceID, MacID and password. There are no null guards
	 * here, so a null argument makes replace throw NullPointerException.
	 */
	private String compSendBindingArgs(String DeviceID,
			String MacID,String password) {
		String fmt = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">"
				+ "<soap12:Body>"
				+ "<SendBinding xmlns=\"http://szthm.com/\">"
				+ "<DeviceID>{DeviceID}</DeviceID>" 
				+ "<MacID>{MacID}</MacID>"
				+ "<password>{Key}</password>" 
				+ "</SendBinding>" 
				+ "</soap12:Body>" 
				+ "</soap12:Envelope>";
		System.out.println(" DeviceID"+DeviceID + "MacID"+MacID);
		fmt = fmt.replace("{DeviceID}", escapeXml(DeviceID));
		fmt = fmt.replace("{MacID}", escapeXml(MacID));
		fmt = fmt.replace("{Key}", escapeXml(password));
		

		return fmt;
	}
}
