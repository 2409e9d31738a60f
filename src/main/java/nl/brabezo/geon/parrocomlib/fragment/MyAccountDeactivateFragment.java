/*
 * Shows the deactivation screen. The button posts a DeactivateAccountEvent carrying the forget
 * choice and waits for the DeactivateAccountResponseEvent delivered to the Otto subscriber. On
 * success it shows a confirmation and posts a LogoffEvent for the active account; on failure it
 * shows the error and lets the user try again. A bracketed part of a string resource becomes a
 * tappable link that asks the router, through OnFragmentInteractionListener, to open the delete
 * screen.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.accounts.Account;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.squareup.otto.Subscribe;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeactivateAccountEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeactivateAccountResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LogoffEvent;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;

/**
 * Lets a parent deactivate the account, optionally asking the server to forget the data as well.
 * After a successful deactivation the account is logged off on this device. A link leads on to
 * deleting the account for good.
 */
public class MyAccountDeactivateFragment extends ParroBaseFragment {

    /**
     * Set from the router in setListener and cleared in detachListener, so the link tap checks it
     * for null.
     */
    private OnFragmentInteractionListener mListener;
    private CoordinatorLayout coordinatorLayout;
    private CheckBox forgetCheckBox;
    private Button deactivateButton;
    private View progressView;

    public static MyAccountDeactivateFragment newInstance(BaseActivityRouter router) {
        MyAccountDeactivateFragment fragment = new MyAccountDeactivateFragment();
        fragment.setActivityRouter(router);
        return fragment;
    }

    @Override
    protected void onCreateParroView(View rootView, Bundle savedInstanceState) {
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinator);
        forgetCheckBox = (CheckBox) rootView.findViewById(R.id.deactivate_forget);
        progressView = rootView.findViewById(R.id.progress);

        deactivateButton = (Button) rootView.findViewById(R.id.deactivate_button);
        deactivateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until a response arrives, so a second tap cannot send
                // a duplicate request while one is pending.
                deactivateButton.setEnabled(false);
                progressView.setVisibility(View.VISIBLE);
                // The checkbox is read at tap time, so the request carries whatever state it has
                // at that moment.
                BusProvider.getInstance().post(new DeactivateAccountEvent(forgetCheckBox.isChecked()));
            }
        });

        TextView deleteLink = (TextView) rootView.findViewById(R.id.delete_link);
        deleteLink.setText(getHighlightedString(Constants.getString(R.string.deactivate_account_delete_link)));
        // LinkMovementMethod is required for the ClickableSpan to receive taps; without it the
        // span is only colored text.
        deleteLink.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The text between "[" and "]" becomes the link to the delete screen; the brackets are removed.
     */
    private Spannable getHighlightedString(String from) {
        // Expects exactly one "[" followed later by one "]". Example: "Or [delete] it" gives begin
        // 3 and end 10, the text becomes "Or delete it", end becomes 9, and the span covers
        // indices 3 to 9, the word "delete".
        int begin = from.indexOf("[");
        int end = from.indexOf("]");

        String to = from.substring(0, begin) + from.substring(begin + 1, end) + from.substring(end + 1);
        // Removing "[" moves the closing position one place to the left.
        end--;

        Spannable spannable = Spannable.Factory.getInstance().newSpannable(to);
        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (mListener != null) {
                    mListener.onDeleteAccount();
                }
            }
        };
        // Exclusive-exclusive bounds keep the span from growing if text is later inserted at
        // either edge.
        spannable.setSpan(clickSpan, begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.parro_avatar_blue_normal)), begin, end, 0);
        return spannable;
    }

    @Subscribe
    public void onAccountDeactivated(DeactivateAccountResponseEvent event) {
        progressView.setVisibility(View.GONE);
        // A null error means success. On success the button is not re-enabled, because the account
        // is being logged off.
        if (event.getRetrofitError() == null) {
            ErrorSnackbar.create(coordinatorLayout, Constants.getString(R.string.deactivate_account_done));
            // The deactivated account can no longer be used, so it is logged off on this device.
            Account activeAccount = Constants.getActiveAccount();
            // With no active account there is nothing to log off, and the confirmation alone is
            // shown.
            if (activeAccount != null) {
                BusProvider.getInstance().post(new LogoffEvent(activeAccount.name));
            }
        } else {
            // Re-enabled only on failure, so the user can retry the request.
            deactivateButton.setEnabled(true);
            ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
        }
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_my_account_deactivate;
    }

    @Override
    protected String getFragmentTitle() {
        return Constants.getString(R.string.deactivate_account_title);
    }

    @Override
    protected void setListener(BaseActivityRouter activityRouter) {
        // The router passed to newInstance must implement this fragment's
        // OnFragmentInteractionListener, or this cast throws ClassCastException.
        mListener = (OnFragmentInteractionListener) activityRouter;
    }

    @Override
    protected void detachListener() {
        mListener = null;
    }

    @Override
    protected void setActionButtonVisibility(Button actionButton) {
        // This screen uses its own button, so the shared action button is always hidden, whatever
        // button is passed in.
        super.setActionButtonVisibility(View.GONE);
    }

    public interface OnFragmentInteractionListener {
        void onDeleteAccount();
    }
}
