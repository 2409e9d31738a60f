/*
 * Text dialog variant that uses a layout with a check box and attaches the stored change listener
 * to that box when the dialog is shown.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import nl.brabezo.geon.parrocomlib.R;

public class ParroTextShowAgainDialog extends ParroTextDialog {
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

    public ParroTextShowAgainDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public AlertDialog show() {
        return super.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_textview_save;
    }

    @Override
    protected void addListenerToView(View root) {
        CheckBox checkBox = root.findViewById(R.id.check_not_again);
        // The listener is read at show time, so setOnCheckedChangeListener must be called before
        // show; with no listener set, the box gets null.
        checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }
}
