/*
 * Extends the SiliCompressor library with one lazily created shared instance and a compressVideo
 * call that hands the work to ParroMediaController. with builds that instance through Builder,
 * which keeps only the application context. compressVideo returns the path of the controller's
 * cached output file when conversion succeeds, and null otherwise.
 */
package nl.brabezo.geon.parrocomlib.util;

import android.content.Context;
import android.util.Log;

import com.iceteck.silicompressorr.SiliCompressor;

import java.io.File;
import java.net.URISyntaxException;

public class ParroVideoCompressor extends SiliCompressor {

    /**
     * Log entries are tagged with the parent library class's simple name, not this subclass's
     * name.
     */
    private static final String LOG_TAG = SiliCompressor.class.getSimpleName();
    private static Context mContext;
    /**
     * volatile makes the instance built inside the synchronized block fully visible to threads
     * that read it in the unsynchronized first check of with.
     */
    static volatile ParroVideoCompressor singleton = null;
    public static String videoCompressionPath = null;
    public ProgressListener progressListener;

    /**
     * Only the first caller's context is used to build the instance; later calls return that same
     * instance and ignore their argument.
     */
    public static ParroVideoCompressor with(Context context) {
        if (singleton == null) {
            synchronized (ParroVideoCompressor.class) {
                if (singleton == null) {
                    singleton = new ParroVideoCompressor.Builder(context).build();
                }
            }
        }
        return singleton;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public interface ProgressListener {
        void onUpdateProgress(int percent);
    }

    public ParroVideoCompressor(Context context) {
        super(context);
    }

    public String compressVideo(String videoFilePath, String destinationDir, int outWidth, int outHeight, int bitrate, ProgressListener listener) throws URISyntaxException {

        String outputPath = null;

        File out = new File(destinationDir);

        // The listener argument is passed on to the controller for progress updates; on success
        // the result is read from the controller's static cachedFile.
        if (ParroMediaController.getInstance().convertVideo(videoFilePath, out, outWidth, outHeight, bitrate, listener)) {
            Log.v(LOG_TAG, "Video Conversion Complete");
            return ParroMediaController.cachedFile.getPath();
        }


        Log.v(LOG_TAG, "Video conversion in progress");
        return outputPath;

    }

    public static class Builder {
        private final Context context;

        /**
         * A null context fails fast here, and only the application context is kept, so no Activity
         * is held by the shared instance.
         */
        Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            this.context = context.getApplicationContext();
        }

        /** Creates a {@link ParroVideoCompressor} for the application context. */
        public ParroVideoCompressor build() {
            Context context = this.context;

            return new ParroVideoCompressor(context);
        }
    }
}
