/*
 * Drives the login activity through its screens: choosing a login type, parent or teacher sign-in
 * on a browser OAuth2 page, account creation from a group code, role selection, and returning the
 * account result to the caller. start() picks the first screen from one of four sources: the
 * launching Intent, a recovery code, a pending group invite code held in Constants, or the account
 * and authorization state in Constants. Each fragment calls back into this router, which then
 * replaces the master fragment or opens a Custom Tab. onLogin ends the flow with RESULT_OK.
 */
package nl.brabezo.geon.parrocomlib.router;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.View;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.activity.LoginActivity;
import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.entities.PRole;
import nl.brabezo.geon.parrocomlib.fragment.BaseLoginFragment;
import nl.brabezo.geon.parrocomlib.fragment.LoginTypeFragment;
import nl.brabezo.geon.parrocomlib.fragment.MultiAccountTypeFragment;
import nl.brabezo.geon.parrocomlib.fragment.ParentCreateAccountFragment;
import nl.brabezo.geon.parrocomlib.fragment.ParentCreateNameFragment;
import nl.brabezo.geon.parrocomlib.fragment.ParentForgotPasswordFragment;
import nl.brabezo.geon.parrocomlib.fragment.ParentLoginFragment;
import nl.brabezo.geon.parrocomlib.fragment.ParentLoginGroupFragment;
import nl.brabezo.geon.parrocomlib.fragment.ParentPreLoginFragment;
import nl.brabezo.geon.parrocomlib.fragment.ParentWelcomeFragment;
import nl.brabezo.geon.parrocomlib.fragment.ParroBaseFragment;
import nl.brabezo.geon.parrocomlib.fragment.RoleSelectDialogFragment;
import nl.brabezo.geon.parrocomlib.fragment.TeacherLoginFragment;
import nl.brabezo.geon.parrocomlib.repo.OAuth2AccountRepo;
import nl.brabezo.geon.restcontract.model.auth.RNewAccountBean;

/**
 * {@link BaseActivityRouter} implementation for logging in and returning the result to the calling activity.
 */
