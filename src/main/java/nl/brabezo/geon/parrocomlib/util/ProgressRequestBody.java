/*
 * Provides an OkHttp request body that streams a file as application/octet-stream and reports
 * upload progress as it writes. writeTo reads the file in 4096-byte chunks, passes each chunk's
 * byte count with the event given at construction to the listener, and then writes that chunk to
 * the sink.
 */
package nl.brabezo.geon.parrocomlib.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import nl.brabezo.geon.parrocomlib.eventbus.event.SendImageEvent;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class ProgressRequestBody<EVENTTYPE extends SendImageEvent> extends RequestBody {

    public interface ProgressListener<EVENTTYPE extends SendImageEvent> {
        /**
         * num is the size of the latest chunk, not a running total, so a 10000-byte file reports
         * 4096, 4096 and 1808.
         */
        void transferred(long num, EVENTTYPE event);
    }

    private static final int BUFFER_SIZE = 4096;

    private EVENTTYPE event;
    private File file;
    private ProgressListener listener;

    public ProgressRequestBody(File file, ProgressListener listener, EVENTTYPE event) {
        this.file = file;
        this.listener = listener;
        this.event = event;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("application/octet-stream");
    }

    @Override
    public long contentLength() throws IOException {
        // The length is read from the file each time it is asked, so it matches what writeTo
        // streams only if the file does not change in between.
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        byte[] data = new byte[BUFFER_SIZE];
        int numberOfBytesRead = 0;
        FileInputStream fileInputStream = new FileInputStream(file);

        try {
            while ((numberOfBytesRead = fileInputStream.read(data)) != -1) {
                if (listener != null) {
                    // The listener hears about a chunk just before that chunk is written to the
                    // sink.
                    listener.transferred(numberOfBytesRead, event);
                }
                sink.write(data, 0, numberOfBytesRead);
            }
        } finally {
            // The file stream is closed even when reading or writing throws.
            fileInputStream.close();
        }
    }
}
