/*
 * Static helpers for attachments: picking a file from storage, working out MIME types and icon
 * glyphs, cleaning file names, saving preview images, building download requests, and choosing a
 * target size and bitrate for video compression. None of the methods keep state between calls. The
 * video methods work as a chain: shouldCompress decides whether to recompress at all,
 * makeVideoBitrate picks the target frame and bitrate, and getEstimatedSizeForVideo reads a file's
 * metadata and uses makeVideoBitrate to estimate the upload size in bytes.
 */
package nl.brabezo.geon.parrocomlib.util;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.brabezo.geon.parrocomlib.model.FileAttachment;
import nl.brabezo.geon.parrocomlib.model.VideoInfo;
import nl.brabezo.geon.restcontract.model.GeonLinkable;
import nl.brabezo.geon.restcontract.model.attachment.RAttachment;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentFileEntry;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentType;

public class AttachmentUtil {
  /**
   * Shows a document picker limited to the given MIME types; the result comes back to the
   * fragment's onActivityResult with request code 110, so the caller must check for that code.
   */
  public static void openFile(Fragment fragment, List<String> types) {
    String[] mimeTypes = types.toArray(new String[0]);

    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
    intent.setType("*/*");
    intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);

    intent.setType("*/*");
    intent.addCategory(Intent.CATEGORY_OPENABLE);

    Intent samsungIntent = new Intent("com.sec.android.app.myfiles.PICK_DATA");
    samsungIntent.putExtra("CONTENT_TYPE", mimeTypes);
    intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
    intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
    samsungIntent.addCategory(Intent.CATEGORY_DEFAULT);

