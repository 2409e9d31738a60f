/*
 * Renders one chat message bubble inside a swipeable row. The constructor inflates a shared frame,
 * replaces its ViewStub with the layout returned by getLayoutStub, caches the child views, and
 * then lets subclasses look up extra views through initAdditionalViews. Callers place the bubble
 * with alignBalloonSendByMe or alignBalloonSendByOthers. Both set the arrows and avatar and then
 * call setText, which builds the styled message text. setReadCount and the setState methods update
 * the read marker and the status/date line separately. The Demonstrable methods open the swipe row
 * and close it again half a second later.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.content.Context;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.component.demo.Demonstrable;
import nl.brabezo.geon.parrocomlib.util.Utils;
import nl.brabezo.geon.restcontract.model.chat.RAbstractChatMessage;
import nl.brabezo.geon.restcontract.model.chat.RChatTextMessage;
import nl.brabezo.geon.restcontract.model.event.REventReadCount;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ChatComponent extends RelativeLayout implements Demonstrable {
    /**
     * setText uses this character class to spot a message made of one emoji-like character.
     * Because setText also requires a length of exactly 2, only a single code point stored as two
     * UTF-16 units can pass.
     */
    private final String emo_regex = "([\\u20a0-\\u32ff\\ud83c\\udc00-\\ud83d\\udeff\\udbb9\\udce5-\\udbb9\\udcee])";

    private View maskView;
    private TextView deleteChatTextView;
    private SwipeLayout swipeLayout;
    private AvatarView chatAvatarView;
    private TextView messageTextView;
    private TextView readCount;
    protected TextView dateTextView;
    private PercentRelativeLayout contentContainer;
    /**
     * The pattern comes from a string resource. setStateNormal and the subclasses use this
     * formatter to print the message's lastModifiedAt, which is why it is protected.
     */
    protected DateTimeFormatter sdf = DateTimeFormat.forPattern(Constants.getString(R.string.chatmessage_datetime_format));
    private View arrowLeft;
    private View arrowRight;
    private CircularProgressBar circularProgressBar;
    private FrameLayout progressBackground;
    /**
     * Captured from the inflated layout before any font switch, so setReadCount can restore the
     * plain look after it has shown the icon glyph.
     */
    private Typeface defaultTypeface;
    private Typeface defaultDateTypeface;
    /**
     * Non-null only from onBeforeDemonstrate until the delayed close after the demo swipe opens,
     * when the listener removes itself and clears this field.
     */
    private SimpleSwipeListener demoSwipeListener;

    public ChatComponent(Context context) {
        this(context, null);
    }

    public ChatComponent(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing true attaches the frame to this view, so the lookups that follow search this
        // component's own tree.
        View inflateView = layoutInflater.inflate(R.layout.component_chat, this, true);
        ViewStub viewStub = (ViewStub) inflateView.findViewById(R.id.stub);
        // The layout resource must be set before inflate(). getLayoutStub runs while the
        // superclass is still being constructed, so an override must not read subclass fields.
        viewStub.setLayoutResource(getLayoutStub());
        View stubView = viewStub.inflate();
        swipeLayout = (SwipeLayout) inflateView.findViewById(R.id.swipe_container);
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

        deleteChatTextView = (TextView) inflateView.findViewById(R.id.delete_chat_message);
        deleteChatTextView.setTypeface(StaticValues.getParroFont());
        deleteChatTextView.setText("\ue61b");

        maskView = inflateView.findViewById(R.id.message_mask);

        // The message, date and content container live in the stubbed layout, so they are looked
        // up in stubView. The other views belong to the shared frame.
        messageTextView = (TextView) stubView.findViewById(R.id.message);
        dateTextView = (TextView) stubView.findViewById(R.id.date);
        defaultDateTypeface = dateTextView.getTypeface();
        readCount = (TextView) inflateView.findViewById(R.id.read_count);
        defaultTypeface = readCount.getTypeface();

        chatAvatarView = (AvatarView) inflateView.findViewById(R.id.chat_avatar);

        contentContainer = (PercentRelativeLayout) stubView.findViewById(R.id.content_container);
        arrowLeft = inflateView.findViewById(R.id.arrow_left);
        arrowRight = inflateView.findViewById(R.id.arrow_right);

        circularProgressBar = (CircularProgressBar) inflateView.findViewById(R.id.upload_progress);
        circularProgressBar.setTextColor(ContextCompat.getColor(circularProgressBar.getContext(),R.color.parro_secundary));
        circularProgressBar.setProgressColor(ContextCompat.getColor(circularProgressBar.getContext(),R.color.parro_secundary));
        progressBackground = (FrameLayout) inflateView.findViewById(R.id.progress_background);

        // This runs inside the superclass constructor, before the subclass's field initializers.
        // Subclass fields assigned here must therefore have no initializers, or those initializers
        // would overwrite the values set here.
        initAdditionalViews(inflateView);
    }

    /**
     * Hook for subclasses whose stub layout has extra views. The default does nothing.
     */
    protected void initAdditionalViews(View inflateView) {

    }

    /**
     * Unlike the other two constructors, this one does no inflation and no view lookups, so every
     * view field stays unset.
     */
    public ChatComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Layout that replaces the ViewStub. Each subclass returns its own media layout here.
     */
    protected int getLayoutStub() {
        return R.layout.stubbed_chat_text;
    }

    /**
     * For the user's own messages the avatar is always hidden. showAvatar only decides whether the
     * right-hand arrow is shown.
     */
    public void alignBalloonSendByMe(boolean showAvatar, RChatTextMessage procesed, boolean retry) {
        chatAvatarView.setVisibility(View.GONE);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentContainer.getLayoutParams();
        // Passing 0 clears the left alignment an earlier alignBalloonSendByOthers may have set on
        // the same reused view, so only one side rule stays active.
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Own bubbles keep a 16dp right margin, while other people's bubbles get 40dp.
        params.setMargins(params.leftMargin, params.topMargin, Utils.convertDpToPixel(getContext(), 16), params.bottomMargin);
        contentContainer.setLayoutParams(params);

        if (showAvatar) {
            arrowLeft.setVisibility(View.GONE);
            arrowRight.setVisibility(View.VISIBLE);
        } else {
            arrowLeft.setVisibility(View.GONE);
            arrowRight.setVisibility(View.GONE);
        }
        setText(procesed, showAvatar, true, retry);
    }

    public void alignBalloonSendByOthers(boolean showAvatar, RChatTextMessage procesed, boolean retry) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentContainer.getLayoutParams();
        // Clears the right alignment a previous own-message layout may have left, mirroring
        // alignBalloonSendByMe.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.setMargins(params.leftMargin, params.topMargin, Utils.convertDpToPixel(getContext(), 40), params.bottomMargin);
        contentContainer.setLayoutParams(params);

        if (showAvatar) {
            showAvatar(procesed.getIdentity());
            chatAvatarView.setVisibility(View.VISIBLE);
            arrowLeft.setVisibility(View.VISIBLE);
            arrowRight.setVisibility(View.GONE);
        } else {
            chatAvatarView.setVisibility(View.GONE);
            arrowLeft.setVisibility(View.GONE);
            arrowRight.setVisibility(View.GONE);
        }
        setText(procesed, showAvatar, false, retry);
    }


    /**
     * Uses the cached avatar URL when the identity has one. Otherwise it falls back to the name,
     * which the AvatarView presumably renders as initials.
     */
    public void showAvatar(RIdentityPrimer identity) {
        if(identity.getCachedAvatarUrl()!=null){
            chatAvatarView.setAvatar(identity.getCachedAvatarUrl());
        }
        else{
            chatAvatarView.setName(identity.getName());
        }
        chatAvatarView.invalidate();
    }

    public void setText(RChatTextMessage procesed, boolean showAvatar, boolean sendByMe, boolean retry) {
        // For deleted messages the model's own text is replaced with a removal notice, so the
        // object passed in is changed, not just its display.
        if (procesed.isDeleted()) {
            if (sendByMe) {
                procesed.setText(Constants.getString(R.string.remove_chat_you));
            } else {
                procesed.setText(Constants.getString(R.string.remove_chat));
            }
        }
        // The builder copies the current text, so the text must be non-null here.
        SpannableStringBuilder ssb = new SpannableStringBuilder(procesed.getText(), 0, procesed.getText().length());
        if (procesed.isDeleted()) {
            ssb.setSpan(new StyleSpan(Typeface.ITALIC), 0, procesed.getText().length(), 0);
        }

        // Example: a message whose whole text is one emoji occupying two UTF-16 units is drawn at
        // twice the normal size. A longer text or a plain letter keeps the normal size.
        if (procesed.getText().length() == 2 && procesed.getText().matches(emo_regex)) {
            ssb.setSpan(new RelativeSizeSpan(2f), 0, procesed.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // A retry notice takes priority over the sender name. The name prefix is added only for
        // others' messages that show an avatar. Example: sender "Ann" with text "Hi" becomes
        // "Ann", a line break, then "Hi".
        if(retry){
            ssb=getRetryStringBuilder(procesed, ssb);
        }else{
            if(showAvatar && !sendByMe){
                ssb = getMessageSpannable(procesed, ssb);
            }
        }
        messageTextView.setText(ssb);
        messageTextView.setVisibility(VISIBLE);
    }

    /**
     * Puts the red retry notice on its own line above the message. Subclasses override this to
     * return the text unchanged.
     */
    public SpannableStringBuilder getRetryStringBuilder(RChatTextMessage procesed, SpannableStringBuilder ssb) {
            SpannableStringBuilder retrySsb = getRetryText(procesed);
            retrySsb.append(System.getProperty("line.separator"));
            retrySsb.append(ssb);
            ssb = retrySsb;
        return ssb;
    }

    /**
     * Puts the coloured sender name above the message. Media subclasses override this to return
     * ssb untouched and show the name in a separate view.
     */
    protected SpannableStringBuilder getMessageSpannable(RChatTextMessage procesed, SpannableStringBuilder ssb) {
        SpannableStringBuilder nameSsb = getRecipientName(procesed);
        nameSsb.append(System.getProperty("line.separator"));
        nameSsb.append(ssb);
        ssb = nameSsb;
        return ssb;
    }

    public void hideText() {
        messageTextView.setVisibility(GONE);
    }

    public void setReadCount(REventReadCount procesed) {
        // Example: read 3 of total 10 shows "3 / 10" in 12sp black. Read 10 of 10, or any read
        // count at or above the total, shows the glyph in the icon font at 18sp green.
        if (procesed.getRead() < procesed.getTotal()) {
            readCount.setTypeface(defaultTypeface);
            readCount.setText( procesed.getRead() + " / " + procesed.getTotal());
            readCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            readCount.setTextColor(ContextCompat.getColor(getContext(), R.color.parro_black));
        } else {
            readCount.setTypeface(StaticValues.getParroFont());
            readCount.setText("\ue65e");
            readCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            readCount.setTextColor(ContextCompat.getColor(getContext(), R.color.parro_avatar_green_normal));

        }
        readCount.setVisibility(VISIBLE);
    }

    public void hideReadCount() {
        readCount.setVisibility(GONE);
    }


    /**
     * Bold name coloured by StaticValues.getTextIndexColor, computed from the name. The identity
     * and its name must be non-null.
     */
    public SpannableStringBuilder getRecipientName(RAbstractChatMessage procesed) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(procesed.getIdentity().getName());
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, procesed.getIdentity().getName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int colorSelect = StaticValues.getTextIndexColor(procesed.getIdentity().getName());
        ssb.setSpan(new ForegroundColorSpan(colorSelect), 0, procesed.getIdentity().getName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }


    public SpannableStringBuilder getRetryText(RAbstractChatMessage procesed) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("!Versturen mislukt. Druk voor opties");
        // 36 is the exact length of the literal above, so editing the text requires changing both
        // span ends to match.
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, 36, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int colorRed= ContextCompat.getColor(getContext(),R.color.parro_red);
        ssb.setSpan(new ForegroundColorSpan(colorRed), 0, 36, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }
    /**
     * Turning enabled off and back on leaves the view enabled but makes the TextView re-evaluate
     * its state-dependent appearance.
     */
    public void refreshTextView() {
        messageTextView.setEnabled(false);
        messageTextView.setEnabled(true);
    }

    /**
     * Shows the progress ring over its background and swaps the date for a status glyph in the
     * icon font.
     */
    public void setStateUploading(int progress) {
        progressBackground.setVisibility(VISIBLE);
        circularProgressBar.setVisibility(VISIBLE);
        circularProgressBar.setProgress(progress);
        dateTextView.setTypeface(StaticValues.getParroFont());
        dateTextView.setText("\ue998");
        dateTextView.setVisibility(View.VISIBLE);
    }
    /**
     * Same status glyph as while uploading, but with the progress ring and its background hidden.
     */
    public void setStateStartUploading() {
        progressBackground.setVisibility(GONE);
        circularProgressBar.setVisibility(GONE);
        dateTextView.setTypeface(StaticValues.getParroFont());
        dateTextView.setText("\ue998");
        dateTextView.setVisibility(View.VISIBLE);
    }

    public void setStateFailed() {
        progressBackground.setVisibility(GONE);
        circularProgressBar.setVisibility(GONE);
        dateTextView.setTypeface(StaticValues.getParroFont());
        dateTextView.setText("\ue998");
        dateTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the mask and progress views and restores the date's original typeface, which the state
     * methods above replace with the icon font.
     */
    public void setStateNormal(RChatTextMessage procesed) {
        maskView.setVisibility(GONE);
        circularProgressBar.setVisibility(GONE);
        progressBackground.setVisibility(GONE);
        dateTextView.setTypeface(defaultDateTypeface);
        dateTextView.setText(sdf.print(procesed.getLastModifiedAt()));
        dateTextView.setVisibility(View.VISIBLE);
    }


    public TextView getDeleteChatTextView() {
        return deleteChatTextView;
    }

    @Override
    public void onBeforeDemonstrate() {
        // A listener left over from an earlier run is detached first, so the same listener is
        // never registered twice when it is re-added below.
        if (demoSwipeListener != null) {
            swipeLayout.removeSwipeListener(demoSwipeListener);
        } else {
            demoSwipeListener = new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    swipeLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            // A single 500 ms countdown that only delays the close. onTick does
                            // nothing.
                            new CountDownTimer(500, 500) {
                                @Override
                                public void onTick(long millisUntilFinished) {

                                }

                                @Override
                                public void onFinish() {
                                    // Closes the row with animation, then unregisters and clears
                                    // the listener, so the next onBeforeDemonstrate builds a fresh
                                    // one.
                                    swipeLayout.close(true);
                                    swipeLayout.removeSwipeListener(demoSwipeListener);
                                    demoSwipeListener = null;
                                }
                            }.start();
                        }
                    });
                }
            };
        }

        swipeLayout.addSwipeListener(demoSwipeListener);
    }

    @Override
    public void demonstrate() {
        if (swipeLayout != null) {
            swipeLayout.open(true);
        }
    }

    @Override
    public void onAfterDemonstrate() {
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeLayout.setSwipeEnabled(enabled);
    }
}
