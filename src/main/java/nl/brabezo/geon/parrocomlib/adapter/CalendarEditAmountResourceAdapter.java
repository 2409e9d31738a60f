/*
 * Binds an editable list of amount resources to expandable cards and writes each edit straight
 * back into the list passed to the constructor. Each card's display state lives in stateMap, keyed
 * by adapter position. Tapping the card toggles it between COLLAPSED and EXPANDED, which shows the
 * remark and remove button. Tapping the amount toggles it between COLLAPSED and SELECT_AMOUNT,
 * which shows the number picker, and toggleState closes the card opened before. Holders find their
 * item through the position stored as the itemView tag in onBindViewHolder, and the watchers,
 * picker and remove button all index items with it and then call the onitemChanged hook.
 */
package nl.brabezo.geon.parrocomlib.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.component.IconTextViewLayout;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemAmountResource;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemResourcePrimer;

public class CalendarEditAmountResourceAdapter extends RecyclerView.Adapter<CalendarEditAmountResourceAdapter.OrganiseItemViewHolder> {
    /**
     * Held by reference, so title, remark and amount edits and removals change the caller's list
     * and its objects directly.
     */
    private List<RCalendarItemAmountResource> items;
    /**
     * Keyed by adapter position, not by item; a position with no entry is stored as COLLAPSED the
     * first time it is bound.
     */
    private HashMap<Integer, CardState> stateMap = new HashMap<>();
    /**
     * Position of the card last toggled through toggleState, or -1 before any toggle; it is
     * collapsed when a different card is toggled.
     */
    private int previousEditPosition = -1;

    public CalendarEditAmountResourceAdapter(List<RCalendarItemAmountResource> items) {
        this.items = items;
    }

