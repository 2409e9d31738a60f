/*
 * Text dialog variant that removes the first square-bracket pair from the body and shows the
 * enclosed text bold and in the green avatar color.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import nl.brabezo.geon.parrocomlib.R;

public class ParroTextStyledDialog extends ParroTextDialog {

    public ParroTextStyledDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void setBodyText(TextView textView, String body) {
        textView.setText(getHighlightedString(body));
    }

    private SpannableString getHighlightedString(String message) {
        // Expects a "[" before a "]". Example: "ab[cd]e" gives start 2 and end 5, the stripped
        // text is "abcde", end becomes 4, and spans over 2 to 4 cover "cd".
        int start = message.indexOf("[");
        int end = message.indexOf("]");
        // Once "[" is removed, the text shifts left by one, so "end - 1" points just past the
        // highlighted part, which is the exclusive end a span needs.
        message = message.substring(0, start) + message.substring(start + 1, end) + message.substring(end + 1);
        end -= 1;

        SpannableString spannableString = new SpannableString(message);
        // Both spans share the same range with flags 0; only the first bracket pair is handled, so
        // any later brackets stay as plain text.
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),
                R.color.parro_avatar_green_normal)), start, end, 0);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, 0);
        return spannableString;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_textview;
    }

    @Override
    protected void addListenerToView(View root) {

    }
}
