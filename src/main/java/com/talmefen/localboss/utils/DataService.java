package com.talmefen.localboss.utils;

import android.util.Log;

import com.talmefen.localboss.DownLoadInterface;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class DataService {

	/**
	 * 请求网络连接的超时间
	 */
	private static int TIME_OUT = 40000 ;
	
	public static String  request(java.net.URL url,int count){
	
		String content = null;
		Log.i("DataService", "request url :" + url );
		HttpURLConnection conn = null;
		
	     try {
			 if(count >=10) { return null; }//如果请求达到10次，就不再进行请求
			 conn = (HttpURLConnection) url.openConnection();					
	         conn.setRequestMethod("GET");
	         conn.setConnectTimeout(10000);
	         conn.setReadTimeout(30000);
	        
	         if(conn.getResponseCode()==200){
				 InputStream is = conn.getInputStream();
				 byte[] bytes = IOUtils.toByteArray(is);		//使用apche的io工具流，方便读取	 
				 content = new String(bytes);        
	         }else{
	        	 System.out.println("访问网络异常");
	        	 Thread.currentThread().sleep(3000);
	        	 content = request(url,count +1);    	    
	         }
			
		} catch (Exception e) {
			
			e.printStackTrace();
			
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		return content;
	}

	/**
	 * 发送request请求,输出inputstream流
	 * @param url
	 * @param con
	 * @param callBack
	 * @return
	 */
	public static InputStream sendRequest(String url, String con,DownLoadInterface callBack){
		
		Log.d("LocalBoss", "url:" + url + "|content:" + con);
		
		HttpPost request = new HttpPost(url);
		
        // 设置请求参数项
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, TIME_OUT);
        HttpConnectionParams.setSoTimeout(httpParams, TIME_OUT); 
        
        HttpClient client = new DefaultHttpClient(httpParams); 
        
        HttpEntity entity;
        
		try {
			entity = new StringEntity(con,"utf-8");
			request.setEntity(entity);
			request.addHeader("Content-Type", "application/soap+xml;charset=utf-8");
			
		} catch (UnsupportedEncodingException e) {
			
			Log.i("boss","UnsupportedEncodingException");
			e.printStackTrace();
		}
        
        InputStream is = null;    
        
		try {
			
			HttpResponse rsp = client.execute(request);
			
			 is = rsp.getEntity().getContent();
			 
			 if(callBack!=null){
				 Log.i("boss","下载成功，执行成功回调方法");
				 callBack.onSuccess();			 
			 }
			
		} catch (Exception e) {
			
			Log.e("boss", "load error :"+e.getMessage());
			
			if(callBack!=null){
				 Log.i("boss","下载异常，执行失败回调方法");
				 callBack.onError();
			}
			
		}
        
        return is;
	}
	
	
}
