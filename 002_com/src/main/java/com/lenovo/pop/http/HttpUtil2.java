/*
 * Forwards requests to the account SDK's HttpUtil and turns its HttpUtilException into
 * HttpException.
 */
package com.lenovo.pop.http;

import android.content.Context;

import com.lenovo.lsf.lenovoid.net.HttpUtil;
import com.lenovo.lsf.lenovoid.net.HttpUtilException;

import org.apache.http.HttpResponse;

import java.util.Map;

/** The ad server's requests, sent by the account SDK's HttpUtil. */
public final class HttpUtil2 {
	public enum RequestMode {
		PUT
	}

	private HttpUtil2() {
	}

	public static HttpResponse sendRequest(Context context, RequestMode mode, String url, String path,
			String[] params, Map<String, String> headers) throws HttpException {
		try {
			// Maps by name, so each RequestMode must match a HttpUtil.RequestMethod constant; a
			// missing one makes valueOf throw IllegalArgumentException.
			return HttpUtil.requestRetryHttp(context, HttpUtil.RequestMethod.valueOf(mode.name()), url,
					path, params, headers);
		} catch (HttpUtilException e) {
			throw new HttpException(e);
		}
	}
}
