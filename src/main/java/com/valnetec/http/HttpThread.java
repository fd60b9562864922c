/*
 * Runs one BaseRequest on its own thread. execute builds a fresh DefaultHttpClient with 20-second
 * connect and read timeouts and sends a GET or POST according to getMethodType. It then packs the
 * request id, status code, success flag and response text into a Bundle and posts it to the
 * handler as a Message. Another thread may set the cancelled flag; it is checked once after the
 * network call, and when set, the connection manager is shut down and no result is sent. The
 * listener is only stored for callers to read back.
 */
package com.valnetec.http;

import android.os.Bundle;
import android.os.Message;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 网络请求线程
 *
 */
public class HttpThread extends Thread {
	
	protected static final int BUFFER_SIZE_READ = 8192;
	protected static final int CONNECT_TIMEOUT = 20 * 1000;
	protected static final int SO_TIMEOUT = 20 * 1000;
	protected static final int BUFFER_SIZE = 8 * 1024;
	/**
	 * Status 212 counts as success, just like 200.
	 */
	public static final int ALT_SUCCESS_STATUS = 212;
	
	protected HttpClient httpClient;
	protected boolean cancelled = false;

	protected BaseRequest request;
	protected HttpManager.ResponseHandler handler;
	protected ResponseListener listener;

	public HttpThread(BaseRequest request, HttpManager.ResponseHandler handler, ResponseListener listener) {
		this.request = request;
		this.handler = handler;
		this.listener = listener;
	}
	
	@Override
    public void run() {
		execute();
    }
	
	public BaseRequest getRequest() {
		return request;
	}
	
	public ResponseListener getListener() {
		return listener;
	}
	
	/**
	 * 执行请求
	 */
	public void execute() {
		createClient();
		// Read up front so the result carries the id even when the call fails.
		int requestId = request.getId();
		
		boolean success = false;
        int statusCode = 0;
        String responseData = "";
		try {
			HttpResponse response = executeRequest(request);
			
			statusCode = response.getStatusLine().getStatusCode();
        	if (HttpStatus.SC_OK == statusCode || ALT_SUCCESS_STATUS == statusCode) {
                success = true;
            }
            
            HttpLog.logDebug("http ret status code " + statusCode);
        	
        	// The body is read only on success, so failures send "" as DATA, and a 200 or 212
        	// reply without an entity still reports success with empty DATA.
        	if (success && response.getEntity() != null) {
	            responseData = EntityUtils.toString(response.getEntity(), "UTF-8");
				HttpLog.logDebug("http ret " + responseData);
	        } 
		} catch (ClientProtocolException cpe) {
			HttpLog.logError("http exception " + cpe.getMessage());
			success = false;
			// Every failure path reports 400 whatever the cause, so a receiver cannot tell a
			// protocol error from a timeout by status alone.
			statusCode = HttpStatus.SC_BAD_REQUEST;
		} catch (IOException ioe) {
			HttpLog.logError("http exception " + ioe.getMessage());
			success = false;
			statusCode = HttpStatus.SC_BAD_REQUEST;
		} catch (Exception e) {
			HttpLog.logError("http exception " + e.getMessage());
			success = false;
			statusCode = HttpStatus.SC_BAD_REQUEST;
		}
        
		// Cancellation is checked only here, after the network call has finished; setting the flag
		// earlier does not interrupt the request.
		if (shutdownIfCancelled()) {
			return;
		}

		Bundle data = new Bundle();
        data.putInt("REQUEST_ID", requestId);
        data.putInt("STATUS_CODE", statusCode);
        data.putBoolean("SUCCESS", success);
        data.putString("DATA", responseData);
        sendResult(data);
        
		// The client is shut down after the result is sent, so each thread's client serves exactly
		// one request.
		httpClient.getConnectionManager().shutdown();
	}

	/**
	 * 创建httpclient
	 */
	protected void createClient() {
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
		HttpConnectionParams.setTcpNoDelay(params, true);
		httpClient = new DefaultHttpClient(params);
	}
	
	/**
	 * 请求协议
	 * @param request
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	protected HttpResponse executeRequest(BaseRequest request) throws ClientProtocolException, IOException {
        HttpResponse response = null;
        // Switches on this.request while the entity comes from the parameter; execute passes the
        // same object, so they agree. Any other method type leaves response null, which makes
        // execute fail on getStatusLine and report 400.
        switch (this.request.getMethodType()) {
            case BaseRequest.GET:
            	HttpGet get = new HttpGet(this.request.getUrl());
                response = httpClient.execute(get);
                break;
            case BaseRequest.POST:
            	HttpPost post = new HttpPost(this.request.getUrl());
                post.setEntity(request.getEntity());
                response = httpClient.execute(post);
        }
        return response;
    }
	
	protected void sendResult(Bundle data) {
		// With no handler, the result is dropped without notice.
		if(handler != null) {
			Message msg = new Message();
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
	
	protected boolean shutdownIfCancelled() {
		if (cancelled) {
			if (httpClient != null && httpClient.getConnectionManager() != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return cancelled;
	}
	
	public boolean isCancelled() {
		return cancelled;
	}
	
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
	
}
