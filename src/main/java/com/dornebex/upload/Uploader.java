/*
 * Sends files and form fields as one multipart/form-data POST and returns the response text, and
 * can start that work on background threads. The start methods create a Handler on the calling
 * thread and hand it to a MultiUploadThread or SingleUploadThread. Those threads call
 * postMultipart and post the result back through that Handler. The single path also turns the JSON
 * reply into a table with parseUploadResponse.
 */
package com.dornebex.upload;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.dornebex.utils.Logger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class Uploader {

    /**
     * Fixed separator written between parts and named in the Content-Type header.
     */
    private static final String boundary = "jhhsdfDGFJhsdfHDFgDSFfdsf";
    private static final String lineEnd = "\r\n";
    /**
     * Upper bound on each read and write chunk while copying a file.
     */
    private static final int maxBufferSize = 4096;

    /**
     * new Handler() binds to the calling thread's Looper, so these must be called from a thread
     * that has one, and results arrive on that thread.
     */
    public static void startMultiUpload(final String path,
            Hashtable<String, String> ht, final ArrayList<File> files, UploadListener listener,
            Context c) {
        Handler handler = new Handler();
        new MultiUploadThread(c, path, ht, files, handler, listener).start();
    }

    public static void startSingleUpload(final String path, final File file,
            final UploadListener listener) {
        Handler handler = new Handler();
        new SingleUploadThread(file, path, handler, listener).start();
    }

    /**
     * Puts fileName and filePath in the table, plus id from uniqueID when status is 200, or msg
     * otherwise. A missing status counts as -1. For example, {"status":200,"uniqueID":"a1"} gives
     * id a1. The table is created before parsing, so JSON that fails to parse returns an empty
     * table rather than null.
     */
    static Hashtable<String, String> parseUploadResponse(final String jsonString,
            final String fileName,
            final String filePath) {
        Hashtable<String, String> ht = null;
        try {
            ht = new Hashtable<String, String>();
            JSONObject json = new JSONObject(jsonString);
            final String value;
            int status = -1;
            if (!json.isNull("status")) {
                status = json.getInt("status");
            }
            ht.put("fileName", fileName);
            ht.put("filePath", filePath);
            if (status == 200) {
                value = !json.isNull("uniqueID") ? json.getString("uniqueID") : "";
                ht.put("id", value);
            } else {
                value = !json.isNull("msg") ? json.getString("msg") : "";
                ht.put("msg", value);
            }
        } catch (JSONException e) {
            Logger.logError("PhotoUploader_Launch", "" + e.getMessage());
        }
        return ht;
    }

    public static UploadResponse postMultipart(String url, final Hashtable<String, String> data,
            final ArrayList<File> files,
            final String fileFieldname) {
        UploadResponse response = new UploadResponse();
        try {
            URL connectURL = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) connectURL.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");

            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary="
                    + boundary);
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

            // Two line breaks go out before the first boundary, and multipart readers treat text
            // ahead of it as preamble.
            dos.writeBytes(lineEnd + lineEnd);

            for (int i = 0; i < files.size(); i++) {
                dos.writeBytes("--" + boundary + lineEnd);
                // Every file part is labelled img.jpg with type image/jpeg, whatever the file
                // holds.
                dos.writeBytes("Content-Disposition: form-data; name=\"" + fileFieldname
                        + "\";filename=\"img.jpg\"" + lineEnd);
                dos.writeBytes("Content-Type: image/jpeg" + lineEnd);

                dos.writeBytes(lineEnd);

                FileInputStream fileInputStream = new FileInputStream(files.get(i));
                // Chunks are sized from available(), capped at 4096. When it reports 0, the next
                // read asks for 0 bytes, returns 0 and ends the loop, so an empty file writes no
                // bytes.
                int bytesAvailable = fileInputStream.available();
                int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                byte[] buffer = new byte[bufferSize];

                int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                while (bytesRead > 0) {
                    dos.write(buffer, 0, bufferSize);
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }
                dos.writeBytes(lineEnd);

                fileInputStream.close();
            }
            // Form fields follow all file parts, and Hashtable yields them in no fixed order.
            if (data != null) {
                Enumeration<String> enumeration = data.keys();
                while (enumeration.hasMoreElements()) {
                    String key = enumeration.nextElement().toString();
                    String val = data.get(key);
                    dos.writeBytes("--" + boundary + lineEnd);
                    dos.writeBytes("Content-Disposition: form-data;name=" + "\"" + key
                            + "\"" + lineEnd + lineEnd);
                    // Values go out as UTF-8; writeBytes would keep only each char's low byte.
                    dos.write((val + lineEnd).getBytes("UTF-8"));
                }
            }

            // The closing boundary carries two trailing dashes, marking the last part.
            dos.writeBytes("--" + boundary + "--" + lineEnd + lineEnd);

            dos.flush();

            // Each response line is kept with CRLF appended, so a non-empty body ends with a line
            // break.
            InputStream is = conn.getInputStream();
            BufferedReader input = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = input.readLine()) != null) {
                sb.append(line + lineEnd);
            }

            response.body = sb.toString();
            dos.close();
            input.close();
        } catch (MalformedURLException ex) {
            Log.e("juno", "MalformedURLException: " + ex.toString());
        } catch (IOException ioe) {
            Log.e("juno", "IOException: " + ioe.toString());
            ioe.printStackTrace();
        } catch (Exception e) {
            Log.e("juno", "Exception: " + e.toString());
        }

        return response;
    }
}