    @Override
    public OrganiseItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_amountresource, parent, false);

        // The holder wraps the inner organise_item_container rather than the inflated root, so
        // tags, click listeners and view lookups all work on that container.
        v = v.findViewById(R.id.organise_item_container);
        return new OrganiseItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(OrganiseItemViewHolder holder, int position) {
        RCalendarItemAmountResource item = items.get(position);
        // The tag must be set before any setText, because setText fires the title and remark
        // watchers, which look up their item by this tag; with a stale tag they would copy this
        // item's text into another item.
        holder.itemView.setTag(position);
        final Context itemViewContext = holder.itemTypeTexView.getContext();
        // Looks the hint up by name: type VOLUNTEER becomes the string resource
        // resource_type_volunteer. getIdentifier returns 0 when no such string exists.
        int itemTypeLabel = itemViewContext.getResources().getIdentifier("resource_type_" + item.getType().toString().toLowerCase(Locale.ROOT), "string", itemViewContext.getPackageName());
        holder.itemTypeInputLayout.setHint(Constants.getString(itemTypeLabel));
        holder.itemTypeTexView.setText(item.getTitle());
        // Amounts of zero or less show "?" and put the picker at 1, its minimum, since the picker
        // only covers 1 to 100.
        if(item.getAmount() > 0) {
            holder.amountTextView.setText(Integer.toString(item.getAmount()));
            holder.numberPicker.setValue(item.getAmount());
        } else {
            holder.amountTextView.setText("?");
            holder.numberPicker.setValue(1);
        }
        holder.remarkTextView.setText(item.getDescription());

        // Picker, remark and remove visibility come from the stored state for this position, so a
        // recycled holder does not keep the previous row's layout.
        holder.recreateState(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Empty hook called after title, remark and amount edits, card toggles and removals;
     * subclasses override it to react to list changes.
     */
    protected void onitemChanged() {

    }

    protected void onFragmentFocusChange(View view, boolean b) {

    }

    /**
     * Card layouts; recreateState lays out EDIT_TITLE the same as COLLAPSED.
     */
    public enum CardState {
        COLLAPSED,
        SELECT_AMOUNT,
        EDIT_TITLE,
        EXPANDED
    }

    public class OrganiseItemViewHolder extends RecyclerView.ViewHolder {
        public EditText itemTypeTexView;
        public TextInputLayout itemTypeInputLayout;
        public TextView iconTextView;
        public TextView amountTextView;
        public EditText remarkTextView;
        public TextView expandTextView;
        public IconTextViewLayout iconTextViewLayout;
        public NumberPicker numberPicker;
        /**
         * Copies the full current text into the tagged item's title on every change, including the
         * setText done while binding.
         */
        private TextWatcher titleTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                RCalendarItemAmountResource organiseItem = items.get((Integer) OrganiseItemViewHolder.this.itemView.getTag());
                organiseItem.setTitle(s.toString());
                onitemChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        /**
         * Same as the title watcher but for the description; it stays attached while the remark is
         * hidden, so binding still writes the description back.
         */
        private TextWatcher remarkTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                RCalendarItemAmountResource organiseItem = items.get((Integer) OrganiseItemViewHolder.this.itemView.getTag());
                organiseItem.setDescription(s.toString());
                onitemChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        public View amountContainer;
        public View numberPickContainer;
        /**
         * Holds only the position last read by the picker listener.
         */
        public int viewHolderPosition;

        public OrganiseItemViewHolder(View itemView) {
            super(itemView);

            itemTypeTexView = (EditText) itemView.findViewById(R.id.item_type);
            itemTypeTexView.addTextChangedListener(titleTextWatcher);
            itemTypeInputLayout = (TextInputLayout) itemView.findViewById(R.id.item_type_layout);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // From EXPANDED this goes to COLLAPSED; from COLLAPSED or SELECT_AMOUNT it
                    // goes to EXPANDED.
                    toggleState(CardState.COLLAPSED, CardState.EXPANDED);
                    final int position = (Integer) itemView.getTag();
                    // Rebinds the row so title, amount and icon are refreshed along with the new
                    // visibility.
                    notifyItemChanged(position);
                    onitemChanged();
                }
            });
            remarkTextView = (EditText) itemView.findViewById(R.id.remark);
            remarkTextView.setVisibility(View.GONE);
            remarkTextView.addTextChangedListener(remarkTextWatcher);

            iconTextView = (TextView) itemView.findViewById(R.id.resource_amount_icon);
            iconTextView.setTypeface(StaticValues.getParroFont());
            iconTextView.setText("\ue62b");
            amountContainer = itemView.findViewById(R.id.amount_container);
            amountContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int position = (Integer) itemView.getTag();
                    RCalendarItemAmountResource resource = items.get(position);
                    // An empty resource gets the picker minimum, 1, as its amount before the
                    // picker opens, so the model matches the value the picker shows.
                    if (resource.isEmpty()) {
                        items.get(position).setAmount(numberPicker.getMinValue());
                    }
                    // Only an exact SELECT_AMOUNT flips back to COLLAPSED; from EXPANDED the card
                    // goes straight to SELECT_AMOUNT.
                    toggleState(CardState.COLLAPSED, CardState.SELECT_AMOUNT);
                    notifyItemChanged(position);
                }
            });
            expandTextView = (TextView) itemView.findViewById(R.id.expand_icon);
            expandTextView.setTypeface(StaticValues.getParroFont());
            expandTextView.setText("\ue60c");
            amountTextView = (TextView) itemView.findViewById(R.id.resource_amount);

            numberPickContainer = itemView.findViewById(R.id.number_pick_container);
            numberPickContainer.setVisibility(View.GONE);
            numberPicker = (NumberPicker) itemView.findViewById(R.id.numberPicker);
            // This 1 to 100 range bounds every amount the picker can write back.
            numberPicker.setMinValue(1);
            numberPicker.setMaxValue(100);
            numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                @Override
                public void onValueChange(NumberPicker numberPicker, int i, int i2) {
                    // i2 is the new value; it is stored and shown in amountTextView directly,
                    // without rebinding the row.
                    viewHolderPosition = (int) itemView.getTag();
                    RCalendarItemAmountResource organiseItem = items.get(viewHolderPosition);
                    organiseItem.setAmount(i2);
                    amountTextView.setText(Integer.toString(i2));
                    onitemChanged();
                }
            });
            iconTextViewLayout = (IconTextViewLayout) itemView.findViewById(R.id.remove);
            iconTextViewLayout.setVisibility(View.GONE);
            iconTextViewLayout.setIconText("\ue61b");
            iconTextViewLayout.setLabelText(Constants.getString(R.string.calendar_wizard_remove));
            iconTextViewLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int position = (Integer) OrganiseItemViewHolder.this.itemView.getTag();
                    // Removes by index because position is an int, then notifies the removal.
                    items.remove(position);
                    notifyItemRemoved(position);
                    // Rebinds the rows from the removed position on, so their tags are reset to
                    // their new, shifted positions.
                    notifyItemRangeChanged(position, items.size());
                    onitemChanged();
                }
            });
        }

        /**
         * Only SELECT_AMOUNT shows the picker and only EXPANDED shows remark and remove;
         * COLLAPSED, EDIT_TITLE and the default hide all three. Each branch also refreshes the
         * type icon.
         */
        public void recreateState(int position) {
            // Storing COLLAPSED for a missing entry keeps the switch from unboxing a null state.
            if (stateMap.get(position) == null) {
                stateMap.put(position, CardState.COLLAPSED);
            }
            switch (stateMap.get(position)) {
                case COLLAPSED: {
                    numberPickContainer.setVisibility(View.GONE);
                    remarkTextView.setVisibility(View.GONE);
                    iconTextViewLayout.setVisibility(View.GONE);
                    setAmountState(position);
                    break;
                }
                case SELECT_AMOUNT: {
                    numberPickContainer.setVisibility(View.VISIBLE);
                    setAmountState(position);
                    remarkTextView.setVisibility(View.GONE);
                    iconTextViewLayout.setVisibility(View.GONE);
                    break;
                }
                case EDIT_TITLE: {
                    numberPickContainer.setVisibility(View.GONE);
                    remarkTextView.setVisibility(View.GONE);
                    iconTextViewLayout.setVisibility(View.GONE);
                    setAmountState(position);
                    break;
                }
                case EXPANDED: {
                    numberPickContainer.setVisibility(View.GONE);
                    remarkTextView.setVisibility(View.VISIBLE);
                    iconTextViewLayout.setVisibility(View.VISIBLE);
                    setAmountState(position);
                    break;
                }
                default: {
                    numberPickContainer.setVisibility(View.GONE);
                    remarkTextView.setVisibility(View.GONE);
                    iconTextViewLayout.setVisibility(View.GONE);
                    setAmountState(position);
                    break;
                }
            }
        }

        /**
         * Chooses the icon text from the item type; types other than EQUIPMENT and VOLUNTEER leave
         * the icon text unchanged.
         */
        private void setAmountState(int position) {
            RCalendarItemResourcePrimer resource = items.get(position);
            switch(resource.getType()) {
                case EQUIPMENT: iconTextView.setText("\ue8be"); break;
                case VOLUNTEER: iconTextView.setText("\ue62a"); break;
            }
        }

        // Switches this card between the two states and collapses the card that was edited before.
        private void toggleState(CardState toggleState, CardState state) {
            // Example with (COLLAPSED, EXPANDED): a stored EXPANDED becomes COLLAPSED, any other
            // state becomes EXPANDED.
            final int position = (Integer) OrganiseItemViewHolder.this.itemView.getTag();
            if (stateMap.get(position) == state) {
                stateMap.put((Integer) itemView.getTag(), toggleState);
            } else {
                stateMap.put((Integer) itemView.getTag(), state);
            }
            // Applies the new visibility at once, before the caller asks for a rebind.
            recreateState((Integer) itemView.getTag());
            // The previous card is forced to COLLAPSED and rebound only when a different card is
            // toggled; toggling the same card again leaves it as the recorded one.
            if (position != previousEditPosition) {
                if (previousEditPosition > -1) {
                    stateMap.put(previousEditPosition, CardState.COLLAPSED);
                    notifyItemChanged(previousEditPosition);
                }
                previousEditPosition = position;
            }
        }
    }

}
