/*
 * Wraps one local calendar account as a RecyclerView row and draws its selection and sync state.
 * Callers change the sync state through setSyncing and push percentages through setProgress, whose
 * return value says whether anything changed. bindViewHolder reads progress, syncing and afterSync
 * together to decide which of the spinner, the circular percentage bar, the delete text and the
 * calendar button are visible. afterSync is true only after a call that moves syncing from true to
 * false, and it stays true until the next setSyncing call. createViewHolder connects the container
 * and the delete text to listeners taken from the converter.
 */
package nl.brabezo.geon.parrocomlib.model.recycler;

import android.animation.Animator;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.component.CircularProgressBar;
import nl.brabezo.geon.parrocomlib.model.LocalCalendarItemModel;

public class LocalCalendarModel extends ItemModel<LocalCalendarItemModel, LocalCalendarModel.CalendarViewHolder> {
    /**
     * -1 means no percentage is known; while syncing, binding then shows the indeterminate spinner
     * instead of the circular bar.
     */
    private Integer progress = -1;
    private boolean syncing;
    /**
     * Set only by setSyncing on a true-to-false transition; it selects the post-sync branches in
     * bindViewHolder.
     */
    private boolean afterSync = false;

    public LocalCalendarModel(boolean isSelectedMode, boolean selected, LocalCalendarItemModel groupItemModel) {
        super(isSelectedMode, selected, groupItemModel);
    }

    /**
     * Set the progress percentage.
     *
     * @param progress Current progress percentage
     * @return whether the progress changed
     */
    public boolean setProgress(Integer progress) {
        // Compares by value through Integer.compareTo, so two boxed Integers with the same value
        // count as unchanged. Example: with progress at 40, passing 40 returns false, while
        // passing 41 stores it and returns true.
        if (this.progress.compareTo(progress) != 0) {
            this.progress = progress;
            return true;
        } else {
            return false;
        }

    }

    public Integer getProgress() {
        return this.progress;
    }

    @Override
    public void bindViewHolder(CalendarViewHolder viewHolder, int position) {
        // Holders are reused, so the position tags are refreshed on every bind; a listener shared
        // by all rows reads the clicked view's tag to know the row.
        viewHolder.containerView.setTag(position);
        viewHolder.removeLocalItemsTextView.setTag(position);
        viewHolder.calendarButton.setTag(position);
        LocalCalendarItemModel calendarItemModel = getWrappedItem();
        viewHolder.nameView.setText(calendarItemModel.getAccountName());

        // A null display name hides the subtext with GONE, so the name line takes its space.
        if (calendarItemModel.getDisplayName() != null) {
            viewHolder.subTextView.setText(calendarItemModel.getDisplayName());
            viewHolder.subTextView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.subTextView.setVisibility(View.GONE);
        }

        // The account color goes to the highlight and text color in both branches; only the
        // checked flag differs between them.
        int color = calendarItemModel.getColor();
        boolean itemSelected = isSelected();
        if (itemSelected) {
            viewHolder.avatarView.setChecked(true);
            viewHolder.avatarView.setHighlightColor(color);
            viewHolder.avatarView.setTextColor(color);

        } else {
            viewHolder.avatarView.setChecked(false);
            viewHolder.avatarView.setHighlightColor(color);
            viewHolder.avatarView.setTextColor(color);
        }


        // setButtonTintList on the radio button exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {

            // Button color
            int[][] states = new int[][]{new int[]{-color}, new int[]{color}};
            int[] colors = new int[]{-color, color};

            ColorStateList myList = new ColorStateList(states, colors);
            viewHolder.avatarView.setButtonTintList(myList);

            // invalidate forces a redraw so the new tint appears without waiting for another
            // layout pass.
            viewHolder.avatarView.invalidate();
        }

