/*
 * Lists a user's roles under header rows that show an email address or account name. Each role is
 * shown with its school or user name, an optional unread count and an optional translated role
 * label. transfromList builds the header and item entries, and the bind methods style them
 * according to three flags: selectOnly, showHeaders and showUnread. A selected role is drawn
 * disabled with its checkbox shown, unless the adapter is in select-only mode.
 */
package nl.brabezo.geon.parrocomlib.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.component.FlipCheckbox;
import nl.brabezo.geon.parrocomlib.entities.PRole;

public abstract class RoleAdapter
        extends AbstractHeaderAdapter<PRole, RoleAdapter.SchoolViewHolder, RoleAdapter.MyHeaderViewHolder> {

    /**
     * These flags are read while the list is built and bound. The constructor taking showHeaders
     * also sets showUnread to the same value, which setShowUnread can change later.
     */
    private boolean selectOnly = false;
    private boolean showHeaders = true;
    private boolean showUnread = true;

    public RoleAdapter(Context context, List<PRole> values) {
        super(context, values);
    }

    public RoleAdapter(Context context, boolean selectOnly, List<PRole> values) {
        super(context, values);
        this.selectOnly = selectOnly;
    }

    public RoleAdapter(Context context, List<PRole> values, boolean showHeaders) {
        this(context, values);
        this.showHeaders = showHeaders;
        showUnread = showHeaders;
    }

    @Override
    protected List<ListItem> transfromList(List<PRole> values) {
        List<ListItem> list = new ArrayList<>();
        PRole lastRole = null;

        for (PRole item : values) {
            // Because && binds tighter than ||, a header is added in three cases: for the first
            // role, but only when showHeaders is set; when the previous role's email differs from
            // this one's; or whenever the previous role has no email. With emails a, a, b the
            // result is header a, role, role, header b, role. With showHeaders false, the first
            // header is dropped but header b remains.
            if (lastRole == null && showHeaders || lastRole != null && lastRole.getEmail() != null
                    && !lastRole.getEmail().equals(item.getEmail()) || lastRole != null && lastRole.getEmail() == null) {
                ListItem listItem = new ListItem(item, true);
                if (item.getEmail() == null) {
                    // No e-mail address known, show the account name
                    listItem.setHeaderText(item.getAccountName());
                }
                else {
                    // Otherwise show the e-mail address
                    listItem.setHeaderText(item.getEmail());
                }

                list.add(listItem);
            }

            list.add(new ListItem(item, false));
            lastRole = item;
        }

        return list;
    }

    @Override
    protected int getHeaderContainerViewId() {
        return R.id.header_item_container;
    }

    @Override
    protected int getHeaderItemViewId() {
        return R.layout.item_header;
    }

    @Override
    protected int getItemViewId() {
        return R.layout.item_account;
    }

    @Override
    protected int getContainerViewId() {
        return R.id.group_item_container;
    }

    @Override
    protected MyHeaderViewHolder finishHeaderViewHolder(View headerItemView, int viewType) {
        return new MyHeaderViewHolder(headerItemView);
    }

    @Override
    protected SchoolViewHolder finishViewHolder(View itemView, int viewType) {
        return new SchoolViewHolder(itemView);
    }

    @Override
    protected void onBindHeaderViewHolder(MyHeaderViewHolder viewHolder, ListItem item, int position) {
        // When the first group's header is suppressed, position 0 is a role row, so every header
        // then shows its separator.
        if (position == 0) {
            viewHolder.separatorView.setVisibility(View.GONE);
        }
        else {
            viewHolder.separatorView.setVisibility(View.VISIBLE);
        }

        viewHolder.headerTextView.setText(item.getHeaderText());
    }

    @Override
    protected void onBindParroViewHolder(SchoolViewHolder viewHolder, PRole item, int position) {
        // A selected role is disabled and checked unless selectOnly is set. Its unread count uses
        // the read bubble with dark grey text, while other roles use a purple rectangle with white
        // text.
        if (item.getSelected() && !selectOnly) {
            viewHolder.containerView.setEnabled(false);
            viewHolder.flipCheckbox.setVisibility(View.VISIBLE);

            if (item.getUnreadTotal() > 0 && showUnread) {
                viewHolder.unreadTextView.setText(Integer.toString(item.getUnreadTotal()));
                viewHolder.unreadTextView.setVisibility(View.VISIBLE);
                viewHolder.unreadTextView.setBackgroundResource(R.drawable.bubble_background_read);
                viewHolder.unreadTextView.setTextColor(
                        ContextCompat.getColor(context, R.color.parro_grey_dark));
            }
            else {
                // Here the badge is GONE, which frees its space, whereas unselected rows use
                // INVISIBLE, which keeps the space.
                viewHolder.unreadTextView.setVisibility(View.GONE);
            }
        }
        else {
            viewHolder.containerView.setEnabled(true);
            viewHolder.flipCheckbox.setVisibility(View.INVISIBLE);

            if (item.getUnreadTotal() > 0 && showUnread) {
                viewHolder.unreadTextView.setText(Integer.toString(item.getUnreadTotal()));
                viewHolder.unreadTextView.setVisibility(View.VISIBLE);
                viewHolder.unreadTextView.setBackgroundResource(R.drawable.rect_background_purple);
                viewHolder.unreadTextView.setTextColor(
                        ContextCompat.getColor(context, R.color.parro_white));
            }
            else {
                viewHolder.unreadTextView.setVisibility(View.INVISIBLE);
            }
        }

        String displayName;
        // The school name is preferred; a null or empty school name falls back to the user name.
        if (item.getSchoolName() != null && !item.getSchoolName().isEmpty()) {
            displayName = item.getSchoolName();
        }
        else {
            displayName = item.getUserName();
        }
        viewHolder.schoolNameTextView.setText(displayName);

        // The role label is only shown together with the headers
        if (showHeaders && item.getIdentityType() != null) {
            // Get translation for this role
            int resId = context.getResources()
                    .getIdentifier("role_" + item.getIdentityType().name().toLowerCase(Locale.US), "string", context.getPackageName());
            // The string resource is looked up by name: an identity type whose name() is ABC looks
            // up role_abc in this package. Lowercasing with Locale.US keeps the name independent
            // of the device locale.
            SpannableString ss1 = new SpannableString(Constants.getString(resId));
            viewHolder.roleTextView.setText(ss1);
            viewHolder.roleTextView.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.roleTextView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSelectionChanged(List<PRole> selectedItems, PRole item, boolean selected) {

    }

    /**
     * The selected and unselected colours are the same, so selection does not change the colour.
     */
    @Override
    protected int getSelectedColor(PRole item) {
        return ContextCompat.getColor(context, R.color.parro_secundary);
    }

    @Override
    protected int getUnselectedColor(PRole item) {
        return ContextCompat.getColor(context, R.color.parro_secundary);
    }

    /**
     * Overrides the value set by the showHeaders constructor, and takes effect at the next bind.
     */
    public void setShowUnread(boolean showUnread) {
        this.showUnread = showUnread;
    }

    /**
     * Caches the name, role and unread views of one role row, and points the flip checkbox at the
     * checkBox id.
     */
    public static class SchoolViewHolder extends SelectableViewHolder {

        public TextView schoolNameTextView;
        public TextView roleTextView;
        public TextView unreadTextView;

        public SchoolViewHolder(View view) {
            super(view);
            schoolNameTextView = (TextView) view.findViewById(R.id.school_name);
            roleTextView = (TextView) view.findViewById(R.id.role_name);
            unreadTextView = (TextView) view.findViewById(R.id.unread_count_role);
        }

        @Override
        protected FlipCheckbox getFlipCheckboxView(View view) {
            return (FlipCheckbox) view.findViewById(R.id.checkBox);
        }

    }

    public static class MyHeaderViewHolder extends HeaderViewHolder {

        public TextView headerTextView;
        public View separatorView;

        public MyHeaderViewHolder(View headerItemView) {
            super(headerItemView);
            headerTextView = headerItemView.findViewById(R.id.header);
            separatorView = headerItemView.findViewById(R.id.separator);
        }
    }
}
