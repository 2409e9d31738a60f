/*
 * The resources step of the calendar wizard: it edits the list of amount resources, either
 * equipment or volunteer items, on the event's calendar item. onCreate runs before the view is
 * built and strips all non-amount resources from the item. It then makes the field `resources` the
 * very same list object as the item's, so adding or editing rows changes the item directly. The
 * list adapter re-validates every change and enables the action button only when all rows are
 * complete. The floating button opens a two-entry menu that appends an empty resource. onNext
 * numbers the resources and hands the event to the listener.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.adapter.CalendarEditAmountResourceAdapter;
import nl.brabezo.geon.parrocomlib.adapter.FloatingActionButtonMenuAdapter;
import nl.brabezo.geon.parrocomlib.component.ParroMaskedRecyclerView;
import nl.brabezo.geon.parrocomlib.component.ParroRecyclerView;
import nl.brabezo.geon.parrocomlib.enums.MenuItem;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemAmountResource;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemEquipmentResource;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemResourcePrimer;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemVolunteerResource;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;

public class CalendarWizardOrganiseFragment extends CalendarBaseFragment {

    private ParroRecyclerView recyclerView;
    /**
     * After onCreate this is the same list object as the calendar item's resources, reached
     * through an unchecked cast, so changes here change the item.
     */
    private List<RCalendarItemAmountResource> resources;
    private CalendarEditAmountResourceAdapter organiseAdapter;
    /**
     * Backs the floating-button menu: an empty list means the menu is closed and two entries mean
     * it is open.
     */
    private List<MenuItem> menuList;
    private FloatingActionButtonMenuAdapter fabMenuAdapter;
    private FloatingActionButton floatingActionButton;

    private OnFragmentInteractionListener mListener;

    public static CalendarWizardOrganiseFragment newInstance(BaseActivityRouter activityRouter) {
        // Maak een fragment aan voor agendaregels.
        CalendarWizardOrganiseFragment fragment = new CalendarWizardOrganiseFragment();
        fragment.setActivityRouter(activityRouter);
        return fragment;
    }

    public static CalendarWizardOrganiseFragment newInstance(BaseActivityRouter activityRouter, RCalendarItemEvent calendarItemEvent) {
        // Maak een fragment aan voor agendaregels, met het event als argument.
        CalendarWizardOrganiseFragment fragment = new CalendarWizardOrganiseFragment();
        Bundle argumments = new Bundle();
        // The one-argument factory sets no arguments; this one stores the event under
        // "CALENDAR_ITEM".
        argumments.putSerializable("CALENDAR_ITEM", calendarItemEvent);
        fragment.setActivityRouter(activityRouter, argumments);
        return fragment;
    }

    @Override
    protected void onCreateParroView(View rootView, @Nullable Bundle savedInstanceState) {
        coordinatorView = rootView.findViewById(R.id.coordinator);
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.app_bar_layout);
        ((ImageView)rootView.findViewById(R.id.image)).setImageResource(getImageId());
        recyclerView = (ParroRecyclerView) rootView.findViewById(R.id.organise_items);

        LinearLayoutManager viewManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(viewManager);
        // The action button starts disabled and is enabled only by onitemChanged.
        setActionButtonEnabled(false);

        // The adapter gets the list set in onCreate, which the fragment lifecycle runs before the
        // view is created.
        organiseAdapter = new CalendarEditAmountResourceAdapter(resources) {
            @Override
            protected void onitemChanged() {
                // The form is valid only if the list is non-empty and every row has a nonzero
                // amount and a non-empty title. For example, rows (3, "Chairs") and (0, "Cups")
                // give false, because the second amount is 0.
                boolean isCorrect = CalendarWizardOrganiseFragment.this.resources != null
                        && CalendarWizardOrganiseFragment.this.resources.size() != 0;
                for (RCalendarItemAmountResource resource : CalendarWizardOrganiseFragment.this.resources) {
                    // Wanneer het aantal van de resource 0 is of de titel leeg blijft moet
                    // het algemene formulier onbruikbaar blijven
                    if (resource.getAmount() == 0 || resource.getTitle() == null || resource.getTitle().length() < 1) {
                        isCorrect = false;
                        break;
                    }
                }
                CalendarWizardOrganiseFragment.this.setActionButtonEnabled(isCorrect);
            }

            @Override
            protected void onFragmentFocusChange(View v, boolean hasFocus) {
                CalendarWizardOrganiseFragment.this.onFocusChange(v, hasFocus);
            }
        };
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        View emptyCalendarItemView = rootView.findViewById(R.id.list_empty);
        recyclerView.setAdapter(organiseAdapter);
        recyclerView.setReplacementView(emptyCalendarItemView);

        menuList = new ArrayList<>();

        // This layout manager refuses vertical scrolling, so the menu list never scrolls.
        LinearLayoutManager fabLayoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        ParroMaskedRecyclerView fabRecyclerView = (ParroMaskedRecyclerView) rootView.findViewById(R.id.fab_menu);
        fabRecyclerView.setLayoutManager(fabLayoutManager);
        fabMenuAdapter = new FloatingActionButtonMenuAdapter(getContext(), menuList) {
            @Override
            protected void onMenuItemSelected(MenuItem menuItem) {
                // NEW_EQUIPMENT_ITEM creates an equipment resource and NEW_VOLUNTEER_ITEM creates
                // a volunteer resource.
                RCalendarItemAmountResource resource = null;

                // Genereer een lege van de soort die is gekozen uit het menu
                if (menuItem == MenuItem.NEW_EQUIPMENT_ITEM) {
                    resource = new RCalendarItemEquipmentResource();
                } else if (menuItem == MenuItem.NEW_VOLUNTEER_ITEM) {
                    resource = new RCalendarItemVolunteerResource();
                }

                // Because the list is shared, the new resource is also added to the calendar item
                // at once.
                CalendarWizardOrganiseFragment.this.resources.add(resource);
                CalendarWizardOrganiseFragment.this.organiseAdapter.notifyItemInserted(CalendarWizardOrganiseFragment.this.resources.size());
                // Na het selecteren wordt het menu geleegd en draait de knop terug.
                CalendarWizardOrganiseFragment.this.menuList.clear();
                ObjectAnimator rotate = ObjectAnimator.ofFloat(floatingActionButton, "rotation", 0f);
                rotate.setDuration(250);
                rotate.start();
                CalendarWizardOrganiseFragment.this.fabMenuAdapter.notifyDataSetChanged();
            }
        };

        fabRecyclerView.setAdapter(fabMenuAdapter);
        fabRecyclerView.setReplacementView(rootView.findViewById(R.id.mask));

        floatingActionButton = (FloatingActionButton) rootView.findViewById(R.id.add_resource_item_button);
        floatingActionButton.setVisibility(getFloatingActionButtonVisibile() ? View.VISIBLE : View.GONE);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button toggles the menu. An empty list gets the two choices and a 135° turn
                // with overshoot; a non-empty list is cleared and the button turns back to 0°.
                // Either way, notifyDataSetChanged redraws the menu.
                if (menuList.isEmpty()) {
                    // Als het menu leeg is. Vul deze aan met de mogelijke keuzes van het item
                    // dat moet worden toegevoegd.
                    menuList.add(MenuItem.NEW_EQUIPMENT_ITEM);
                    menuList.add(MenuItem.NEW_VOLUNTEER_ITEM);
                    ObjectAnimator rotate = ObjectAnimator.ofFloat(view, "rotation", 135f);
                    rotate.setInterpolator(new OvershootInterpolator(2));
                    rotate.setDuration(250);
                    rotate.start();
                } else {
                    // Het menu is open. Maak deze weer leeg en draai de knop terug.
                    menuList.clear();
                    ObjectAnimator rotate = ObjectAnimator.ofFloat(view, "rotation", 0f);
                    rotate.setDuration(250);
                    rotate.start();
                }
                fabMenuAdapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_calendar_organise_items;
    }

    @Override
    protected void setListener(BaseActivityRouter activityRouter) {
        this.mListener = (OnFragmentInteractionListener) activityRouter;
    }

    @Override
    protected void detachListener() {
        this.mListener = null;
    }

    /**
     * Returning true here does not gate anything; moving on is gated by the enabled state set in
     * onitemChanged.
     */
    @Override
    protected boolean validateForm() {
        // Dit formulier is altijd goed.
        return true;
    }

    @Override
    protected void setActionButtonVisibility(@NonNull Button actionButton) {
        super.setActionButtonVisibility(View.VISIBLE);
    }

    @Override
    protected void createButton(Button actionButton) {
        // The button reads "next" and calls onNext, which does nothing while no listener is
        // attached.
        actionButton.setText(Constants.getString(R.string.wizard_hint_button_next));
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNext();
            }
        });
    }

    @Override
    protected int getImageId() {
        return R.drawable.calendar_resources;
    }

    @Override
    protected void onNext() {
        if (mListener != null) {
            // Indexes follow the current list order; for example, three rows get 0, 1 and 2.
            int index = 0;
            for (RCalendarItemResourcePrimer resource : resources) {
                resource.setIndex(index);
                index++;
            }
            // The List<?> cast is needed because List<RCalendarItemAmountResource> is not a
            // List<RCalendarItemResourcePrimer>. The object is the same list the item already
            // holds.
            getCalendarItemPrimer().setResources((List<RCalendarItemResourcePrimer>)(List<?>) resources);
            mListener.onOrganiseNext(calendaritemEvent);
        }
    }

    @Override
    protected String getFragmentTitle() {
        return Constants.getString(R.string.calendar_wizard_resources);
    }

    @Override
    public void onCreate(@Nullable Bundle state) {
        // Houd alleen de resources met een aantal over; de rest wordt uit het item verwijderd.
        super.onCreate(state);
        // Non-amount resources are first collected into toRemove and then removed in one call,
        // because removing inside the for-each would throw ConcurrentModificationException.
        if (calendaritemEvent != null &&
                calendaritemEvent.getCalendarItem().getResources() != null &&
                !calendaritemEvent.getCalendarItem().getResources().isEmpty()) {
            List<RCalendarItemResourcePrimer> toRemove = new ArrayList<>();
            for (RCalendarItemResourcePrimer resource : calendaritemEvent.getCalendarItem().getResources()) {
                if (!(resource instanceof RCalendarItemAmountResource)) {
                    toRemove.add(resource);
                }
            }
            calendaritemEvent.getCalendarItem().getResources().removeAll(toRemove);
            // After filtering, `resources` is the item's own list.
            this.resources = (List<RCalendarItemAmountResource>)(List<?>) calendaritemEvent.getCalendarItem().getResources();
        }

        // When the item's list was null or empty, the block above is skipped, so a fresh list is
        // created here and attached to the item.
        if (resources == null) {
            this.resources = new ArrayList<>();
            calendaritemEvent.getCalendarItem().setResources((List<RCalendarItemResourcePrimer>)(List<?>) resources);
        }
    }

    @Override
    protected boolean getFloatingActionButtonVisibile() {
        // The floating button is shown only when Constants reports a teacher.
        return Constants.isTeacher();
    }

    @Override
    protected int getStubbedLayout() {
        return 0;
    }

    /**
     * The router implements this interface; setListener casts it.
     */
    public interface OnFragmentInteractionListener {
        void onOrganiseNext(RCalendarItemEvent rCalendarItemEvent);
    }
}
