/*
 * A chat bubble variant for a document attachment. It returns its stub layout from getLayoutStub
 * and looks up its views in initAdditionalViews, both overrides of ChatComponent. It shows the
 * file name, a type icon and the size in MB. A recipients or retry line appears while sending or
 * before a received attachment is downloaded. Retry options are visible only in the failed state,
 * and a spinner replaces the icon while downloading. getMessageSpannable and getRetryStringBuilder
 * return the builder they receive unchanged.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DecimalFormat;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.util.AttachmentUtil;
import nl.brabezo.geon.restcontract.model.attachment.RAttachment;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentDocumentEntry;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentType;
import nl.brabezo.geon.restcontract.model.chat.RChatTextMessage;

public class ChatAttachmentComponent extends ChatComponent {
	private TextView recipientsTextView;
	private TextView attachmentTextView;
	private TextView retryOptions;
	private TextView attachmentIconTextView;
	private ProgressBar downloadProgressBar;
	private TextView expiredTextView;
	/**
	 * The pattern #.# keeps at most one decimal and drops a trailing zero. For example, 2.0
	 * formats as "2" and 2.34 as "2.3".
	 */
	private DecimalFormat roundedSizeInMb = new DecimalFormat("#.#");

	public ChatAttachmentComponent(Context context) {
		super(context);
	}

	public ChatAttachmentComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatAttachmentComponent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initAdditionalViews(View v) {
		recipientsTextView = (TextView) v.findViewById(R.id.recipients);
		attachmentTextView = (TextView) v.findViewById(R.id.attachment_title);
		retryOptions = (TextView) v.findViewById(R.id.retry_options);
		attachmentIconTextView = (TextView) v.findViewById(R.id.attachment_icon);
		attachmentIconTextView.setTypeface(StaticValues.getParroFont());
		// A default icon glyph, replaced by setAttachmentText according to the attachment type.
		attachmentIconTextView.setText("\ue795");
		downloadProgressBar = (ProgressBar) v.findViewById(R.id.download_progress);
		expiredTextView = (TextView) v.findViewById(R.id.expires);
	}

	@Override
	protected int getLayoutStub() {
		return R.layout.stubbed_chat_attachment;
	}

	@Override
	public void setText(RChatTextMessage message, boolean received, boolean attachmentDownloaded, boolean sending) {
		// The base message setup runs first. The recipients line is decided afterwards.
		super.setText(message, received, attachmentDownloaded, sending);
		SpannableStringBuilder spannableString = null;

		// The line shows the retry text while sending, or the recipient name for a received
		// attachment that is not yet downloaded. For example, received = true, downloaded = true
		// and sending = false gives (true && false) || false = false, so the line is hidden.
		if ((received && !attachmentDownloaded) || sending) {
			spannableString = sending ? getRetryText(message) : getRecipientName(message);
			recipientsTextView.setText(spannableString);
			// The color comes from the sender identity's name, so message.getIdentity() must be
			// non-null here.
			recipientsTextView.setTextColor(StaticValues.getTextIndexColor(message.getIdentity().getName()));
			recipientsTextView.setVisibility(VISIBLE);
		} else {
			recipientsTextView.setVisibility(GONE);
		}
	}

	public void setAttachmentText(RAttachment attachment, View view) {
		// Only the first entry is read, and it is cast to a document entry. The attachment must
		// have at least one entry of that type, otherwise get or the cast throws.
		RAttachmentDocumentEntry documentEntry = (RAttachmentDocumentEntry) attachment.getEntries().get(0);
		// When present, the entry's own content type takes precedence over the attachment's
		// declared type in choosing the icon.
		RAttachmentType type = documentEntry.getContentType() != null ? RAttachmentType.valueOfMediaType(documentEntry.getContentType()) : attachment.getAttachmentType();
		attachmentTextView.setText(documentEntry.getFilename());
		String icon = AttachmentUtil.getAttachmentIcon(type);
		attachmentIconTextView.setText(icon);
		// Converts bytes to MB by dividing by 1024 twice. For example, 1,572,864 bytes gives 1.5,
		// shown as "(1.5 MB)".
		float documentSizeInMB = ((float) documentEntry.getSize()) / 1024f / 1024f;
		expiredTextView.setText("(" + roundedSizeInMb.format(documentSizeInMB) + " MB)");
	}

	@Override
	public void setStateUploading(int uploadProgress) {
		super.setStateUploading(uploadProgress);
		retryOptions.setVisibility(GONE);
	}

	@Override
	public void setStateStartUploading() {
		super.setStateStartUploading();
		retryOptions.setVisibility(GONE);
	}

	@Override
	public void setStateFailed() {
		super.setStateFailed();
		retryOptions.setVisibility(VISIBLE);
	}

	@Override
	public void setStateNormal(RChatTextMessage message) {
		super.setStateNormal(message);
		retryOptions.setVisibility(GONE);
	}

	public void setDownloading(boolean downloading) {
		if (downloading) {
			// INVISIBLE rather than GONE keeps the icon's space in the layout while the progress
			// bar is shown.
			attachmentIconTextView.setVisibility(INVISIBLE);
			downloadProgressBar.setVisibility(VISIBLE);
		} else {
			attachmentIconTextView.setVisibility(VISIBLE);
			downloadProgressBar.setVisibility(GONE);
		}
	}

	@Override
	protected SpannableStringBuilder getMessageSpannable(RChatTextMessage message, SpannableStringBuilder spannableString) {
		return spannableString;
	}

	@Override
	public SpannableStringBuilder getRetryStringBuilder(RChatTextMessage message, SpannableStringBuilder spannableString) {
		return spannableString;
	}
}