        if (itemSelected) {

            // The calendar button is shown only for a non-null account type that differs from
            // Constants.ACCOUNT_TYPE(); a null type hides it.
            if (syncing) {
                if (calendarItemModel.getAccountType() != null && !calendarItemModel.getAccountType().equals(Constants.ACCOUNT_TYPE())) {
                    viewHolder.calendarButton.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.calendarButton.setVisibility(View.GONE);
                }


                // With a known percentage the spinner is swapped for the circular bar. With -1 the
                // spinner shows, and the circular bar is reset to 0 and hidden. In both cases the
                // delete text is INVISIBLE rather than GONE, so it keeps its layout space.
                if (progress > -1) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.circularProgressBar.setVisibility(View.VISIBLE);
                    viewHolder.circularProgressBar.setProgress(progress);
                    viewHolder.removeLocalItemsTextView.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.removeLocalItemsTextView.setVisibility(View.INVISIBLE);
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                    viewHolder.circularProgressBar.setProgress(0);
                    viewHolder.circularProgressBar.setVisibility(View.INVISIBLE);
                }
            } else if (afterSync && progress > -1) {

                // First bind after syncing has finished: reset the progress
                progress = -1;
                viewHolder.circularProgressBar.setProgress(progress);

                // showView reveals the delete text with a circular animation. Because progress was
                // just reset to -1, later binds while afterSync is still true skip this branch and
                // go to the final else, so the reveal runs once per finished sync.
                showView(viewHolder.removeLocalItemsTextView);

                // The finished state uses a different glyph and the secondary color, unlike the
                // primary-colored glyph in the idle branch.
                viewHolder.removeLocalItemsTextView.setText("\uE6B0");
                viewHolder.removeLocalItemsTextView.setTextColor(ContextCompat.getColor(viewHolder.removeLocalItemsTextView.getContext(), R.color.parro_secundary));

                viewHolder.subTextView.setText(calendarItemModel.getDisplayName());
                viewHolder.circularProgressBar.setVisibility(View.GONE);
                viewHolder.progressBar.setVisibility(View.GONE);

                if (calendarItemModel.getAccountType() != null && !calendarItemModel.getAccountType().equals(Constants.ACCOUNT_TYPE())) {
                    viewHolder.calendarButton.setVisibility(View.VISIBLE);
                }
            } else if (!afterSync) {
                // This is the idle case: not syncing, and no sync has just finished. The delete
                // text shows only when the calendar id is neither null nor -1.
                viewHolder.calendarButton.setVisibility(View.GONE);
                if (calendarItemModel.getCalendarId() != null && calendarItemModel.getCalendarId() != -1) {
                    viewHolder.removeLocalItemsTextView.setVisibility(View.VISIBLE);
                    viewHolder.removeLocalItemsTextView.setText("\uE6AF");
                    viewHolder.removeLocalItemsTextView.setTextColor(ContextCompat.getColor(viewHolder.removeLocalItemsTextView.getContext(), R.color.parro_primary));

                } else {
                    viewHolder.removeLocalItemsTextView.setVisibility(View.INVISIBLE);
                }
                viewHolder.subTextView.setText(calendarItemModel.getDisplayName());
                viewHolder.circularProgressBar.setVisibility(View.GONE);
                viewHolder.progressBar.setVisibility(View.GONE);
            } else {
                // This case is afterSync with progress already at -1, which covers every bind
                // after the first post-sync bind. Only the calendar button and spinner are set
                // here, so the other views keep whatever state this holder last had.
                if (calendarItemModel.getAccountType() != null && !calendarItemModel.getAccountType().equals(Constants.ACCOUNT_TYPE())) {
                    viewHolder.calendarButton.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.calendarButton.setVisibility(View.GONE);
                }
                viewHolder.progressBar.setVisibility(View.GONE);
            }
        } else {
            // Unselected rows hide every sync indicator and the calendar button, whatever the sync
            // state is.
            viewHolder.circularProgressBar.setProgress(0);
            viewHolder.circularProgressBar.setVisibility(View.GONE);
            viewHolder.removeLocalItemsTextView.setVisibility(View.INVISIBLE);
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.calendarButton.setVisibility(View.GONE);
        }
    }

    private void showView(View rootAndroid) {


        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // A circular reveal needs an attached view. On a detached view nothing is done, so its
            // visibility stays as it was.
            if (rootAndroid.isAttachedToWindow()) {
                // The reveal starts at the center and grows to half the larger side. Example: an
                // 80x40 view reveals from (40,20) out to radius 40.
                int radius = Math.max(rootAndroid.getWidth(), rootAndroid.getHeight()) / 2;
                Animator reveal = ViewAnimationUtils.createCircularReveal(rootAndroid, (rootAndroid.getWidth() / 2), (rootAndroid.getHeight() / 2), 0, radius);
                rootAndroid.setVisibility(View.VISIBLE);
                reveal.start();
            }
        } else {
            rootAndroid.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_local_calendar;
    }

    @Override
    public CalendarViewHolder createViewHolder(View itemView, ItemConverter itemconverter) {
        // The holder wraps the container, not the inflated root. The delete text gets its own
        // listener only when the converter is a LocalCalendarItemConverter.
        View containerView = itemView.findViewById(R.id.chatroom_item_container);
        containerView.setOnClickListener(itemconverter.getOnCLickListener());
        View removeLocalItemsTextView = itemView.findViewById(R.id.remove_local_items);
        if (itemconverter instanceof LocalCalendarItemConverter) {
            removeLocalItemsTextView.setOnClickListener(((LocalCalendarItemConverter) itemconverter).getDeleteItemsClickListener());
        }
        return new CalendarViewHolder(containerView);
    }

    public void setSyncing(boolean syncing) {
        // Only a true-to-false change sets afterSync, and any other call clears it. Example:
        // setSyncing(true) then setSyncing(false) gives afterSync true, and a second
        // setSyncing(false) makes it false again.
        if (this.syncing && !syncing) {
            afterSync = true;
        } else {
            afterSync = false;
        }
        this.syncing = syncing;
    }

    public boolean isSyncing() {
        return this.syncing;
    }

    @Override
    public int getViewHolderType() {
        return 901;
    }

    public static class CalendarViewHolder extends ItemModel.DefaultViewHolder {
        public View containerView;
        public TextView nameView;
        public TextView subTextView;
        public AppCompatRadioButton avatarView;
        public CircularProgressBar circularProgressBar;
        public TextView removeLocalItemsTextView;
        public ProgressBar progressBar;
        public TextView calendarButton;

        public CalendarViewHolder(View view) {
            // Sets the starting look that binding later overrides: a secondary-colored circular
            // bar, and a delete text in the app font with the default glyph that starts INVISIBLE.
            // Both progress views start GONE.
            super(view);
            this.containerView = view;
            this.avatarView = view.findViewById(R.id.avatar);
            this.nameView = view.findViewById(R.id.name);
            this.subTextView = view.findViewById(R.id.subtext);
            circularProgressBar = view.findViewById(R.id.sync_progress);
            circularProgressBar.setTextColor(ContextCompat.getColor(circularProgressBar.getContext(), R.color.parro_secundary));
            circularProgressBar.setProgressColor(ContextCompat.getColor(circularProgressBar.getContext(), R.color.parro_secundary));
            circularProgressBar.setTextSizeFracture(4);
            removeLocalItemsTextView = view.findViewById(R.id.remove_local_items);
            removeLocalItemsTextView.setTypeface(StaticValues.getParroFont());
            removeLocalItemsTextView.setText("\uE6AF");
            removeLocalItemsTextView.setVisibility(View.INVISIBLE);
            circularProgressBar.setVisibility(View.GONE);
            progressBar = view.findViewById(R.id.progressBar);
            progressBar.setVisibility(View.GONE);
            // calendarButton is the view with id delay_warning.
            calendarButton = view.findViewById(R.id.delay_warning);
        }
    }
}
