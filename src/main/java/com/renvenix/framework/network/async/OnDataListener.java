package com.renvenix.framework.network.async;

import com.renvenix.framework.network.http.HttpException;

/**
 * A request's work in the background and its outcome, by request id.
 */
public interface OnDataListener {

	Object doInBackground(int requestId) throws HttpException;

	void onSuccess(int requestId, Object result);

	void onFailure(int requestId, int errorCode, Object msg);
}
