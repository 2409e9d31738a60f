/*
 * convertVideo runs the whole pipeline on the caller's thread. Samples go from an extractor to the
 * decoder, then onto OutputSurface's texture, are drawn with OpenGL onto InputSurface, encoded,
 * and written by the muxer. Audio samples are then copied from a second extractor without
 * re-encoding. The order of steps matters: the EGL context must be current before OutputSurface
 * makes its GL objects, and the muxer may start only after the encoder reports its format and all
 * tracks are added. The singleton and the synchronized method allow one conversion at a time, and
 * the static cachedFile names its output.
 */
package nl.brabezo.geon.parrocomlib.util;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Converts a video to H.264 at a smaller size and bitrate, for upload. Each decoded frame is drawn
 * through OpenGL onto the encoder's input surface, which scales it; the sound is copied as it is.
 * The result is written to cachedFile in the destination folder.
 */
public class ParroMediaController {

    private static final String TAG = "ParroMediaController";
    private static final String MIME_VIDEO = "video/avc";
    /**
     * Frame rate and key-frame interval, in seconds, given to the encoder; FRAME_RATE is not used
     * to retime the frames.
     */
    private static final int FRAME_RATE = 25;
    private static final int I_FRAME_INTERVAL = 2;
    /**
     * Each dequeue waits at most 10000 µs, i.e. 10 ms.
     */
    private static final long TIMEOUT_US = 10000;

    /**
     * The file the last conversion wrote.
     */
    public static File cachedFile;

    /**
     * volatile so the double-checked lock in getInstance never hands out a half-built instance.
     */
    private static volatile ParroMediaController instance;

    public static ParroMediaController getInstance() {
        if (instance == null) {
            synchronized (ParroMediaController.class) {
                if (instance == null) {
                    instance = new ParroMediaController();
                }
            }
        }
        return instance;
    }

