/*
 * Builds a sectioned recycler list from any mix of child identity, group and organisation lists,
 * and routes clicks on its rows to a ChildClickListener. convert classifies each list by its first
 * element and expands it into a header followed by one item per element. It then diffs the result
 * against the current items with StartChatParentUtil and dispatches the changes to the adapter, so
 * setAdapter must be called first. The click listener reads the position tag bound on each row and
 * calls the matching callback for the wrapped object.
 */
package nl.brabezo.geon.parrocomlib.model.recycler;

import android.view.View;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.util.StartChatParentUtil;
import nl.brabezo.geon.restcontract.model.auth.ROrganisationPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;

public class ChildOrganisationGroupConverter implements ItemConverter, IdentityClickable {
    private List<ItemModel> items = new ArrayList<>();
    private RecyclerView.Adapter adapter;
    private View.OnClickListener clickListener;
    private ChildClickListener childClickedListener;
    private List<ItemModel> oldItems = new ArrayList<>();


    /**
     * Provides one callback for each kind of wrapped data; only the organisation callback
     * tolerates a null listener.
     */
    public interface ChildClickListener {
        void onChildClicked(RIdentityPrimer identity);

        void onGroupClicked(RGroupPrimer group);

        void onOrganisationClicked(ROrganisationPrimer organisation);
    }

    public ChildOrganisationGroupConverter(ChildClickListener onChildClickedListener) {
        this.childClickedListener = onChildClickedListener;
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is the position written during binding. Wrapped objects of any other
                // type are ignored.
                int pos = (int) view.getTag();
                ItemModel<?, ?> clickedItem = items.get(pos);
                Object clickedData = clickedItem.getWrappedItem();
                if (clickedData instanceof RIdentityPrimer) {
                    onIdentityClicked((RIdentityPrimer) clickedData);
                } else if (clickedData instanceof RGroupPrimer) {
                    onGroupClicked(((RGroupPrimer) clickedData));
                } else if (clickedData instanceof ROrganisationPrimer) {
                    onOrganisationClicked(((ROrganisationPrimer) clickedData));
                }
            }
        };
    }

    private void onOrganisationClicked(ROrganisationPrimer rOrganisationPrimer) {
        if (this.childClickedListener != null) {
            this.childClickedListener.onOrganisationClicked(rOrganisationPrimer);
        }
    }

    /**
     * Unlike onOrganisationClicked, this method and onIdentityClicked call the listener without a
     * null check, so it must be set before a click.
     */
    private void onGroupClicked(RGroupPrimer rGroupPrimer) {
        this.childClickedListener.onGroupClicked(rGroupPrimer);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onIdentityClicked(RIdentityPrimer identity) {
        this.childClickedListener.onChildClicked(identity);
    }

    public void setChildClickedListener(ChildClickListener onChildClickedListener) {
        this.childClickedListener = onChildClickedListener;
    }

    @Override
    public void convert(List... datas) {
        List<ItemModel> tempItems = new ArrayList<>();


        // The output follows the argument order, so convert(children, groups) puts the children
        // section above the groups section.
        for (int i = 0; i < datas.length; i++) {
            List data = datas[i];

            // Null and empty lists are skipped. The first element decides the type of the whole
            // list, and a list whose first element is none of the three types adds nothing.
            if (data != null && data.size() > 0) {
                if (data.get(0) instanceof RIdentityPrimer) {
                    tempItems.addAll(convertChildren(data));
                } else if (data.get(0) instanceof RGroupPrimer) {
                    tempItems.addAll(convertGroups(data));
                } else if (data.get(0) instanceof ROrganisationPrimer) {
                    tempItems.addAll(convertOrganisations(data));
                }
            }
        }

        // The diff is computed against the old list before it is replaced. items must hold the new
        // list before dispatch, so that rows bound after the notifications read the new items.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new StartChatParentUtil(items, tempItems));
        items = tempItems;
        diffResult.dispatchUpdatesTo(adapter);
    }

    private List<ItemModel> convertOrganisations(List<ROrganisationPrimer> organisations) {
        List<ItemModel> localOrganisationItems = new ArrayList<>();
        Object previousItem = null;

        for (ROrganisationPrimer organisation : organisations) {

            // Add a header if needed
            if (previousItem == null || !(previousItem.getClass().equals(organisation.getClass()))) {
                OrganisationHeaderItemModel modelToAdd = new OrganisationHeaderItemModel(true, false, organisation);
                // For example, two organisations give a header with the staff text and two rows
                // with the organisation name shown, three items in all. A single organisation
                // gives the plain header and one row without that mode.
                if (organisations.size() > 1) {
                    modelToAdd.setHeaderText(Constants.getString(R.string.chat_org_header_staff));
                } else {
                    modelToAdd.setHeaderText(Constants.getString(R.string.chat_org_header));
                }
                localOrganisationItems.add(modelToAdd);
            }
            ItemModel<ROrganisationPrimer, ?> modelToAdd = new OrganisationItemModel(false, false, organisation);
            if (organisations.size() > 1) {
                ((OrganisationItemModel) modelToAdd).setShowOrgNameMode(true);
            } else {
                ((OrganisationItemModel) modelToAdd).setShowOrgNameMode(false);
            }
            localOrganisationItems.add(modelToAdd);
            previousItem = organisation;
        }

        return localOrganisationItems;
    }

    private List<ItemModel> convertChildren(List<RIdentityPrimer> children) {
        List<ItemModel> localChildItems = new ArrayList<>();
        Object previousItem = null;

        for (RIdentityPrimer identity : children) {

            // Add a header if needed
            if (previousItem == null || !(previousItem.getClass().equals(identity.getClass()))) {
                ItemModel<RIdentityPrimer, ?> modelToAdd = new IdentityChatHeaderItemModel(true, false, identity);
                localChildItems.add(modelToAdd);
            }

            ItemModel<RIdentityPrimer, ?> modelToAdd = new IdentityItemModel(false, false, identity);

            localChildItems.add(modelToAdd);
            previousItem = identity;
        }

        return localChildItems;
    }

    private List<ItemModel> convertGroups(List<RGroupPrimer> groups) {

        List<ItemModel> localGroupItems = new ArrayList<>();
        Object previousItem = null;

        for (RGroupPrimer group : groups) {

            // Add a header if needed
            if (previousItem == null || !(previousItem.getClass().equals(group.getClass()))) {
                // Group lists follow the same pattern, using the group header and group item
                // models.
                ItemModel<RGroupPrimer, ?> modelToAdd = new GroupHeaderItemModel(true, false, group);
                localGroupItems.add(modelToAdd);
            }

            ItemModel<RGroupPrimer, ?> modelToAdd = new GroupItemModel(false, false, group);
            localGroupItems.add(modelToAdd);
            previousItem = group;
        }

        return localGroupItems;
    }



    @Override
    public View.OnClickListener getOnCLickListener() {
        return clickListener;
    }

    @Override
    public ItemModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getSize() {
        return items.size();
    }

    /**
     * Headers are counted too, so both sizes equal the full item count.
     */
    @Override
    public int getActualItemsSize() {
        return items.size();
    }

}
