/*
 * Photo variant of the chat bubble. It swaps in the photo stub layout and turns both text-prefix
 * hooks into pass-throughs, so the sender name or failure notice appears in a separate recipients
 * view instead of inside the message text. Depending on whether the message has text, it shows
 * either the text container or a standalone date. Retry options are visible only in the failed
 * state.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.restcontract.model.chat.RChatTextMessage;

public class ChatPhotoComponent extends ChatComponent {
    private TextView recipientsTextView;
    private View chatTextContainer;
    private TextView noTextDateTextView;
    private Typeface noTextDateTypeface;
    private TextView retryOptions;

    public ChatPhotoComponent(Context context) {
        super(context);
    }

    public ChatPhotoComponent(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void initAdditionalViews(View inflateView) {

        // Looked up in the whole inflated frame, because these views come from the photo stub once
        // it is inflated.
        recipientsTextView = (TextView) inflateView.findViewById(R.id.recipients);
        retryOptions = (TextView) inflateView.findViewById(R.id.retry_options);
        chatTextContainer = inflateView.findViewById(R.id.flexbox);
        noTextDateTextView = (TextView) inflateView.findViewById(R.id.date_no_text);
        // Kept so setStateNormal can restore the normal date font after the upload states switch
        // this view to the icon font.
        noTextDateTypeface = noTextDateTextView.getTypeface();
    }

    public ChatPhotoComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected int getLayoutStub() {
        return R.layout.stubbed_chat_photo;
    }

    @Override
    public void setText(RChatTextMessage procesed, boolean showAvatar, boolean sendByMe, boolean retry) {
        super.setText(procesed, showAvatar, sendByMe, retry);
        // && binds tighter than ||, so this reads as (showAvatar && !sendByMe) || retry. A retry
        // notice is shown even for the user's own messages.
        if (showAvatar && !sendByMe || retry) {
            SpannableStringBuilder ssb = retry ? getRetryText(procesed) : getRecipientName(procesed);
            recipientsTextView.setText(ssb);
            // In the retry case, the red ForegroundColorSpan inside the notice overrides this view
            // colour for the whole notice text.
            recipientsTextView.setTextColor(StaticValues.getTextIndexColor(procesed.getIdentity().getName()));
            recipientsTextView.setVisibility(VISIBLE);
        } else {
            recipientsTextView.setVisibility(GONE);
        }


        // A photo with null or empty text shows only the standalone date, which takes the text
        // container's place.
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

        // The standalone date shows the same status glyph as the main date line while uploading.
        noTextDateTextView.setTypeface(StaticValues.getParroFont());
        noTextDateTextView.setText("\ue998");
    }

    @Override
    public void setStateStartUploading() {
        super.setStateStartUploading();
        retryOptions.setVisibility(GONE);

        noTextDateTextView.setTypeface(StaticValues.getParroFont());
        noTextDateTextView.setText("\ue998");
    }


    @Override
    public void setStateFailed() {
        super.setStateFailed();
        retryOptions.setVisibility(VISIBLE);
    }
    @Override
    public void setStateNormal(RChatTextMessage procesed) {
        super.setStateNormal(procesed);
        retryOptions.setVisibility(GONE);


        // When the text is empty, the standalone date's visibility stays as setText left it. Only
        // its font and content are reset here.
        if(procesed.getText()!=null && procesed.getText().length()!=0 ){
            noTextDateTextView.setVisibility(GONE);
            chatTextContainer.setVisibility(VISIBLE);
        }else{
            chatTextContainer.setVisibility(GONE);
            noTextDateTextView.setTypeface(noTextDateTypeface);
            noTextDateTextView.setText(sdf.print(procesed.getLastModifiedAt()));
        }
    }

    /**
     * Returns the text without the sender name, because setText above puts the name in
     * recipientsTextView.
     */
    @Override
    protected SpannableStringBuilder getMessageSpannable(RChatTextMessage procesed, SpannableStringBuilder ssb) {
        return ssb;
    }

    /**
     * Returns the text without the retry notice, which setText shows in recipientsTextView
     * instead.
     */
    @Override
    public SpannableStringBuilder getRetryStringBuilder(RChatTextMessage procesed, SpannableStringBuilder ssb) {
        return ssb;
    }
}
