/*
 * Shows a dialog whose custom title and body text come from inflated layouts. show inflates the
 * layout from getLayoutId, lets addListenerToView wire it, sets it as the view, fills the title
 * and body, then calls the parent builder's show; subclasses override those protected hooks.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import nl.brabezo.geon.parrocomlib.R;

public class ParroTextDialog extends ParroDialogBuilder {
    private String body;

    public ParroTextDialog(@NonNull Context context) {
        super(context);
    }

    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public AlertDialog show() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View dialogView = inflater.inflate(getLayoutId(), null);
        // Runs on the freshly inflated root before the dialog exists, so a hook can only reach
        // views of that layout.
        addListenerToView(dialogView);
        setView(dialogView);

        View titleView = inflater.inflate(R.layout.item_title, null);
        setCustomTitle(titleView);
        TextView titleTextView = titleView.findViewById(R.id.header);
        titleTextView.setText(title);

        TextView bodyText = dialogView.findViewById(R.id.body);
        setBodyText(bodyText, body);

        return super.show();
    }

    protected void setBodyText(TextView textView, String body) {
        textView.setText(body);
    }

    protected int getLayoutId() {
        return R.layout.dialog_textview;
    }

    protected void addListenerToView(View root) {

    }
}
