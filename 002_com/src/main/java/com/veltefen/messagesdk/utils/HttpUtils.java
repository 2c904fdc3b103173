/*
 * Runs one HTTP GET or POST on an AsyncTask background thread with retries, then hands the last
 * status code and the collected text to the overridable onResponse hook. doInBackground takes the
 * first HttpCall and calls request until it succeeds or the retries allowed by maxRetryCount run
 * out, sleeping intervalTime between tries. A method type of 1 selects GET and any other value
 * selects POST. The request text comes from getRequestData, and the code field carries the status
 * from request to onPostExecute.
 */
package com.veltefen.messagesdk.utils;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpUtils extends AsyncTask<HttpCall, String, String> {

    private static final String TAG = "message-HttpUtils";
    private static final String UTF_8 = "UTF-8";

    /**
     * Last HTTP status seen by request; it stays 0 if no attempt reached getResponseCode and keeps
     * an earlier value if a later attempt throws.
     */
    private int code = 0;
    /**
     * 重试间隔时间
     */
    private int intervalTime = 1000;
    /**
     * 请求超时时间
     */
    private int timeout = 5000;

    /**
     * 返回请求数据
     *
     * @return 数据
     */
    public String getRequestData() {
        return null;
    }

    /**
     * 返回请求byte数组数据
     *
     * @return 二进制数据
     */
    public byte[] getRequestByteData() {
        return null;
    }


    @Override
    protected String doInBackground(HttpCall... httpCalls) {
        HttpCall httpCall = httpCalls[0];
        int retry = 0;
        HttpURLConnection connection = null;
        StringBuilder response = new StringBuilder();
        try {
            boolean isSucceeded = request(connection, httpCall, response);
            // With maxRetryCount 2, a first failure is followed by retries 1, 2 and 3, and the
            // loop stops when retry reaches 3. That is four attempts in all, each later one
            // preceded by a one-second sleep.
            while (!isSucceeded && retry <= httpCall.maxRetryCount) {
                Thread.sleep(intervalTime);
                ++retry;
                isSucceeded = request(connection, httpCall, response);
                LogUtil.e(TAG, "retry = " + retry);
            }
            // The marker follows whatever error text the failed attempts left in response.
            if (!isSucceeded) {
                response.append(" + Retry failed ");
            }
        } catch (Exception e) {
        }
        // An interrupted sleep lands in the empty catch above and returns whatever text was
        // collected so far.
        return response.toString();
    }

    private boolean request(HttpURLConnection connection, HttpCall httpCall, StringBuilder response) {
        boolean isSucceeded = false;
        try {
            URL url;
            byte[] post = null;
            if (httpCall.getMethodType() == 1) {
                String data = getRequestData();
                String postData = data;
                // The request data is appended to the URL as is, with no encoding.
                url = new URL(httpCall.getUrl() + "?" + getRequestData());
                LogUtil.d(TAG, "request GET data = " + postData);
            } else {
                url = new URL(httpCall.getUrl());
                String postData = getRequestData();
                post = postData.getBytes("utf-8");
                LogUtil.d(TAG, "request POST data = post = " + postData);
            }
            LogUtil.d(TAG, "url = " + url);

            connection = (HttpURLConnection) url.openConnection();
            // output only for POST: with it a GET is sent as a POST
            connection.setDoOutput(httpCall.getMethodType() != 1);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type",
                    "application/json;charset=utf-8");
            connection.setRequestMethod(httpCall.getMethodType() == 1 ? "GET" : "POST");
            connection.setReadTimeout(timeout);
            connection.setConnectTimeout(timeout);
            connection.connect();
            int resultCode;
            // The body is written after connect and only for POST requests that have data.
            if (post != null && httpCall.getMethodType() != 1) {

                OutputStream os = connection.getOutputStream();
                DataOutputStream dos = new DataOutputStream(os);
                dos.write(post);
                dos.flush();
                dos.close();
                os.close();
            }
            resultCode = connection.getResponseCode();
            // Only 200 counts as success; any other status leaves response untouched and lets the
            // caller retry.
            if (resultCode == HttpsURLConnection.HTTP_OK) {
                // Clearing first discards any exception text appended by earlier failed attempts,
                // so a success returns only the body.
                response.delete(0, response.length());
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String div;
                while ((div = reader.readLine()) != null) {
                    response.append(div);
                }
                isSucceeded = true;
            }
            code = resultCode;
            LogUtil.d(TAG, "onResponse : responseCode = " + code + " & response = " + response);
        } catch (Exception e) {
            // Errors are appended, not replaced, so two failed attempts leave both exception
            // strings back to back.
            response.append(e.toString());
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        boolean flag = isSucceeded;
        return flag;

    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // onPostExecute runs on the main thread, so onResponse receives the status and text there.
        onResponse(code, s);
    }

    /**
     * Empty by default; subclasses override it to receive the result.
     */
    public void onResponse(int responseCode, String response) {}
}
