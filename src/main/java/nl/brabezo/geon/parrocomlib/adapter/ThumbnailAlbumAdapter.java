/*
 * A RecyclerView adapter that shows a grid of square album tiles, each with the album name and a
 * thumbnail loaded through one process-wide Picasso instance. Photos load from MediaStore image
 * thumbnail URIs; other media use a custom "VIDEO" scheme that a registered request handler turns
 * into MediaStore video micro thumbnails. A tap on a tile's container or image reads the position
 * tag set during binding and passes that album to the overridable onBitmapSelected hook. Selection
 * state from setSelectedImages, setImageCountOffset, setMaxSelection and setAttachmentChosen
 * decides whether unselected tiles show a disabled mask.
 */
package nl.brabezo.geon.parrocomlib.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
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
import nl.brabezo.geon.parrocomlib.model.PhotoAlbum;
import nl.brabezo.geon.parrocomlib.util.Utils;

public class ThumbnailAlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type constants are negative; getItemViewType only ever returns TYPE_THUMB, so that is
     * the only type onCreateViewHolder inflates.
     */
    private final static int TYPE_PREVIEW = -100;
    private final static int TYPE_THUMB = -101;
    private final static int TYPE_ATTACHMENT = -102;
    /**
     * Added to the number of selected positions when checking the limit; with offset 2, one
     * selection and a limit of 3, the sum 3 is not below 3, so unselected tiles are masked.
     */
    private int imageCountOffset = 0;
    /**
     * When true, every unselected tile shows the disabled mask whatever the count.
     */
    private boolean selectedAttachments = false;
    private boolean includeAttachments = false;

    private int defaultAttachmentPosition = -1;
    private int defaultCameraPosition = 0;

    private Context context;
    private List<PhotoAlbum> thumbs;
    private List<Integer> selectedPositions;
    private ArrayList<Integer> selectedBitmapUris;
    /**
     * Tile edge in pixels, applied to both height and width of each container at bind time; it
     * starts as 100dp converted by Utils.
     */
    private int width;

    /**
     * Static, so the limit is shared by every adapter instance; the constructor resets it to 3, so
     * setMaxSelection must be called after construction.
     */
    private static int MAX_PHOTOS = 3;
    private View.OnClickListener onClickListener;
    private View.OnClickListener camClickListener;
    private View.OnClickListener attachmentClickListener;
    private final Picasso picasso;
    /**
     * Built lazily by getSharedPicasso under the class lock, then reused by all adapters.
     */
    private static Picasso sharedPicasso;

    /**
     * Keeps the given list by reference; getItemCount and binding read it directly, so changes to
     * it need a notify call.
     */
    public ThumbnailAlbumAdapter(Context context, final List<PhotoAlbum> thumbs) {
        this.context = context;

        this.thumbs = thumbs;
        selectedPositions = new ArrayList<>();
        selectedBitmapUris = new ArrayList<>();
        width = Utils.convertDpToPixel(context, 100);
        MAX_PHOTOS = 3;
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the adapter position written in onBindViewHolder on both clickable
                // views.
                Integer positions = (Integer) v.getTag();
                onBitmapSelected(thumbs.get(positions));
            }
        };
        camClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCamSelected();
            }
        };
        attachmentClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChooseAttachment();
            }
        };

        // Builds the shared instance from the application context rather than the adapter's own
        // context.
        picasso = getSharedPicasso(context.getApplicationContext());
    }

    private static synchronized Picasso getSharedPicasso(final Context appContext) {
        if (sharedPicasso == null) {
            RequestHandler videoThumbHandler = new RequestHandler() {
                @Override
                public boolean canHandleRequest(Request data) {
                    // Matches only URIs built by loadBitmap with the "VIDEO" scheme; the null
                    // check covers URIs with no scheme.
                    return data.uri.getScheme() != null && data.uri.getScheme().equals("VIDEO");
                }

                @Override
                public RequestHandler.Result load(Request request, int i) throws IOException {
                    Bitmap bip = MediaStore.Video.Thumbnails.getThumbnail(
                            appContext.getContentResolver(),
                            Integer.parseInt(request.uri.getLastPathSegment()),
                            MediaStore.Video.Thumbnails.MICRO_KIND, null);

                    return new RequestHandler.Result(bip, Picasso.LoadedFrom.DISK);
                }
            };

            sharedPicasso = new Picasso.Builder(appContext).addRequestHandler(videoThumbHandler).build();
        }
        return sharedPicasso;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_THUMB:
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_thumbnail_album, parent, false);

                View container = v.findViewById(R.id.thumbnail_item_container);
                container.setOnClickListener(onClickListener);

                View image = v.findViewById(R.id.thumb);
                image.setOnClickListener(onClickListener);
                // The holder wraps the inner container, and its child views are looked up inside
                // it.
                viewHolder = new ThumbViewHolder(container);

                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ThumbViewHolder) {
            PhotoAlbum item = thumbs.get(position);
            ThumbViewHolder thumbHolder = (ThumbViewHolder) holder;
            // The existing layout params are changed in place to make the tile width by width.
            thumbHolder.containerView.getLayoutParams().height = width;
            thumbHolder.containerView.getLayoutParams().width = width;
            thumbHolder.thumbnailView.setTag(position);
            thumbHolder.containerView.setTag(position);
            // Selected tiles hide the order text, mask and indicator alike.
            if (selectedPositions.contains(position)) {
                //Dit item is geselecteerd
                thumbHolder.orderTextView.setVisibility(View.GONE);
                thumbHolder.disabledMaskView.setVisibility(View.GONE);
                thumbHolder.selectIndicator.setVisibility(View.GONE);
            } else {
                //Dit item is niet geselecteerd
                thumbHolder.orderTextView.setVisibility(View.GONE);
                //Als er genoeg opties al gekozen zijn, toon dan het disabled veld.
                if ((selectedPositions.size() + imageCountOffset) < MAX_PHOTOS
                        && !selectedAttachments) {
                    // Still room: e.g. one selected plus offset 1 is 2, below 3, and no attachment
                    // chosen, so the tile stays enabled.
                    thumbHolder.disabledMaskView.setVisibility(View.GONE);
                    thumbHolder.selectIndicator.setVisibility(View.GONE);
                } else {
                    // Limit reached or an attachment is chosen, so unselected tiles get the
                    // disabled mask.
                    thumbHolder.disabledMaskView.setVisibility(View.VISIBLE);
                    thumbHolder.selectIndicator.setVisibility(View.GONE);
                }
            }

            thumbHolder.albumName.setText(item.getName());
            loadBitmap(item, thumbHolder.thumbnailView);
        }
    }

    @Override
    public int getItemCount() {
        return thumbs.size();
    }

    /**
     * Updates the offset, then rebuilds the selected ids and positions only when both lists are
     * non-null; the refresh at the end runs in every case.
     */
    public void setSelectedImages(ArrayList<Integer> selectedBitmapUris, int imageCountOffset) {
        this.imageCountOffset = imageCountOffset;
        if (this.selectedBitmapUris != null && selectedBitmapUris != null) {
            this.selectedBitmapUris.clear();
            this.selectedBitmapUris.addAll(selectedBitmapUris);
            if (this.selectedPositions != null) {
                this.selectedPositions.clear();
            } else {
                selectedPositions = new ArrayList<>();
            }
            for (Integer bitmapUri : selectedBitmapUris) {
                // Each entry is mapped with indexOf on the album list, which yields -1 when no
                // element matches.
                selectedPositions.add(thumbs.indexOf(bitmapUri));
            }
        }

        notifyDataSetChanged();
    }


    /**
     * Media type 1 maps to the MediaStore image thumbnail URI with the id appended; any other type
     * gets the custom VIDEO URI that the shared handler serves. Every load is center-cropped to
     * 300 by 300 with a placeholder.
     */
    public void loadBitmap(PhotoAlbum item, final ImageView thumbnailView) {
        String thumbURL;

        // Media type 1 is a photo; everything else is loaded as a video thumbnail
        if (item.getMediaType() == 1) {
            Uri baseUri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
            Uri photoUri = Uri.withAppendedPath(baseUri, Integer.toString(item.getId()));
            thumbURL = photoUri.toString();
        } else {
            thumbURL = "VIDEO://thumbnails/" + Integer.toString(item.getId());
        }

        picasso.load(thumbURL)
                .centerCrop()
                .resize(300, 300)
                .placeholder(R.drawable.thumb_background)
                .into(thumbnailView);
    }

    /**
     * No refresh here; the new offset applies on the next bind.
     */
    public void setImageCountOffset(int imageCountOffset) {
        this.imageCountOffset = imageCountOffset;
    }

    /**
     * Writes the static limit, so it affects every instance; no refresh is triggered.
     */
    public void setMaxSelection(int maxSelection) {
        this.MAX_PHOTOS = maxSelection;
    }

    /**
     * Empty hooks for subclasses; onBitmapSelected receives the tapped album from the item click
     * listener.
     */
    protected void onBitmapSelected(PhotoAlbum uri) { }

    protected void onCamSelected() {

    }

    protected void onChooseAttachment() {

    }

    /**
     * Refreshes all tiles so the mask state follows the new flag.
     */
    public void setAttachmentChosen(boolean chosen) {
        selectedAttachments = chosen;
        notifyDataSetChanged();

    }

    /**
     * Only true changes the positions; false leaves them as they were.
     */
    public void showAttachmentThumb(boolean showAttachment) {
        if (showAttachment) {
            defaultAttachmentPosition = 0;
            defaultCameraPosition = 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_THUMB;
    }

    /**
     * Holds the views of one tile, all looked up inside the container passed in.
     */
    public static class ThumbViewHolder extends RecyclerView.ViewHolder {

        public View containerView;
        public ImageView thumbnailView;
        public ImageView disabledMaskView;
        public TextView orderTextView;
        public View selectIndicator;
        public TextView albumName;

        public ThumbViewHolder(View containerView) {
            super(containerView);

            this.containerView = containerView;
            this.thumbnailView = (ImageView) containerView.findViewById(R.id.thumb);
            this.disabledMaskView = (ImageView) containerView.findViewById(R.id.disabled_mask);
            this.orderTextView = (TextView) containerView.findViewById(R.id.selected_order);
            this.selectIndicator = containerView.findViewById(R.id.thumb_select_indicator);
            this.albumName = (TextView) containerView.findViewById(R.id.album_name);
         }
    }

    /**
     * Sets the custom font on the icon text view and shows a fixed glyph in it.
     */
    public static class PreviewHolder extends RecyclerView.ViewHolder {

        public View containerView;
        public ImageView disabledMaskView;
        public TextView preView;

        public PreviewHolder(View containerView) {
            super(containerView);

            this.containerView = containerView;
            this.preView = (TextView) containerView.findViewById(R.id.cam_icon);
            this.preView.setTypeface(StaticValues.getParroFont());
            this.preView.setText("\uE6D3");
            this.disabledMaskView = (ImageView) containerView.findViewById(R.id.disabled_mask);
        }
    }


    /**
     * Same layout as PreviewHolder but replaces the glyph and also finds the order text view.
     */
    public static class AttachmentHolder extends PreviewHolder {
        public TextView selectedOrder;

        public AttachmentHolder(View containerView) {
            super(containerView);
            selectedOrder = (TextView) containerView.findViewById(R.id.selected_order);
            preView.setText("\uE776");
        }


    }
}
