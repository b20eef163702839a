/*
 * Sends one form-encoded POST request on its own thread and reports the outcome to the given
 * Handler as a Message. The constructor stores the URL, the form fields and the handler. start()
 * then builds the body, sends it, reads the whole response and parses it as a JSON object. The
 * handler sees what code 1 with the JSONObject in obj, -2 with the HTTP status in arg1, or -1 with
 * the thrown exception in obj.
 */
package com.norletro.discoverykorea.network;

import android.os.Handler;
import android.os.Message;

import com.norletro.discoverykorea.web.ESLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class NetworkThread extends Thread{
    private final Handler handler;
    private final String url;
    private final Map<String, String> formData;
    private static final String USER_AGENT = "SmartCode (Android)";

    public NetworkThread(String url, Map<String, String> formData, Handler handler) {
        this.url = url;
        this.formData = formData;
        this.handler = handler;
    }

    public void run() {
        try {
            URL u = new URL(this.url);
            HttpURLConnection conn = (HttpURLConnection) u.openConnection();
                if (conn != null) {
                    conn.setConnectTimeout(10000);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    conn.setRequestProperty("Accept", "application/json");
                    conn.setDoOutput(true);
                    conn.setDoInput(true);

                    OutputStream os = conn.getOutputStream();
                    String pa_params = "";

                    {
                        Iterator<String> it = this.formData.keySet().iterator();
                        while ( it.hasNext() )
                        {
                            String key = it.next();
                            // Key and value are both percent-encoded as UTF-8, so a value such as
                            // "a b&c" is sent as a+b%26c. A null value makes encode throw, which
                            // ends in the -1 message.
                            String value = URLEncoder.encode(this.formData.get(key), "UTF-8");
                            key = URLEncoder.encode(key, "UTF-8");
                            // The '&' goes only between pairs, so {q=x, n=1} becomes "q=x&n=1", in
                            // the map's iteration order. An empty map sends an empty body.
                            if ( it.hasNext() )
                                pa_params += (key+"="+value+"&");
                            else
                                pa_params += (key+"="+value);
                        }
                    }

                    os.write(pa_params.getBytes("UTF-8"));
                    os.flush();
                    os.close();

                    int responseCode = conn.getResponseCode();

                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream is = conn.getInputStream();

                        ByteArrayOutputStream ba_byteStream = new ByteArrayOutputStream();
                        byte[] ba = new byte[1024];
                        int ba_read = 0;
                        // Copies the body in chunks of up to 1024 bytes until end of stream, so a
                        // response of any length is collected whole before parsing.
                        while ((ba_read = is.read(ba,0,1024)) != -1) {
                            ba_byteStream.write(ba,0,ba_read);
                        }
                        is.close();
                        byte[] bb = ba_byteStream.toByteArray();
                        String ba_str = new String(bb);
                        JSONObject root = new JSONObject(ba_str);
                        // Adds the request URL to the parsed response so the handler can tell
                        // which request it answers. A body that is not a JSON object throws and
                        // becomes the -1 message instead.
                        root.put("url", this.url);
                        Message msg = Message.obtain(this.handler, 1);
                        msg.obj = root;
                        msg.sendToTarget();

                    } else {
                        ESLog.d("HTTP returned :  " + responseCode + "\nFOR : " + u + ":" + pa_params);
                        Message msg = Message.obtain(this.handler, -2);
                        msg.arg1 = responseCode;
                        msg.sendToTarget();
                    }
                    conn.disconnect();
                }
        } catch(Exception e) {
            // network error
            ESLog.d("NetworkThread", "Error accessing book search", e);
            Message msg = Message.obtain(this.handler, -1);
            msg.obj = e;
            msg.sendToTarget();
            return;
        }
    }
}
