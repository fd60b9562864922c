package com.valnetec.android.http;

/**
 * The id matches CCHttpRequest.getmId of the answered request.
 */
public interface ICCHttpEngineInterface {

	/**
	 * Told by CCNetworkTask, on its handler's thread, that the request with this id has answered.
	 */
	void complete(int id);
}
