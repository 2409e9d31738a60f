/*
 * Shows a horizontal bar with an optional icon, a message and a close button, inflated from
 * component_info_bar. Tapping close hides the bar and, if a cache key was set, stores false under
 * that key in the nl.brabezo.geon.parrocom preferences. setVisibilityCacheKey reads the same key
 * back, defaulting to visible, so a closed bar stays hidden on later screens. Subclasses change
 * the default text, close-button visibility and close behaviour through the protected hooks, which
 * run from this constructor before any subclass fields are initialised.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;

public class InfoBar extends LinearLayout {

    private IconTextViewLayout infoText;
    private TextView infoClose;
    private ConstraintLayout infoContainer;

    /**
     * Null means that closing is not persisted.
     */
    private String visibilityCacheKey;

    public InfoBar(Context context) {
        this(context, null);
    }

    public InfoBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfoBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.setOrientation(LinearLayout.HORIZONTAL);
        final LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.component_info_bar, this, true);

        // In the layout editor only the inflated layout is shown, and the fields below stay null.
        if (isInEditMode()) {
            return;
        }

        infoContainer = (ConstraintLayout) findViewById(R.id.info_container);

        infoText = (IconTextViewLayout) findViewById(R.id.info_bar_text);
        // The icon stays hidden until setInfoIcon gives it text.
        infoText.getIconTextView().setVisibility(GONE);
        infoText.getIconTextView().setTextSize(20);
        infoText.getLabelTextView().setTextSize(16);
        infoText.setLabelText(getDefaultText());

        infoClose = (TextView) findViewById(R.id.info_bar_close);
        infoClose.setTypeface(StaticValues.getParroFont());
        infoClose.setText("\ue621");
        // Both the close action and the close button's visibility come from overridable hooks,
        // resolved here during construction.
        infoClose.setOnClickListener(getOnClickListener());
        infoClose.setVisibility(isCloseVisible() ? VISIBLE : GONE);


    }

    protected View.OnClickListener getOnClickListener() {

        return new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hide info bar
                InfoBar.this.setVisibility(GONE);

                // Save new visibility in shared preferences
                if(visibilityCacheKey != null) {
                    // The same preferences file that setVisibilityCacheKey reads.
                    SharedPreferences sharedPreferences = InfoBar.this.getContext().getSharedPreferences("nl.brabezo.geon.parrocom", Context.MODE_PRIVATE);

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean(visibilityCacheKey, false);
                    // note: the changes are saved asynchronously
                    editor.apply();
                }
            }
        };

    }

    public void setText(String text) {

        this.infoText.setLabelText( text );

    }

    /**
     * Keeps spans; the String overload goes through setLabelText instead.
     */
    public void setText(SpannableStringBuilder text) {

        this.infoText.getLabelTextView().setText( text );

    }

    public void setCloseVisible(boolean visible) {
        this.infoClose.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setText(int resId) {

        this.infoText.getLabelTextView().setText( resId );

    }

    public void setTextOnClickListener(View.OnClickListener listener) {
        // The listener goes on the container, not on the close button, so it covers the text area.
        this.infoContainer.setOnClickListener(listener);
    }

    /**
     * Applies the stored visibility at once; a key that was never closed reads as true and shows
     * the bar.
     */
    public void setVisibilityCacheKey(String visibilityCacheKey) {

        this.visibilityCacheKey = visibilityCacheKey;

        // Set visibility from shared preferences with default: visible
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("nl.brabezo.geon.parrocom", Context.MODE_PRIVATE);

        Boolean isVisible = sharedPreferences.getBoolean(visibilityCacheKey, true);

        InfoBar.this.setVisibility(isVisible ? VISIBLE : GONE);

    }



    /**
     * Colours the inner container rather than this layout itself.
     */
    @Override
    public void setBackgroundColor(@ColorInt int color) {
        this.infoContainer.setBackgroundColor(color);
    }

    public void setTypeFace(Typeface typeFace) {

        this.infoText.getLabelTextView().setTypeface( typeFace );

    }


    /**
     * Null hides the icon; any other text, including an empty string, shows it.
     */
    public void setInfoIcon(String infoIcon) {
        infoText.getIconTextView().setText(infoIcon);

        if (infoIcon == null) {
            infoText.getIconTextView().setVisibility(GONE);
        } else {
            infoText.getIconTextView().setVisibility(VISIBLE);
        }
    }

    /**
     * Expects a colour resource id, resolved through ContextCompat, and applies it to the label,
     * the icon and the close button.
     */
    public void setTextColor(int color) {
        infoText.getLabelTextView().setTextColor(ContextCompat.getColor(getContext(), color));
        infoText.getIconTextView().setTextColor(ContextCompat.getColor(getContext(), color));
        infoClose.setTextColor(ContextCompat.getColor(getContext(), color));
    }

    public void setIconColor(@ColorRes int color) {
        infoText.getIconTextView().setTextColor(ContextCompat.getColor(infoText.getIconTextView().getContext(), color));
    }

    /**
     * Default label for subclasses to override; it is called during construction.
     */
    protected String getDefaultText() {

        return "";

    }

    protected boolean isCloseVisible() {

        return true;

    }
}
