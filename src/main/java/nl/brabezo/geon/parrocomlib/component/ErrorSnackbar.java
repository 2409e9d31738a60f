/*
 * Every create overload goes through make, which does nothing for a null view and shows empty text
 * for a null message. The overloads differ only in what they set before show: nothing, a line
 * limit, or a callback. The RetrofitError overload only picks the text and then uses the plain
 * one.
 */
package nl.brabezo.geon.parrocomlib.component;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;

/**
 * Shows a message, mostly an error, in a long Snackbar under the given view.
 */
public class ErrorSnackbar {

    /**
     * The message of a RetrofitError is already the text for the user: the ErrorInterceptor fills
     * it from the error report or the status code. Without one the unknown error text is shown.
     */
    public static void create(View view, RetrofitError retrofitError) {
        String message = retrofitError != null ? retrofitError.getMessage() : null;
        if (message == null || message.isEmpty()) {
            // An empty message counts as none, so the bar never shows blank.
            message = Constants.getString(R.string.UNKNOWN);
        }
        create(view, message);
    }

    public static void create(View view, String message) {
        Snackbar snackbar = make(view, message);
        if (snackbar != null) {
            snackbar.show();
        }
    }

    /**
     * For long messages: the text may take up to maxLines lines.
     */
    public static void create(View view, String message, int maxLines) {
        Snackbar snackbar = make(view, message);
        if (snackbar != null) {
            // The text view is found inside the Snackbar's view by the Material library's own id.
            TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
            textView.setMaxLines(maxLines);
            snackbar.show();
        }
    }

    /**
     * The callback hears when the Snackbar is shown and dismissed.
     */
    public static void create(View view, String message, Snackbar.Callback callback) {
        Snackbar snackbar = make(view, message);
        if (snackbar != null) {
            // Added before show, so the callback also hears the shown event.
            snackbar.addCallback(callback);
            snackbar.show();
        }
    }

    /**
     * Returns null when there is no view to show the message under, for instance after the
     * fragment's view is gone.
     */
    private static Snackbar make(View view, String message) {
        if (view == null) {
            return null;
        }
        // Snackbar.make looks up the view tree from the given view for a parent to attach the bar
        // to.
        return Snackbar.make(view, message != null ? message : "", Snackbar.LENGTH_LONG);
    }
}
