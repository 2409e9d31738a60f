/*
 * Runs the move from the current account to the school's account in three steps held in a
 * MergeScene. CHECK shows the address the school registered and either mails a verification code
 * or reports that the address belongs to someone else. CODE sends the entered code, and MIGRATE
 * requests the new account. Each button only starts a bus request; the matching Otto response
 * handler moves to the next scene or shows the error. The scene and the fetched e-mail are kept
 * across recreation. A successful migration logs this account off and opens the new login in a
 * Custom Tab.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.squareup.otto.Subscribe;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.CreateParnassysAccountEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.CreateParnassysAccountResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetParnassysGuardianEmailEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetParnassysGuardianEmailResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LogoffEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.MatchNotMeEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.MatchNotMeEventResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.MergeStatusEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SendVerificationCodeEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SendVerificationCodeResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SendVerifiyMailEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SendVerifiyMailResponseEvent;
import nl.brabezo.geon.parrocomlib.fragment.gpv3.GPV3BottomSheetBaseFragment;
import nl.brabezo.geon.parrocomlib.repo.OAuth2AccountRepo;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;

/**
 * Takes a parent from a Parro account to the school's ParnasSys account. With the merge status
 * CHECKMATCH the parent first confirms the e-mail address the school registered, with a code
 * mailed to it (or reports that it is someone else); then, as for every other status, a ParnasSys
 * account is requested, this account is logged off for the migration and the ParnasSys login opens.
 */
public class ParentAccountMergeBottomSheetFragment extends GPV3BottomSheetBaseFragment {

    private static final String MERGE_STATUS = "merge_status";
    private static final String SAVED_SCENE = "saved_scene";
    private static final String SAVED_EMAIL = "saved_email";
    /**
     * The only status that starts at the CHECK scene; every other value, null included, starts at
     * MIGRATE.
     */
    private static final String CHECKMATCH = "CHECKMATCH";

    /**
     * The scenes run forward only: CHECK, then CODE, then MIGRATE. A status change can also jump
     * straight to the scene that status implies.
     */
    private enum MergeScene {
        CHECK,
        CODE,
        MIGRATE
    }

    /**
     * Called from onDismiss; it is set by the caller and is not part of the saved state.
     */
    private DialogInterface.OnDismissListener dismissListener;
    private String mergeStatus;
    /**
     * Filled only by the guardian e-mail response, so it stays null for a flow that starts at
     * MIGRATE.
     */
    private String email;
    private MergeScene scene;

    private TextView bodyTextView;
    private TextView emailTextView;
    private EditText codeEditText;
    private View progressView;
    private Button positiveButton;
    private Button negativeButton;

    public static ParentAccountMergeBottomSheetFragment newInstance(String mergeStatus) {
        ParentAccountMergeBottomSheetFragment fragment = new ParentAccountMergeBottomSheetFragment();
        Bundle args = new Bundle();
        args.putString(MERGE_STATUS, mergeStatus);
        fragment.setArguments(args);
        return fragment;
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The status comes from the arguments again on every creation; the scene and email
            // below come only from saved state.
            mergeStatus = getArguments().getString(MERGE_STATUS);
        }
        if (savedInstanceState != null) {
            scene = (MergeScene) savedInstanceState.getSerializable(SAVED_SCENE);
            email = savedInstanceState.getString(SAVED_EMAIL);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        toolbarTitle.setText(Constants.getString(R.string.merge_title));

        bodyTextView = view.findViewById(R.id.merge_body);
        emailTextView = view.findViewById(R.id.merge_email);
        codeEditText = view.findViewById(R.id.merge_code);
        progressView = view.findViewById(R.id.progress);
        positiveButton = view.findViewById(R.id.merge_positive);
        negativeButton = view.findViewById(R.id.merge_negative);

        // A restored scene wins, so a rotation during CODE returns to code entry instead of
        // starting over at CHECK.
        showScene(scene != null ? scene : sceneForStatus(mergeStatus));
        return view;
    }

    private MergeScene sceneForStatus(String status) {
        return CHECKMATCH.equals(status) ? MergeScene.CHECK : MergeScene.MIGRATE;
    }

    /**
     * Every shared widget is reset before the scene's own setup, and the single positive button
     * gets a new listener each time, so nothing from the previous scene remains.
     */
    private void showScene(MergeScene newScene) {
        scene = newScene;
        progressView.setVisibility(View.GONE);
        positiveButton.setEnabled(true);
        emailTextView.setVisibility(View.GONE);
        codeEditText.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);

