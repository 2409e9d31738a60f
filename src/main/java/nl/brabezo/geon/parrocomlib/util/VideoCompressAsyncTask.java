/*
 * Compresses a video attachment on a background thread. It reads the video's size and bitrate,
 * asks AttachmentUtil for target values and whether compressing is worthwhile, and if so writes a
 * new file through ParroVideoCompressor. The task is its own progress listener, so the
 * compressor's progress reaches onProgressUpdate. Any failure returns the original attachment.
 */
package nl.brabezo.geon.parrocomlib.util;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.lang.ref.WeakReference;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.model.FileAttachment;
import nl.brabezo.geon.parrocomlib.model.VideoInfo;

public abstract class VideoCompressAsyncTask extends AsyncTask<FileAttachment, Integer, FileAttachment>
		implements ParroVideoCompressor.ProgressListener
{

	/**
	 * Held weakly so the task does not keep the Context alive.
	 */
	protected WeakReference<Context> contextWeakReference;
	private ParroVideoCompressor.ProgressListener progressListener;

	public VideoCompressAsyncTask(Context context)
	{
		contextWeakReference = new WeakReference<>(context);
	}

	@Override
	protected FileAttachment doInBackground(FileAttachment... params)
	{
		FileAttachment fileAttachment = params[0];
		try
		{
			File f = null;
			// If storage is not mounted, f stays null and getPath throws into the catch.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				f = Constants.getTempDocumentSaveLocation();
				f.mkdirs();
			}

			String filePath = f.getPath();
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			if (params[0].getFileLocation() != null)
			{
				retriever.setDataSource(params[0].getFileLocation());
			}
			String heightString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			String widthString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
			String bitrateString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

			// Missing metadata makes parseInt throw; the current size starts equal to the
			// original.
			int originalWidth = Integer.parseInt(widthString);
			int originalHeight = Integer.parseInt(heightString);
			int height = Integer.parseInt(heightString);
			int width = Integer.parseInt(widthString);
			int originalBitrate = Integer.parseInt(bitrateString);

			VideoInfo newVideoInfo = AttachmentUtil.makeVideoBitrate(originalHeight, originalWidth, originalBitrate, height, width);
			retriever.release();

			if (AttachmentUtil.shouldCompress(originalHeight, originalBitrate, newVideoInfo.getBitRate()))
			{
				String outputFile = ParroVideoCompressor.with(contextWeakReference.get()).compressVideo(
						params[0].getFileLocation(), filePath, newVideoInfo.getWidth(),
						newVideoInfo.getHeight(), newVideoInfo.getBitRate(), this);

				// A null output keeps the original attachment; a new one keeps its MIME type.
				if (outputFile != null)
				{
					fileAttachment = new FileAttachment(outputFile, params[0].getMimeType());
				}
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return fileAttachment;
	}

	@Override
	public void onUpdateProgress(int progress)
	{
		// Called by the compressor on the worker thread; publishProgress hands the value to the UI
		// thread.
		publishProgress(progress);
	}

}