    Intent openFile;
    // If a handler exists for the vendor-specific pick action, the chooser is built around it and
    // the standard document picker is offered as an extra initial choice; otherwise only the
    // standard picker is shown.
    if (fragment.getActivity().getPackageManager().resolveActivity(samsungIntent, 0) != null) {
      openFile = Intent.createChooser(samsungIntent, "Open file");
      openFile.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { intent });
    } else {
      openFile = Intent.createChooser(intent, "Open file");
    }

    // Failure to start the picker is reported with a short toast rather than thrown to the caller.
    try {
      fragment.startActivityForResult(openFile, 110);
    } catch (ActivityNotFoundException ex) {
      Toast.makeText(fragment.getActivity(), "No suitable File Manager was found.", Toast.LENGTH_SHORT).show();
    }

  }

  /**
   * Joins the media types of the document, image, spreadsheet, PDF and video types in that order;
   * duplicates across types are kept.
   */
  public static List<String> getTypeList() {
    List<String> typeList = new ArrayList<>();
    typeList.addAll(Arrays.asList(RAttachmentType.DOCUMENT.getMediaType()));
    typeList.addAll(Arrays.asList(RAttachmentType.IMAGE.getMediaType()));
    typeList.addAll(Arrays.asList(RAttachmentType.SPREADSHEET.getMediaType()));
    typeList.addAll(Arrays.asList(RAttachmentType.PDF.getMediaType()));
    typeList.addAll(Arrays.asList(RAttachmentType.VIDEO.getMediaType()));
    return typeList;
  }

  /**
   * Content URIs ask the content resolver; any other URI is matched by its lowercased file
   * extension. Both lookups can return null for an unknown type, so callers must allow for a null
   * result.
   */
  public static String getMimeType(Context context, Uri uri) {
    String mimeType;
    if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
      ContentResolver cr = context.getContentResolver();
      mimeType = cr.getType(uri);
    } else {
      String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
      mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
    }
    return mimeType;
  }


  /**
   * Example: "My report..v2.pdf" becomes "My_report.v2.pdf" after the two replacements, then gets
   * the model's last-modified time, formatted with the pattern below, as a prefix. With a null
   * model or a null timestamp, only the cleaned name is returned.
   */
  public static String prependFileName(GeonLinkable geonModel, String fileName) {
    // Only a-z, A-Z, 0-9, dot and dash
    fileName = fileName.replaceAll("[^a-zA-Z0-9\\.\\-]", "_");
    // Never more than one dot in a row
    fileName = fileName.replaceAll("\\.+", ".");

    if (geonModel != null && geonModel.getLastModifiedAt() != null) {
      String prepend = geonModel.getLastModifiedAt().toString("YYMMddmm");
      fileName = prepend + fileName;
    }
    return fileName;
  }

  /**
   * Maps each attachment type to a single glyph string; null is treated as UNKNOWN, so it falls
   * through to the same default glyph as any type not listed.
   */
  public static String getAttachmentIcon(RAttachmentType attachmentType) {
    String icon = "\ue776";
    if (attachmentType == null) {
      attachmentType = RAttachmentType.UNKNOWN;
    }
    switch (attachmentType) {
      case IMAGE:
        icon = "\ue6cb";
        break;
      case PDF:
        icon = "\ue6cd";
        break;
      case VIDEO:
        icon = "\ue6d0";
        break;
      case DOCUMENT:
        icon = "\ue6d2";
        break;
      case SPREADSHEET:
        icon = "\ue6ce";
        break;
      case PRESENTATION:
        icon = "\ue6d1";
        break;
      default:
        icon = "\ue776";
    }
    return icon;
  }

  /**
   * An attachment counts as video if its type is VIDEO; otherwise only its first entry is checked,
   * and only when that entry is a file entry, by its content type.
   */
  public static boolean isAttachmentVideoCompatible(RAttachment attachment){
     if (attachment == null)
       return false;

      if (RAttachmentType.VIDEO==attachment.getAttachmentType())
        return true;

      if (attachment.getEntries()!=null && attachment.getEntries().size()>0 && attachment.getEntries().get(0) instanceof RAttachmentFileEntry){
        return isEntryTypeVideoCompatible((RAttachmentFileEntry) attachment.getEntries().get(0));
      }

      return false;
  }

  /**
   * Compares the entry's content type with the first media type listed for VIDEO, using
   * MediaType.isCompatible; a missing content type counts as not compatible.
   */
  public static <ENTRYTYPE extends RAttachmentFileEntry> boolean isEntryTypeVideoCompatible(ENTRYTYPE entry){
    if (entry.getContentType()!=null) {
      RAttachmentType.MediaType video = RAttachmentType.MediaType.valueOf(RAttachmentType.VIDEO.getMediaType()[0]);
      return video.isCompatible(RAttachmentType.MediaType.valueOf(entry.getContentType()));
    }
     return false;
  }


  /**
   * Same check as above, but applied to the local attachment's MIME type; a null attachment or a
   * null MIME type gives false.
   */
  public static boolean isAttachmentVideoCompatible(FileAttachment attachment){
    if (attachment == null  || attachment.getMimeType()==null)
      return false;

      RAttachmentType.MediaType video = RAttachmentType.MediaType.valueOf(RAttachmentType.VIDEO.getMediaType()[0]);
      return video.isCompatible(RAttachmentType.MediaType.valueOf(attachment.getMimeType()));
  }

  /**
   * Encodes the bitmap as JPEG at quality 60 in memory, then writes the bytes to the preview path
   * that BitmapUtil derives from the remote id. I/O errors are only printed, so the caller cannot
   * tell whether the preview was saved.
   */
  public static void savePreviewBitmap(String remoteId, Bitmap bitmap) {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);
    byte[] data = bos.toByteArray();
    try {
      bos.close();
    } catch (IOException e) {
      e.printStackTrace();
    }

    OutputStream outputStream = null;
    String filename = BitmapUtil.getFilenameForAttachmentPreview(remoteId);
    try {
      outputStream = new FileOutputStream(filename);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    if (outputStream != null) {
      try {
        outputStream.write(data);
        outputStream.flush();
        outputStream.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Only builds the request; the caller still has to enqueue it with a DownloadManager. The file
   * goes to the public Downloads directory under outputFileName, over Wi-Fi or mobile data but not
   * while roaming, and a notification stays visible after it finishes.
   */
  public static DownloadManager.Request createDownloadRequest(Uri downloadURI, String outputFileName) {
    DownloadManager.Request request = new DownloadManager.Request(downloadURI);
    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
    request.setAllowedOverRoaming(false);
    request.setTitle(outputFileName);
    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, outputFileName);
    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
    request.allowScanningByMediaScanner();
    request.setVisibleInDownloadsUi(true);
    return request;
  }

  /**
   * Example: for 1920x1080 at 10,000,000 bps, scale is 0.667, giving 1280x720. The shorter side,
   * 720, selects the middle tier with a 2,621,440 cap. The calculated rate is 10,000,000 / 1.5 =
   * 6,666,666 and the threshold is about 2,260,000, so the cap applies. For 640x480 at 1,000,000
   * bps the frame is kept, the calculated rate is 800,000 and the threshold is 678,000, so 800,000
   * is returned.
   */
  public static VideoInfo makeVideoBitrate(int originalHeight, int originalWidth, int originalBitrate,
      int rotationValue, int duration) {

    // Video at or below the compression limits keeps its original size and bitrate unchanged.
    if (!shouldCompress(originalHeight, originalBitrate)) {
      return new VideoInfo(originalWidth, originalHeight, originalBitrate);
    }

    // Scale down so the longest side is at most 1280, keeping even dimensions
    float scale = 1280f / (originalWidth > originalHeight ? (float) originalWidth : originalHeight);
    float wantedBitrateMultiplier = 1.0f;

    int width;
    int height;
    // Scale of 1.0 or more means the frame already fits, so it is never enlarged.
    if (scale < 1.0f) {
      width = Math.round(originalWidth * scale / 2.0f) * 2;
      height = Math.round(originalHeight * scale / 2.0f) * 2;
    } else {
      height = originalHeight;
      width = originalWidth;
    }

    int maxBitrate;
    float bitrateMultiplier;
    // Tiers are chosen by the shorter side of the target frame: 1080 and up, 720 to 1079, 480 to
    // 719, and below 480. The two lowest tiers also reduce the wanted bitrate.
    if (Math.min(height, width) >= 1080) {
      maxBitrate = 6800000;
      bitrateMultiplier = 1.0f;
    } else if (Math.min(height, width) < 720) {
      if (Math.min(height, width) >= 480) {
        maxBitrate = 1000000;
        wantedBitrateMultiplier = 0.8f;
        bitrateMultiplier = 0.9f;
      } else {
        maxBitrate = 750000;
        wantedBitrateMultiplier = 0.6f;
        bitrateMultiplier = 0.7f;
      }
    } else {
      maxBitrate = 2621440;
      bitrateMultiplier = 1.0f;
    }

    // Bitrate is divided by the smaller of the two shrink ratios, so it falls in proportion to the
    // reduction of one side, not of the area.
    int calculatedBitrate = (int) ((int) (originalBitrate
        / Math.min((float) originalHeight / height, (float) originalWidth / width)) * wantedBitrateMultiplier);
    // Minimum bitrate, relative to a 1280x720 frame
    int bitrateThreshold = (int) (getVideoBitrateWithFactor(bitrateMultiplier) / (1280f * 720f / (width * height)));

    // Source already below the quality floor: the calculated rate is used as is, even when it is
    // lower than the floor, rather than being raised.
    if (originalBitrate < bitrateThreshold) {
      return new VideoInfo(width, height, calculatedBitrate);
    } else if (calculatedBitrate > maxBitrate) {
      return new VideoInfo(width, height, maxBitrate);
    } else if (calculatedBitrate < bitrateThreshold) {
      return new VideoInfo(width, height, bitrateThreshold);
    }
    return new VideoInfo(width, height, calculatedBitrate);
  }

  /**
   * Size is bitrate / 8 times the duration in milliseconds / 1000, in bytes. Missing metadata
   * makes the parse calls throw, which is passed on to the caller.
   */
  public static long getEstimatedSizeForVideo(FileAttachment videoAttachment) throws Exception {

    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
    mediaMetadataRetriever.setDataSource(videoAttachment.getFileLocation());
    String durationString = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
    int videoBitrate = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
    int videoHeight = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
    int videoWidth = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));

      VideoInfo videoInfo = makeVideoBitrate(videoHeight, videoWidth, videoBitrate, videoHeight / 2, videoWidth / 2);
      Integer audioBitrate = 0;
      MediaExtractor extractor = new MediaExtractor();
      try {
        extractor.setDataSource(videoAttachment.getFileLocation());
        int numTracks = extractor.getTrackCount();
        // Each track that declares a bit rate overwrites the value, so the last such track wins.
        for (int i = 0; i < numTracks; ++i) {
          MediaFormat format = extractor.getTrackFormat(i);
          if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
            audioBitrate = format.getInteger(MediaFormat.KEY_BIT_RATE);
          }
        }
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        extractor.release();
      }
      long videoFileSize = ((videoInfo.getBitRate() / 8) * Long.parseLong(durationString)) / 1000;
      long audioFileSize = ((audioBitrate / 8) * Long.parseLong(durationString)) / 1000;
      // Audio size is added only when makeVideoBitrate chose a different bitrate from the source.
      return (videoInfo.getBitRate() == videoBitrate) ? videoFileSize : videoFileSize + audioFileSize;
  }

  /**
   * Uses -1 as the compressed bitrate, so the result depends only on the source height and
   * bitrate.
   */
  public static boolean shouldCompress(int height, long bitrate) {
    return shouldCompress(height, bitrate, -1L);
  }

  // A compressed bitrate of -1 means unknown
  public static boolean shouldCompress(int height, long bitrate, long compressedBitrate) {
    // Example: a source at 2,000,000 bps compressed to 1,900,000 gives false, since 2,090,000 is
    // not below 2,000,000; compressed to 1,500,000 it gives true. Sources up to 300,000 bps or
    // below 480 px height are never compressed.
    if (bitrate > 300000 && height >= 480) {
      if (compressedBitrate > -1 && compressedBitrate * 1.1 < bitrate) {
        return true;
      }
      return compressedBitrate == -1;
    }
    return false;
  }

  /**
   * Base bitrate for a 1280x720 frame: a factor of 1.0 gives about 2,260,000 bps.
   */
  private static int getVideoBitrateWithFactor(float f) {
    return (int) (f * 2000 * 1000 * 1.13f);
  }

}