        if (scene == MergeScene.CHECK) {
            bodyTextView.setText(Constants.getString(R.string.merge_check_body));
            emailTextView.setVisibility(View.VISIBLE);
            // The address is fetched only once; after a recreation the saved email is shown
            // without a new request.
            if (email == null) {
                progressView.setVisibility(View.VISIBLE);
                BusProvider.getInstance().post(new GetParnassysGuardianEmailEvent());
            } else {
                emailTextView.setText(email);
            }
            positiveButton.setText(Constants.getString(R.string.merge_check_yes));
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startRequest();
                    BusProvider.getInstance().post(new SendVerifiyMailEvent());
                }
            });
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(Constants.getString(R.string.merge_check_no));
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startRequest();
                    BusProvider.getInstance().post(new MatchNotMeEvent());
                }
            });
        } else if (scene == MergeScene.CODE) {
            bodyTextView.setText(Constants.getString(R.string.merge_code_body, email));
            codeEditText.setVisibility(View.VISIBLE);
            positiveButton.setText(Constants.getString(R.string.merge_code_button));
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String code = codeEditText.getText().toString().trim();
                    // An empty or blank code sends nothing and leaves the button enabled.
                    if (!code.isEmpty()) {
                        startRequest();
                        BusProvider.getInstance().post(new SendVerificationCodeEvent(code));
                    }
                }
            });
        } else {
            bodyTextView.setText(Constants.getString(R.string.merge_migrate_body));
            positiveButton.setText(Constants.getString(R.string.merge_migrate_button));
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startRequest();
                    BusProvider.getInstance().post(new CreateParnassysAccountEvent());
                }
            });
        }
    }

    /**
     * Only the positive button is disabled; the response handlers re-enable it, either through
     * showScene or through showError.
     */
    private void startRequest() {
        positiveButton.setEnabled(false);
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * A failed request leaves the current step on screen, so it can be tried again.
     */
    private void showError(RetrofitError error) {
        positiveButton.setEnabled(true);
        progressView.setVisibility(View.GONE);
        ErrorSnackbar.create(coordinator, error);
    }

    @Subscribe
    public void onMergeStatusChanged(MergeStatusEvent event) {
        mergeStatus = event.getMergeStatus();
        // While a code is being entered the step is kept; otherwise the step follows the status.
        if (scene != MergeScene.CODE && sceneForStatus(mergeStatus) != scene) {
            showScene(sceneForStatus(mergeStatus));
        }
    }

    @Subscribe
    public void onParnassysEmailLoaded(GetParnassysGuardianEmailResponseEvent event) {
        // On failure email stays null, so showing the CHECK scene again requests the address
        // again.
        progressView.setVisibility(View.GONE);
        if (event.getRetrofitError() == null) {
            email = event.getAccount().getEmail();
            emailTextView.setText(email);
        } else {
            ErrorSnackbar.create(coordinator, event.getRetrofitError());
        }
    }

    @Subscribe
    public void onVerifyMailSent(SendVerifiyMailResponseEvent event) {
        if (event.getRetrofitError() == null) {
            showScene(MergeScene.CODE);
        } else {
            showError(event.getRetrofitError());
        }
    }

    @Subscribe
    public void onVerificationCodeSent(SendVerificationCodeResponseEvent event) {
        if (event.getRetrofitError() == null) {
            showScene(MergeScene.MIGRATE);
        } else {
            showError(event.getRetrofitError());
        }
    }

    @Subscribe
    public void onMatchNotMe(MatchNotMeEventResponseEvent event) {
        if (event.getRetrofitError() == null) {
            Toast.makeText(getActivity(), Constants.getString(R.string.merge_not_me_done), Toast.LENGTH_SHORT).show();
            // The flow ends here; reporting a mismatch never reaches MIGRATE.
            dismiss();
        } else {
            showError(event.getRetrofitError());
        }
    }

    @Subscribe
    public void onParnassysAccountCreated(CreateParnassysAccountResponseEvent event) {
        if (event.getRetrofitError() == null) {
            // Counted before the logoff event is posted, and passed on to the login URL builder
            // together with email.
            boolean otherAccounts = Constants.getAccounts().length > 0;
            // The same parent comes back under the ParnasSys account, so this account is logged
            // off for the migration before the ParnasSys login opens.
            BusProvider.getInstance().post(new LogoffEvent(true));
            Constants.resetOAuthFields();

            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.parro_primary));
            CustomTabsIntent customTabsIntent = builder.build();
            // The login opens in a Custom Tab, outside this fragment, so the sheet is dismissed
            // right after launching it.
            customTabsIntent.launchUrl(getActivity(), OAuth2AccountRepo.generateOAuth2ParnasSysParentLoginUrl(otherAccounts, email));
            dismiss();
        } else {
            showError(event.getRetrofitError());
        }
    }

    @Override
    protected void setInititalBottomSheetState(BottomSheetBehavior behavior) {
        // The sheet opens fully expanded, and the toolbar is switched to its expanded look to
        // match.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        toolbarExpanded();
    }

    @Override
    protected int getStubbedLayout() {
        return R.layout.stubbed_parent_account_merge;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The scene is stored as a Serializable; enum values serialize by name, so it restores to
        // the same constant.
        outState.putSerializable(SAVED_SCENE, scene);
        outState.putString(SAVED_EMAIL, email);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // The caller's listener runs before the super call hands the dismissal on to the fragment.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialogInterface);
        }
        super.onDismiss(dialogInterface);
    }
}
