/*
 * Lists teachers and guardian children with their RSVP answers, in groups under headers.
 * transfromList turns the flat identity list into entries, and each group opens with an extra
 * entry flagged true. onBindHeaderViewHolder labels a header from the identity it carries, and
 * onBindParroViewHolder fills a row with a name, an avatar and an answer badge. The answer is read
 * from each identity's additional objects under the rsvpdetails key. Subclasses may override
 * getSubHeader to add a sub-header and isRsvpRequired to hide the badges.
 */
package nl.brabezo.geon.parrocomlib.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import nl.brabezo.cobra.restcontract.model.AdditionalObjectKey;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.component.AvatarView;
import nl.brabezo.geon.parrocomlib.component.FlipCheckbox;
import nl.brabezo.geon.parrocomlib.util.Utils;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemRSVPPrimer;
import nl.brabezo.geon.restcontract.model.identity.RGuardianChildPrimer;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;
import nl.brabezo.geon.restcontract.model.identity.RTeacherPrimer;

/**
 * Identities that are neither RGuardianChildPrimer nor RTeacherPrimer produce no entries in
 * transfromList.
 */
public class RsvpIdentityAdapter<IDENTITYTYPE extends RIdentityPrimer> extends AbstractHeaderAdapter<IDENTITYTYPE, RsvpIdentityAdapter.ViewHolder, RsvpIdentityAdapter.MyHeaderViewHolder> {

	private AdditionalObjectKey<RCalendarItemRSVPPrimer> additionalObjectKey = new AdditionalObjectKey<RCalendarItemRSVPPrimer>("rsvpdetails");
	
	private Map<Integer, Integer> positionColorMap;

    /**
     * Left margin in pixels for guardian-child avatars, converted from 8 dp.
     */
    private int leftMargin;

	public RsvpIdentityAdapter(Context context, List<IDENTITYTYPE> list, boolean isSingleSelectionMode) {
		super(context, isSingleSelectionMode, list);
        this.context = context;
        // Only this constructor sets leftMargin. Adapters built with the four-argument constructor
        // keep it at 0, so their guardian avatars get no left margin.
        leftMargin = Utils.convertDpToPixel(context,8);
	}

	public RsvpIdentityAdapter(Context context, List<IDENTITYTYPE> list, boolean isSingleSelectionMode, List<IDENTITYTYPE> selectedList) {
		super(context, isSingleSelectionMode, list, selectedList);
	}

    /**
     * A guardian child opens a new group when its self().getId() differs from that of the guardian
     * child before it, while all teachers share one group opened by the first teacher. Example:
     * children A and B sharing an id, then C with another id, then teachers T1 and T2 give A true,
     * A false, B false, C true, C false, T1 true, T1 false, T2 false. Only the previous child is
     * compared, so ids 1, 2, 1 give three groups.
     */
    @Override
    protected List<ListItem> transfromList(List<IDENTITYTYPE> transformableList) {
        List<ListItem> transformedList = new ArrayList<ListItem>();
        RGuardianChildPrimer previousGuardianChild = null;
        RTeacherPrimer previousTeacher = null;
        for (IDENTITYTYPE listItem : transformableList) {

            if(listItem instanceof RGuardianChildPrimer) {
                RGuardianChildPrimer guardianChild = (RGuardianChildPrimer) listItem;
                if(previousGuardianChild == null) {
                    transformedList.add(new ListItem(listItem,true));
                }else if(!previousGuardianChild.self().getId().equals(guardianChild.self().getId())) {
                    transformedList.add(new ListItem(listItem,true));
                }

                // Every identity also gets its own false-flagged entry, placed after its group's
                // opening entry when one was added.
                transformedList.add(new ListItem(listItem,false));
                previousGuardianChild = guardianChild;
            }else if(listItem instanceof RTeacherPrimer) {
                RTeacherPrimer teacher = (RTeacherPrimer) listItem;
                if(previousTeacher == null) {
                    transformedList.add(new ListItem(listItem,true));
                }
                transformedList.add(new ListItem(listItem,false));
                previousTeacher = teacher;
            }


        }

        return transformedList;
    }

