/*
 * Sends GET, POST, PUT and DELETE requests through Apache Commons HttpClient and returns the
 * response body as a string. Each call builds a new HttpClient with 8-second connect and read
 * timeouts and adds the header from AppUtil.getCookies(). Only doPost stores cookies, through
 * AppUtil.SaveCookie, and only after a 200 response. GET and DELETE send the map as a key=value
 * query string, while POST and PUT send it as a JSON body. On failure, the GET methods return an
 * empty string, doDelete returns null, doPut returns null or the error body, and doPost lets its
 * exceptions reach the caller.
 */
package com.evnotix.selene.utils;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.json.JSONObject;

/**
 * http请求辅助类
 */
public class HttpUtil {
	/**
	 * 超时设定
	 */
	private static final int CONNECTION_TIMEOUT = 1000 * 8;
	/**
	 * Read timeout in milliseconds (8000), the longest the socket waits for data once connected.
	 */
	private static final int SO_TIMEOUT = 1000 * 8;

	/**
	 * get请求
	 * @param strURL
	 * @param parameters
	 * @return 响应内容
	 */
	public static String doGet(String strURL, Map<String, Object> parameters) {
		Log.i("qwbTag", "get-url" + strURL);
		String Params = "";
		if (parameters != null) {
			// Joins the entries in the map's own iteration order, e.g. {a=1, b=2} gives
			// "&a=1&b=2". Values go in through string concatenation without URL encoding.
			for (String k : parameters.keySet()) {
				Params += "&" + k + "=" + parameters.get(k);
			}
		    if (Params.length() > 0) {
		      // Drops the leading '&', so "&a=1&b=2" becomes "a=1&b=2".
		      Params = Params.substring(1);
		    }
		}			 
		// The '?' is added even when Params is empty, so a null map yields a URL ending in "?".
		strURL = strURL + "?" + Params;	
		
		String responseText = "";			 
		Log.i("qwbTag", "get请求地址" + strURL);
		HttpClient client = new HttpClient();
		client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
		client.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, SO_TIMEOUT);
		GetMethod method = new GetMethod(strURL);
		// 加入cookie
        method.addRequestHeader(AppUtil.getCookies());
		// Lets HttpClient retry the request with its default retry policy when an I/O error
		// occurs.
		method.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler());
		
        // 发送请求
	    // Execute the method.
	    try {
	      int statusCode = client.executeMethod(method);
	      // A non-200 status is only printed. The body is still read and returned, so callers get
	      // error pages as normal text.
	      if (statusCode != HttpStatus.SC_OK) {
	        System.err.println("Method failed: " + method.getStatusLine());
	      }

	      // Read the response body.
	      byte[] responseBody = method.getResponseBody();
	      // Decodes with the platform default charset, unlike doDelete and doPut, which decode as
	      // UTF-8.
	      responseText = new String(responseBody);

	      // Deal with the response.
	      // Use caution: ensure correct character encoding and is not binary data
	      Log.i("qwbTag", responseText);

	    } catch (HttpException e) {
	      System.out.println("Please check your provided http address!");
	      e.printStackTrace();
	    } catch (IOException e) {
	      e.printStackTrace();
	    } finally {
	      // Release the connection.
	    	method.releaseConnection();
	    }
	    // Returns "" when an exception is caught before responseText is assigned.
	    return responseText;
	}

	/**
	 * post请求
	 * @param url
	 * @param params
	 * @return 响应内容
	 * @throws HttpException
	 * @throws IOException
	 */
	public static String doPost(String url, Map<String, Object> params) throws HttpException,IOException {
		String responseText = null;
		Log.i("qwbTag", "post-url" + url);
		// A null URL returns null before any request is made. The URL is still logged above, as
		// the string "null".
		if (null == url) {
			return null;
		}
		String paramString = "";
		if (params != null) {
			// Serializes the map as a JSON object. With a null map, paramString stays "" and an
			// empty body is sent.
			JSONObject json = new JSONObject(params);
			paramString = json.toString();
			Log.i("qwbTag", "params" + paramString);
		}
		
		PostMethod postMethod = new PostMethod(url);
		// 加入cookie
        postMethod.addRequestHeader(AppUtil.getCookies());
		// Sets the charset HttpClient uses for this method's content. The JSON bytes are still
		// produced by getBytes() with the platform default charset.
		postMethod.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
		
		HttpClient httpClient = new HttpClient();
		httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
		httpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, SO_TIMEOUT);
        postMethod.setRequestHeader("Content-Type", "application/json; charset=utf-8");
        if (paramString != null) {
        	ByteArrayRequestEntity req = new ByteArrayRequestEntity(paramString.getBytes(), "UTF-8");
            postMethod.setRequestEntity(req);
        }
        // executeMethod exceptions are not caught here, so HttpException and IOException propagate
        // to the caller.
        int statusCode = httpClient.executeMethod(postMethod);
        if (statusCode != HttpStatus.SC_OK) { 
        	// On a non-200 status, the error body is returned and no cookies are saved.
        	responseText = postMethod.getResponseBodyAsString();  
            System.out.println(postMethod.getResponseBodyAsString());
        }else{
        	// 保存cookie 
    	    Header[] headers = postMethod.getResponseHeaders();
        	// Cookies are saved only from a successful response, and later requests send them
        	// through AppUtil.getCookies().
        	AppUtil.SaveCookie(headers);
            // 将返回的 json 字符串进行处理
            Log.i("qwbTag", postMethod.getResponseBodyAsString());
            responseText = postMethod.getResponseBodyAsString();
        }
        
		return responseText;
	}

	/**
	 * Sends a DELETE request with the map encoded as a query string. Returns the UTF-8 body on
	 * 200, and null on any other status or on any exception.
	 */
	public static String doDelete(String url, Map<String, Object> params) throws UnsupportedEncodingException {
		Log.i("qwbTag", "delete-url" + url);
		String param = "";
		if (params != null) {
			for (String k : params.keySet()) {
				param += "&" + k + "=" + params.get(k);
			}
			if (param.length() > 0) {
				param = param.substring(1);
			}
		}

		String responseText = null;
		HttpClient htpClient = new HttpClient();
		htpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
		htpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, SO_TIMEOUT);
		DeleteMethod deleteMethod = new DeleteMethod(url);
		deleteMethod.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
		 // 加入cookie
	    deleteMethod.addRequestHeader(AppUtil.getCookies());
		// setQueryString replaces any query already present in url with param.
		deleteMethod.setQueryString(param);

		try {
			int state = htpClient.executeMethod(deleteMethod);
			if (state != HttpStatus.SC_OK) {
				// Returning from inside the try still runs the finally block, so the connection is
				// released on this path too.
				return responseText;
			}
			byte[] res = deleteMethod.getResponseBody();
			responseText = new String(res, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			deleteMethod.releaseConnection();
		}
		// Log.i 不接受 null 消息
		if (responseText != null) {
			Log.i("qwbTag", responseText);
		}
		return responseText;
	}

	/**
	 * Sends a PUT request with a JSON body built from the map. Returns the UTF-8 body on 200, the
	 * error body on any other status, and null if an exception is caught.
	 */
	public static String doPut(String url, Map<String, Object> params) {
		Log.i("qwbTag", "put-url" + url);
		String paramString = "";
		if (params != null) {
			JSONObject json = new JSONObject(params);
			paramString = json.toString();
			Log.i("qwbTag", "params" + paramString);
		}

		String responseText = null;
		HttpClient htpClient = new HttpClient();
		htpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
		htpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, SO_TIMEOUT);
		PutMethod putMethod = new PutMethod(url);
		
		// 加入Cookie
        putMethod.addRequestHeader(AppUtil.getCookies());
		putMethod.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET, "UTF-8");
		putMethod.setRequestHeader("Content-Type","application/json; charset=utf-8");
        // Always attaches a body. A null map sends an empty entity, since paramString stays "".
        ByteArrayRequestEntity req = new ByteArrayRequestEntity(paramString.getBytes(), "UTF-8");
        putMethod.setRequestEntity(req);

		try {
			int res = htpClient.executeMethod(putMethod);
			if (res != HttpStatus.SC_OK) {
				// The error body is read before the finally block releases the connection.
				responseText = putMethod.getResponseBodyAsString();
				return responseText;
			}
			byte[] recBytes = putMethod.getResponseBody();
			responseText = new String(recBytes, "UTF-8");

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			putMethod.releaseConnection();
		}
		// Log.i 不接受 null 消息
		if (responseText != null) {
			Log.i("qwbTag", responseText);
		}
		return responseText;
	}

	/**
	 * get请求，参数值按utf-8进行URL编码
	 * 
	 * @param strURL
	 * @param parameters
	 * @return 响应内容
	 * @throws UnsupportedEncodingException
	 */
	public static String doGetURLEncoder(String strURL, Map<String, Object> parameters) throws UnsupportedEncodingException {
		// Same flow as doGet, except that each value is URL-encoded as UTF-8. Keys are not
		// encoded, and each value must be non-null because toString() is called on it.
		Log.i("qwbTag", "get-url" + strURL);
		String Params = "";
		if (parameters != null) {
			for (String k : parameters.keySet()) {
				// URLEncoder uses form encoding, e.g. "a b&c" becomes "a+b%26c".
				Params += "&" + k + "=" + URLEncoder.encode(parameters.get(k).toString(),"utf-8");
			}
		    if (Params.length() > 0) {
		      Params = Params.substring(1);
		    }
		}
		
		strURL = strURL + "?" + Params;	
		
		String responseText = "";
		Log.i("qwbTag", "get请求地址" + strURL);
		HttpClient client = new HttpClient();
		client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
		client.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, SO_TIMEOUT);
		GetMethod method = new GetMethod(strURL);
		// 加入cookie
        method.addRequestHeader(AppUtil.getCookies());
		method.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler());
		
        // 发送请求
	    // Execute the method.
	    try {
	      int statusCode = client.executeMethod(method);
	      if (statusCode != HttpStatus.SC_OK) {
	        System.err.println("Method failed: " + method.getStatusLine());
	      }

	      // Read the response body.
	      byte[] responseBody = method.getResponseBody();
	      // Decodes with the platform default charset.
	      responseText = new String(responseBody);

	      // Deal with the response.
	      // Use caution: ensure correct character encoding and is not binary data
	      Log.i("qwbTag", responseText);

	    } catch (HttpException e) {
	      System.out.println("Please check your provided http address!");
	      e.printStackTrace();
	    } catch (IOException e) {
	      e.printStackTrace();
	    } finally {
	      // Release the connection.
	    	method.releaseConnection();
	    }
	    return responseText;
	}

}
