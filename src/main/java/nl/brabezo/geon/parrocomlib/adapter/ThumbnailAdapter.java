/*
 * Shows a grid of device media from a MediaStore cursor, optionally led by fixed camera, gallery
 * and attachment tiles, and tracks which images and videos the user has picked. getItemCount,
 * getItemViewType and onBindViewHolder share one offset rule that maps adapter positions past the
 * fixed tiles onto cursor rows. Click listeners update the selected image and video id lists
 * within a limit shared by both, refresh the grid and pass the lists to overridable hooks.
 * Thumbnails load through one lazily built Picasso instance whose request handlers turn "VIDEO:"
 * paths into video frames and, on Android Q and later, content URIs into thumbnails.
 */
package nl.brabezo.geon.parrocomlib.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.util.Utils;

public class ThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Upper limit on selected images plus videos plus imageCountOffset. It is static, so every
     * instance shares it: the constructor resets it to 3 and setMaxSelection changes it for all
     * adapters.
     */
    private static int MAX_PHOTOS = 3;

    //View types
    private static final int TYPE_PREVIEW = -100;
    private static final int TYPE_THUMB = -101;
    private static final int TYPE_ATTACHMENT = -102;
    private static final int TYPE_GALLERY = -103;
    private static final int TYPE_VIDEO_THUMB = -104;

    /**
     * Taken from getSharedPicasso, so all adapters share one Picasso and its request handlers.
     */
    private final Picasso picasso;
    private static Picasso sharedPicasso;
    /**
     * Side length in pixels applied to every tile's container in onBindViewHolder; 100dp unless
     * setWidth changes it.
     */
    private int width;

    private ArrayList<Integer> thumbs;
    protected Cursor mMediaStoreCursor;
    /**
     * Count of items already chosen elsewhere; it lowers the free selection slots and shifts the
     * order numbers shown on selected images.
     */
    private int imageCountOffset = 0;
    /**
     * When true, no image or video can be picked, and camera and gallery tiles show the disabled
     * mask.
     */
    private boolean selectedAttachments = false;
    private boolean includeAttachments = false;

    private View.OnClickListener onClickListener;
    private final View.OnClickListener onVideoClickListener;
    private View.OnClickListener camClickListener;
    private View.OnClickListener attachmentClickListener;
    /**
     * MediaStore ids of selected images in the order they were picked; a tile's index here drives
     * its displayed order number.
     */
    private ArrayList<Integer> selectedBitmapUris;
    private ArrayList<Integer> selectedVideoIds;

    /**
     * Adapter positions of the fixed tiles. -1 never matches a position, so the attachment tile is
     * absent until showAttachmentThumb(true) moves the tiles to 0, 1 and 2.
     */
    private int defaultAttachmentPosition = -1;
    private int defaultCameraPosition = 0;
    private int defaultGalleryPosition = 1;
    private boolean showCamera = true;

    /**
     * Cursor rows of selected images, added and removed together with selectedBitmapUris in the
     * image click listener.
     */
    private List<Integer> selectedPositions;
    private Context context;

    public ThumbnailAdapter(Context context, ArrayList<Integer> thumbs){

        this.context = context;
        this.thumbs = thumbs;

        this.selectedPositions = new ArrayList<>();

        selectedBitmapUris = new ArrayList<Integer>();
        selectedVideoIds = new ArrayList<>();

        picasso = getSharedPicasso(context.getApplicationContext());

        width = Utils.convertDpToPixel(context, 100);
        MAX_PHOTOS = 3;

        // Image tile click handler: adds or removes the clicked row's id. A new pick needs a free
        // slot, e.g. with MAX_PHOTOS 3 and offset 1, two selections give 2 < 2, false, so new
        // picks are refused while removing one stays possible. An attachment choice blocks both.
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is the cursor row, set on the thumbnail image in onBindViewHolder; a
                // view without a tag is ignored.
                Integer position = (Integer)view.getTag();
                if (position == null) {
                    return;
                }
                int imageIndexColumn = mMediaStoreCursor.getColumnIndex(
                        MediaStore.Images.Thumbnails._ID);
                mMediaStoreCursor.moveToPosition(position);
                Integer id = Integer.parseInt(mMediaStoreCursor.getString(imageIndexColumn));
                if (position != null &&
                        ((selectedVideoIds.size()+selectedBitmapUris.size() < MAX_PHOTOS - imageCountOffset ||
                        selectedBitmapUris.contains(id)) && !selectedAttachments)) {
                    if (selectedBitmapUris.contains(id)) {
                        // id and position are boxed Integers, so remove(Object) runs and deletes
                        // the value rather than the element at that index.
                        selectedBitmapUris.remove(id);
                        selectedPositions.remove(position);
                    } else {
                        selectedBitmapUris.add(id);
                        selectedPositions.add(position);
                    }
                    // Every tile is rebound because adding or removing one selection can change
                    // the masks and order numbers of all the others.
                    ThumbnailAdapter.this.notifyDataSetChanged();
                    onBitmapSelected(selectedBitmapUris);
                }
            }
        };

        // Same selection logic as the image listener but on selectedVideoIds, sharing the same
        // combined limit; no position list is kept for videos.
        onVideoClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Integer position = (Integer)view.getTag();
                if (position == null) {
                    return;
                }
                mMediaStoreCursor.moveToPosition(position);
                int imageIndexColumn = mMediaStoreCursor.getColumnIndex(
                        MediaStore.Images.Thumbnails._ID);
                Integer id = Integer.parseInt(mMediaStoreCursor.getString(imageIndexColumn));
                if (position != null && ((selectedVideoIds.size()+selectedBitmapUris.size() < MAX_PHOTOS - imageCountOffset ||
                        selectedVideoIds.contains(id)) && !selectedAttachments)) {
                    if (selectedVideoIds.contains(id)) {
                        selectedVideoIds.remove(id);
                    } else {
                        selectedVideoIds.add(id);
                    }
                    ThumbnailAdapter.this.notifyDataSetChanged();
                    onVideoSelected(selectedVideoIds);
                }
            }
        };

        // Camera and gallery tiles share one view type, so the adapter position stored in the tag
        // tells them apart.
        camClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = (int) view.getTag();
                if (pos == defaultCameraPosition) {
                    onCamSelected();
                } else if (pos == defaultGalleryPosition) {
                    onGallerySelected();
                }
            }
        };

        // Attachment tile click goes straight to the hook, with no limit check here.
        attachmentClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onChooseAttachment();
            }
        };
    }

    /**
     * Builds the Picasso instance once, synchronized so concurrent first calls cannot create two,
     * and uses the application context so no Activity is held by the static field.
     */
    private static synchronized Picasso getSharedPicasso(final Context appContext) {
        if (sharedPicasso == null) {
            RequestHandler videoThumbHandler = new RequestHandler() {
                @Override
                public boolean canHandleRequest(Request request) {
                    // Claims the "VIDEO:" strings built in loadBitmap; the rest of the URI is read
                    // as the video file path.
                    return request.uri.getScheme() != null && request.uri.getScheme().equals("VIDEO");
                }

                @Override
                public Result load(Request request, int arg1) throws IOException {
                    // Get the thumbnail of the video
                    final Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(request.uri.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
                    // The frame comes from ThumbnailUtils at MINI_KIND size; the requested resize
                    // and crop are still applied by the caller's request.
                    Result result = new RequestHandler.Result(bitmap, Picasso.LoadedFrom.DISK);
                    return result;
                }
            };

            Picasso.Builder builder = new Picasso.Builder(appContext)
                    .addRequestHandler(videoThumbHandler);
            // ContentResolver.loadThumbnail exists only from API 29, so this handler is registered
            // only there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                builder.addRequestHandler(new RequestHandler() {
                    @Override
                    public boolean canHandleRequest(Request request) {
                        // Takes every request with a scheme other than "VIDEO", which covers the
                        // MediaStore content URIs built in loadBitmap on Q and later.
                        return request.uri.getScheme() != null && !request.uri.getScheme().equals("VIDEO");
                    }

                    @Override
                    public Result load(Request request, int arg1) throws IOException {
                        // Get the thumbnail of the content uri
                        Uri uri = request.uri;
                        // Asks the resolver for a 300x300 thumbnail, matching the resize in
                        // loadBitmap.
                        final Bitmap bitmap = appContext.getContentResolver().loadThumbnail(uri, new Size(300, 300), null);
                        Result result = new Result(bitmap, Picasso.LoadedFrom.DISK);
                        return result;
                    }
                });

            }

            sharedPicasso = builder.build();
        }
        return sharedPicasso;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Returns the previous cursor, or null when the same cursor is passed again so that
     * changeCursor never closes the cursor still in use.
     */
    private Cursor swapCursor(Cursor cursor) {
        if (mMediaStoreCursor == cursor) {
            return null;
        }
        Cursor oldCursor = mMediaStoreCursor;
        mMediaStoreCursor = cursor;
        // Passing null detaches the cursor; getItemCount then reports 0.
        notifyDataSetChanged();
        return oldCursor;
    }

    /**
     * Replaces the cursor and closes the old one; callers hand over ownership, so a cursor passed
     * here must not be closed elsewhere.
     */
    public void changeCursor(Cursor cursor) {
        Cursor old = swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each branch inflates a layout, keeps only its thumbnail_item_container child as the
        // holder's item view and wires that type's listener onto it.
        RecyclerView.ViewHolder vh = null;
        if (viewType == TYPE_ATTACHMENT) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_attach_preview, parent, false);

            View v = view.findViewById(R.id.thumbnail_item_container);
            v.setOnClickListener(attachmentClickListener);
            vh = new AttachmentHolder(v);

        } else if (viewType == TYPE_PREVIEW) {

            View mDockView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_cam_preview, parent, false);

            View v = mDockView.findViewById(R.id.thumbnail_item_container);
            v.setOnClickListener(camClickListener);
            vh = new PreviewHolder(v);
        } else if (viewType == TYPE_THUMB) {

            View mDockView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_thumbnail, parent, false);

            View v = mDockView.findViewById(R.id.thumbnail_item_container);
            v.setOnClickListener(onClickListener);


            // The thumbnail image also gets the listener, because it is the view that carries the
            // row tag.
            mDockView.findViewById(R.id.thumb).setOnClickListener(onClickListener);

            vh = new ThumbViewHolder(v);
        } else if(viewType == TYPE_VIDEO_THUMB) {
            View mDockView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_thumbnail_video, parent, false);

            View v = mDockView.findViewById(R.id.thumbnail_item_container);
            v.setOnClickListener(onVideoClickListener);


            mDockView.findViewById(R.id.thumb).setOnClickListener(onVideoClickListener);

            vh = new ThumbVideoViewHolder(v);
        }

        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        // The attachment slot is checked first. Like the count and row offset, it only shows
        // while the camera is shown.
        if (position == defaultAttachmentPosition && showCamera) {
            return TYPE_ATTACHMENT;
        }
        if (position == defaultCameraPosition && showCamera) {
            return TYPE_PREVIEW;
        }
        if (position == defaultGalleryPosition && showCamera) {
            return TYPE_PREVIEW;
        }


        if (mMediaStoreCursor != null) {
            int imageTypeColumn = mMediaStoreCursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE);

            // Maps the adapter position to a cursor row by skipping the fixed tiles, e.g. position
            // 5 with the attachment tile shown reads row 2.
            int offset = 0;
            if (showCamera) {
                offset += 2;
                if(defaultAttachmentPosition == 0) {
                    offset++;
                }
            }
            mMediaStoreCursor.moveToPosition(position-offset);
            int type = mMediaStoreCursor.getInt(imageTypeColumn);
            // Videos get their own view type so they use the video layout and listener; any other
            // media type is treated as an image.
            if(type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                return TYPE_VIDEO_THUMB;
            } else {
                return TYPE_THUMB;
            }
        }
        // Without a cursor every position defaults to an image tile, though getItemCount reports 0
        // then.
        return TYPE_THUMB;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int imageDataIndex) {

        // Binding dispatches on holder class; AttachmentHolder extends PreviewHolder, so it is
        // caught in the PreviewHolder branch and checked first there.
        if (viewHolder instanceof ThumbVideoViewHolder) {

            int offset = 0;
            if (showCamera) {
                offset += 2;
                if(defaultAttachmentPosition == 0) {
                    offset++;
                }
            }

            // Same offset rule as getItemViewType, turning the adapter position into the cursor
            // row.
            int actualPosition = imageDataIndex - offset;

            mMediaStoreCursor.moveToPosition(actualPosition);

            // Column 0 of the cursor is read as the MediaStore id and compared with the selected
            // video ids.
            Integer uriIndex = mMediaStoreCursor.getInt(0);

            ThumbVideoViewHolder holderTv = ((ThumbVideoViewHolder)viewHolder);
            holderTv.containerView.getLayoutParams().height = width;
            holderTv.containerView.getLayoutParams().width = width;
            // The row stored here is what the video click listener reads back.
            holderTv.thumbnailView.setTag(actualPosition);

            if (!selectedVideoIds.contains(uriIndex)) {
                holderTv.orderTextView.setVisibility(View.GONE);
                // An unselected tile is masked and loses its select indicator once no slot is left
                // or an attachment is chosen.
                if (selectedVideoIds.size() + selectedBitmapUris.size() + imageCountOffset < MAX_PHOTOS && !selectedAttachments) {
                    holderTv.disabledMaskView.setVisibility(View.GONE);
                    holderTv.selectIndicator.setVisibility(View.VISIBLE);
                } else {
                    holderTv.disabledMaskView.setVisibility(View.VISIBLE);
                    holderTv.selectIndicator.setVisibility(View.GONE);
                }
            } else {

                // Selected videos show an icon glyph, not an order number, drawn with the custom
                // font set in ThumbVideoViewHolder.
                holderTv.orderTextView.setText("\ue6b0");
                holderTv.orderTextView.setVisibility(View.VISIBLE);
                holderTv.disabledMaskView.setVisibility(View.GONE);
                holderTv.selectIndicator.setVisibility(View.VISIBLE);
            }

            loadBitmap(actualPosition, holderTv.thumbnailView);
        } else if (viewHolder instanceof ThumbViewHolder) {

            int offset = 0;
            if (showCamera) {
                offset += 2;
                if(defaultAttachmentPosition == 0) {
                    offset++;
                }
            }

            int actualPosition = imageDataIndex - offset;

            ThumbViewHolder holder = ((ThumbViewHolder) viewHolder);
            holder.containerView.getLayoutParams().height = width;
            holder.containerView.getLayoutParams().width = width;
            holder.thumbnailView.setTag(actualPosition);

            mMediaStoreCursor.moveToPosition(actualPosition);
            int uriIndex = mMediaStoreCursor.getInt(0);

            int position = -1;

            if (!selectedBitmapUris.contains(uriIndex)) {
                holder.orderTextView.setVisibility(View.GONE);
                if (selectedVideoIds.size() + selectedBitmapUris.size() + imageCountOffset < MAX_PHOTOS && !selectedAttachments) {
                    holder.disabledMaskView.setVisibility(View.GONE);
                    holder.selectIndicator.setVisibility(View.VISIBLE);
                } else {
                    holder.disabledMaskView.setVisibility(View.VISIBLE);
                    holder.selectIndicator.setVisibility(View.GONE);
                }
            } else {
                // Order label is the pick index plus already chosen items plus one, e.g. second
                // pick with offset 1 shows "3".
                position = selectedBitmapUris.indexOf(uriIndex);
                holder.orderTextView.setText(Integer.toString(position + imageCountOffset + 1));
                holder.orderTextView.setVisibility(View.VISIBLE);
                holder.disabledMaskView.setVisibility(View.GONE);
                holder.selectIndicator.setVisibility(View.VISIBLE);
            }

            loadBitmap(actualPosition, holder.thumbnailView);
        } else if (viewHolder instanceof PreviewHolder) {
            PreviewHolder holder = (PreviewHolder) viewHolder;
            holder.containerView.getLayoutParams().height = width;
            holder.containerView.getLayoutParams().width = width;

            if (holder instanceof AttachmentHolder) {
                // The attachment tile is masked as soon as any image or video is picked; otherwise
                // it shows "1" when the attachment is chosen.
                if(selectedBitmapUris.size()+selectedVideoIds.size() > 0) {
                    holder.disabledMaskView.setVisibility(View.VISIBLE);
                    ((AttachmentHolder)holder).selectedOrder.setVisibility(View.GONE);
                } else {
                    holder.disabledMaskView.setVisibility(View.GONE);

                    if (selectedAttachments) {
                        ((AttachmentHolder)holder).selectedOrder.setText("1");
                        ((AttachmentHolder)holder).selectedOrder.setVisibility(View.VISIBLE);
                    } else {
                        ((AttachmentHolder)holder).selectedOrder.setVisibility(View.GONE);
                    }
                }
            } else if (holder instanceof PreviewHolder) {

                // Stores the adapter position for camClickListener, which compares it with the
                // camera and gallery positions.
                holder.containerView.setTag(imageDataIndex);

                if(imageDataIndex == defaultCameraPosition) {
                    holder.preView.setText("\ue6d3");
                } else if (imageDataIndex == defaultGalleryPosition) {
                    holder.preView.setText("\ue83d");
                }

                // Camera and gallery tiles are masked under the same full-or-attachment rule as
                // unselected thumbnails.
                if(selectedBitmapUris.size()+selectedVideoIds.size()+imageCountOffset < MAX_PHOTOS && !selectedAttachments) {
                    holder.disabledMaskView.setVisibility(View.GONE);
                } else {
                    holder.disabledMaskView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts the fixed tiles only when the camera is shown: two, and the attachment tile from
        // showAttachmentThumb as the row offset elsewhere counts it.
        return (mMediaStoreCursor == null || mMediaStoreCursor.isClosed()) ? 0: mMediaStoreCursor.getCount()+(showCamera?(defaultAttachmentPosition == 0 ? 3 : 2):0);
    }

    /**
     * Replaces the contents of the existing selection lists, keeping the same list objects; a null
     * argument leaves that list as it is, while the offset is always updated before the refresh.
     */
    public void setSelectedImages(ArrayList<Integer> bitmapUrIs, ArrayList<Integer> videoIds, int imageCountOffset) {
        this.imageCountOffset = imageCountOffset;
        if (selectedBitmapUris != null && bitmapUrIs != null) {
            selectedBitmapUris.clear();
            selectedBitmapUris.addAll(bitmapUrIs);
        }
        if(selectedVideoIds != null && videoIds != null) {
            selectedVideoIds.clear();
            selectedVideoIds.addAll(videoIds);
        }
        notifyDataSetChanged();
    }

    /**
     * Takes a cursor row, not an adapter position, and moves the shared cursor to it before
     * reading the path, type and id columns.
     */
    public void loadBitmap(int imageDataIndex, ImageView mImageView) {
        if (mMediaStoreCursor != null) {

            //Get Mediastore indexes
            int imageIndexColumn = mMediaStoreCursor.getColumnIndex(
                    MediaStore.Images.Thumbnails._ID);
            int imagePathIndexColumn = mMediaStoreCursor.getColumnIndex(
                    MediaStore.Images.Media.DATA);
            int imageTypeColumn = mMediaStoreCursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE);

            //Move the Mediastore cursor to the item
            mMediaStoreCursor.moveToPosition(imageDataIndex);
            String path = mMediaStoreCursor.getString(imagePathIndexColumn);
            int type = mMediaStoreCursor.getInt(imageTypeColumn);

            // Images load by content URI built from the id; on Q and later the media URI goes to
            // the loadThumbnail handler, earlier releases use the thumbnails URI.
            if(type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {

                Uri uri = Uri.withAppendedPath(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, mMediaStoreCursor.getString(imageIndexColumn));

                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
                    uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mMediaStoreCursor.getString(imageIndexColumn));
                    picasso.load(uri)
                            .centerCrop()
                            .resize(300, 300)
                            .placeholder(R.drawable.placeholder_background)
                            .into(mImageView);

                } else {
                    uri = Uri.withAppendedPath(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, mMediaStoreCursor.getString(imageIndexColumn));

                    picasso.load(uri)
                            .centerCrop()
                            .resize(300, 300)
                            .placeholder(R.drawable.placeholder_background)
                            .into(mImageView);
                }
            } else {
                //path contains VIDEO:<path> to use the handler
                path = "VIDEO:" + path;
                // Every non-image row gets the "VIDEO:" prefix so the video frame handler claims
                // the request.
                picasso.load(path)
                        .centerCrop()
                        .resize(300, 300)
                        .placeholder(R.drawable.thumb_background)
                        .into(mImageView);

            }
        }
    }

    /**
     * Holder for the camera and gallery tiles; it sets the icon font and the camera glyph, which
     * onBindViewHolder swaps for the gallery glyph by position.
     */
    public static class PreviewHolder extends RecyclerView.ViewHolder {
        public View containerView;
        public TextView preView;
        public ImageView disabledMaskView;

        public PreviewHolder(View v) {
            super(v);
            containerView = v;
            preView = (TextView) v.findViewById(R.id.cam_icon);
            preView.setTypeface(StaticValues.getParroFont());
            preView.setText("\ue6d3");
            disabledMaskView = (ImageView) v.findViewById(R.id.disabled_mask);
        }
    }

    /**
     * Adds the order label and replaces the inherited glyph with the attachment icon.
     */
    public static class AttachmentHolder extends PreviewHolder {

        public TextView selectedOrder;

        public AttachmentHolder(View v) {
            super(v);
            selectedOrder = (TextView) v.findViewById(R.id.selected_order);
            preView.setText("\ue776");
        }

    }

    /**
     * Holder for image tiles; the order label shows plain digits, so no custom font is set.
     */
    public static class ThumbViewHolder extends RecyclerView.ViewHolder {

        public View containerView;
        public ImageView thumbnailView;
        public ImageView disabledMaskView;
        public TextView orderTextView;
        public View selectIndicator;

        public ThumbViewHolder(View v) {
            super(v);
            containerView = v;
            thumbnailView = (ImageView)v.findViewById(R.id.thumb);
            disabledMaskView = (ImageView) v.findViewById(R.id.disabled_mask);
            orderTextView = (TextView) v.findViewById(R.id.selected_order);
            selectIndicator = (View) v.findViewById(R.id.thumb_select_indicator);
        }
    }

    /**
     * Same views as ThumbViewHolder, but the order label uses the icon font because selected
     * videos show a glyph.
     */
    public static class ThumbVideoViewHolder extends RecyclerView.ViewHolder {

        public View containerView;
        public ImageView thumbnailView;
        public ImageView disabledMaskView;
        public TextView orderTextView;
        public View selectIndicator;

        public ThumbVideoViewHolder(View v) {
            super(v);
            containerView = v;
            thumbnailView = (ImageView)v.findViewById(R.id.thumb);
            disabledMaskView = (ImageView) v.findViewById(R.id.disabled_mask);
            orderTextView = (TextView) v.findViewById(R.id.selected_order);
            orderTextView.setTypeface(StaticValues.getParroFont());
            selectIndicator = (View) v.findViewById(R.id.thumb_select_indicator);
        }
    }

    /**
     * Changes the offset without a refresh; visible tiles update only on the next bind.
     */
    public void setImageCountOffset(int images) {
        imageCountOffset = images;
    }

    /**
     * Writes the static limit, so the new maximum applies to every instance; no refresh is
     * triggered.
     */
    public void setMaxSelection(int count) {
        MAX_PHOTOS = count;
    }

    /**
     * Hooks for subclasses, empty here; the click listeners pass the adapter's own live selection
     * lists, not copies.
     */
    protected void onBitmapSelected(ArrayList<Integer> selectedBitmaps) {

    }

    protected void onVideoSelected(ArrayList<Integer> selectedVideos) {

    }

    protected void onCamSelected() {

    }

    protected void onGallerySelected() {

    }

    protected void onChooseAttachment() {

    }

    public void setAttachmentChosen(boolean selected) {
        selectedAttachments = selected;
        notifyDataSetChanged();
    }

    /**
     * Only true has an effect; false leaves the tile positions as they are. There is no refresh,
     * so call it before the cursor is set or notify afterwards.
     */
    public void showAttachmentThumb(boolean showAttachmentThumb) {
        if (showAttachmentThumb) {
            defaultAttachmentPosition = 0;
            defaultCameraPosition = 1;
            defaultGalleryPosition = 2;
        }
    }

    /**
     * Hides or shows all fixed tiles and their position offset together; no refresh is triggered
     * here.
     */
    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }
}
