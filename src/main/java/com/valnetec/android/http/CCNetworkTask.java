/*
 * Runs one HTTP request on its own thread: run calls performRequest, which repeats sendMsg until
 * one attempt succeeds or the request's retry count is used up, then OnResponse hands the result
 * to the Handler. sendMsg builds a fresh client through initHttpClient, sends with sendHttpRequest
 * and reads the body only on success. The cancel flag is set from outside and is read by
 * checkCancel after each attempt.
 */
package com.valnetec.android.http;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class CCNetworkTask extends Thread {

	public static final int EC_OK = 212;
	protected static final int SOCKET_BUF_SIZE = 8 * 1024;
	protected static final int SOCKET_TIMEOUT = 10 * 1000;
	protected static final int CONNECTTION_TIMEOUT = 5 * 1000;
	protected static final int CONTENT_READ_SIZE = 8 * 1024;
	
	protected Handler mHandler;
	protected boolean isCancel = false;
	//保存response
	protected ICCHttpResponseHandler mResponse;
	//与网络请求相关信息封装
	protected CCHttpRequest mRequest;
	//返回执行完毕通知
	protected ICCHttpEngineInterface mEngine;
	
	protected HttpClient mHttpClient;
	
	public CCNetworkTask(CCHttpRequest request, Handler handler,
			ICCHttpResponseHandler response, ICCHttpEngineInterface engine) {
		mRequest = request;
		mHandler = handler;
		mResponse = response;
		mEngine = engine;
	}
	
	
	public void run() {
		final CCHttpResponse response = this.performRequest();
		OnResponse(response);
	}
	
	
	public CCHttpRequest getRequest(){
		return mRequest;
	}
	
	/**
	 * The retry count is the total number of attempts, not extra ones. With 3, attempts run while
	 * sendCount is 1, 2 and 3; after the third failure ++sendCount gives 4 and the loop stops. A
	 * count of 0 or 1 still sends once, because the do-while tests only after the first send.
	 */
	public CCHttpResponse performRequest() {
		// 从request中读取重连次数，至少发送一次
		int count = mRequest.getRetryCount();
		int sendCount = 1;
		CCHttpResponse response;
		do {
			System.out.println("send count" + sendCount);
			response = this.sendMsg();
			// 成功则直接返回，失败则重试
		} while (!response.isSuccess() && ++sendCount <= count);
		return response;
	}

	public ICCHttpResponseHandler getResponse() {
		return mResponse;
	}

	/**
	 * Never throws: every exception becomes a failed response with status 400 and an empty body,
	 * so a transport failure and a real 400 reply look the same to callers.
	 */
	public CCHttpResponse sendMsg() {
		// init default
		initHttpClient(mRequest);
		int statusCode = 0;
		boolean isSuccess = false;
		mRequest.getmId();
		byte[] resultData = new byte[0];

		System.out.println(" CCHttpResponse sendMsg ");

		try {
			// 发送HTTP请求
			HttpResponse httpresponse = sendHttpRequest(mRequest);
			// 获取返回的状态
			statusCode = httpresponse.getStatusLine().getStatusCode();
			// Only 200 or EC_OK count as success. Any other status, such as 404, keeps its code
			// but returns no body, so performRequest retries.
			if ((HttpStatus.SC_OK == statusCode)
					|| (EC_OK == statusCode)) {
				isSuccess = true;
			}
			CCLog.d("http ret status code " + statusCode);

			// 如果成功，说明HTTP请求成功就进行数据解析了
			if (isSuccess) {
				HttpEntity localHttpEntity = httpresponse.getEntity();
				resultData = getEntityData(localHttpEntity);
				CCLog.i("resultData = " + resultData);
			}
		} catch (ClientProtocolException e) {
			CCLog.e("http exception ClientProtocolException" + e.getMessage());
			statusCode = 400;
			isSuccess = false;
		} catch (IOException e) {
			CCLog.e("http exception IOException " + e.getMessage());
			statusCode = 400;
			isSuccess = false;
		} catch (Exception e) {
			CCLog.e("http exception Exception" + e.getMessage());
			statusCode = 400;
			isSuccess = false;
		}
		
		// When not cancelled, the connection manager is shut down here; when cancelled,
		// checkCancel shuts it down itself. Either way the client from initHttpClient is released
		// after every attempt.
		if (!checkCancel()) {
			mHttpClient.getConnectionManager().shutdown();
		} 
		return new CCHttpResponse(isSuccess,
					statusCode, resultData);
	}

	protected byte[] getEntityData(HttpEntity localHttpEntity)
			throws IOException {
		byte[] data = new byte[0];
		if (null != localHttpEntity) {
			data = EntityUtils.toByteArray(localHttpEntity);
		}
		return data;
	}

	/**
	 * The callbacks are posted so that they run on the Handler's thread rather than this worker
	 * thread; engine.complete runs after the success or fail callback and is given the request id.
	 */
	protected void OnResponse(final CCHttpResponse response) {
		//多个线程中，使用带Handler的post方法
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				System.out.println(" CCHttpResponse sendMsg response "
						+ response.getDataStr());
				if (response.isSuccess()) {
					mResponse.onRequestSuccess(response,
							response.getDataStr());
				} else {
					mResponse.onRequestFail(response);
				}
				mEngine.complete(mRequest.getmId());
			}
		});
	}

	/**
	 * A new client is built for every attempt, using the request's own connection and socket
	 * timeouts; TCP no-delay turns Nagle's algorithm off.
	 */
	protected void initHttpClient(CCHttpRequest request) {
		// params info
		HttpParams httpParams = new BasicHttpParams();
		// params 从参数中获取
		HttpConnectionParams.setConnectionTimeout(httpParams,
				request.getConnecttionTomeOut());
		HttpConnectionParams.setSoTimeout(httpParams,
				request.getSocketTimeOut());
		
		//是否使用Nagle
		HttpConnectionParams.setTcpNoDelay(httpParams, true);
		mHttpClient = new DefaultHttpClient(httpParams);
	}

	/**
	 * Method 2 sends a POST with the request's entity and method 1 sends a GET, both to the
	 * request URL. Any other value returns null, and sendMsg's catch-all then turns it into a 400
	 * failure.
	 */
	protected HttpResponse sendHttpRequest(CCHttpRequest request) throws ClientProtocolException, IOException {
		// HTTP请求，应答变量
		HttpResponse httpResponse = null;

		// 先取出请求方法
		int method = mRequest.getmMethod();
		Log.d("ooooo", "url:" + mRequest.getmUrl() + ", method " + method);
		switch (method) {
			case 2:
				// new 一个Post
				HttpPost httpPost = new HttpPost(mRequest.getmUrl());
				// 读取请求体的参数
				HttpEntity httpEntity = request.getHttpEntity();
				httpPost.setEntity(httpEntity);
				// 发送Post请求
				httpResponse = mHttpClient.execute(httpPost);
				break;
			case 1:
				HttpGet httpGet = new HttpGet(mRequest.getmUrl());
				httpResponse = mHttpClient.execute(httpGet);
				break;
			default:
				break;
		}

		return httpResponse;
	}

	protected boolean checkCancel() {
		if (isCancel && mHttpClient != null && mHttpClient.getConnectionManager() != null) {
			// 释放所有连接
			mHttpClient.getConnectionManager().shutdown();
		}
		return isCancel;
	}
	
	public boolean isCancel() {
		return isCancel;
	}
	
	public void setCancel(boolean isCancel) {
		this.isCancel = isCancel;
	}
}
