package nl.brabezo.geon.parrocomlib.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.entities.PRole;
import nl.brabezo.geon.parrocomlib.enums.ShareParroIntent;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.AccountRefreshFinishedEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetAllRoleCountersEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetAllRoleCountersResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetPrivacyCentreSettingsEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetRoleCountersEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetRoleCountersResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetYearbookSettingsResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.MarkReadAllItemsEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.MarkReadAllItemsResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.ResetLocalCacheEvent;
import nl.brabezo.geon.parrocomlib.model.MyAccountModel;
import nl.brabezo.geon.parrocomlib.model.viewmodel.PrivacyCentreSettingsViewModel;
import nl.brabezo.geon.parrocomlib.model.viewmodel.YearbookSettingViewModel;
import nl.brabezo.geon.parrocomlib.repo.AccountRepo;
import nl.brabezo.geon.parrocomlib.repo.GroupRepo;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.parrocomlib.util.Utils;
import nl.brabezo.geon.restcontract.model.auth.RPricingPlan;
import nl.brabezo.geon.restcontract.model.privacy.RPrivacyCentreSetting;
import nl.brabezo.geon.restcontract.model.yearbook.RYearbookSetting;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * A fragment containing settings.
 */
public class SettingsFragment extends ParroBaseFragment {

  private static final String MARKASREAD_ENABLE_DURATION = "MARKASREAD_ENABLE_DURATION";

  private OnFragmentInteractionListener mListener;
  private Intent chooserIntent;
  private Typeface parroFont;
  private TextView unreadCounterView;
  private View markreadProgress;
  private View markreadContainer;
  private TextView markreadText;
  private CountDownTimer markAsReadCountDownTimer;
  private long markAsReadCountDownDuration = 0;
  private CoordinatorLayout coordinatorLayout;
  private PrivacyCentreSettingsViewModel privacyCentreSettingsViewModel;

  private TextView pilotSubTextView;

  private TextView currentPrivacySetting;

  private View settingsHeader;
  private View yearbookContainer;

  private boolean isTeacher;

  private TextView unreadMarkreadTextView;

  private RPricingPlan pricingPlan;

  /**
   * Use this factory method to create a new instance of this fragment.
   *
   * @return A new instance of fragment SettingsFragment.
   */
  public static SettingsFragment newInstance(BaseActivityRouter activityRouter) {
    SettingsFragment fragment = new SettingsFragment();
    fragment.setActivityRouter(activityRouter);

    return fragment;
  }

  public SettingsFragment() {
    super();
  }

  private RPrivacyCentreSetting currentPrivacySettingSetting;

  private YearbookSettingViewModel yearbookSettingsViewModel;
  private RYearbookSetting currentYearbookSetting;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    isTeacher = Constants.isTeacher();

    if (chooserIntent == null) {
      List<ShareParroIntent> intentShares = new ArrayList<>(Arrays.asList(ShareParroIntent.values()));

      chooserIntent = generateCustomChooserIntent(intentShares);
    }

    parroFont = StaticValues.getParroFont();

    // Get privacySettings
    privacyCentreSettingsViewModel = ViewModelProviders.of(getActivity()).get(PrivacyCentreSettingsViewModel.class);
    privacyCentreSettingsViewModel.getPrivacyCentreSettingMutableLiveData().observe(this, new Observer<RPrivacyCentreSetting>() {
      @Override
      public void onChanged(RPrivacyCentreSetting rPrivacyCentreSetting) {
        if (rPrivacyCentreSetting != null) {
          showPrivacySettingState(rPrivacyCentreSetting);
        }
      }
    });

    if (isTeacher) {
      yearbookSettingsViewModel = ViewModelProviders.of(getActivity()).get(YearbookSettingViewModel.class);
      yearbookSettingsViewModel.getYearbookSettingMutableLiveData().observe(this, new Observer<List<RYearbookSetting>>() {
        @Override
        public void onChanged(List<RYearbookSetting> rYearbookSettings) {
          if (rYearbookSettings == null || rYearbookSettings.size() <= 0) {
            return;
          }

          for (RYearbookSetting yearbook : rYearbookSettings) {
            if (yearbook.isEnabled()) {
              currentYearbookSetting = yearbook;
              break;
            }
          }

          setYearbookAvailable(isTeacher);
        }
      });
    }

