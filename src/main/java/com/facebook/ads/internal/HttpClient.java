package com.facebook.ads.internal;

import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpClient {

    private String url;
    private String method;

    private static final String TAG = "th";


    public HttpClient(String url, String method) {
        this.url = url;
        this.method = method;
    }

    /**
     * Executes the HTTP request and returns the response.
     * <p>
     * This method handles:
     * <ul>
     *   <li>Connection establishment</li>
     *   <li>Reading the response code</li>
     *   <li>Error and input stream reading</li>
     *   <li>Resource cleanup (disconnect)</li>
     * </ul>
     * <p>
     * Errors are captured and returned as part of the {@link HttpResponse}
     * rather than being thrown as exceptions.
     *
     * @return HttpResponse containing status, content, and any error message
     */
    public HttpResponse execute() {
        HttpsURLConnection conn = null;
        try {
            URL url = new URL(this.url);
            URLConnection connection = FirebasePerfUrlConnection.instrument(url.openConnection());
            conn = HttpsURLConnection.class.cast(connection);
            conn.setRequestMethod(this.method);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            conn.setRequestProperty("Accept-Charset", "UTF-8");
            conn.setDoOutput(false);
            conn.setDoInput(true);
            conn.connect();
            return new HttpResponse(conn.getResponseCode(), readStream(conn.getInputStream()), readStream(conn.getErrorStream()));
        } catch (MalformedURLException e) {
            Log.e(TAG, "BaseBotDetection.HttpClient.MalformedURLException: ", e);
            return new HttpResponse(400, "", e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "sedData: ", e);
            return new HttpResponse(400, "", e.getMessage());
        } catch (Exception ex) {
            Log.e(TAG, "HttpClient Exception: ", ex);
            return new HttpResponse(400, "", ex.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static String buildQuery(Map<String, String> params) {
        StringBuilder result = new StringBuilder();
        for (String key : params.keySet()) {
            if (result.length() > 0) {
                result.append("&");
            }
            result.append(key);
            String value = params.get(key);
            if (value != null) {
                result.append("=");
                try {
                    result.append(URLEncoder.encode(value, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, "BaseBotDetection.UrlEncoding Error: ", e);
                }
            }
        }
        return result.toString();
    }

    /**
     * Reads an input stream and converts it to string.
     *
     * @param inputStream InputStream to read
     * @return String content, or empty string if stream is null
     * @throws IOException If reading fails
     */
    public static String readStream(InputStream inputStream) throws IOException {
        if (inputStream == null) {
            return "";
        }
        byte[] buf = new byte[16384];
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int read;
        while ((read = inputStream.read(buf)) != -1) {
            os.write(buf, 0, read);
        }

        os.flush();
        return new String(os.toByteArray());
    }
}
