/*
 * Lists identities with an avatar and a name built from first name and surname, and dims a row
 * when isActive returns false. When deletable, each row's delete button stores its position in its
 * tag, and one shared listener reads the tag back to call onDeleteGuardianLink with that item.
 * Subclasses can override isActive (all active by default), setEmailAddress (hides the email by
 * default) and onDeleteGuardianLink (does nothing by default). Both selection hooks do nothing.
 */
package nl.brabezo.geon.parrocomlib.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.component.AvatarView;
import nl.brabezo.geon.parrocomlib.component.FlipCheckbox;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;

public class IdentityAdapter<IDENTITYTYPE extends RIdentityPrimer> extends AbstractAdapter<IDENTITYTYPE, IdentityAdapter.ViewHolder> {

    private boolean isDeletable = false;
    private Context context;
    private View.OnClickListener onDeleteClickListener;

    public IdentityAdapter(Context context, List<IDENTITYTYPE> identities, boolean isDeletable){
        super(context, identities);
        this.context = context;
        this.isDeletable = isDeletable;
        // One listener shared by all rows; it relies on the bind step having stored an Integer
        // position in the button's tag, which the cast unboxes.
        onDeleteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                IDENTITYTYPE identity = items.get(position);
                onDeleteGuardianLink(identity, position);
            }
        };
    }

    public IdentityAdapter(Context context, List<IDENTITYTYPE> identities){
        this(context, identities, false);
    }


    @Override
    protected ViewHolder finishViewHolder(View v, int viewType) {
        // The listener is attached once, when the holder is created, and only in deletable mode;
        // binding then refreshes the tag.
        if(isDeletable) {
            TextView deleteButton = v.findViewById(R.id.delete_button);
            deleteButton.setOnClickListener(onDeleteClickListener);
        }
        return new ViewHolder(v);
    }



    @Override
    protected void onItemSelected(IDENTITYTYPE identity) {

    }

    @Override
    protected void onSelectionChanged(List<IDENTITYTYPE> selectedItems, IDENTITYTYPE item, boolean selected) {

    }

    @Override
    protected int getItemViewId() {
        return R.layout.item_identity;
    }

    @Override
    protected int getContainerViewId(){
        return R.id.identity_item_container;
    }

    @Override
    protected void onBindParroViewHolder(ViewHolder viewHolder, IDENTITYTYPE identity, int position) {
        boolean isActive = isActive(identity);
        // Name examples: "Ann" with a null surname gives "Ann"; a null first name with "Smit"
        // gives " Smit" with a leading space; both null give "".
        String identityName = "";
        if (identity.getFirstname() != null) {
            identityName += identity.getFirstname();
        }
        if (identity.getSurname() != null) {
            identityName += " " + identity.getSurname();
        }

        // With a URL, the avatar call receives the inverse of isActive. Without one, the image is
        // cleared and the name call receives isActive as it is.
        if (identity.getCachedAvatarUrl() != null) {
            String avatarUrl = identity.getCachedAvatarUrl();
            viewHolder.avatarView.setAvatar(avatarUrl, !isActive);
        } else {
            viewHolder.avatarView.setAvatar(null);
            viewHolder.avatarView.setName(identityName, isActive);
        }
        viewHolder.avatarView.invalidate();
        viewHolder.nameTextView.setText(identityName);

        // Inactive rows are drawn at half opacity. Both branches set alpha because holders are
        // recycled.
        if (isActive){
            viewHolder.nameTextView.setAlpha(1);
        } else {
            viewHolder.nameTextView.setAlpha((float) 0.5);
        }

        setEmailAddress(viewHolder, identity);
        // The position stored in the tag is what the shared delete listener reads back.
        if(isDeletable) {
            // Store the position in the delete button
            viewHolder.deleteButton.setVisibility(View.VISIBLE);
            viewHolder.deleteButton.setTag(position);
        } else {
            viewHolder.deleteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Default hides the email view; subclasses override this to fill and show it.
     */
    protected void setEmailAddress(ViewHolder viewHolder, IDENTITYTYPE identity){
        viewHolder.emailAddressTextView.setVisibility(View.GONE);
    }

    /**
     * Returns the adapter's own items list, not a copy, so changing it changes the adapter's data.
     */
    public List<IDENTITYTYPE> getIdentityList(){
        return items;
    }

    /**
     * Default treats every identity as active; subclasses override this to dim some rows.
     */
    protected boolean isActive(IDENTITYTYPE identity) {
        return true;
    }

    protected void onDeleteGuardianLink(IDENTITYTYPE identity, int position){

    }

    /**
     * The delete button gets the icon font and a fixed glyph at creation. getFlipCheckboxView also
     * makes the checkbox visible each time it is looked up.
     */
    public static class ViewHolder extends SelectableViewHolder {
        public AvatarView avatarView;
        public TextView nameTextView;
        public TextView emailAddressTextView;
        public TextView deleteButton;

        public ViewHolder(View v) {
            super(v);
            avatarView = v.findViewById(R.id.avatar);
            nameTextView = v.findViewById(R.id.name);
            emailAddressTextView = v.findViewById(R.id.email);
            deleteButton = v.findViewById(R.id.delete_button);
            deleteButton.setTypeface(StaticValues.getParroFont());
            deleteButton.setText("\ue61b");
        }

        @Override
        protected FlipCheckbox getFlipCheckboxView(View v) {
            FlipCheckbox checkbox = v.findViewById(R.id.checkBox);
            checkbox.setVisibility(View.VISIBLE);
            return checkbox;
        }
    }
}
