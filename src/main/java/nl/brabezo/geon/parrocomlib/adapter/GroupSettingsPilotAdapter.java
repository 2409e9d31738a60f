/*
 * Pilot variant of the group settings adapter, where each content item is a list of
 * RGroupChildPrimer shown as one row with a four-column avatar grid and a title holding the child
 * count. transformOtherList puts a header and the settings rows in front of whatever entries the
 * list already holds. transformList appends a header followed by one row per child list. Headers
 * here are always plain titles without progress or auto-coupling, and the pilot start button calls
 * the showPilotInfo hook.
 */
package nl.brabezo.geon.parrocomlib.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.component.ActionStateButton;
import nl.brabezo.geon.parrocomlib.component.FlipCheckbox;
import nl.brabezo.geon.restcontract.model.identity.RGroupChildPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGroupSettings;

public class GroupSettingsPilotAdapter extends GroupSettingsBaseAdapter<GroupSettingsPilotAdapter.ContentViewHolder, List<RGroupChildPrimer>> implements ActionStateButton.OnPerformActionListener {

    private View.OnClickListener onClickListener;
    private CompoundButton.OnCheckedChangeListener onParentTeacherCheckedChangeListener;
    private CompoundButton.OnCheckedChangeListener onParentParentCheckedChangeListener;
    private CompoundButton.OnCheckedChangeListener onMuteGroupCheckedChangeListener;
    private View.OnClickListener getAutoAmountClickListener;