    /**
     * Converts the video at sourcePath to outWidth by outHeight pixels at the given bitrate, and
     * reports the progress in percent to the listener. Returns whether the conversion succeeded; on
     * failure no file is left behind.
     */
    public synchronized boolean convertVideo(String sourcePath, File destinationDir, int outWidth, int outHeight,
                                             int bitrate, ParroVideoCompressor.ProgressListener listener) {
        // If the folder cannot be made, the MediaMuxer constructor throws and the call returns
        // false.
        destinationDir.mkdirs();
        cachedFile = new File(destinationDir, "VIDEO_" + System.currentTimeMillis() + ".mp4");

        // Encoders want even sizes.
        outWidth -= outWidth % 2;
        // e.g. 641 by 361 becomes 640 by 360; an even size stays the same.
        outHeight -= outHeight % 2;

        MediaExtractor extractor = new MediaExtractor();
        // Left null until created, so release skips whatever was never made.
        MediaExtractor audioExtractor = null;
        MediaCodec decoder = null;
        MediaCodec encoder = null;
        MediaMuxer muxer = null;
        InputSurface inputSurface = null;
        OutputSurface outputSurface = null;
        boolean success = false;

        try {
            extractor.setDataSource(sourcePath);
            int videoTrack = findTrack(extractor, "video/");
            if (videoTrack < 0) {
                // The finally block still runs, releasing the extractor and deleting the output
                // name.
                return false;
            }
            extractor.selectTrack(videoTrack);
            MediaFormat inputFormat = extractor.getTrackFormat(videoTrack);
            // A duration of 0 marks it as unknown and turns off progress reports.
            long durationUs = inputFormat.containsKey(MediaFormat.KEY_DURATION) ? inputFormat.getLong(MediaFormat.KEY_DURATION) : 0;

            // A separate extractor lets the audio be read after the video loop, independent of the
            // video extractor's position.
            audioExtractor = new MediaExtractor();
            audioExtractor.setDataSource(sourcePath);
            int audioTrack = findTrack(audioExtractor, "audio/");

            muxer = new MediaMuxer(cachedFile.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // The source rotation is stored as a hint for the player, so the pixels themselves are
            // not turned.
            muxer.setOrientationHint(getRotation(sourcePath));

            MediaFormat outputFormat = MediaFormat.createVideoFormat(MIME_VIDEO, outWidth, outHeight);
            // The surface colour format means frames reach the encoder through createInputSurface,
            // not through input buffers.
            outputFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            outputFormat.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            outputFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);

            encoder = MediaCodec.createEncoderByType(MIME_VIDEO);
            encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // MediaCodec requires the input surface to be created between configure and start.
            inputSurface = new InputSurface(encoder.createInputSurface());
            // Made current on this thread before OutputSurface is built, because its constructor
            // and every draw issue GL calls on this context.
            inputSurface.makeCurrent();
            encoder.start();

            outputSurface = new OutputSurface();
            decoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
            // The decoder renders into OutputSurface's Surface instead of returning pixel buffers.
            decoder.configure(inputFormat, outputSurface.getSurface(), null, 0);
            decoder.start();

            int muxerAudioTrack = -1;
            int muxerVideoTrack = -1;
            boolean inputDone = false;
            boolean decoderDone = false;
            boolean encoderDone = false;
            // Starts at -1, so the first frame's 0 percent is reported.
            int lastPercent = -1;
            // Shared by the decoder and encoder dequeues; the decoder's values are read before the
            // encoder's dequeue overwrites them.
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

            // Each pass feeds one input sample, handles at most one decoded frame and one encoded
            // buffer; only the encoder's end of stream ends the loop.
            while (!encoderDone) {
                // Feed the decoder.
                if (!inputDone) {
                    int inputIndex = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (inputIndex >= 0) {
                        ByteBuffer buffer = decoder.getInputBuffer(inputIndex);
                        int size = extractor.readSampleData(buffer, 0);
                        // A negative size means the samples are exhausted, so an empty
                        // end-of-stream buffer is queued.
                        if (size < 0) {
                            decoder.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        }
                        else {
                            // The source sample time is kept as the presentation time, so the
                            // output keeps the original timing.
                            decoder.queueInputBuffer(inputIndex, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }

                // Draw decoded frames onto the encoder's surface.
                if (!decoderDone) {
                    int outputIndex = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                    if (outputIndex >= 0) {
                        // Empty buffers, such as a bare end-of-stream, are released without
                        // rendering.
                        boolean render = info.size > 0;
                        decoder.releaseOutputBuffer(outputIndex, render);
                        if (render) {
                            // Releasing with render true sends the frame to the SurfaceTexture;
                            // awaitNewImage blocks until its frame callback arrives.
                            outputSurface.awaitNewImage();
                            outputSurface.drawImage();
                            // Microseconds to nanoseconds, e.g. 40000 µs becomes 40000000 ns.
                            inputSurface.setPresentationTime(info.presentationTimeUs * 1000);
                            inputSurface.swapBuffers();

                            if (listener != null && durationUs > 0) {
                                // e.g. a frame at 5000000 µs of a 20000000 µs video gives 25; the
                                // cap keeps frames past the stated duration at 100.
                                int percent = (int) Math.min(100, info.presentationTimeUs * 100 / durationUs);
                                if (percent != lastPercent) {
                                    lastPercent = percent;
                                    listener.onUpdateProgress(percent);
                                }
                            }
                        }
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            decoderDone = true;
                            // Input comes from a surface, so the encoder's end of stream is
                            // signalled with this call rather than with a flagged buffer.
                            encoder.signalEndOfInputStream();
                        }
                    }
                }

                // Write what the encoder made.
                int encodedIndex = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
                // Reported once, before the first encoded buffer.
                if (encodedIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // All tracks must be known before the muxer starts.
                    muxerVideoTrack = muxer.addTrack(encoder.getOutputFormat());
                    if (audioTrack >= 0) {
                        muxerAudioTrack = muxer.addTrack(audioExtractor.getTrackFormat(audioTrack));
                    }
                    // After start no more tracks may be added, which is why the audio track is
                    // added here as well.
                    muxer.start();
                }
                else if (encodedIndex >= 0) {
                    ByteBuffer encoded = encoder.getOutputBuffer(encodedIndex);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        // Already in the track format.
                        info.size = 0;
                    }
                    // Writes are guarded by the video track index, so nothing is written before
                    // the muxer has started.
                    if (info.size > 0 && muxerVideoTrack >= 0) {
                        encoded.position(info.offset);
                        encoded.limit(info.offset + info.size);
                        muxer.writeSampleData(muxerVideoTrack, encoded, info);
                    }
                    // Every dequeued buffer is released, including codec-config and empty ones.
                    encoder.releaseOutputBuffer(encodedIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        encoderDone = true;
                    }
                }
            }

            // Audio is written only when its track was added, which requires that the encoder
            // reported a format.
            if (muxerAudioTrack >= 0) {
                copyTrack(audioExtractor, audioTrack, muxer, muxerAudioTrack);
            }
            // Success requires at least that the muxer started with a video track.
            success = muxerVideoTrack >= 0;
        }
        catch (Exception e) {
            Log.e(TAG, "Video conversion failed", e);
            success = false;
        }
        finally {
            release(extractor, audioExtractor, decoder, encoder, muxer, inputSurface, outputSurface);
            if (!success) {
                // Leaves no partial file behind after an error or a missing video track.
                cachedFile.delete();
            }
        }
        return success;
    }

    private static int findTrack(MediaExtractor extractor, String mimePrefix) {
        // Returns the first track whose MIME type starts with the prefix, or -1 when none does.
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                return i;
            }
        }
        return -1;
    }

    private static int getRotation(String sourcePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(sourcePath);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // The rotation is given in degrees as a string; a value that is not a number raises
            // NumberFormatException, which gives 0 below.
            return rotation != null ? Integer.parseInt(rotation) : 0;
        }
        catch (RuntimeException e) {
            return 0;
        }
        finally {
            try {
                retriever.release();
            }
            catch (Exception ignored) {
                // nothing left to free
            }
        }
    }

    private static void copyTrack(MediaExtractor extractor, int track, MediaMuxer muxer, int muxerTrack) {
        extractor.selectTrack(track);
        MediaFormat format = extractor.getTrackFormat(track);
        // Buffer size follows the track's largest sample size, or 256 * 1024 = 262144 bytes when
        // the track states none.
        int maxSize = format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE) ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 256 * 1024;
        ByteBuffer buffer = ByteBuffer.allocate(maxSize);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            int size = extractor.readSampleData(buffer, 0);
            if (size < 0) {
                break;
            }
            // Offset is 0 because readSampleData writes from the start of the buffer; sync samples
            // are marked as key frames.
            info.set(0, size, extractor.getSampleTime(),
                    (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
            muxer.writeSampleData(muxerTrack, buffer, info);
            extractor.advance();
        }
    }

    private static void release(MediaExtractor extractor, MediaExtractor audioExtractor, MediaCodec decoder, MediaCodec encoder,
                                MediaMuxer muxer, InputSurface inputSurface, OutputSurface outputSurface) {
        try {
            // Each codec is stopped before the surface it draws into or reads from is released,
            // and stopping the muxer finishes the file.
            if (decoder != null) {
                decoder.stop();
                decoder.release();
            }
            if (outputSurface != null) {
                outputSurface.release();
            }
            if (encoder != null) {
                encoder.stop();
                encoder.release();
            }
            if (inputSurface != null) {
                inputSurface.release();
            }
            if (muxer != null) {
                muxer.stop();
                muxer.release();
            }
        }
        catch (Exception e) {
            Log.e(TAG, "Releasing the converter failed", e);
        }
        // The extractors are released outside the try, so they are freed even when releasing a
        // codec throws.
        extractor.release();
        if (audioExtractor != null) {
            audioExtractor.release();
        }
    }

    /**
     * EGL context that draws onto the encoder's input surface.
     */
    private static class InputSurface {
        /**
         * Attribute of the EGL_ANDROID_recordable extension, set to 1 below so the chosen config
         * can render into an encoder's surface.
         */
        private static final int EGL_RECORDABLE_ANDROID = 0x3142;

        private final Surface surface;
        private EGLDisplay eglDisplay;
        private EGLContext eglContext;
        private EGLSurface eglSurface;

        InputSurface(Surface surface) {
            this.surface = surface;
            eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            // eglInitialize writes the major and minor version into the two array slots.
            if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
                throw new IllegalStateException("EGL not initialised");
            }
            int[] attributes = {
                    EGL14.EGL_RED_SIZE, 8,
                    EGL14.EGL_GREEN_SIZE, 8,
                    EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL_RECORDABLE_ANDROID, 1,
                    EGL14.EGL_NONE
            };
            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfigs = new int[1];
            // Asks for at most one config with 8-bit red, green and blue for OpenGL ES 2, and uses
            // the first one returned.
            EGL14.eglChooseConfig(eglDisplay, attributes, 0, configs, 0, 1, numConfigs, 0);
            int[] contextAttributes = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE };
            // An OpenGL ES 2 context that shares objects with no other context.
            eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT, contextAttributes, 0);
            int[] surfaceAttributes = { EGL14.EGL_NONE };
            // Drawing to this window surface feeds the encoder's input Surface.
            eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], surface, surfaceAttributes, 0);
        }

        void makeCurrent() {
            EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
        }

        void setPresentationTime(long nanos) {
            EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, nanos);
        }

        void swapBuffers() {
            EGL14.eglSwapBuffers(eglDisplay, eglSurface);
        }

        void release() {
            // The context is unbound first, because a context or surface that is still current is
            // not freed at once.
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
            EGL14.eglDestroyContext(eglDisplay, eglContext);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(eglDisplay);
            // The encoder's Surface is released last, after EGL no longer uses it.
            surface.release();
        }
    }

    /**
     * Surface the decoder draws its frames on, read back as an external texture and drawn over the
     * whole current EGL surface.
     */
    private static class OutputSurface implements SurfaceTexture.OnFrameAvailableListener {
        /**
         * uSTMatrix is the SurfaceTexture transform, which maps the quad's texture coordinates
         * onto the decoded frame.
         */
        private static final String VERTEX_SHADER =
                "uniform mat4 uSTMatrix;\n"
                        + "attribute vec4 aPosition;\n"
                        + "attribute vec4 aTextureCoord;\n"
                        + "varying vec2 vTextureCoord;\n"
                        + "void main() {\n"
                        + "  gl_Position = aPosition;\n"
                        + "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n"
                        + "}\n";
        /**
         * The external-image extension and samplerExternalOES are needed to sample a
         * SurfaceTexture's texture.
         */
        private static final String FRAGMENT_SHADER =
                "#extension GL_OES_EGL_image_external : require\n"
                        + "precision mediump float;\n"
                        + "varying vec2 vTextureCoord;\n"
                        + "uniform samplerExternalOES sTexture;\n"
                        + "void main() {\n"
                        + "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
                        + "}\n";
        // x, y, u, v of the two triangles that cover the surface
        private static final float[] VERTICES = {
                -1f, -1f, 0f, 0f,
                1f, -1f, 1f, 0f,
                -1f, 1f, 0f, 1f,
                1f, 1f, 1f, 1f,
        };

        /**
         * Guards frameAvailable between the thread that delivers frame callbacks and the thread
         * waiting in awaitNewImage.
         */
        private final Object frameLock = new Object();
        /**
         * The 4 by 4 texture transform, refilled for every frame in drawImage.
         */
        private final float[] stMatrix = new float[16];
        private final FloatBuffer vertices;
        private SurfaceTexture surfaceTexture;
        private Surface surface;
        private boolean frameAvailable;
        private int program;
        private int textureId;

        OutputSurface() {
            // Four bytes per float, in a direct buffer in native order so GL can read it.
            vertices = ByteBuffer.allocateDirect(VERTICES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            vertices.put(VERTICES).position(0);

            program = createProgram();
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            textureId = textures[0];
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // Clamping keeps samples at the frame's border from picking up the opposite edge.
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

            // Frames are announced on the main thread, while this thread waits for them.
            surfaceTexture = new SurfaceTexture(textureId);
            surfaceTexture.setOnFrameAvailableListener(this);
            surface = new Surface(surfaceTexture);
        }

        Surface getSurface() {
            return surface;
        }

        void awaitNewImage() {
            synchronized (frameLock) {
                // Waits at most 2500 ms in total; the loop also rechecks after early wake-ups.
                long deadline = System.currentTimeMillis() + 2500;
                while (!frameAvailable) {
                    long wait = deadline - System.currentTimeMillis();
                    if (wait <= 0) {
                        throw new IllegalStateException("No frame from the decoder");
                    }
                    try {
                        frameLock.wait(wait);
                    }
                    catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }
                // Reset inside the lock, so the next call waits for the next frame.
                frameAvailable = false;
            }
            // Latches the newest frame into the texture; this must run on the thread where the EGL
            // context is current.
            surfaceTexture.updateTexImage();
        }

        void drawImage() {
            // The transform can change from frame to frame, so it is read again each time.
            surfaceTexture.getTransformMatrix(stMatrix);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glUseProgram(program);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);

            int positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
            int textureHandle = GLES20.glGetAttribLocation(program, "aTextureCoord");
            vertices.position(0);
            // The stride is 16 bytes, four floats per vertex; starting at float 0 gives x and y.
            GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 16, vertices);
            GLES20.glEnableVertexAttribArray(positionHandle);
            // Starting at float 2 gives u and v from the same vertices.
            vertices.position(2);
            GLES20.glVertexAttribPointer(textureHandle, 2, GLES20.GL_FLOAT, false, 16, vertices);
            GLES20.glEnableVertexAttribArray(textureHandle);
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uSTMatrix"), 1, false, stMatrix, 0);
            // Four vertices as a triangle strip form two triangles covering the whole surface.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            // Blocks until drawing is done, before the caller swaps the frame to the encoder.
            GLES20.glFinish();
        }

        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            synchronized (frameLock) {
                frameAvailable = true;
                // Wakes the thread waiting in awaitNewImage.
                frameLock.notifyAll();
            }
        }

        void release() {
            // Runs after the decoder is stopped, so nothing draws into the surface any more.
            surface.release();
            surfaceTexture.release();
            GLES20.glDeleteProgram(program);
        }

        private static int createProgram() {
            int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
            int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
            int program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, fragmentShader);
            GLES20.glLinkProgram(program);
            int[] linked = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
            // A failed link throws; convertVideo catches it and returns false.
            if (linked[0] != GLES20.GL_TRUE) {
                throw new IllegalStateException("Could not link program: " + GLES20.glGetProgramInfoLog(program));
            }
            return program;
        }

        private static int loadShader(int type, String source) {
            int shader = GLES20.glCreateShader(type);
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            // A failed compile throws with the driver's log, which is then logged by convertVideo.
            if (compiled[0] == 0) {
                throw new IllegalStateException("Could not compile shader: " + GLES20.glGetShaderInfoLog(shader));
            }
            return shader;
        }
    }
}
