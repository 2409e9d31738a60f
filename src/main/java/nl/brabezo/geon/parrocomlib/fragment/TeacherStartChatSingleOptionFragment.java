/*
 * Shows a teacher two ways to start a chat with the currently selected members: a private or group
 * conversation, and a family room around the child of the selected guardians. The selection
 * arrives through a shared view-model's live data. Each change records the selection and the first
 * guardian's child, looks up existing rooms for the member ids in the chat room repository, and
 * refreshes whichever views are already bound. Tapping the first option posts a lookup event on
 * the bus, and the reply handler passes the result to the activity listener. When an existing
 * family room admin map is supplied, the family option is disabled and replaced by a
 * request-access button, whose bus reply shows a snackbar.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.brabezo.cobra.restcontract.model.Link;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.component.AvatarView;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.component.InfoPopupBar;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.ChildConversationRequestAccessEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.ChildConversationRequestAccessResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetExistingChatroomsWithMembersEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetExistingChatroomsWithMembersResponseEvent;
import nl.brabezo.geon.parrocomlib.model.viewmodel.chat.SelectedChatMemberListViewModel;
import nl.brabezo.geon.parrocomlib.repo.ChatRoomRepo;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.parrocomlib.util.ChatRoomUtil;
import nl.brabezo.geon.restcontract.model.calendar.RCalendarItemPrimer;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomChildPrimer;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomMember;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomType;
import nl.brabezo.geon.restcontract.model.chat.RExistingChatRooms;
import nl.brabezo.geon.restcontract.model.event.RCalendarItemEvent;
import nl.brabezo.geon.restcontract.model.identity.RChildGuardianPrimer;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;
import nl.brabezo.geon.restcontract.model.identity.RTeacherPrimer;

public class TeacherStartChatSingleOptionFragment extends ParroBaseFragment
{
	/**
	 * Bundle keys: CALENDAR_ITEM_EVENT is used for saved state only, and EXISTING_ADMIN for both
	 * the fragment arguments and saved state.
	 */
	private static final String CALENDAR_ITEM_EVENT = "CALENDAR_ITEM_EVENT";
	private static final String EXISTING_ADMIN = "EXISTING_ADMIN";
	private View calendarContainer;
	private AvatarView singleChatIcon;
	private AvatarView familyChatIcon;
	private TextView names;
	private TextView childNameTextView;
	private TextView teacherOfHeader;
	private TextView firstOptionHeader;
	private TextView familyHeader;
	private View organiseContainer;
	private TextView existingFamilyRoomExplanation;
	private TextView askButton;
	/**
	 * Copy of the latest non-empty selection from the view model. It stays null until the first
	 * such update; the family click then does nothing, and the first-option click posts it as it
	 * is.
	 */
	private ArrayList<RIdentityPrimer> initialSelection;
	/**
	 * Rooms the repository found for the selected identity ids on the last selection change; may
	 * be null.
	 */
	private RExistingChatRooms existingChatroom;
	private CoordinatorLayout coordinatorLayout;
	private InfoPopupBar endedPopupBar;

	private OnFragmentInteractionListener mListener;
	/**
	 * The first guardian primer in the selection. Its child's cached avatar, when present, takes
	 * precedence over the name-based family icon.
	 */
	private RChildGuardianPrimer child;

	/**
	 * Keys read here are "admin", the name put into the ask-admittance text, and "familyRoomId",
	 * parsed as a long when access is requested. A non-null map switches the family option to
	 * request-access mode.
	 */
	private HashMap<String, String> existingFamilyRoomAdmin;

	/**
	 * Created fresh with an empty calendar item on first creation and carried across recreation
	 * through onSaveInstanceState.
	 */
	private RCalendarItemEvent calendarItemEvent;

	private SelectedChatMemberListViewModel selectedChatMemberListViewModel;

	/**
	 * Child name of the first guardian in the selection. It stays null when no guardian is
	 * selected, and several headers are only set once it is known.
	 */
	private String childName = null;

	/**
	 * Creates the fragment without arguments, so the family option starts a new family room when
	 * tapped.
	 */
	public static TeacherStartChatSingleOptionFragment newInstance(
		final BaseActivityRouter activityRouter)
	{
		TeacherStartChatSingleOptionFragment fragment = new TeacherStartChatSingleOptionFragment();
		fragment.setActivityRouter(activityRouter);
		return fragment;
	}

	/**
	 * Creates the fragment. When information about an existing family room admin is given, the
	 * family option only offers to request access to that room.
	 */
	public static TeacherStartChatSingleOptionFragment newInstance(
		final BaseActivityRouter activityRouter, HashMap<String, String> existingFamilyRoomAdmin)
	{
		// A null map falls back to the plain factory, so the arguments carry EXISTING_ADMIN only
		// when an admin is known; onCreate reads it back on first creation.
		if (existingFamilyRoomAdmin != null)
		{
			TeacherStartChatSingleOptionFragment fragment = new TeacherStartChatSingleOptionFragment();
			Bundle args = new Bundle();
			args.putSerializable(EXISTING_ADMIN, existingFamilyRoomAdmin);
			fragment.setActivityRouter(activityRouter, args);
			return fragment;
		}
		return newInstance(activityRouter);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		// The observer is attached before super.onCreate and before existingFamilyRoomAdmin is
		// restored below. Live data delivers values only once this fragment is at least started,
		// so by then the map has been read and the views are normally bound; most view uses are
		// still null-checked.
		selectedChatMemberListViewModel =
			ViewModelProviders.of(this).get(SelectedChatMemberListViewModel.class);
		selectedChatMemberListViewModel.getSelectedMemberLiveData().observe(this, new Observer<List<RIdentityPrimer>>()
		{
			@Override
			public void onChanged(@Nullable List<RIdentityPrimer> users)
			{
				if (users == null)
				{
					return;
				}
				// An empty list leaves the previous selection and views untouched.
				if (!users.isEmpty())
				{
					initialSelection = new ArrayList<>(users);
					if (names != null)
					{
						names.setText(initialSelection.get(0).getName());
					}
					if (singleChatIcon != null)
					{
						showFirstOption();
					}
					// Only the first guardian fixes existingChildId, childName and child; later
					// guardians with a different child change nothing. Every identity's id goes
					// into the list that ChatRoomRepo is queried with directly, e.g. a teacher and
					// two guardians give three ids.
					Long existingChildId = null;
					List<Long> identitieIdList = new ArrayList<>();
					for (RIdentityPrimer identitie : initialSelection)
					{
						identitieIdList.add(identitie.identiteit().getId());

						if (identitie instanceof RChildGuardianPrimer)
						{
							if (existingChildId == null)
							{
								existingChildId = ((RChildGuardianPrimer) identitie).getChildId();
								childName = ((RChildGuardianPrimer) identitie).getChildName();
								child = ((RChildGuardianPrimer) identitie);
							}
							else
							{
								if (!existingChildId
									.equals(((RChildGuardianPrimer) identitie).getChildId()))
								{
									// TODO -> Show error not all family
									// members belong to the same child >
								}
							}
						}
					}

					// show existing family room option and make it clickable to continue else show
					// other option as main option
					existingChatroom = ChatRoomRepo.getInstance()
						.getExistingChatroomsForMemberIds(identitieIdList);

					if (childNameTextView != null)
					{
						if (childName != null)
						{
							childNameTextView.setText(childName);
						}
						else if (initialSelection.get(0) instanceof RChildGuardianPrimer)
						{
							childNameTextView
								.setText(((RChildGuardianPrimer) initialSelection.get(0))
										.getChildName());
						}
						else
						{
							childNameTextView.setText("");
						}
					}
					// existingOption stays true unless request-access mode is shown, and below it
					// decides whether the family icon keeps its enable-state rendering. Request
					// access takes priority over an existing room, and it needs a known child name
					// and a bound explanation view.
					boolean existingOption = true;
					if (existingFamilyRoomAdmin != null
						&& existingFamilyRoomExplanation != null
						&& childName != null)
					{
						// An existing family room admin was passed in: only offer to request
						// access to that room
						showRequestAccess();

						existingOption = false;
					}
					else if (existingChatroom != null && existingChatroom.getExistingRooms().size() == 1
						&& existingChatroom.getExistingRooms().get(0).getType() == RChatRoomType.FAMILY)
					{
						// Exactly one existing room of type FAMILY turns the family option into
						// continuing that room, with the explanation built by ChatRoomUtil from
						// the room and the new selection. Zero rooms, several rooms or a
						// non-family room leave these texts as they are.
						SpannableStringBuilder ssbuilder =
							ChatRoomUtil.createExistingMemberString(existingChatroom, users);
						familyHeader.setText(Constants.getString(R.string.family_header_continue));
						existingFamilyRoomExplanation.setText(ssbuilder);
						existingFamilyRoomExplanation.setVisibility(View.VISIBLE);

						existingOption = true;
					}

					if (teacherOfHeader != null && childName != null)
					{
						teacherOfHeader.setText(Constants.getString(R.string.teacher_of_header,
							childName));
					}
					// With neither a cached child avatar nor a child name, the icon keeps its
					// previous look.
					if (familyChatIcon != null)
					{
						// Use the child avatar if available, else the child name
						if (child != null && child.getChildCachedAvatarUrl() != null)
						{
							familyChatIcon.setAvatar(child.getChildCachedAvatarUrl());
						}
						else if (childName != null)
						{
							if (existingOption)
							{
								familyChatIcon.setIcon("\ue682", childName, 0);

								familyChatIcon.setIconSize(32);
								familyChatIcon.invalidate();
							}
							else
							{
								familyChatIcon.setIcon("\ue682", childName, 0);
								familyChatIcon.setShowEnableState(false);

								familyChatIcon.setIconSize(32);
								familyChatIcon.invalidate();
							}
						}
					}
				}

			}
		});

		// On first creation a blank calendar event is made and the admin map comes from the
		// arguments. After recreation both come from the saved state, whose EXISTING_ADMIN entry
		// may be null.
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null)
		{
			calendarItemEvent = new RCalendarItemEvent();
			RCalendarItemPrimer calendarItem = new RCalendarItemPrimer();
			calendarItem.setResources(null);
			calendarItemEvent.setCalendarItem(calendarItem);

			if (getArguments() != null && getArguments().containsKey(EXISTING_ADMIN))
			{
				existingFamilyRoomAdmin =
					(HashMap<String, String>) getArguments().getSerializable(EXISTING_ADMIN);
			}
		}
		else
		{
			calendarItemEvent = (RCalendarItemEvent) savedInstanceState.getSerializable(CALENDAR_ITEM_EVENT);
		}
		if (savedInstanceState != null && savedInstanceState.containsKey(EXISTING_ADMIN))
		{
			existingFamilyRoomAdmin =
				(HashMap<String, String>) savedInstanceState.getSerializable(EXISTING_ADMIN);
		}
	}

	@Override
	protected void onCreateParroView(final View root, final Bundle savedInstanceState)
	{
		// The selection may already have arrived before the views exist, so the current child and
		// selection are applied here right away; the observer refreshes them on later changes.
		singleChatIcon = root.findViewById(R.id.single_chat_icon);
		familyChatIcon = root.findViewById(R.id.family_chat_icon);
		coordinatorLayout = root.findViewById(R.id.coordinator);

		if (child != null && child.getChildCachedAvatarUrl() != null)
		{
			familyChatIcon.setAvatar(child.getChildCachedAvatarUrl());
		}
		else if (childName != null)
		{
			familyChatIcon.setIcon("\ue682", childName, 0);
		}
		familyChatIcon.setIconSize(32);
		familyChatIcon.invalidate();
		childNameTextView = root.findViewById(R.id.child_name);

		firstOptionHeader = root.findViewById(R.id.option_header);
		teacherOfHeader = root.findViewById(R.id.teacher_of_child_header).findViewById(R.id.header);
		names = root.findViewById(R.id.single_name);
		if (initialSelection != null)
		{
			showFirstOption();
		}

		if (childName != null)
		{
			childNameTextView.setText(childName);
			teacherOfHeader.setText(Constants.getString(R.string.teacher_of_header, childName));
		}
		familyHeader = root.findViewById(R.id.family_header);
		calendarContainer = root.findViewById(R.id.option_single_container);
		// Tapping the first option asks, via the bus, for existing rooms with the selected
		// members; the answer arrives in onGetExistingChatroomsWithMembersResponseEvent.
		calendarContainer.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				BusProvider.getInstance().post(new GetExistingChatroomsWithMembersEvent(null,
					initialSelection));
			}
		});



		organiseContainer = root.findViewById(R.id.option_family_container);
		existingFamilyRoomExplanation = root.findViewById(R.id.option_organise_body);
		askButton = root.findViewById(R.id.ask_admin_button);
		// showRequestAccess is only reached after organiseContainer, askButton,
		// existingFamilyRoomExplanation and familyChatIcon are bound, since it uses all four.
		if (existingFamilyRoomAdmin == null)
		{
			askButton.setVisibility(View.GONE);

			organiseContainer.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Builds a FAMILY room primer: the first guardian's child id becomes the only
					// child link, and every selected identity becomes a member. Each is added as a
					// guardian or else cast to RTeacherPrimer, so the selection must hold only
					// these two kinds; with no guardian the room has members but no child.
					if (initialSelection != null)
					{
						Long existingChildId = null;
						RChatRoomPrimer chatRoom = new RChatRoomPrimer();
						for (RIdentityPrimer identitie : initialSelection)
						{
							boolean primerIsParent = (identitie instanceof RChildGuardianPrimer);
							if (primerIsParent && existingChildId == null)
							{

								existingChildId = ((RChildGuardianPrimer) identitie).getChildId();
								RChatRoomChildPrimer child = new RChatRoomChildPrimer();
								child.setLink(Link.self(existingChildId, null));

								chatRoom.getChildren().add(child);

							}
							RChatRoomMember member = new RChatRoomMember();
							if (primerIsParent)
							{
								member.setGuardian((RChildGuardianPrimer) identitie);
							}
							else
							{
								member.setTeacher((RTeacherPrimer) identitie);
							}

							chatRoom.getMembers().add(member);
						}
						chatRoom.setType(RChatRoomType.FAMILY);

						mListener.onStartFamilyChatroom(chatRoom);
					}
				}
			});
		}
		else
		{
			showRequestAccess();
		}
	}

	@Subscribe
	public void onGetExistingChatroomsWithMembersResponseEvent(
		@NonNull final GetExistingChatroomsWithMembersResponseEvent event)
	{
		if (event.getRetrofitError() == null)
		{
			// setTransitionName exists from API 21, so older devices get no shared-element name.
			// The container is passed on either way, together with this fragment, the selection,
			// no particular room and true for cleaning the selection.
			if (Build.VERSION.SDK_INT >= 21)
			{
				calendarContainer.setTransitionName("from_option");
			}
			mListener.onChatMemberSelectionReady(event.getExistingChatRooms(), calendarContainer,
				this, initialSelection, null, true);

		}
		else
		{
			ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
		}
	}

	/**
	 * Requires initialSelection to be non-null with at least one entry, and names and
	 * singleChatIcon to be bound. One member shows that person's name with the cached avatar, or a
	 * name-based avatar when there is none. More members show a plural count of size plus one,
	 * e.g. three selected gives quantity four, with a group icon.
	 */
	private void showFirstOption()
	{
		// Only one user was selected continue a normal private conversation
		if (initialSelection.size() == 1)
		{
			names.setText(initialSelection.get(0).getName());
		
			if(initialSelection.get(0).getCachedAvatarUrl() == null)
			{
				singleChatIcon.setName(initialSelection.get(0).getName());
			}else {
				singleChatIcon.setAvatar(initialSelection.get(0).getCachedAvatarUrl());
			}
		}
		else
		{
			names.setText(Constants.getQuantityString(R.plurals.number_of_chat_members,
				initialSelection.size() + 1, initialSelection.size() + 1));
			singleChatIcon.setIcon("\ue679", "Groepsgesprek", 0);
			singleChatIcon.setIconSize(32);
		}

		if (firstOptionHeader != null)
		{
			if (initialSelection.size() == 1)
			{
				firstOptionHeader.setText(Constants.getString(R.string.private_converstation_header));
			}
			else
			{
				firstOptionHeader.setText("Groepsgesprek");
			}
		}
		singleChatIcon.invalidate();
	}

	/**
	 * Disables the family option and shows the ask button. The explanation puts the
	 * child-conversation sentence in bold (span from 0 to its length), followed by a space and the
	 * ask-admittance sentence with the admin's name. Needs existingFamilyRoomAdmin to be non-null
	 * and the views bound.
	 */
	private void showRequestAccess()
	{
		organiseContainer.setEnabled(false);
		askButton.setVisibility(View.VISIBLE);
		askButton.setText(Constants.getString(R.string.request_access));

		familyChatIcon.setIcon("\ue682", "p", 0);

		familyChatIcon.setShowEnableState(false);

		familyChatIcon.setIconSize(32);
		familyChatIcon.invalidate();

		String childConversationString =
			Constants.getString(R.string.child_conversation_exists, childName);
		String askString = Constants.getString(R.string.ask_admittance,
			existingFamilyRoomAdmin.get("admin"));

		SpannableStringBuilder ssbuilder =
			new SpannableStringBuilder(childConversationString + " " + askString);
		StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
		ssbuilder.setSpan(styleSpan, 0, childConversationString.length(),
			Spanned.SPAN_INCLUSIVE_INCLUSIVE);

		existingFamilyRoomExplanation.setText(ssbuilder);

		familyChatIcon.setEnabled(false);
		askButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The room id is parsed from the map's "familyRoomId" string; Long.parseLong
				// throws NumberFormatException if it is missing or not a decimal number.
				BusProvider.getInstance().post(new ChildConversationRequestAccessEvent(
					Long.parseLong(existingFamilyRoomAdmin
						.get("familyRoomId"))));
			}
		});
	}



	@Subscribe
	public void onChldConversationAccessResponse(
		@NonNull final ChildConversationRequestAccessResponseEvent event)
	{
		// Both outcomes go through ErrorSnackbar on coordinatorLayout: a confirmation text on
		// success, the error otherwise.
		if (event.getRetrofitError() == null)
		{
			// Show snackbar that a request has succeeded.
			ErrorSnackbar.create(coordinatorLayout,
				getString(R.string.admittance_asked_comfirmation));
		}
		else
		{
			ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
		}
	}

	private SpannableString getHighlightedString(String text)
	{
		// find the brackets around the highlighted part
		int indexOfOpenBracket = text.indexOf("[");
		int indexOfCloseBracket = text.indexOf("]");
		String withoutSymbols =
			text.substring(0, indexOfOpenBracket)
				+ text.substring(indexOfOpenBracket + 1, indexOfCloseBracket)
				+ text.substring(indexOfCloseBracket + 1);

		SpannableString highlightedText = new SpannableString(withoutSymbols);

		// color the part that was between the brackets
		highlightedText.setSpan(new ForegroundColorSpan(
			ContextCompat.getColor(getContext(), R.color.parro_avatar_blue_normal)),
			indexOfOpenBracket, indexOfCloseBracket - 1, 0);

		return highlightedText;
	}

	@Override
	protected int getFragmentLayoutId()
	{
		return R.layout.fragment_chat_options;
	}

	/**
	 * The router passed to the factories must implement OnFragmentInteractionListener, or this
	 * cast throws ClassCastException.
	 */
	@Override
	protected void setListener(@NonNull final BaseActivityRouter activityRouter)
	{
		mListener = (OnFragmentInteractionListener) activityRouter;
	}

	@Override
	protected void detachListener()
	{
		mListener = null;
	}

	@Override
	protected void setActionButtonVisibility(@NonNull final Button actionButton)
	{
		super.setActionButtonVisibility(View.GONE);
	}

	@Override
	protected String getFragmentTitle()
	{
		return Constants.getString(R.string.title_chat_option);
	}

	/**
	 * Callbacks into the hosting router; this fragment calls onStartFamilyChatroom from the family
	 * click and onChatMemberSelectionReady from the lookup reply.
	 */
	public interface OnFragmentInteractionListener
	{
		void onStartFamilyChatroom(@NonNull RChatRoomPrimer chatRoomPrimer);

		void onMemberSelected(@NonNull View sharedElement, @NonNull Fragment fromFragment,
			@NonNull ArrayList<RIdentityPrimer> description);

		void onChatMemberSelectionReady(@NonNull RExistingChatRooms existingChatRooms,
			@NonNull View calendarContainer, @NonNull Fragment chatOptionsFragment,
			@NonNull List<RIdentityPrimer> initialSelection, HashMap<String, String> thisRoom,
			boolean shouldCleanSelection);

		void onAskTeacher(@NonNull Long childId);
	}


	@Override
	public void onSaveInstanceState(@NonNull Bundle outState)
	{
		// Saving the admin map keeps request-access mode across recreation; onCreate reads both
		// keys back.
		outState.putSerializable(CALENDAR_ITEM_EVENT, calendarItemEvent);
		outState.putSerializable(EXISTING_ADMIN, existingFamilyRoomAdmin);
		super.onSaveInstanceState(outState);
	}


}