    public RsvpIdentityAdapter(Context context, List<IDENTITYTYPE> list) {
		this(context, list, false);
	}

	@Override
	protected int getItemViewId() {
		return R.layout.item_rsvp_identity;
	}
    @Override
    protected int getHeaderItemViewId() {
        return R.layout.item_child_header;
    }

    @Override
    protected int getHeaderContainerViewId() {
        return R.id.header_item_container;
    }

	@Override
	protected int getContainerViewId() {
		return R.id.child_item_container;
	}

	protected int getSelectedColor() {
		return ContextCompat.getColor(context, R.color.parro_secundary);
	}

	@Override
	protected MyHeaderViewHolder finishHeaderViewHolder(final View itemView, int type) {
		return new MyHeaderViewHolder(itemView);
	}

    @Override
    protected void onBindHeaderViewHolder(final MyHeaderViewHolder holder, ListItem item, int position) {

        if(item.getListItem() instanceof RTeacherPrimer) {
            holder.textView.setText(Constants.getString(R.string.rsvp_header_teacher));
        }else if(item.getListItem() instanceof RGuardianChildPrimer) {
            holder.textView.setText(((RIdentityPrimer)item.getListItem()).getName());
            holder.avatarView.setAvatar(((RIdentityPrimer)item.getListItem()).getCachedAvatarUrl());
            holder.avatarView.setName(((RIdentityPrimer)item.getListItem()).getName());
            holder.avatarView.invalidate();
        }

        // The sub-header line appears on every header when getSubHeader returns text. Otherwise it
        // is set to GONE, so it takes no space.
        if(getSubHeader() != null) {
            holder.subText.setText(getSubHeader());
            holder.subText.setVisibility(View.VISIBLE);
        }else {
            holder.subText.setVisibility(View.GONE);
        }

    }

    protected String getSubHeader() {
        return null;
    }
	
	@Override
	protected void initSetup() {
	}

