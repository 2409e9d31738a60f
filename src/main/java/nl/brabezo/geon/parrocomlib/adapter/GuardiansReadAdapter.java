/*
 * Shows one row per child in a flat list of guardian-child entries, grouping the entries by their
 * identiteit() link in the order each link first appears. A row takes its name and avatar from the
 * first entry of its group. It shows how many entries in the group carry read-count details out of
 * the group size, and shows a read icon when at least one does. The grouping is rebuilt by a
 * registered data observer on onChanged, and lazily in getItemCount while it is empty. Tapping a
 * row hands the whole group to the abstract onChildSelected.
 */
package nl.brabezo.geon.parrocomlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.brabezo.cobra.restcontract.model.AdditionalObjectKey;
import nl.brabezo.cobra.restcontract.model.Link;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.component.AvatarView;
import nl.brabezo.geon.restcontract.model.identity.RGuardianChildPrimer;

public abstract class GuardiansReadAdapter<IDENTITYTYPE extends RGuardianChildPrimer> extends RecyclerView.Adapter<GuardiansReadAdapter.ViewHolder> {

    /**
     * Link to all entries that share it, kept in input order.
     */
    private HashMap<Link, List<RGuardianChildPrimer>> childGuardianMap;
    /**
     * Maps a row position to a link, since HashMap has no order; its size always equals the map's
     * size.
     */
    private List<Link> deduplicatedIdentityLinks = new ArrayList<>();
    private final Context context;
    private List<IDENTITYTYPE> children;
    private View.OnClickListener onClickListener;
    /**
     * Only whether this key is present counts toward the read count; its string content is not
     * parsed.
     */
    private AdditionalObjectKey<String> additionalReadCountKey = new AdditionalObjectKey<String>("readcountdetails");

    public GuardiansReadAdapter(Context context, List<IDENTITYTYPE> items){
        this.context = context;
        this.children = items;
        this.childGuardianMap = new HashMap<>();
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
        // notifyDataSetChanged reaches onChanged and rebuilds the groups before rebinding. Range
        // notifications such as notifyItemInserted do not go through onChanged here.
        registerAdapterDataObserver(new GuardiansReadDataObserver());
    }

    /**
     * Example: A(link1), B(link1), C(link2) gives the map {link1: [A, B], link2: [C]}, the order
     * [link1, link2], and two rows.
     */
    private void createMapFromList(List<IDENTITYTYPE> items){
        childGuardianMap.clear();
        deduplicatedIdentityLinks.clear();
        for(IDENTITYTYPE item : items) {
            List<RGuardianChildPrimer> guardians = childGuardianMap.get(item.identiteit());
            if(guardians==null) {
                guardians = new ArrayList<>();
                guardians.add(item);
                childGuardianMap.put(item.identiteit(), guardians);
            } else {
                guardians.add(item);
            }

            if(!deduplicatedIdentityLinks.contains(item.identiteit())) {
                deduplicatedIdentityLinks.add(item.identiteit());
            }
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View wrapper = inflater.inflate(R.layout.item_guardian_read, parent, false);
        View containerView = wrapper.findViewById(R.id.guardian_item_container);
        // The holder is built on the inner container view rather than the inflated root.
        ViewHolder viewHolder = new ViewHolder(containerView);
        return viewHolder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Relies on the map having been built; getItemCount builds it if no onChanged has yet.
        List<RGuardianChildPrimer> guardians = this.childGuardianMap.get(this.deduplicatedIdentityLinks.get(position));
        // Each group list is created with one entry, so index 0 always exists; the first entry
        // supplies the row's name and avatar.
        RGuardianChildPrimer guardian = guardians.get(0);

        holder.itemView.setTag(position);
        // A tap on the child offers a chat with its guardians.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChildSelected(guardians);
            }
        });

        holder.avatarView.setName(guardian.getName());
        holder.avatarView.setAvatar(guardian.getCachedAvatarUrl());
        holder.mTextView.setText(guardian.getName());
        holder.chatIconTextView.setVisibility(View.GONE);
        holder.avatarView.invalidate();

        // Example: 3 entries, 2 with read details, gives readCounter 2; the plural form is chosen
        // by 3 and the format receives (2, 3).
        int readCounter = 0;
        for (RGuardianChildPrimer guardianChild : guardians) {
            String readDetails = guardianChild.getAdditionalObjects(additionalReadCountKey);
            if (readDetails != null){
                readCounter++;
            }
        }

        String subString = context.getResources().getQuantityString(R.plurals.number_of_parents_read, guardians.size(), readCounter, guardians.size());

        holder.subTextView.setText(subString);
        if (readCounter > 0){
            holder.iconTextView.setVisibility(View.VISIBLE);
        } else {
            holder.iconTextView.setVisibility(View.GONE);
        }

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Before the map is built, it is built here from the current items so that the count
        // matches the deduplicated rows.
        if (childGuardianMap == null || childGuardianMap.isEmpty()) {
            // With an empty item list the map stays empty, so this rebuild runs again on every
            // call and returns 0.
            createMapFromList(children);
        }
        // Counts distinct links, not entries.
        return childGuardianMap.size();
    }


    /**
     * Inner, non-static class so that it can reach children and the rebuild method.
     */
    public class GuardiansReadDataObserver extends RecyclerView.AdapterDataObserver {

        @Override
        public void onChanged() {
            createMapFromList(children);
            super.onChanged();
        }
    }

    /**
     * Receives every entry of the tapped child, in input order.
     */
    public abstract void onChildSelected(List<RGuardianChildPrimer> guardianChildren);

    /**
     * The chat icon is hidden at creation and again on every bind; the read icon gets the icon
     * font and a fixed glyph once.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public AvatarView avatarView;
        public TextView mTextView;
        public TextView subTextView;
        public TextView chatIconTextView;
        public TextView iconTextView;
        public ViewHolder(View v) {
            super(v);
            avatarView = v.findViewById(R.id.avatar);
            mTextView = v.findViewById(R.id.name);
            subTextView = v.findViewById(R.id.subtext);
            chatIconTextView = v.findViewById(R.id.chat_icon);
            chatIconTextView.setTypeface(StaticValues.getParroFont());
            chatIconTextView.setText("\ue624");
            chatIconTextView.setVisibility(View.GONE);
            iconTextView = v.findViewById(R.id.read_icon);
            iconTextView.setTypeface(StaticValues.getParroFont());
            iconTextView.setText("\ue634");
        }
    }

}
