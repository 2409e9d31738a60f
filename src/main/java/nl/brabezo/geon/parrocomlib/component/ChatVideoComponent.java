/*
 * Video variant of the chat bubble. It follows the same flow as the photo variant: the prefix
 * hooks pass the text through unchanged, the sender name or retry notice goes to a recipients
 * view, and either the text container or a standalone date is shown. On top of that it controls a
 * play icon and a file-size label. Both are hidden while uploading. In the normal state the play
 * icon is shown, and the size label appears when the first attachment entry is a file entry.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.text.DecimalFormat;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentFileEntry;
import nl.brabezo.geon.restcontract.model.chat.RChatTextMessage;

public class ChatVideoComponent extends ChatComponent {
    private TextView recipientsTextView;
    private View chatTextContainer;
    private TextView noTextDateTextView;
    private Typeface noTextDateTypeface;
    private TextView retryOptions;
    private TextView videoSizeTextView;
    private TextView playIcon;

    public ChatVideoComponent(Context context) {
        super(context);
    }

    public ChatVideoComponent(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void initAdditionalViews(View inflateView) {

        recipientsTextView = (TextView) inflateView.findViewById(R.id.recipients);
        retryOptions = (TextView) inflateView.findViewById(R.id.retry_options);
        chatTextContainer = inflateView.findViewById(R.id.flexbox);
        noTextDateTextView = (TextView) inflateView.findViewById(R.id.date_no_text);
        // Kept so setStateNormal can restore the normal date font after the upload states switch
        // this view to the icon font.
        noTextDateTypeface = noTextDateTextView.getTypeface();
        videoSizeTextView = (TextView) inflateView.findViewById(R.id.video_size);
        playIcon = (TextView) inflateView.findViewById(R.id.play_icon);
    }

    public ChatVideoComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected int getLayoutStub() {
        return R.layout.stubbed_chat_video;
    }

    @Override
    public void setText(RChatTextMessage procesed, boolean showAvatar, boolean sendByMe, boolean retryStateTextMessage) {
        super.setText(procesed, showAvatar, sendByMe, retryStateTextMessage);
        // Reads as (showAvatar && !sendByMe) || retryStateTextMessage, so a retry notice is shown
        // even for the user's own messages.
        if (showAvatar && !sendByMe || retryStateTextMessage) {
            SpannableStringBuilder ssb = retryStateTextMessage ? getRetryText(procesed) : getRecipientName(procesed);
            recipientsTextView.setText(ssb);
            // For a retry notice, the red span inside the text overrides this colour.
            recipientsTextView.setTextColor(StaticValues.getTextIndexColor(procesed.getIdentity().getName()));
            recipientsTextView.setVisibility(VISIBLE);
        } else {
            recipientsTextView.setVisibility(GONE);
        }


        // A video with null or empty text shows only the standalone date.
        if(procesed.getText()!=null && procesed.getText().length()>0){
            chatTextContainer.setVisibility(VISIBLE);
            noTextDateTextView.setVisibility(GONE);
        }else{
            noTextDateTextView.setVisibility(VISIBLE);
            chatTextContainer.setVisibility(GONE);
        }

    }

    @Override
    public void setStateUploading(int progress) {
        super.setStateUploading(progress);
        retryOptions.setVisibility(GONE);
        // The size label and play icon are hidden while the upload is in progress. setStateNormal
        // shows them again.
        videoSizeTextView.setVisibility(GONE);
        noTextDateTextView.setTypeface(StaticValues.getParroFont());
        noTextDateTextView.setText("\ue998");
        playIcon.setVisibility(GONE);
    }
    @Override
    public void setStateStartUploading() {
        super.setStateStartUploading();
        retryOptions.setVisibility(GONE);
        videoSizeTextView.setVisibility(GONE);
        noTextDateTextView.setTypeface(StaticValues.getParroFont());
        noTextDateTextView.setText("\ue998");
        playIcon.setVisibility(GONE);
    }


    @Override
    public void setStateFailed() {
        // The play icon is hidden but the size label is left as it was, next to the visible retry
        // options.
        super.setStateFailed();
        retryOptions.setVisibility(VISIBLE);
        playIcon.setVisibility(GONE);
    }
    @Override
    public void setStateNormal(RChatTextMessage procesed) {
        super.setStateNormal(procesed);
        playIcon.setVisibility(VISIBLE);
        // Requires the attachment to have at least one entry. Only a file entry gives a size. For
        // any other entry type the size label keeps its previous visibility.
        if(procesed.getAttachment().getEntries().get(0) instanceof RAttachmentFileEntry){
            RAttachmentFileEntry entry=(RAttachmentFileEntry)procesed.getAttachment().getEntries().get(0);
            // Bytes are divided by 1024 twice. Example: 1,572,864 bytes gives 1.5 and shows
            // "1.5MB". 5,242,880 gives 5.0, which "#.#" prints as "5MB".
            float sizeInMB=(float)entry.getSize()/1024/1024;
            DecimalFormat df= new DecimalFormat("#.#");
            videoSizeTextView.setText(df.format(sizeInMB)+"MB");
            videoSizeTextView.setVisibility(VISIBLE);
        }
        // Unlike the photo variant, the standalone date is reset whether or not the message has
        // text.
        noTextDateTextView.setTypeface(noTextDateTypeface);
        noTextDateTextView.setText(sdf.print(procesed.getLastModifiedAt()));
        retryOptions.setVisibility(GONE);
    }

    @Override
    protected SpannableStringBuilder getMessageSpannable(RChatTextMessage procesed, SpannableStringBuilder ssb) {
        return ssb;
    }

    @Override
    public SpannableStringBuilder getRetryStringBuilder(RChatTextMessage procesed, SpannableStringBuilder ssb) {
        return ssb;
    }
}
