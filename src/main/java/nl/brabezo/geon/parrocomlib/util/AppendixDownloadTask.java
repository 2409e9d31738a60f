/*
 * Downloads the URL given as the first argument with HttpURLConnection and streams the response
 * body to a fixed file path in 4096-byte chunks. The result string is null after a complete
 * download or a cancellation, and otherwise describes the non-200 status or the exception that
 * stopped it.
 */
package nl.brabezo.geon.parrocomlib.util;

import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppendixDownloadTask extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... sUrl) {
        InputStream input = null;
        FileOutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // For example "Server returned HTTP 404 Not Found"; no file is created in this
                // case.
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }

            connection.getContentLength();

            // download the file
            input = connection.getInputStream();
            output = new FileOutputStream("/sdcard/file_name.extension");

            byte data[] = new byte[4096];
            int count;
            // read returns -1 at the end of the stream and may fill fewer than 4096 bytes, so only
            // count bytes are written.
            while ((count = input.read(data)) != -1) {
                // stop when the task is cancelled
                if (isCancelled()) {
                    input.close();
                    // Cancellation is checked once per chunk, and bytes already written stay in
                    // the file.
                    return null;
                }
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            // Any failure, from a malformed URL to a failed write, becomes the result text instead
            // of being thrown.
            return e.toString();
        } finally {
            // Runs on every return path above, so both streams are closed and the connection is
            // dropped; errors while closing are ignored.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }
}
