/*
 * Lists the child-guardian pairs of one group so a parent can pick chat recipients. onResume sets
 * the subtitle from the selected group and calls getItems, which posts a
 * GetChildGuardiansForGroupEvent on the Otto bus; onGuardiansForGroupLoaded then feeds the
 * returned primers into childAdapter. Picked recipients live in selectedRecipients, which is
 * handed to the adapter, drawn as coloured chips in a TextSwitcher, and saved and restored with
 * the addingMember flag. Row taps and the action button are forwarded to the router, which
 * setListener casts to OnFragmentInteractionListener. When the pricing plan is ENDED, no load is
 * posted and a purchase prompt is shown instead.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.Fade;
import androidx.transition.TransitionManager;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.adapter.AbstractHeaderAdapter;
import nl.brabezo.geon.parrocomlib.adapter.ChildGuardianDuoAdapter;
import nl.brabezo.geon.parrocomlib.adapter.HeaderViewHolder;
import nl.brabezo.geon.parrocomlib.adapter.SelectableViewHolder;
import nl.brabezo.geon.parrocomlib.component.ChipSpanBubble;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.component.Headerable;
import nl.brabezo.geon.parrocomlib.component.InfoPopupBar;
import nl.brabezo.geon.parrocomlib.component.LinearLayoutManagerWithSmoothScroller;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetChildGuardiansForGroupEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetChildGuardiansForGroupResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadGroupEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadGroupResponseEvent;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.restcontract.model.auth.RPricingPlan;
import nl.brabezo.geon.restcontract.model.identity.RChildGuardianPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupType;

public class ParentStartChatGuardianGroupOverviewFragment extends
    AbstractOverviewFragment<RGroupPrimer, RGroupPrimer> {

  /**
   * These keys are shared by the arguments bundle and the saved instance state, so either source
   * can set the same field.
   */
  private static String ADDING_MEMBER = "ADDING_MEMBER";
  private static String RECIPIENT_LIST = "RECIPIENT_LIST";

  /**
   * Built in createNewAdapter and later filled by onGuardiansForGroupLoaded, so the adapter must
   * exist before a response arrives.
   */
  private ChildGuardianDuoAdapter<RChildGuardianPrimer> childAdapter;
  private TextSwitcher recipientsTextView;
  private RelativeLayout recipientContainer;
  private ArrayList<RChildGuardianPrimer> selectedRecipients = new ArrayList<>();
  /**
   * Read from the arguments and then from saved state; in this class it only affects the title.
   */
  private boolean addingMember = false;
  private OnFragmentInteractionListener mListener;
  private InfoPopupBar infoEndedBar;

  public ParentStartChatGuardianGroupOverviewFragment() {
  }

  /**
   * This overload passes no arguments bundle, so addingMember stays false.
   */
  public static ParentStartChatGuardianGroupOverviewFragment newInstance(BaseActivityRouter router) {
    ParentStartChatGuardianGroupOverviewFragment fragment = new ParentStartChatGuardianGroupOverviewFragment();
    fragment.setActivityRouter(router);
    return fragment;
  }

  public static ParentStartChatGuardianGroupOverviewFragment newInstance(
      BaseActivityRouter router, Boolean addingMember, Boolean multipleSelect) {
    ParentStartChatGuardianGroupOverviewFragment fragment = new ParentStartChatGuardianGroupOverviewFragment();
    Bundle bundle = new Bundle();
    bundle.putBoolean(ADDING_MEMBER, addingMember);
    bundle.putBoolean("MULTIPLE_SELECT", multipleSelect);
    fragment.setActivityRouter(router, bundle);
    return fragment;
  }

  /**
   * The group is stored under the CONTEXT key; onResume calls getName() on selectedContext with no
   * null check.
   */
  public static ParentStartChatGuardianGroupOverviewFragment newInstance(
      BaseActivityRouter router, RGroupPrimer context) {
    ParentStartChatGuardianGroupOverviewFragment fragment = new ParentStartChatGuardianGroupOverviewFragment();
    Bundle bundle = new Bundle();
    bundle.putSerializable("CONTEXT", context);
    fragment.setActivityRouter(router, bundle);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null && getArguments().containsKey(ADDING_MEMBER)) {
      addingMember = getArguments().getBoolean(ADDING_MEMBER);
    }

    // This runs after the arguments check, so a restored value wins over the one passed to
    // newInstance.
    if (savedInstanceState != null && savedInstanceState.containsKey(ADDING_MEMBER)) {
      addingMember = savedInstanceState.getBoolean(ADDING_MEMBER);
    }

    if (savedInstanceState != null && savedInstanceState.containsKey(RECIPIENT_LIST)) {
      // If the saved state has no list, the empty list from the field initializer is kept.
      selectedRecipients = (ArrayList<RChildGuardianPrimer>) savedInstanceState
          .getSerializable(RECIPIENT_LIST);
    }
  }

  @Override
  protected void onCreateParroView(View v, Bundle savedInstanceState) {
    super.onCreateParroView(v, savedInstanceState);

    recipientContainer = (RelativeLayout) v.findViewById(R.id.recipient_container);
    recipientsTextView = (TextSwitcher) v.findViewById(R.id.recipients);
    // TextSwitcher needs two views to cross-fade between; the factory builds each one as a centred
    // 16sp TextView.
    recipientsTextView.setFactory(new ViewSwitcher.ViewFactory() {
      public View makeView() {
        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(16);
        return tv;
      }
    });
    Animation in = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
    Animation out = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
    recipientsTextView.setInAnimation(in);
    recipientsTextView.setOutAnimation(out);

    // Starts a fade transition, so the recipient text and container changes that follow animate
    // in.
    TransitionManager.beginDelayedTransition(recipientContainer, new Fade(Fade.IN));
    if (selectedRecipients != null) {
      SpannableStringBuilder recipients = new SpannableStringBuilder();
      for (RChildGuardianPrimer primer : selectedRecipients) {
        // Each name becomes a chip span across its full length, coloured by
        // StaticValues.getTextIndexColor(name). A space after each chip keeps chips apart; for
        // example, two recipients give "A B ".
        SpannableString name = new SpannableString(primer.getName());
        ChipSpanBubble bubble = new ChipSpanBubble(getContext(),
            StaticValues.getTextIndexColor(primer.getName()));
        name.setSpan(bubble, 0, primer.getName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        recipients.append(name);
        recipients.append(" ");
      }
      recipientsTextView.setText(recipients);
    }

    // The action button is enabled only when selectedItems has more than one entry: one selection
    // leaves it disabled, two enable it.
    if (selectedItems != null && selectedItems.size() > 1) {
      setActionButtonEnabled(true);
    } else {
      setActionButtonEnabled(false);
    }

    infoEndedBar = (InfoPopupBar) v.findViewById(R.id.info_ended_bar);
    final RPricingPlan plan = Constants.getPricingPlan();
    // ENDED fills the empty-state panel with the pilot-ended texts and shows a buy button. A FREE
    // plan for a teacher shows the info bar instead; any other case hides it.
    if (plan == RPricingPlan.ENDED) {
      infoEndedBar.setVisibility(View.GONE);
      TextView emptyTextView = (TextView) v.findViewById(R.id.empty_title);

      emptyTextView.setText(Constants.getString(R.string.pilot_ended_popup_title));
      ((TextView) v.findViewById(R.id.empty_body)).setText(
          Constants.getString(R.string.pilot_ended_teacher) + "\n\n"
              + Constants.getString(R.string.pilot_ended_teacher_sub));

      final View popup = v.findViewById(R.id.list_empty);
      popup.setVisibility(View.VISIBLE);
      View buyParro = v.findViewById(R.id.buy_parro_button);
      buyParro.setVisibility(View.VISIBLE);
      buyParro.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Opens the order form in whichever app handles ACTION_VIEW for that web address.
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setData(Uri.parse("https://vendor.example/forward/to=orderform"));
          getContext().startActivity(intent);
        }
      });
    } else if (plan == RPricingPlan.FREE && Constants.isTeacher()) {
      infoEndedBar.setVisibility(View.VISIBLE);
    } else {
      infoEndedBar.setVisibility(View.GONE);
    }
  }

  @Override
  protected RecyclerView.Adapter createNewAdapter() {
    childAdapter = new ChildGuardianDuoAdapter<RChildGuardianPrimer>(getContext(),
        selectedRecipients, false, new ArrayList<RChildGuardianPrimer>()) {

      // Passes the tapped pair straight to the listener; mListener is set to null in
      // detachListener.
      public void onChildSelected(RChildGuardianPrimer primer) {
        ParentStartChatGuardianGroupOverviewFragment.this.mListener.onChildGuardianSelected(primer);
      }

      @Override
      protected void onGuardianSelectionChanged(List<RChildGuardianPrimer> primers,
          RChildGuardianPrimer primer) {

      }

      @Override
      protected void addOrRemove(RChildGuardianPrimer primer, boolean addOrRemove,
          List<RChildGuardianPrimer> list) {
        // Finds the entry by identiteit(), so another object for the same guardian still counts as
        // a match.
        RChildGuardianPrimer found = null;
        for (RChildGuardianPrimer childGuardianPrimer : list) {
          if (childGuardianPrimer.identiteit().equals(primer.identiteit())) {
            found = childGuardianPrimer;
            break;
          }
        }

        // The else branch covers both removals and an add for a guardian already in the list, so
        // in that case the existing entry is taken out.
        if (addOrRemove && found == null) {
          list.add(primer);
        } else {
          list.remove(found);
        }

        // Refresh the other rows of the same guardian (listed under another child)
        for (AbstractHeaderAdapter<RChildGuardianPrimer, SelectableViewHolder, HeaderViewHolder>.ListItem item : getListItems()) {
          // One guardian can appear under several children. Rows with the same identiteit but a
          // different childId are redrawn so they show the new state, and the tapped row itself is
          // skipped. indexOf is a linear search, so this loop grows with the square of the row
          // count.
          if (item.getListItem().identiteit().equals(primer.identiteit())) {
            if (!item.getListItem().getChildId().equals(primer.getChildId())) {
              notifyItemChanged(getListItems().indexOf(item));
            }
          }
        }
      }

      @Override
      protected boolean isSelected(RChildGuardianPrimer listItem) {
        return false;
      }

      @Override
      protected boolean isAdding() {
        return false;
      }
    };
    return childAdapter;
  }

  @Override
  protected void setSelectedItem(RGroupPrimer item) {
    super.setSelectedItem(item);
  }

  /**
   * Left empty so nothing loads at creation; loading happens in onResume through getItems.
   */
  @Override
  protected void getItemsOnCreate() {

  }

  @Override
  protected void getItems() {
    final RPricingPlan plan = Constants.getPricingPlan();
    // Returning before super.getItems and before the bus post leaves the list empty, so the
    // pilot-ended panel from onCreateParroView stays in view.
    if (plan == RPricingPlan.ENDED) {
      return;
    }

    super.getItems();
    BusProvider.getInstance()
        .post(new GetChildGuardiansForGroupEvent(selectedContext, 0));
  }

  @Override
  protected boolean isPullRefreshEnabled() {
    return false;
  }

  @Override
  public void onStartPullToRefresh() {
    // The reply arrives in onGroupsLoaded.
    BusProvider.getInstance().post(new LoadGroupEvent());
  }

  @Override
  public void onStartLoadMore(int page) {

  }

  @Override
  public void onResume() {
    super.onResume();
    // Loads again on every resume, so returning to the screen re-fetches the guardians.
    setSubTitle(selectedContext.getName());
    getItems();
  }

  @Subscribe
  public void onGroupsLoaded(LoadGroupResponseEvent event) {
    // The refresh indicator is reset through post, so the change runs on the view's message queue
    // rather than inside the bus callback.
    pullRefreshView.post(new Runnable() {
      @Override
      public void run() {
        pullRefreshView.setRefreshing(false);
      }
    });

    if (event.getRetrofitError() == null) {
      List<RGroupPrimer> groups = new ArrayList<>();

      // Only groups of type NORMAL are kept, and they replace currentItems completely. For
      // example, three groups with one non-NORMAL leave two entries.
      for (RGroupPrimer item : event.getGroupWrapper().getItems()) {
        if (item.getType() == RGroupType.NORMAL) {
          groups.add(item);
        }
      }

      currentItems.clear();
      currentItems.addAll(groups);
    } else {
      ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
    }
  }

  @Override
  protected LinearLayoutManager createLayoutManager() {
    return new LinearLayoutManagerWithSmoothScroller(getContext()) {
      @Override
      public int getItemCount() {
        // When the adapter is Headerable, the layout manager reports getActualItems() instead of
        // the adapter's plain count.
        return recyclerView.getAdapter() instanceof Headerable ?
            ((Headerable) recyclerView.getAdapter()).getActualItems() :
            super.getItemCount();
      }
    };
  }

  @Subscribe
  public void onGuardiansForGroupLoaded(GetChildGuardiansForGroupResponseEvent event) {
    pullRefreshView.post(new Runnable() {
      @Override
      public void run() {
        pullRefreshView.setRefreshing(false);
      }
    });
    if (event.getRetrofitError() == null) {
      // On success the adapter's rows are replaced with the loaded primers; on failure a snackbar
      // shows the error and the current rows stay.
      childAdapter.updateItems(event.getChildGuardianPrimers());
    } else {
      ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
    }
  }

  @Override
  protected void detachListener() {
    super.detachListener();
    // createButton checks mListener for null before calling it.
    mListener = null;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // The fields are written before super.onSaveInstanceState, so onCreate can read them back from
    // the same bundle.
    outState.putBoolean(ADDING_MEMBER, addingMember);
    outState.putSerializable(RECIPIENT_LIST, selectedRecipients);
    super.onSaveInstanceState(outState);
  }

  @Override
  protected boolean canChangeSubtitle() {
    return true;
  }

  @Override
  protected int getFragmentLayoutId() {
    return R.layout.fragment_start_chat_guardian_overview;
  }

  @Override
  protected void setListener(BaseActivityRouter mListener) {
    // The router must implement OnFragmentInteractionListener; any other router throws
    // ClassCastException here.
    this.mListener = (OnFragmentInteractionListener) mListener;
  }

  @Override
  protected String getFragmentTitle() {
    // The start-conversation title is used only when neither multiple select nor adding a member
    // is active; either flag switches it to the add-participant title.
    return (!isMultipleSelect && !addingMember) ?
        Constants.getString(R.string.start_conversation_title) :
        Constants.getString(R.string.add_participant);
  }

  @Override
  protected void setActionButtonVisibility(Button actionButton) {
    // The action button is shown only in multiple-select mode, which is the mode where its enabled
    // state depends on the selection count.
    if (isMultipleSelect) {
      actionButton.setVisibility(View.VISIBLE);
    } else {
      actionButton.setVisibility(View.GONE);
    }
  }

  @Override
  protected void createButton(Button actionButton) {
    actionButton.setText(R.string.button_ready);
    actionButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mListener != null) {
          mListener.onChildGuardianActionButtonClicked();
        }
      }
    });
  }

  @Override
  protected long getServerTotal() {
    return 0;
  }

  /**
   * Implemented by the hosting router, which receives row selections and the ready-button click.
   */
  public interface OnFragmentInteractionListener {

    void onChildGuardianSelected(RChildGuardianPrimer primer);

    void onMultipleChildGuardiansSelected(List<RChildGuardianPrimer> groups);

    void onChildGuardianActionButtonClicked();
  }
}
