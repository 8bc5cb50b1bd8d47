/*
 * Static HTTP helpers over HttpURLConnection: text requests, a file download with progress
 * callbacks, parsing of an upload reply into a url and md5 pair, and MD5 hashing of a file. Each
 * network call first builds a TLS context with the default key and trust managers and installs it
 * as the default HttpsURLConnection socket factory. The text requests wrap every failure in
 * RuntimeException, while downloadFile reports failures through its DownloadCallBack, and
 * convertFileInfo and md5File return null or an empty string.
 */
package com.cyvirio.phone.host.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.WebSettings;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

public class HttpHelper {

    /**
     * Returns the whole response body as one string, using 8 second connect and read timeouts and
     * the device's default WebView user agent.
     */
    public static String doGet(Context context, String path) {
        try {
            createSSL();
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("accept", "application/json");
            conn.setRequestProperty("user-agent", WebSettings.getDefaultUserAgent(context));
            conn.setUseCaches(false);
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            return inputStreamProcess(conn);
        }catch (Exception e){

            throw  new RuntimeException(e);
        }
    }
    /**
     * Sends json as the request body through responseProcess and returns the response text, with
     * 12 second timeouts.
     */
    public static String doPost(Context context, String path, String json) {
        try {
            createSSL();
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("user-agent", WebSettings.getDefaultUserAgent(context));
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setConnectTimeout(12000);
            conn.setReadTimeout(12000);
            return responseProcess(conn, json);
        }catch (Exception e){
            throw new RuntimeException(e);
        }
    }
    public static String responseProcess(URLConnection conn, String data) {
        // The body is written and flushed before getInputStream is called, because the response
        // can be read only after the body has gone out.
        try (PrintWriter out = new PrintWriter(conn.getOutputStream())) {
            out.print(data);
            out.flush();
            return inputStreamProcess(conn);
        }catch (Exception e){
            throw new RuntimeException(e);
        }
    }
    public static String inputStreamProcess(URLConnection gc) {
        try(InputStream inputStream = gc.getInputStream()) {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(inputStream))) {
                StringBuilder buffer = new StringBuilder();
                String line;
                // readLine drops line terminators, so a body of "a\nb" comes back as "ab".
                while ((line = r.readLine()) != null) {
                    buffer.append(line);
                }
                return buffer.toString();
            }
        }catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    public static void downloadFile(String downLoadUrl, File fileSave, DownloadCallBack downloadCallBack) {
        HttpURLConnection conn;
        InputStream inputStream=null;
        FileOutputStream fos=null;

        try {
            HttpHelper.createSSL();
            conn = getHttpURLConnection(downLoadUrl);
            // getContentLength gives -1 when the server sends no length, and progress is then
            // never reported.
            int fileSize = conn.getContentLength();
            inputStream = conn.getInputStream();
            if (!fileSave.exists()) {
                fileSave.mkdirs();
            }
            if (fileSave.exists()) {
                fileSave.delete();
            }

            fos = new FileOutputStream(fileSave);

            long readLength = 0;
            int len = 0;
            byte[] buf = new byte[1024 * 2];
            while ((len = inputStream.read(buf)) != -1) {
                readLength += len;
                // Percentage of bytes read so far, e.g. 2048 of 4096 bytes gives 50; it is
                // computed before the chunk is written.
                int curProgress = (int) (((float) readLength / fileSize) * 100);
                if (downloadCallBack != null && fileSize > 0) {
                    downloadCallBack.onProgress(curProgress);
                }
                fos.write(buf, 0, len);
            }
            // Closed before onCompleted so the file is complete when the callback reads it;
            // closing again in finally has no further effect.
            fos.close();
            inputStream.close();
            downloadCallBack.onCompleted(fileSave);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            if (downloadCallBack != null) {
                downloadCallBack.onError("链接有问题");
            }
        } catch (ProtocolException e) {
            e.printStackTrace();
            if (downloadCallBack != null) {
                downloadCallBack.onError("链接有问题");
            }

        } catch (IOException e) {
            e.printStackTrace();
            if (downloadCallBack != null) {
                downloadCallBack.onError("链接有问题");
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (downloadCallBack != null) {
                downloadCallBack.onError("链接有问题");
            }
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * connect() is called here, so a server that cannot be reached fails before the caller asks
     * for the length; both timeouts are one minute.
     */
    private static HttpURLConnection getHttpURLConnection(String downLoadUrl) throws IOException {
        HttpURLConnection conn;
        URL url = new URL(downLoadUrl);
        conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        conn.setUseCaches(false);
        conn.setConnectTimeout(1000 * 60);
        conn.setReadTimeout(1000 * 60);
        conn.setDoInput(true);
        conn.connect();
        return conn;
    }

    private HttpHelper(){}

    /**
     * Expects JSON whose code is 200 and whose msg is itself a JSON string holding url and md5.
     * Any other code, a parse error, or an empty url or md5 gives null.
     */
    public static Pair<String, String> convertFileInfo(String uploadResult) {
        try {
            JSONObject obj = new JSONObject(uploadResult);
            int code = obj.getInt("code");
            if (code == 200) {
                String msg = obj.getString("msg");
                JSONObject obj2 = new JSONObject(msg);
                if (msg == null) {
                    return null;
                } else {
                    String url = obj2.getString("url");
                    String md5 = obj2.getString("md5");
                    if (TextUtils.isEmpty(url) || TextUtils.isEmpty(md5)) {
                        return null;
                    } else {
                        return new Pair<>(url, md5);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    public static String md5File(File f) {
        MessageDigest digest;
        RandomAccessFile in = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new RandomAccessFile(f, "r");
            // Reads 2 MB chunks, so large files are hashed without loading them whole.
            byte[] bytes = new byte[2048 * 1024];
            int len = 0;
            while ((len = in.read(bytes)) != -1) {
                digest.update(bytes, 0, len);
            }
            // Signum 1 keeps the 16-byte digest positive. toString(16) drops leading zeros, so a
            // digest whose first byte is 0x0a yields 31 digits and one '0' is prepended to reach
            // 32.
            BigInteger bigInt = new BigInteger(1, digest.digest());
            StringBuilder result = new StringBuilder(bigInt.toString(16));
            while (result.length() < 32) {
                result.insert(0, "0");
            }
            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Any read or algorithm failure returns an empty string instead of throwing.
            return "";
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Ignores close failures, so cleanup in a finally block never replaces the method's result.
     */
    static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Null managers make init use the platform default key and trust managers. The factory becomes
     * the default for HttpsURLConnection objects created after this call.
     */
    static void createSSL() throws Exception {
        // 创建SSLContext对象，并使用系统默认的信任管理器初始化
        SSLContext sslContext = SSLContext.getInstance("SSL");
        sslContext.init(null, null, new SecureRandom());
        // 从上述SSLContext对象中得到SSLSocketFactory对象
        SSLSocketFactory ssf = sslContext.getSocketFactory();
        // 设置 HttpsURLConnection
        HttpsURLConnection.setDefaultSSLSocketFactory(ssf);
    }
 }