public class LoginActivityRouter extends BaseActivityRouter<LoginActivity>
        implements LoginTypeFragment.OnFragmentInteractionListener, ParentPreLoginFragment.OnFragmentInteractionListener,
        ParentLoginFragment.OnFragmentInteractionListener, TeacherLoginFragment.OnFragmentInteractionListener,
        ParentLoginGroupFragment.OnFragmentInteractionListener, ParentCreateAccountFragment.OnFragmentInteractionListener,
        ParentCreateNameFragment.OnFragmentInteractionListener, ParentWelcomeFragment.OnFragmentInteractionListener,
        ParentForgotPasswordFragment.OnFragmentInteractionListener, RoleSelectDialogFragment.OnFragmentInteractionListener,
        MultiAccountTypeFragment.OnFragmentInteractionListener {

    /**
     * Read only by start(), so setRecoveryCode must be called before start() for the parent login
     * to open with the code.
     */
    private String recoveryCode;

    public LoginActivityRouter(LoginActivity containerActivity) {
        super(containerActivity);
    }

    @Override
    public void start() {
        // The order of checks sets the priority: an OAuth2 redirect Intent first, then a recovery
        // code, then the normal start screen when no invite code is pending, and otherwise the
        // invite flow.
        if (getContainerActivity().getIntent() != null && OAuth2AccountRepo.isOAuth2Flow(getContainerActivity().getIntent())) {
            Bundle intentExtras = getContainerActivity().getIntent().getExtras();
            if (intentExtras != null && intentExtras.containsKey("OAUTH_STATE")) {
                String oAuthState = intentExtras.getString("OAUTH_STATE");
                // Example: "PARENT_PARNASSYS" counts as a parent state and opens
                // ParentLoginFragment. Any other value, including a null stored under the key,
                // opens TeacherLoginFragment.
                boolean isParentOAuthState = "PARENT".equals(oAuthState) || "PARENT_PARNASSYS".equals(oAuthState);
                if (isParentOAuthState) {
                    getContainerActivity().replaceMasterFragmentWithoutBackstack(ParentLoginFragment.newInstance(this));
                } else {
                    getContainerActivity().replaceMasterFragmentWithoutBackstack(TeacherLoginFragment.newInstance(this));
                }
            } else {
                // An OAuth2 Intent without "OAUTH_STATE" falls back to the teacher login. Unlike
                // the two branches above, this one adds a back stack entry.
                getContainerActivity().replaceMasterFragment(TeacherLoginFragment.newInstance(this));
            }
        } else if (recoveryCode != null) {
            // A recovery code opens the parent login directly and passes the code along to it.
            getContainerActivity().replaceMasterFragmentWithoutBackstack(ParentLoginFragment.newInstance(this, recoveryCode, true));
        } else if (Constants.getGroupInviteCode() == null) {
            getContainerActivity().replaceMasterFragmentWithoutBackstack(getFlowStartFragment());
        } else {
            String code = Constants.getGroupInviteCode();
            // Reset to null after use.
            Constants.setGroupInviteCode(null);
            // With no stored accounts, three screens are stacked. The first replace adds no back
            // stack entry and the next two do, so back leads from the group-code screen to the
            // pre-login screen and then to the login-type screen.
            if(Constants.getAccounts().length == 0) {
                getContainerActivity().replaceMasterFragmentWithoutBackstack(LoginTypeFragment.newInstance(this));
                getContainerActivity().replaceMasterFragment(ParentPreLoginFragment.newInstance(this));
                getContainerActivity().replaceMasterFragment(ParentLoginGroupFragment.newInstance(this, code));
            } else {
                // With accounts already stored, the group-code screen is shown alone, without the
                // login-type screens beneath it.
                getContainerActivity().replaceMasterFragmentWithoutBackstack(ParentLoginGroupFragment.newInstance(this, code));
            }
        }
    }

    /**
     * Checks the authorization state in Constants in a fixed order to choose the first screen.
     * Example: hasExpired() false and wasUnauthorized() == 2 skip the first branch; the second
     * resets the stored state to -1 and returns the plain parent login. Value 1 returns the
     * teacher login and leaves the state as it is.
     */
    public Fragment getFlowStartFragment() {
        if (Constants.hasExpired() || Constants.wasUnauthorized() == 3) {
            Constants.setAccountUnauthorized(-1);
            return ParentLoginFragment.newInstance(this, true, null);
        } else if (Constants.hasExpired() || Constants.wasUnauthorized() == 2) {
            Constants.setAccountUnauthorized(-1);
            return ParentLoginFragment.newInstance(this);
        } else if (Constants.wasUnauthorized() == 1) {
            return TeacherLoginFragment.newInstance(this);
        } else if (Constants.getAccounts().length == 0) {
            return LoginTypeFragment.newInstance(this);
        } else {
            return MultiAccountTypeFragment.newInstance(this);
        }
    }

    @Override
    public void onLoginAsTeacher() {
        // Clears the OAuth fields in Constants before a new authorization URL is generated.
        Constants.resetOAuthFields();
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(getContainerActivity().getResources().getColor(R.color.parro_primary));
        CustomTabsIntent customTabsIntent = builder.build();
        // The boolean passed to generateOAuth2LoginUrl tells it whether accounts already exist.
        // The URL opens in a Custom Tab tinted with the app's primary color.
        if (Constants.getAccounts().length > 0) {
            Uri teacherOAuth2Link = OAuth2AccountRepo.generateOAuth2LoginUrl(true);
            customTabsIntent.launchUrl(getContainerActivity(), teacherOAuth2Link);
        } else {
            Uri teacherOAuth2Link = OAuth2AccountRepo.generateOAuth2LoginUrl(false);
            customTabsIntent.launchUrl(getContainerActivity(), teacherOAuth2Link);
        }
    }

    @Override
    public void onLoginAsParent(Fragment fragment, View sharedImage) {
        // Shared-element fragment transitions are set up only on API 21 and above; older devices
        // get a plain replace with no animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition changeImageTransform = TransitionInflater.from(getContainerActivity()).inflateTransition(R.transition.change_image_transform);
            Transition fastFade = TransitionInflater.from(getContainerActivity()).inflateTransition(R.transition.fast_fade);
            ParroBaseFragment preParentLoginFragment = ParentPreLoginFragment.newInstance(this);
            preParentLoginFragment.setEnterTransition(new Fade());
            preParentLoginFragment.setSharedElementEnterTransition(changeImageTransform);
            preParentLoginFragment.setReturnTransition(new Fade());
            // The outgoing fragment gets an exit fade and a reenter fade, plus the image transform
            // for the way back, so the shared image animates both forward and back.
            fragment.setReenterTransition(new Fade());
            fragment.setExitTransition(fastFade);
            fragment.setSharedElementReturnTransition(changeImageTransform);
            getContainerActivity().replaceMasterFragment(preParentLoginFragment, sharedImage, "login_transition");
        } else {
            getContainerActivity().replaceMasterFragment(ParentPreLoginFragment.newInstance(this));
        }
    }

    @Override
    public void onLoginParent() {
        // Both parent login overloads lead to startParentOauthFlow; null means no code or username
        // is passed along.
        startParentOauthFlow(null);
    }

    @Override
    public void onLoginParent(String codeUsername) {
        startParentOauthFlow(codeUsername);
    }

    @Override
    public void onLoginAsParnassysParent() {
        onLoginAsParnassysParent(null);
    }

    @Override
    public void onLoginAsParnassysParent(String codeUsername) {
        // Uses the same Custom Tab setup as startParentOauthFlow, but the URL comes from the
        // ParnasSys generator. The generator's overload without codeUsername is used when no code
        // or username is given.
        Constants.resetOAuthFields();
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(getContainerActivity().getResources().getColor(R.color.parro_primary));
        CustomTabsIntent customTabsIntent = builder.build();
        if (Constants.getAccounts().length > 0) {
            customTabsIntent.intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        } else {
            customTabsIntent.intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        }
        if (codeUsername != null) {
            customTabsIntent.launchUrl(getContainerActivity(), OAuth2AccountRepo.generateOAuth2ParnasSysParentLoginUrl(Constants.getAccounts().length > 0, codeUsername));
        } else {
            customTabsIntent.launchUrl(getContainerActivity(), OAuth2AccountRepo.generateOAuth2ParnasSysParentLoginUrl(Constants.getAccounts().length > 0));
        }
    }

    /**
     * Shared by the parent login actions and onParentStart. It clears the OAuth fields, builds a
     * tinted Custom Tab whose Intent carries FLAG_ACTIVITY_NO_HISTORY, and opens the parent login
     * URL. The URL gets whether accounts exist and the optional code or username.
     */
    private void startParentOauthFlow(String codeUsername) {
        Constants.resetOAuthFields();
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(getContainerActivity().getResources().getColor(R.color.parro_primary));
        CustomTabsIntent customTabsIntent = builder.build();
        if (Constants.getAccounts().length > 0) {
            customTabsIntent.intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        } else {
            customTabsIntent.intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        }
        customTabsIntent.launchUrl(getContainerActivity(), OAuth2AccountRepo.generateOAuth2ParentLoginUrl(Constants.getAccounts().length > 0, codeUsername));
    }

    @Override
    public void onSubmitGroupCode(String groupCode) {
        // The account-creation and name screens are added with back stack entries, so back returns
        // to the previous step.
        getContainerActivity().replaceMasterFragment(ParentCreateAccountFragment.newInstance(this, groupCode));
    }

    @Override
    public void onParentAccountCreated(RNewAccountBean account) {
        getContainerActivity().replaceMasterFragment(ParentCreateNameFragment.newInstance(this, account));
    }

    @Override
    public void onParentAccountSend(String code) {
        // Pops the whole back stack (null name with the inclusive flag) so the account-creation
        // screens cannot be returned to. The welcome screen then becomes the new root.
        getContainerActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getContainerActivity().replaceMasterFragmentWithoutBackstack(ParentWelcomeFragment.newInstance(this, code));
    }

    @Override
    public void onParentStart(String code) {
        // The welcome screen's start action opens the parent OAuth2 page and passes the code
        // along.
        startParentOauthFlow(code);
    }

    @Override
    public void onLogin() {
        // Ends the flow: the launching Intent's extras become the account authenticator result,
        // and the same Intent is returned with RESULT_OK.
        LoginActivity a = getContainerActivity();
        Intent i = a.getIntent();
        a.setAccountAuthenticatorResult(i.getExtras());
        a.setResult(Activity.RESULT_OK, i);
        a.finish();
    }

    @Override
    public void onSelectRole(List<PRole> roles) {

        // The keyboard is hidden first so it is not left open behind the role dialog.
        BaseLoginFragment.hideKeyboard(getContainerActivity());

        RoleSelectDialogFragment dialogFragment = RoleSelectDialogFragment.newInstance(this);
        dialogFragment.setEmploymentList(roles);

        // The dialog reports back through onRoleSelected, which finishes the login the same way as
        // onLogin.
        dialogFragment.show(getContainerActivity().getSupportFragmentManager(), dialogFragment.getTag());

    }

    @Override
    public void onSendForgotPasswordMail() {
        try {
            // popBackStackImmediate(null, 0) pops only the top entry, going back one step from the
            // forgot-password screen.
            getContainerActivity().getSupportFragmentManager().popBackStackImmediate(null, 0);
        } catch (IllegalStateException ignored) {
            // There's no way to avoid getting this if saveInstanceState has already been called.
        }
    }

    @Override
    public void onRoleSelected() {
        onLogin();
    }

    @Override
    public void onAfterSplashScreen() {
        // NEW_TASK together with CLEAR_TASK starts ParroBaseActivity as the root of a fresh task
        // and clears the activities already in that task, so back does not return to the login
        // screens.
        final Intent onceObserver = new Intent(getContainerActivity(), ParroBaseActivity.class);
        onceObserver.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getContainerActivity().startActivity(onceObserver);
    }

    @Override
    public String getFlowTitle() {
        return null;
    }

    /**
     * Must be set before start(), which is its only reader.
     */
    public void setRecoveryCode(String recoveryCode) {
        this.recoveryCode = recoveryCode;
    }

}
