/*
 * Fills a dialog list with identity rows and reuses the row views that the list hands back. The
 * name and avatar come through two overridable methods, so a subclass can show another person
 * attached to the same item. The e-mail line appears only when it was switched on and the item
 * carries an address.
 */
package nl.brabezo.geon.parrocomlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.component.AvatarView;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;
import nl.brabezo.geon.restcontract.model.identity.RParnasSysGuardian;

/**
 * List of identities in a dialog: avatar and name, and on request the e-mail address of a
 * guardian from ParnasSys.
 */
public class DialogIdentityAdapter<IDENTITYTYPE extends RIdentityPrimer> extends ArrayAdapter<IDENTITYTYPE> {

    private boolean showEmail;

    public DialogIdentityAdapter(Context context, List<IDENTITYTYPE> identities) {
        this(context, identities, false);
    }

    public DialogIdentityAdapter(Context context, List<IDENTITYTYPE> identities, boolean showEmail) {
        // Resource id 0 is passed because getView inflates its own layout, so ArrayAdapter's
        // default view building is never used.
        super(context, 0, identities);
        this.showEmail = showEmail;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_identity_suggestion, parent, false);
            // Hidden only on inflation; a recycled view was made here too and already has the
            // button hidden.
            view.findViewById(R.id.delete_button).setVisibility(View.GONE);
        }

        IDENTITYTYPE identity = getItem(position);
        String name = getName(identity);

        AvatarView avatarView = view.findViewById(R.id.avatar);
        String avatarUrl = getAvatarUrl(identity);
        if (avatarUrl != null) {
            avatarView.setAvatar(avatarUrl);
        }
        else {
            avatarView.setName(name);
        }
        avatarView.invalidate();

        ((TextView) view.findViewById(R.id.name)).setText(name);

        TextView emailTextView = view.findViewById(R.id.email);
        // All three conditions must hold. In every other case the line is hidden, so a recycled
        // row never shows the previous identity's address.
        if (showEmail && identity instanceof RParnasSysGuardian && ((RParnasSysGuardian) identity).getEmail() != null) {
            emailTextView.setText(((RParnasSysGuardian) identity).getEmail());
            emailTextView.setVisibility(View.VISIBLE);
        }
        else {
            emailTextView.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Default: the identity's own name. Subclasses override this to show another field.
     */
    protected String getName(IDENTITYTYPE identity) {
        return identity.getName();
    }

    protected String getAvatarUrl(IDENTITYTYPE identity) {
        return identity.getCachedAvatarUrl();
    }
}
