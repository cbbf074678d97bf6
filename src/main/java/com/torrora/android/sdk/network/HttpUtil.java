/*
 * Performs blocking HTTP work with HttpURLConnection: form-encoded GET and POST requests whose
 * replies are read into a JSONObject, and file downloads to local storage. httpGet and httpPost
 * both pass the reply through parseResponse and turn every failure into null: a bad URL, a
 * connection error, a non-200 status or an unparsable body. downloadFile reports the same kinds of
 * failure as false. buildQueryString produces the POST body.
 */
package com.torrora.android.sdk.network;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {

    /**
     * Joins key=value pairs with '&' in the map's iteration order, encoding only the values as
     * UTF-8 form data; for {a: "x y", b: "1"} it yields a=x+y&b=1. Any exception ends the loop and
     * returns what was built so far, so an empty map, where removing the last character fails,
     * gives an empty buffer.
     */
    public static StringBuffer buildQueryString(Map<String, String> params) {

        StringBuffer sb = new StringBuffer();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                sb.append(e.getKey()).append("=").append(URLEncoder.encode(e.getValue(), "utf-8")).append("&");
            }
            // Drops the '&' left after the last pair.
            sb.deleteCharAt(sb.length() - 1);
        } catch (Exception ex) {
        }
        return sb;
    }

    /**
     * Reads the whole stream in 1 KB chunks, then decodes it with the platform default charset; a
     * read error is printed and the bytes read so far are still parsed.
     */
    public static JSONObject parseResponse(InputStream inStream) {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        try {
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] data = outStream.toByteArray();

        String result = new String(data);
        try {
            // Both streams are closed before parsing, each in its own try so that one failure does
            // not skip the other.
            inStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            outStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d("QGNetWorkImpl", "result length===" + result.length());
        // Any non-empty text is trimmed and parsed as a JSON object; empty text or a parse error
        // leads to null.
        if (!TextUtils.isEmpty(result) && result.contains("result")) {
            try {
                return new JSONObject(result.trim());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (!TextUtils.isEmpty(result) && !result.contains("result")) {
            try {
                return new JSONObject(result.trim());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;

    }

    public static JSONObject httpGet(String path) {

        try {
            Log.d("QGNetWorkImpl", "urlStr===" + path);
            URL url = new URL(path);
            try {
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Only the connect phase is bounded, at 8 seconds.
                conn.setConnectTimeout(8000);
                conn.setDoInput(true);
                conn.setDoOutput(false);
                conn.setRequestMethod("GET");
                conn.setUseCaches(false);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                int response = conn.getResponseCode();
                Log.d("QGNetWorkImpl", "doGetNosignData  response=" + response);
                // Any status other than 200 gives null without reading the body.
                if (response != HttpURLConnection.HTTP_OK) {
                    return null;
                }

                return parseResponse(conn.getInputStream());

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (MalformedURLException e) {
        }

        return null;
    }

    public static JSONObject httpPost(String path, Map<String, String> params) {

        try {
            URL url = new URL(path);
            try {
                // The body is built before connecting so that its byte length can be sent as
                // Content-Length.
                byte[] data = buildQueryString(params).toString().getBytes();
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(8000);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setUseCaches(false);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("Content-Length", String.valueOf(data.length));
                OutputStream outputStream = conn.getOutputStream();
                outputStream.write(data);
                outputStream.flush();
                outputStream.close();

                // The body has to be fully written and its stream closed before the status is
                // read, because reading the status waits for the server's reply.
                int response = conn.getResponseCode();
                if (response != HttpURLConnection.HTTP_OK) {
                    return null;
                }

                return parseResponse(conn.getInputStream());

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (MalformedURLException e) {
        }

        return null;
    }

    /**
     * 下载文件
     *
     * @param path 下载文件所在的路径
     * @param url  文件下载路径
     */
    public static boolean downloadFile(String path, String url) {
        File file = new File(path);
        try {
            URL u = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) u.openConnection();
            // Both connecting and reading are capped at 30 seconds, and redirects are followed.
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(30000);
            urlConnection.setInstanceFollowRedirects(true);
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream inputStream = urlConnection.getInputStream();
            // Opening the stream creates the file or truncates an existing one.
            FileOutputStream stream = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                stream.write(buffer, 0, len);
            }
            stream.flush();
            inputStream.close();
            stream.close();
            return true;
        } catch (MalformedURLException e) {
            return false;
        } catch (IOException e) {
            // I/O errors are printed and end in a return of false.
            e.printStackTrace();
        }

        return false;
    }
}