    /**
     * Attached to each content row's pilot start button in finishContentViewHolder.
     */
    private View.OnClickListener pilotShowMoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showPilotInfo();
        }
    };

    /**
     * The holder owns the avatars list and passes that same instance to its PilotAvatarAdapter, so
     * binding refills this list and notifies the adapter rather than creating a new one.
     */
    public static class ContentViewHolder extends SelectableViewHolder {
        public List<RGroupChildPrimer> avatars = new ArrayList<>();
        public View containerView;
        public RecyclerView avatarView;
        public PilotAvatarAdapter childAvatarAdapter;
        public TextView startPilotTitleTextView;
        public TextView startPilotBodyTextView;

        public ContentViewHolder(View view) {
            super(view);
            containerView = view;

            avatarView = (RecyclerView) view.findViewById(R.id.child_avatars_pilot);
            // Avatars are laid out four per row.
            GridLayoutManager layoutManager = new GridLayoutManager(avatarView.getContext(), 4);
            avatarView.setLayoutManager(layoutManager);

            childAvatarAdapter = new PilotAvatarAdapter(avatars);
            avatarView.setAdapter(childAvatarAdapter);

            startPilotTitleTextView = (TextView) view.findViewById(R.id.pilot_start_title);
            startPilotBodyTextView = (TextView) view.findViewById(R.id.pilot_start_body);
        }

        @Override
        protected FlipCheckbox getFlipCheckboxView(View view) {
            return (FlipCheckbox) view.findViewById(R.id.checkBox);
        }
    }

    @Override
    protected List<AbstractMultiTypeHeaderAdapter<List<RGroupChildPrimer>, RGroupSettings, ContentViewHolder, SettingsViewHolder, GroupHeaderViewHolder>.ListItem> transformList(List<List<RGroupChildPrimer>> list,
                                                                                                                                                                          List<AbstractMultiTypeHeaderAdapter<List<RGroupChildPrimer>, RGroupSettings, ContentViewHolder, SettingsViewHolder, GroupHeaderViewHolder>.ListItem> newList) {
        // A null target list is replaced by an empty one, and a null or empty source list returns
        // the target unchanged.
        if (newList == null) {
            newList = new ArrayList<>();
        }

        if (list == null || list.size() <= 0) {
            return newList;
        }
        // A header entry goes only before the first child list. For example, source [A, B]
        // appended to an empty list gives [header, A, B]. Removing an equal entry before adding it
        // moves that entry to the end instead of repeating it, based on ListItem equality.
        boolean first = true;
        for (List<RGroupChildPrimer> item : list) {
            if (first) {
                first = false;
                AbstractMultiTypeHeaderAdapter.ListItem listItem = new AbstractMultiTypeHeaderAdapter.ListItem(item, null, true);
                listItem.setHeaderText(Constants.getString(R.string.group_setting_connect_header));
                if (newList.contains(listItem)) {
                    newList.remove(listItem);
                }
                newList.add(listItem);
            }
            AbstractMultiTypeHeaderAdapter.ListItem listItem = new AbstractMultiTypeHeaderAdapter.ListItem(item, null, false);
            if (newList.contains(listItem)) {
                newList.remove(listItem);
            }
            newList.add(listItem);
        }
        return newList;
    }

    @Override
    protected List<AbstractMultiTypeHeaderAdapter<List<RGroupChildPrimer>, RGroupSettings, ContentViewHolder, SettingsViewHolder, GroupHeaderViewHolder>.ListItem> transformOtherList(List<RGroupSettings> list,
                                                                                                                                                                               List<AbstractMultiTypeHeaderAdapter<List<RGroupChildPrimer>, RGroupSettings, ContentViewHolder, SettingsViewHolder, GroupHeaderViewHolder>.ListItem> newList) {
        if (newList == null) {
            newList = new ArrayList<>();
        }
        if (list == null) {
            return newList;
        }
        // Entries whose settings object is in the incoming list are dropped, so settings that are
        // passed again replace their old rows.
        newList.removeIf(item -> list.contains(item.getOtherObject())); // Remove all old instances of settings
        List<AbstractMultiTypeHeaderAdapter<List<RGroupChildPrimer>, RGroupSettings, ContentViewHolder, SettingsViewHolder, GroupHeaderViewHolder>.ListItem> copy =
                new ArrayList<>();
        // Everything else is set aside and appended after the settings. For example, settings [S]
        // with existing [h, A] gives [settingsHeader, S, h, A].
        if (!newList.isEmpty()) { // Keep the existing items to append after the settings
            copy.addAll(newList);
            newList.clear();
        }
        for (RGroupSettings setting : list) {
            // indexOf compares with equals, so the header is added for the first setting and also
            // for any later setting equal to it.
            if (list.indexOf(setting) == 0) {
                ListItem settingHeaderItem = new ListItem(null, setting, true);
                settingHeaderItem.setHeaderText(Constants.getString(R.string.group_switch_header));
                if (newList.contains(settingHeaderItem)) {
                    newList.remove(settingHeaderItem);
                }
                newList.add(settingHeaderItem);
            }
            ListItem listItem = new ListItem(null, setting, false);
            if (newList.contains(listItem)) {
                newList.remove(listItem);
            }
            newList.add(listItem);
        }
        newList.addAll(copy); // Add copied items again
        return newList;
    }

    /**
     * The base constructor receives settings before content, and it passes the content items to
     * its own superclass first.
     */
    public GroupSettingsPilotAdapter(Context context, List<RGroupSettings> otherItems, List<List<RGroupChildPrimer>> protoItems) {
        super(context, otherItems, protoItems);
    }

    /**
     * Gives the inherited child lists empty instances, so the coupled.size() read in the base
     * header binding finds a list.
     */
    @Override
    protected void init() {
        notInvited = new ArrayList<>();
        invited = new ArrayList<>();
        coupled = new ArrayList<>();
        expired = new ArrayList<>();
    }

    @Override
    protected int getContentItemViewId() {
        return R.layout.item_groupchild_pilot;
    }

    @Override
    protected int getContainerViewId() {
        return R.id.groupchild_item_container;
    }

    @Override
    protected ContentViewHolder finishContentViewHolder(View view, int type) {
        // The start button is looked up inside the row container, and every row shares one
        // listener.
        view.findViewById(getContainerViewId()).findViewById(R.id.pilot_start_button).setOnClickListener(pilotShowMoreClickListener);
        return new ContentViewHolder(view);
    }

    /**
     * Replaces the base header binding completely: every header shows only its title, whatever the
     * role or position.
     */
    @Override
    protected void onBindHeaderViewHolder(GroupHeaderViewHolder headerViewHolder, AbstractMultiTypeHeaderAdapter<List<RGroupChildPrimer>, RGroupSettings, ContentViewHolder, SettingsViewHolder, GroupHeaderViewHolder>.ListItem listItem, int position) {
        headerViewHolder.progressBar.setVisibility(View.GONE);
        headerViewHolder.progressText.setVisibility(View.GONE);
        headerViewHolder.pilotInfoTextView.setVisibility(View.GONE);
        headerViewHolder.showMoreInfoTextView.setVisibility(View.GONE);
        headerViewHolder.headerText.setText(listItem.getHeaderText());
        headerViewHolder.headerText.setVisibility(View.VISIBLE);
        headerViewHolder.autoCouplingContainerView.setVisibility(View.GONE);
    }

    @Override
    protected void onBindContentViewHolder(ContentViewHolder contentViewHolder, List<RGroupChildPrimer> item, int position) {
        contentViewHolder.containerView.setTag(position);

        // The row's list is cleared and refilled on each bind because recycled holders keep the
        // avatars from their previous row.
        contentViewHolder.avatars.clear();
        contentViewHolder.avatars.addAll(item);
        contentViewHolder.childAvatarAdapter.notifyDataSetChanged();
        // The title is formatted with the number of children in this row; for example, a row of 3
        // children passes 3 to the string resource.
        String title = Constants.getString(R.string.pre_pilot_connect_title, item.size());
        contentViewHolder.startPilotTitleTextView.setText(title);
    }

    /**
     * Auto-coupling and selection hooks do nothing in the pilot variant.
     */
    @Override
    protected void setUncoupledItems(int actualItems) {
    }

    @Override
    protected void onAutoCouplingConfirmClicked() {
    }

    @Override
    protected void onAutoCouplingClicked(long amount) {

    }

    @Override
    protected void onGroupChildSelected(RGroupChildPrimer item) {
    }

    /**
     * Switch changes still change the RGroupSettings object in place through the base listeners,
     * but nothing further happens with them here.
     */
    @Override
    protected void onSettingChanged(RGroupSettings settings) {

    }

    /**
     * Empty, so a tap on the pilot start button has no visible effect unless a subclass overrides
     * this.
     */
    @Override
    protected void showPilotInfo() {

    }
}
