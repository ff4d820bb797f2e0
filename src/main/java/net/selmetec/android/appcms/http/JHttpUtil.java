/*
 * Network helpers built on the platform HTTP stacks: a GET through AndroidHttpClient that decodes
 * a bitmap, a simpler bitmap fetch through HttpURLConnection, and a form-encoded POST that returns
 * the response body as text. The bitmap fetches report failure as null, while doPost throws.
 */
package net.selmetec.android.appcms.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import net.selmetec.android.appcms.common.Constants;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class JHttpUtil {
	/**
	 * Package-private, for BitmapDownloaderTask. Returns null on a non-200 status, an absent
	 * entity, an undecodable body or any exception, and closes the client in every case.
	 */
	static Bitmap downloadBitmap(String url) {  
        AndroidHttpClient client = AndroidHttpClient.newInstance("Android");  
        HttpGet getRequest = new HttpGet(url);  
  
        try {  
           HttpResponse response = client.execute(getRequest);  
           int statusCode = response.getStatusLine().getStatusCode();  
           if (statusCode != HttpStatus.SC_OK) {   
              Log.e("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + url);   
              return null;  
           }  
            
           HttpEntity entity = response.getEntity();  
           if (entity != null) {  
               InputStream inputStream = null;  
               try {   
                  inputStream = entity.getContent();   
                  return BitmapFactory.decodeStream(inputStream);
              } finally {   
                  if (inputStream != null) {   
                      inputStream.close();   
                  }    
                  // Runs whether decoding succeeds or throws, so the entity's content is released
                  // before the client is closed.
                  entity.consumeContent();  
              }  
           }  
        } catch (Exception e) {   
           // Aborting the request drops its connection before the client is shut down in the
           // finally block.
           getRequest.abort();  
        } finally {  
            if (client != null) {   
               client.close();  
           }  
        }  
        return null;  
    } 
	
	/**
	 * A plain GET using the connection defaults; any error, including a bad URL, yields null.
	 */
	public static Bitmap downloadImage (String connUrl) {
        HttpURLConnection conn = null;
        Bitmap bitmap = null;
    	try {
	        URL url = new URL(connUrl);
	        conn = (HttpURLConnection)url.openConnection(); 
	        BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
	        bitmap = BitmapFactory.decodeStream(bis);
	        bis.close();
    	} catch (Exception e) {
    	} finally {
    		try {
    			conn.disconnect();
    		} catch (Exception e) {}
    	}
        return bitmap;
	}

    public static String doPost(String connUrl, Map<String, String> paramMap) throws Exception {
		HttpURLConnection conn = null;
		
		StringBuilder responseText = new StringBuilder();
		PrintWriter requestWriter = null;
		BufferedReader responseReader = null;
		
		try {
			URL url = new URL(connUrl);
			
			if (url.getProtocol().toLowerCase().equals("https")) {
				conn = (HttpsURLConnection) url.openConnection();
			} else {
				conn = (HttpURLConnection) url.openConnection();
			}
			
			// Only the connect timeout is set, so reads wait as long as the connection's default
			// allows.
			conn.setConnectTimeout(20000);
			conn.setUseCaches(false);
			// Enabling output makes HttpURLConnection send a POST once the body is written.
			conn.setDoOutput(true);
			conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; U; Android 2.3.7; zh-hk; SonyEricssonST27i Build/6.0.B.3.184) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1" + Constants.CUSTOM_USER_AGENT);

			String param = mapToHttpParam(paramMap, true);
			
			requestWriter = new PrintWriter(new OutputStreamWriter(conn.getOutputStream(),"UTF-8"));
			requestWriter.write(param);
			requestWriter.flush();
			
			// Any status other than 200 becomes an exception, which the catch below rethrows with
			// just the message.
			if(conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("fail");
			}
			
			responseReader = new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));
			String line = responseReader.readLine();
			// readLine drops line terminators, so a multi-line body comes back joined without
			// newlines.
			while (line != null) {
				responseText.append(line);
				line = responseReader.readLine();
			}
		} catch (Exception e) {
			Log.e("error", e.getMessage());
			throw new Exception(e.getMessage());
		} finally {
			if(requestWriter != null) {
				try {
					requestWriter.close();
				} catch (Exception e) {}
			}
			if (responseReader != null) {
				try {
					responseReader.close();
				} catch (Exception e) {}
			}
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception e) {}
			}
		}
		return responseText.toString();
	}
    
    private static String mapToHttpParam(Map<String, String>  paramMap, boolean isEncode) {
    	String param = "";

    	if (paramMap != null) {
    		Set<String> keys = paramMap.keySet();

    		for (String key : keys) {
    			// Only values are URL-encoded, with the platform default charset, while keys go in
    			// as given, so {q: "a b"} becomes q=a+b. Pair order follows the map's key
    			// iteration.
    			param += key + "=" + URLEncoder.encode(paramMap.get(key)) + "&";
    		}
    		// Removes the trailing ampersand; an empty or null map gives an empty body.
    		if (paramMap.size() > 0) {
    			param = param.substring(0, param.length() - 1);
    		}
    	}
    	return param;
    }
}