    currentPrivacySettingSetting = privacyCentreSettingsViewModel.getPrivacyCentreSettingMutableLiveData().getValue();
  }

  protected void showPrivacySettingState(RPrivacyCentreSetting rPrivacyCentreSetting) {
    if (currentPrivacySetting == null) {
      return;
    }

    String text = Utils.getPrivacySettingText(rPrivacyCentreSetting);
    currentPrivacySetting.setText(text);
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser) {
      BusProvider.getInstance().post(new GetAllRoleCountersEvent());
    }
  }

  @Override
  protected void onCreateParroView(View inflatedView, Bundle savedInstanceState) {
    coordinatorLayout = (CoordinatorLayout) inflatedView.findViewById(R.id.coordinator);
    TextView tvProfile = (TextView) inflatedView.findViewById(R.id.settings_profile_icon);
    tvProfile.setTypeface(parroFont);
    tvProfile.setText("\ue6bf");

    // Check account settings header
    final View checkAccountSettings = inflatedView.findViewById(R.id.settings_check_container);
    String mergeStatus = GroupRepo.getInstance().getMergeStatus();
    if (!isTeacher && mergeStatus != null && !"UNMERGED".equals(mergeStatus)) {
      final TextView tvCheckAccount = (TextView) checkAccountSettings.findViewById(R.id.settings_check_icon);
      final TextView tvCheckAccountTitle = (TextView) checkAccountSettings.findViewById(R.id.parent_check_title);
      if ("CHECKMATCH".equals(mergeStatus)) {
        tvCheckAccountTitle.setText(Constants.getString(R.string.settings_check));
      } else {
        tvCheckAccountTitle.setText(Constants.getString(R.string.setting_migrate_now));
      }
      checkAccountSettings.setVisibility(View.VISIBLE);
      tvCheckAccount.setTypeface(StaticValues.getParroFont());
      tvCheckAccount.setText("\ue6b8");
      checkAccountSettings.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          final ParentAccountMergeBottomSheetFragment bottomSheetFragment = ParentAccountMergeBottomSheetFragment.newInstance(GroupRepo.getInstance().getMergeStatus());
          bottomSheetFragment.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
              checkAccountSettings.setVisibility(View.GONE);
            }
          });
          bottomSheetFragment.show(getActivity().getSupportFragmentManager(), bottomSheetFragment.getTag());
        }
      });
    } else {
      checkAccountSettings.setVisibility(View.GONE);
    }

    View inflatedHeader = inflatedView.findViewById(R.id.settings_header1);
    TextView header = (TextView) inflatedHeader.findViewById(R.id.header);
    header.setText(Constants.getString(R.string.settings_settings));
    if (!isTeacher) {
      View separator = inflatedHeader.findViewById(R.id.separator);
      separator.setVisibility(View.GONE);
    }

    header = (TextView) inflatedView.findViewById(R.id.settings_header_new).findViewById(R.id.header);
    header.setText(Constants.getString(R.string.settings_header_new));

    header = (TextView) inflatedView.findViewById(R.id.settings_header3).findViewById(R.id.header);
    header.setText(Constants.getString(R.string.settings_privacy_setting));

    header = (TextView) inflatedView.findViewById(R.id.settings_header2).findViewById(R.id.header);
    header.setText(Constants.getString(R.string.settings_feedback));

    TextView tvAccounts = (TextView) inflatedView.findViewById(R.id.settings_accounts_icon);
    unreadCounterView = (TextView) inflatedView.findViewById(R.id.unread_accounts);
    unreadCounterView.setVisibility(View.GONE);
    tvAccounts.setTypeface(parroFont);
    tvAccounts.setText("\ue6c3");

    TextView tvPilot = (TextView) inflatedView.findViewById(R.id.settings_pilot_icon);
    tvPilot.setTypeface(parroFont);
    tvPilot.setText("\ue6c0");

    TextView tvSilentMode = (TextView) inflatedView.findViewById(R.id.settings_silentmode_icon);
    tvSilentMode.setTypeface(parroFont);
    tvSilentMode.setText("\ue6c4");

    TextView tvGettingStarted = (TextView) inflatedView.findViewById(R.id.settings_gettingstarted_icon);
    tvGettingStarted.setTypeface(parroFont);
    tvGettingStarted.setText("\ue6b1");

    TextView tvSupport = (TextView) inflatedView.findViewById(R.id.settings_support_icon);
    tvSupport.setTypeface(parroFont);
    tvSupport.setText("\ue6c6");

    TextView tvFeedback = (TextView) inflatedView.findViewById(R.id.settings_loveparro_icon);
    tvFeedback.setTypeface(parroFont);
    tvFeedback.setText("\ue6c2");

    inflatedView.findViewById(R.id.settings_profile_container).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        if (mListener != null) {
          mListener.onProfileClicked();
        }
      }
    });

    inflatedView.findViewById(R.id.settings_accounts_container).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        if (mListener != null) {
          mListener.onSwitchAccountClicked();
        }
      }
    });

    View silentContainer = inflatedView.findViewById(R.id.settings_silentmode_container);
    silentContainer.setVisibility(View.VISIBLE);

    silentContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mListener.onSilentModeClicked();
      }
    });

    View pilotContainer = inflatedView.findViewById(R.id.settings_pilot_container);
    pilotContainer.setVisibility(isTeacher ? View.VISIBLE : View.GONE);
    pilotSubTextView = (TextView) inflatedView.findViewById(R.id.pilot_sub);
    updatePricingPlan();

    View gettingStartedContainer = inflatedView.findViewById(R.id.settings_gettingstarted_container);
    gettingStartedContainer.setVisibility(isTeacher ? View.VISIBLE : View.GONE);

    inflatedView.findViewById(R.id.settings_support_container).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        if (mListener != null) {
          mListener.onSupportClicked();
        }
      }
    });

    View loveparroView = inflatedView.findViewById(R.id.settings_loveparro_container);
    loveparroView.setVisibility(chooserIntent == null ? View.GONE : View.VISIBLE);

    if (pricingPlan.equals(RPricingPlan.PRE_PILOT) || pricingPlan.equals(RPricingPlan.PILOT) || pricingPlan.equals(RPricingPlan.ENDED)) {
      pilotContainer.setVisibility(View.VISIBLE);
      if (pricingPlan != RPricingPlan.ENDED) {
        pilotContainer.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            mListener.onPilotClicked(pricingPlan, SettingsFragment.this);
          }
        });
      }
    } else {
      pilotContainer.setVisibility(View.GONE);
    }

    markreadContainer = inflatedView.findViewById(R.id.settings_markread_container);
    markreadText = (TextView) inflatedView.findViewById(R.id.settings_markread_text);
    markreadProgress = inflatedView.findViewById(R.id.settings_markread_progress);
    unreadMarkreadTextView = (TextView) inflatedView.findViewById(R.id.unread_mark_read);

    markreadContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          if (Integer.parseInt(unreadMarkreadTextView.getText().toString()) == 0) {
            return;
          }
        } catch (NumberFormatException e) {
          // TODO: handle exception?
        }

        setMarkReadProgress(false);
        BusProvider.getInstance().post(new MarkReadAllItemsEvent());
      }
    });

    if (savedInstanceState != null && savedInstanceState.containsKey(MARKASREAD_ENABLE_DURATION)) {
      setMarkReadProgress(false);
      startMarkAsReadEnableTimer(savedInstanceState.getLong(MARKASREAD_ENABLE_DURATION, 0));
    }

    gettingStartedContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        String url;
        if (Constants.isTeacher()) {
          url = "https://app-vendor.example/forward/to=help-teacher";
        } else {
          url = "https://app-vendor.example/forward/to=help-parent";
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
      }
    });

    loveparroView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        startActivity(chooserIntent);
      }
    });

    View privacySettingContainer = inflatedView.findViewById(R.id.privacy_settings_container);
    TextView tvPrivacyIcon = (TextView) inflatedView.findViewById(R.id.settings_privacy_icon);
    tvPrivacyIcon.setTypeface(StaticValues.getParroFont());
    tvPrivacyIcon.setText("\ue6c5");
    privacySettingContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mListener != null) {
          mListener.onPrivacySettingsClicked();
        }
      }
    });

    currentPrivacySetting = (TextView) privacySettingContainer.findViewById(R.id.current_privacy_setting);
    if (isTeacher == false) {
      ((TextView) inflatedView.findViewById(R.id.privacy_setting_title)).setText(Constants.getString(R.string.settings_privacy_setting_parent));
      currentPrivacySetting.setVisibility(View.GONE);
    } else {
      showPrivacySettingState(currentPrivacySettingSetting);
    }

    settingsHeader = inflatedView.findViewById(R.id.settings_header_new);
    TextView tvYearbook = (TextView) inflatedView.findViewById(R.id.settings_yearbook_icon);
    tvYearbook.setTypeface(StaticValues.getParroFont());
    tvYearbook.setText("\ue6a7");
    yearbookContainer = inflatedView.findViewById(R.id.settings_yearbook_container);


    setYearbookAvailable(isTeacher);
    View premigrateContainer = inflatedView.findViewById(R.id.settings_premigrate_container);
    if (isTeacher) {
      premigrateContainer.setVisibility(View.VISIBLE);
      TextView premigrateIcon = (TextView) inflatedView.findViewById(R.id.settings_premigrate_icon);
      premigrateIcon.setTypeface(StaticValues.getParroFont());
      premigrateIcon.setText("\ue6b8");
      premigrateContainer.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (mListener != null) {
            mListener.onPremigrateParentsClicked();
          }
        }
      });
    } else {
      premigrateContainer.setVisibility(View.GONE);
    }
  }

  private void setYearbookAvailable(boolean isShow) {
    if (yearbookContainer == null || settingsHeader == null)
      return;

    settingsHeader.setVisibility(View.GONE);
    yearbookContainer.setVisibility(View.GONE);
    if (isShow) {
      yearbookContainer.setVisibility(View.VISIBLE);
      settingsHeader.setVisibility(View.VISIBLE);

      yearbookContainer.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (mListener != null) {
            mListener.onYearbookClicked();
          }
        }
      });
    } else {
      settingsHeader.setVisibility(View.GONE);
      yearbookContainer.setVisibility(View.GONE);
    }
  }

  private Intent generateCustomChooserIntent(List<ShareParroIntent> shareParroIntents) {
    List<Intent> targetedShareIntents = new ArrayList<>();

    for (ShareParroIntent parroIntent : shareParroIntents) {
      List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(parroIntent.getIntent(), 0);
      if (!resInfo.isEmpty()) {
        for (ResolveInfo resolveInfo : resInfo) {
          Intent targetedShare = (Intent) parroIntent.getIntent().clone();
          targetedShare.setAction(Intent.ACTION_SENDTO);
          targetedShare.setPackage(resolveInfo.activityInfo.packageName);

          targetedShare.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);

          targetedShareIntents.add(targetedShare);
        }
      }
    }

    if (!targetedShareIntents.isEmpty()) {
      Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(targetedShareIntents.size() - 1), Constants.getString(R.string.offer_share_via));
      chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[0]));
      return chooserIntent;
    } else {
      return null;
    }
  }

  @Override
  protected int getFragmentLayoutId() {
    return R.layout.fragment_settings;
  }


  @Override
  protected void setListener(BaseActivityRouter activityRouter) {
    this.mListener = (OnFragmentInteractionListener) activityRouter;
  }

  @Override
  protected String getFragmentTitle() {
    return getResources().getString(R.string.title_settings);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      // Returning from the pilot screen
      case 4453:
        updatePricingPlan();
        break;
    }
  }

  @Subscribe
  public void onAccountRefresh(AccountRefreshFinishedEvent refreshFinishedEvent) {
    updatePricingPlan();
  }

  @Subscribe
  public void onMarkReadAllItems(MarkReadAllItemsResponseEvent response) {
    if (response.getRetrofitError() != null) {
      ErrorSnackbar.create(coordinatorLayout, response.getRetrofitError());
    } else {
      startMarkAsReadEnableTimer(1000);
    }
  }

  private void startMarkAsReadEnableTimer(long duration) {
    if (duration <= 100) {
      return;
    }

    markAsReadCountDownDuration = duration;

    final long interval = 100;
    markAsReadCountDownTimer = new CountDownTimer(markAsReadCountDownDuration, interval) {
      public void onTick(long millisUntilFinished) {
        markAsReadCountDownDuration = millisUntilFinished;
      }

      public void onFinish() {
        setMarkReadProgress(true);
      }
    }.start();
  }

  private void setMarkReadProgress(boolean enabled) {
    if (markreadProgress == null) {
      return;
    }

    markreadProgress.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);

    markreadContainer.setEnabled(enabled);

    markreadText.setTextColor(enabled ? getResources().getColor(R.color.parro_avatar_blue_normal) : getResources().getColor(R.color.parro_black));
  }

  protected void updatePricingPlan() {
    pricingPlan = Constants.getPricingPlan();

    if (pricingPlan == RPricingPlan.PILOT) {
      MyAccountModel myAccountInfo = Constants.getMyAccountInfo();
      DateTime endsAt = myAccountInfo.getEndDate();
      if (endsAt != null) {
        DateTime now = DateTime.now();
        int days = Days.daysBetween(now, endsAt).getDays() + 1;

        pilotSubTextView.setText(Constants.getQuantityString(R.plurals.pilot_days_left, days, days));
      } else {
        pilotSubTextView.setText(Constants.getString(R.string.pilot_no_enddate));
      }
    } else if (pricingPlan == RPricingPlan.ENDED) {
      pilotSubTextView.setText(Constants.getString(R.string.settings_pilot_ended));
    }
  }

  @Override
  protected void detachListener() {
    mListener = null;
  }

  @Subscribe
  public void onUnreadCountResponse(GetAllRoleCountersResponseEvent event) {
    int unreadCount = getUnreadCount();

    if (unreadCount > 0) {
      unreadCounterView.setText(Integer.toString(unreadCount));
      unreadCounterView.setVisibility(View.VISIBLE);
    } else {
      unreadCounterView.setVisibility(View.GONE);
    }
  }

  @Subscribe
  public void onGetRoleCountersResponseEvent(GetRoleCountersResponseEvent event) {
    if (event.getEmployment() != null) {
      unreadMarkreadTextView.setText(Integer.toString(event.getEmployment().getUnreadTotal()));
    }
  }

  @Subscribe
  public void onResetLocalCache(ResetLocalCacheEvent event) {
    BusProvider.getInstance().post(new GetAllRoleCountersEvent());
  }

  @Override
  public void onResume() {
    super.onResume();
    BusProvider.getInstance().post(new GetAllRoleCountersEvent());
    BusProvider.getInstance().post(new GetRoleCountersEvent());

    if (Constants.isTeacher()) {
      BusProvider.getInstance().post(new GetPrivacyCentreSettingsEvent(privacyCentreSettingsViewModel));
    }
  }

  @Subscribe
  public void onGetYearbookSettingResponseEvent(GetYearbookSettingsResponseEvent response) {
    if (response.getRetrofitError() != null) {
      return;
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    if (markAsReadCountDownDuration > 100) {
      outState.putSerializable(MARKASREAD_ENABLE_DURATION, markAsReadCountDownDuration);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (markAsReadCountDownTimer != null) {
      markAsReadCountDownTimer.cancel();
    }
  }

  public static int getUnreadCount() {
    List<PRole> roles = AccountRepo.getInstance().getAllRoleCounters();
    if (roles == null) {
      return 0;
    }

    int count = 0;
    for (PRole role : roles) {
      count += role.getUnreadTotal();
    }
    return count;
  }

  @Override
  protected boolean showShoftBackButton() {
    return false;
  }


  /**
   * This interface must be implemented by activities that contain this fragment to allow an interaction in this
   * fragment to be communicated to the activity and potentially other fragments contained in that activity.
   */
  public interface OnFragmentInteractionListener {
    /**
     * Sent when the user clicks on the profile button.
     */
    void onProfileClicked();

    /**
     * Sent when the user clicks on the privacy button.
     */
    void onPrivacySettingsClicked();

    /**
     * Sent when the user clicks on the switch accounts button.
     */
    void onSwitchAccountClicked();

    /**
     * Sent when the user clicks on the support button.
     */
    void onSupportClicked();

    /**
     * Sent when the user clicks on the Silentmode button.
     */
    void onSilentModeClicked();

    /**
     * Sent when the user clicks on the Pilot button.
     */
    void onPilotClicked(RPricingPlan pricingPlan, Fragment frgamentToResult);

    void onYearbookClicked();

    /**
     * Sent when the user clicks on the premigrate parents button.
     */
    void onPremigrateParentsClicked();
  }
}