	/**
	 * Teachers show their own name, and guardian children show the guardian's name and avatar with
	 * the left margin. The badge and subtitle follow unless isRsvpRequired returns false.
	 */
	@Override
	protected void onBindParroViewHolder(final ViewHolder holder, IDENTITYTYPE listItem, int position) {

	    if(listItem instanceof RTeacherPrimer) {
            holder.avatarView.setName(listItem.getName());
            holder.textView.setText(listItem.getName());
        } else if(listItem instanceof RGuardianChildPrimer) {
            RGuardianChildPrimer guardianChild = (RGuardianChildPrimer) listItem;
            holder.textView.setText(guardianChild.getGuardianName());
            // The cast needs the avatar to sit in a RelativeLayout in item_rsvp_identity, or it
            // throws ClassCastException.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.avatarView.getLayoutParams();
            params.setMargins(leftMargin,0,0,0);
            holder.avatarView.setLayoutParams(params);

            holder.avatarView.setName(guardianChild.getGuardianName());
            holder.avatarView.setAvatar(guardianChild.getGuardianCachedAvatarUrl());
        }

		holder.avatarView.invalidate();

		if(isRsvpRequired()) {

			RCalendarItemRSVPPrimer rsvpDetails = listItem.getAdditionalObjects(additionalObjectKey);
			int color;
			// A missing details object and details without an answer both lead to the grey
			// no-answer badge below.
			if(rsvpDetails != null && rsvpDetails.getRsvp() != null){
				// Each handled answer sets a colour, a glyph drawn with the font set in
				// ViewHolder, and a bubble background. Any other value sets only white and leaves
				// the glyph and background as previously bound.
				switch (rsvpDetails.getRsvp()) {
					case ACCEPT:
						color = ContextCompat.getColor(context, R.color.parro_secundary);
						holder.iconTextView.setText("\ue634");
						holder.iconTextView.setBackgroundResource(R.drawable.bubble_rsvp_green);
						break;
					case TENTATIVE:
						color = ContextCompat.getColor(context, R.color.parro_gold);
						holder.iconTextView.setText("\ue9d2");
						holder.iconTextView.setBackgroundResource(R.drawable.bubble_background_gold);
						break;
					case DECLINE:
						color = ContextCompat.getColor(context, R.color.parro_primary);
						holder.iconTextView.setText("\ue9d3");
						holder.iconTextView.setBackgroundResource(R.drawable.bubble_background_primary);
						break;
					default:
						color = Color.WHITE;
						break;
				}
				// The subtitle resource is found by name, so an answer printing as ACCEPT looks up
				// rsvp_type_overview_accept. Locale.ROOT keeps the lower-casing the same whatever
				// the device language. getIdentifier returns 0 when no resource has that name.
				int identifier = context.getResources().getIdentifier("rsvp_type_overview_"+rsvpDetails.getRsvp().toString().toLowerCase(Locale.ROOT), "string", context.getPackageName());
				holder.subTextView.setText(Constants.getString(identifier));

			} else {
				color = ContextCompat.getColor(context, R.color.parro_grey_dark);
				holder.iconTextView.setText("\ue9d4");
				holder.subTextView.setText(Constants.getString(R.string.rsvp_type_overview_no_answer));
				holder.iconTextView.setBackgroundResource(R.drawable.bubble_background_grey_dark_outline);
			}
			// Both views take the chosen colour and are made visible again, because a recycled
			// holder may have been hidden by the else branch.
			holder.iconTextView.setTextColor(color);
			holder.subTextView.setTextColor(color);
			holder.iconTextView.setVisibility(View.VISIBLE);
			holder.subTextView.setVisibility(View.VISIBLE);


		}else {
			holder.iconTextView.setVisibility(View.GONE);
			holder.subTextView.setVisibility(View.GONE);
		}

	}

	/**
	 * A subclass returning false hides the badge and subtitle on every row.
	 */
	protected boolean isRsvpRequired() {
	    return true;
    }

	@Override
	protected ViewHolder finishViewHolder(View itemView, int type) {
		return new ViewHolder(itemView);
	}

	@Override
	protected void onItemSelected(IDENTITYTYPE item) {

	}

	@Override
	protected void onSelectionChanged(List<IDENTITYTYPE> selectedList, IDENTITYTYPE selectedObject, boolean isSelected) {

	}

	@Override
	protected boolean isSelectable(IDENTITYTYPE listItem) {
		return true;
	}

	public static class ViewHolder extends SelectableViewHolder {
		public TextView textView;
		public AvatarView avatarView;
		public TextView subTextView;
		public TextView iconTextView;

		public ViewHolder(View itemView) {
			super(itemView);
			avatarView = (AvatarView) itemView.findViewById(R.id.avatar);
			textView = (TextView) itemView.findViewById(R.id.name);
			subTextView = (TextView) itemView.findViewById(R.id.subtext);
			iconTextView = (TextView) itemView.findViewById(R.id.present_indicator_icon);

			// The badge glyphs set during binding depend on this font.
			iconTextView.setTypeface(StaticValues.getParroFont());

		}

		@Override
		protected FlipCheckbox getFlipCheckboxView(View containerView) {
			return (FlipCheckbox) containerView.findViewById(R.id.checkBox);
		}
	}

	public static class MyHeaderViewHolder extends HeaderViewHolder {
		public TextView textView;
		public AvatarView avatarView;
        public TextView subText;

        public MyHeaderViewHolder(final View itemView) {
            super(itemView);
            avatarView = (AvatarView) itemView.findViewById(R.id.avatar);
            textView = (TextView) itemView.findViewById(R.id.name);
            subText = (TextView) itemView.findViewById(R.id.child_sub_text);
        }

	}
}
