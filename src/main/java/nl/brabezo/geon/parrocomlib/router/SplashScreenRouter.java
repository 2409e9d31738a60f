/*
 * Runs the app's entry and login flow inside a ParroBaseActivity: start() picks the first fragment
 * from the authorization state in Constants, and those fragments call back into this router
 * through their listener interfaces. The splash path ends in onAfterSplashScreen, which restarts
 * ParroBaseActivity in a fresh task. The parent login paths open an OAuth2 URL in a custom tab,
 * and onLogin hands the account result back from a LoginActivity.
 */
package nl.brabezo.geon.parrocomlib.router;

import android.app.Activity;
import android.content.Intent;

import androidx.browser.customtabs.CustomTabsIntent;

import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.activity.LoginActivity;
import nl.brabezo.geon.parrocomlib.activity.ParroBaseActivity;
import nl.brabezo.geon.parrocomlib.entities.PRole;
import nl.brabezo.geon.parrocomlib.fragment.BaseLoginFragment;
import nl.brabezo.geon.parrocomlib.fragment.ParentLoginFragment;
import nl.brabezo.geon.parrocomlib.fragment.RoleSelectDialogFragment;
import nl.brabezo.geon.parrocomlib.fragment.SplashScreenFragment;
import nl.brabezo.geon.parrocomlib.fragment.TeacherLoginFragment;
import nl.brabezo.geon.parrocomlib.repo.OAuth2AccountRepo;

public class SplashScreenRouter extends BaseActivityRouter<ParroBaseActivity>
        implements SplashScreenFragment.OnFragmentInteractionListener, ParentLoginFragment.OnFragmentInteractionListener, TeacherLoginFragment.OnFragmentInteractionListener {

    /**
     * Passed to whichever fragment start() builds; null when the one-argument constructor is used.
     */
    private String previousAccountName;
    /**
     * Optional follow-up router for the next activity; it only takes effect if set before
     * onAfterSplashScreen runs.
     */
    private BaseActivityRouter actionRouterAfterSplashScreen = null;

    public SplashScreenRouter(ParroBaseActivity containerActivity) {
        super(containerActivity);
    }

    public SplashScreenRouter(ParroBaseActivity containerActivity, String previousAccountName) {
        this(containerActivity);
        this.previousAccountName = previousAccountName;
    }

    @Override
    public void start() {
        // wasUnauthorized() is checked against 2, then 1, then 3: 2 or an expired session gives
        // the parent login, 1 the teacher login, 3 the parent login built with the extra true
        // argument, and anything else the splash screen.
        if (Constants.wasUnauthorized() == 2 || Constants.hasExpired()) {
            getContainerActivity().replaceMasterFragmentWithoutBackstack(ParentLoginFragment.newInstance(this, previousAccountName));
        }else if(Constants.wasUnauthorized() == 1) {
            getContainerActivity().replaceMasterFragmentWithoutBackstack(TeacherLoginFragment.newInstance(this, previousAccountName));
        }else if(Constants.wasUnauthorized() == 3) {
            getContainerActivity().replaceMasterFragmentWithoutBackstack(ParentLoginFragment.newInstance(this, true, previousAccountName));
        }else{
            getContainerActivity().replaceMasterFragmentWithoutBackstack(SplashScreenFragment.newInstance(this, previousAccountName));
        }
    }

    @Override
    public void onAfterSplashScreen() {
        Intent intent = new Intent(getContainerActivity(), ParroBaseActivity.class);

        // Added only when a follow-up router was set, so otherwise the new activity gets no
        // "router" extra.
        if(actionRouterAfterSplashScreen != null)
            intent.putExtra("router", actionRouterAfterSplashScreen);

        // NEW_TASK with CLEAR_TASK discards the current task, so the splash screen is not left
        // behind it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getContainerActivity().startActivity(intent);
    }

    @Override
    public String getFlowTitle() {
        return null;
    }

    @Override
    public void onBackPressed() {
        //Do nothing
    }

    public void setActionRouterAfterSplashScreen(BaseActivityRouter actionRouterAfterSplashScreen) {
        this.actionRouterAfterSplashScreen = actionRouterAfterSplashScreen;
    }

    @Override
    public void onLogin() {
        // The cast requires the container to be a LoginActivity; any other ParroBaseActivity
        // throws ClassCastException here.
        LoginActivity loginActivity = (LoginActivity)getContainerActivity();
        Intent intent = loginActivity.getIntent();
        // The launching intent's extras become the authenticator result, and the same intent is
        // returned with RESULT_OK before the activity finishes.
        loginActivity.setAccountAuthenticatorResult(intent.getExtras());
        loginActivity.setResult(Activity.RESULT_OK, intent);
        loginActivity.finish();
    }

    @Override
    public void onLoginParent() {
        // Earlier OAuth fields are cleared before a new login URL is generated.
        Constants.resetOAuthFields();

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(getContainerActivity().getResources().getColor(R.color.parro_primary));
        CustomTabsIntent intent = builder.build();

        if(Constants.getAccounts().length > 0){
            intent.intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        }else{
            intent.intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        }
        // The boolean tells the URL builder whether at least one account already exists.
        intent.launchUrl(getContainerActivity(), OAuth2AccountRepo.generateOAuth2ParentLoginUrl(Constants.getAccounts().length > 0, null));
    }

    @Override
    public void onLoginAsParnassysParent() {
        // Same steps as onLoginParent, but the URL comes from the ParnasSys parent builder.
        Constants.resetOAuthFields();

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(getContainerActivity().getResources().getColor(R.color.parro_primary));
        CustomTabsIntent intent = builder.build();

        if(Constants.getAccounts().length > 0){
            intent.intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        }else{
            intent.intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        }
        intent.launchUrl(getContainerActivity(), OAuth2AccountRepo.generateOAuth2ParnasSysParentLoginUrl(Constants.getAccounts().length > 0));
    }

    @Override
    public void onSelectRole(List<PRole> employments) {
        BaseLoginFragment.hideKeyboard(getContainerActivity());
        // Like onLogin, this cast needs a LoginActivity container; the dialog gets its employment
        // list before show().
        RoleSelectDialogFragment dialog = RoleSelectDialogFragment.newInstance(new LoginActivityRouter((LoginActivity) getContainerActivity()));
        dialog.setEmploymentList(employments);
        dialog.show(getContainerActivity().getSupportFragmentManager(), dialog.getTag());
    }
}
