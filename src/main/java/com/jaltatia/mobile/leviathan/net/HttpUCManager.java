package com.jaltatia.mobile.leviathan.net;

import com.jaltatia.mobile.leviathan.entity.UploadEntity;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Sends http requests through {@link HttpURLConnection}. GET puts the params in the query; other
 * methods send them as a UTF-8 form body, or as multipart parts when there are files.
 */
public abstract class HttpUCManager implements IHttpManager {
    private int mConnectionTimeout = 20 * 1000;
    private int mReadTimeout = 30 * 1000;

    HttpUCManager() {
    }

    public void setConnectionTimeout(int timeout) {
        this.mConnectionTimeout = timeout;
    }

    public void setReadTimeout(int timeout) {
        this.mReadTimeout = timeout;
    }

    /**
     * @throws SocketException when the server can't be reached.
     */
    public HttpResult sendRequest(String url, Map<String, String> params,
            Map<String, String> headers, List<UploadEntity> files, String method) throws IOException {
        if (method == null) {
            method = "POST";
        }
        boolean isGet = "GET".equalsIgnoreCase(method);
        String query = encode(params);
        if (isGet && query.length() > 0) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(mConnectionTimeout);
        conn.setReadTimeout(mReadTimeout);
        conn.setRequestMethod(method.toUpperCase());
        conn.setUseCaches(false);
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
        }
        try {
            if (!isGet) {
                conn.setDoOutput(true);
                if (files == null || files.isEmpty()) {
                    conn.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(query.getBytes("UTF-8"));
                    out.close();
                } else {
                    writeMultipart(conn, params, files);
                }
            }
            return new HttpResult(conn);
        } catch (UnknownHostException e) {
            conn.disconnect();
            SocketException se = new SocketException("unknown host: " + e.getMessage());
            se.initCause(e);
            throw se;
        }
    }

    private static String encode(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> p : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static void writeMultipart(HttpURLConnection conn, Map<String, String> params,
            List<UploadEntity> files) throws IOException {
        String boundary = UUID.randomUUID().toString();
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        if (params != null) {
            for (Map.Entry<String, String> p : params.entrySet()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                        + p.getKey() + "\"\r\n\r\n" + p.getValue() + "\r\n").getBytes("UTF-8"));
            }
        }
        for (UploadEntity f : files) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.name
                    + "\"; filename=\"" + f.file.getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(f.file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > -1) {
                out.write(buf, 0, n);
            }
            in.close();
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
    }
}
