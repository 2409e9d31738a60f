/*
 * Shows a parent two ways to start a chat: a one-to-one chat with the first selected member, or a
 * family chat room that also includes a child. onCreate registers an observer on the
 * selected-member LiveData of SelectedChatMemberListViewModel before calling super, then reads
 * childIdentity and adminId from the arguments or the saved state. The observer and
 * onCreateParroView both fill the same views, so each one guards or repeats work for views the
 * other may not have bound yet. The family option builds a RChatRoomPrimer for the listener,
 * unless showRequestAccess disables it because adminId is TRUE or the single existing family room
 * holds none of the selected teachers.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.cobra.restcontract.model.Link;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.component.AvatarView;
import nl.brabezo.geon.parrocomlib.component.InfoPopupBar;
import nl.brabezo.geon.parrocomlib.model.viewmodel.chat.SelectedChatMemberListViewModel;
import nl.brabezo.geon.parrocomlib.repo.ChatRoomRepo;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.parrocomlib.util.ChatRoomUtil;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomChildPrimer;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomMember;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomType;
import nl.brabezo.geon.restcontract.model.chat.RExistingChatRooms;
import nl.brabezo.geon.restcontract.model.identity.RChildGuardianPrimer;
import nl.brabezo.geon.restcontract.model.identity.RIdentityPrimer;
import nl.brabezo.geon.restcontract.model.identity.RTeacherPrimer;

public class ParentStartChatSingleOptionFragment extends ParroBaseFragment {

	/**
	 * Callbacks to the hosting router; setListener casts the router to this type, so a router that
	 * does not implement it fails with a ClassCastException.
	 */
	public interface OnFragmentInteractionListener
	{
		void onMemberSelected(RIdentityPrimer identity);

		void onAskTeacher(Long id);

		void onStartFamilyChatroom(RChatRoomPrimer chatroom);
	}

	private AvatarView singleChatIcon;
	private AvatarView familyChatIcon;
	private TextView familyHeader;
	private TextView childNameTextView;
	private TextView names;
	private TextView existingFamilyRoomExplanation;
	private InfoPopupBar endedPopupBar;
	private View organiseContainer;
	private OnFragmentInteractionListener mListener;
	private TextView askButton;
	/**
	 * Key shared by the arguments bundle and the saved-state bundle; onCreate reads both under
	 * this same name.
	 */
	private static final String CHATROOM_CHILD = "CHATROOM_CHILD";
	private static final String ADMIN_ID = "ADMIN_ID";
	private String childName = null;
	private RIdentityPrimer childIdentity;
	/**
	 * A Boolean object, so null means no value was supplied; every check uses Boolean.TRUE.equals,
	 * which treats null as false.
	 */
	private Boolean adminId;
    /**
     * Copy of the last non-empty selection from the view model; its first element drives the
     * single-chat name, avatar and click.
     */
    private ArrayList<RIdentityPrimer> initialSelection;
    private SelectedChatMemberListViewModel selectedChatMemberListViewModel;
    private RExistingChatRooms existingChatroom;
    private RChildGuardianPrimer child;

	public static ParentStartChatSingleOptionFragment newInstance(BaseActivityRouter baseActivityRouter) {
		ParentStartChatSingleOptionFragment fragment = new ParentStartChatSingleOptionFragment();
		fragment.setActivityRouter(baseActivityRouter);
		return fragment;
	}

	/**
	 * With a null childIdentity this falls back to the plain overload, so no arguments are set and
	 * adminId is not passed on either.
	 */
	public static ParentStartChatSingleOptionFragment newInstance(BaseActivityRouter baseActivityRouter, RIdentityPrimer childIdentity, RExistingChatRooms existingChatroom, boolean adminId) {
		if (childIdentity != null) {
			ParentStartChatSingleOptionFragment fragment = new ParentStartChatSingleOptionFragment();

			Bundle args = new Bundle();
			args.putSerializable(CHATROOM_CHILD, childIdentity);
			args.putBoolean(ADMIN_ID, adminId);
			fragment.setActivityRouter(baseActivityRouter, args);
			return fragment;
		}

		return newInstance(baseActivityRouter);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        selectedChatMemberListViewModel = ViewModelProviders.of(this).get(SelectedChatMemberListViewModel.class);

        // Registered with the fragment as lifecycle owner, so updates arrive only while it is
        // started; they can arrive before or after the views exist, hence the null checks on each
        // view. A null or empty list is ignored and the previous selection stays.
        selectedChatMemberListViewModel.getSelectedMemberLiveData().observe(this, new Observer<List<RIdentityPrimer>>() {
            @Override
            public void onChanged(List<RIdentityPrimer> identityPrimers) {
                if (identityPrimers != null && !identityPrimers.isEmpty()) {
                    initialSelection = new ArrayList<>(identityPrimers);
                    if(names != null) {
                        names.setText(initialSelection.get(0).getName());
                    }
                    if(singleChatIcon != null) {
                        if (initialSelection.get(0).getCachedAvatarUrl() == null) {
                            singleChatIcon.setName(initialSelection.get(0).getName());
                        } else {
                            singleChatIcon.setAvatar(initialSelection.get(0).getCachedAvatarUrl());
                        }
                        singleChatIcon.invalidate();
                    }

                    // The same id list feeds the repository lookup and the teacher-membership
                    // check below.
                    List<Long> ids = new ArrayList<>();
                    for (RIdentityPrimer identity : initialSelection) {
                        ids.add(identity.identiteit().getId());
                    }

                    // childIdentity is null when the fragment was created through the overload
                    // without a child; childName then stays null.
                    childName = childIdentity != null ? childIdentity.getName() : null;
                    existingChatroom = ChatRoomRepo.getInstance().getExistingChatroomsForMemberIds(ids);
                    if (childNameTextView != null) {
                        if (initialSelection.get(0) instanceof RChildGuardianPrimer) {
                            childNameTextView.setText(((RChildGuardianPrimer) initialSelection.get(0)).getChildName());
                        } else if (childIdentity != null) {
                            childNameTextView.setText(childIdentity.getFirstname());
                        }
                    }

                    // Decides how the family icon is drawn further down: a full icon with the
                    // child's name when available, a disabled name-style icon otherwise.
                    boolean familyChatAvailable = true;
                    // adminId is null when neither the arguments nor the saved state held ADMIN_ID.
                    if(Boolean.TRUE.equals(adminId) && existingFamilyRoomExplanation != null && childName != null) {
                        showRequestAccess();
                        familyChatAvailable = false;
                    }else if (existingChatroom != null && existingChatroom.getExistingRooms().size() == 1 && existingChatroom.getExistingRooms().get(0).getType() == RChatRoomType.FAMILY ) {
                        boolean show = false;
                        //Check whether one of the selected teachers is already a member of the existing room
                        for (RChatRoomMember member : existingChatroom.getExistingRooms().get(0).getMembers()) {
                            if (member.getTeacher() != null && ids.contains(member.getTeacher().identiteit().getId())) {
                                //Found one!
                                show = true;
                                break;
                            }
                        }

                        if (!show) {
                            showRequestAccess();
                            familyChatAvailable = false;
                        } else {
                            // At least one selected teacher already sits in the room, so the
                            // header switches to the continue text and the body lists the existing
                            // members.
                            SpannableStringBuilder descriptionBuilder = ChatRoomUtil.createExistingMemberString(existingChatroom, identityPrimers);
                            familyHeader.setText(Constants.getString(R.string.family_header_continue));
                            existingFamilyRoomExplanation.setText(descriptionBuilder);
                            existingFamilyRoomExplanation.setVisibility(View.VISIBLE);
                        }
                    }

                    // Avatar precedence: the child's cached avatar first, otherwise an icon built
                    // from childName; with neither, the icon is left unchanged.
                    if (familyChatIcon != null) {
                        if (child != null && child.getChildCachedAvatarUrl() != null) {
                            familyChatIcon.setAvatar(child.getChildCachedAvatarUrl());
                        } else if (childName != null) {
                            if (familyChatAvailable) {
                                familyChatIcon.setIcon("\ue682", childName, 0);
                                familyChatIcon.setIconSize(32);
                                familyChatIcon.invalidate();
                            } else {
                                familyChatIcon.setName("\ue682", false);
                            }
                        }
                    }
                }
            }
        });

		// The observer above is registered before this call; the argument and state reads below
		// run after it.
		super.onCreate(savedInstanceState);

		// Arguments win only on first creation; after recreation the saved state is read, so
		// onSaveInstanceState must keep writing both keys. Without arguments and saved state
		// childIdentity stays null.
		if (savedInstanceState == null && getArguments() != null && getArguments().containsKey(CHATROOM_CHILD)) {
			childIdentity = (RIdentityPrimer) getArguments().getSerializable(CHATROOM_CHILD);
		} else if (savedInstanceState != null) {
		    childIdentity = (RIdentityPrimer) savedInstanceState.getSerializable(CHATROOM_CHILD);
        }

		// containsKey is checked because getBoolean would return false for a missing key, turning
		// "not set" into an explicit false.
		if (savedInstanceState == null && getArguments() != null && getArguments().containsKey(ADMIN_ID)) {
			adminId = getArguments().getBoolean(ADMIN_ID);
		} else if(savedInstanceState != null && savedInstanceState.containsKey(ADMIN_ID)) {
			adminId = savedInstanceState.getBoolean(ADMIN_ID);
		}
	}

	@Override
	protected void onCreateParroView(@NonNull View view, @Nullable
			Bundle savedInstanceState) {
		// Binds the views and applies whatever state already exists, because the observer may have
		// fired before these views were bound.
		singleChatIcon = view.findViewById(R.id.single_chat_icon);
		familyChatIcon = view.findViewById(R.id.family_chat_icon);
        if (child != null && child.getChildCachedAvatarUrl() != null) {
            familyChatIcon.setAvatar(child.getChildCachedAvatarUrl());
        } else if (childName != null) {
            familyChatIcon.setIcon("\ue682", childName, 0);
        }
        familyChatIcon.setIconSize(32);
        familyChatIcon.invalidate();

		childNameTextView = view.findViewById(R.id.child_name);

		names = view.findViewById(R.id.single_name);
		// initialSelection is already set when the observer delivered a selection earlier, for
		// example when the view is rebuilt while the fragment instance lives on.
		if(initialSelection != null) {
			names.setText(initialSelection.get(0).getName());
			if (initialSelection.get(0).getCachedAvatarUrl() == null) {
				singleChatIcon.setName(initialSelection.get(0).getName());
			} else {
				singleChatIcon.setAvatar(initialSelection.get(0).getCachedAvatarUrl());
			}
			singleChatIcon.invalidate();
		}

		if (childName != null) {
		    childNameTextView.setText(childName);
        }

		familyHeader = view.findViewById(R.id.family_header);

		View singleContainer = view.findViewById(R.id.option_single_container);
		singleContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the one-to-one chat with the first selected member.
				mListener.onMemberSelected(initialSelection.get(0));
			}
		});

		organiseContainer = view.findViewById(R.id.option_family_container);

		existingFamilyRoomExplanation = view.findViewById(R.id.option_organise_body);
		existingFamilyRoomExplanation.setText(Constants.getString(R.string.child_conversation_hint_parent));

		askButton = view.findViewById(R.id.ask_admin_button);
		// Anything other than TRUE keeps the family option usable and hides the ask button; TRUE
		// blocks the family option through showRequestAccess.
		if (!Boolean.TRUE.equals(adminId)) {
			askButton.setVisibility(View.GONE);

			organiseContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (initialSelection != null) {
						RChatRoomPrimer chatroom = new RChatRoomPrimer();
						// A child link entry is added on each pass when childIdentity is set, next
						// to one member per selected identity.
						for (RIdentityPrimer identityPrimer : initialSelection) {
							if (childIdentity != null) {
								Long id = childIdentity.self().getId();
								RChatRoomChildPrimer child = new RChatRoomChildPrimer();
								child.setLink(Link.self(id, null));
								chatroom.getChildren().add(child);
							}

							RChatRoomMember member = new RChatRoomMember();
							// Guardians become guardian members; any other identity is cast to
							// RTeacherPrimer, which throws for a type that is neither.
							if(identityPrimer instanceof RChildGuardianPrimer) {
                                member.setGuardian((RChildGuardianPrimer) identityPrimer);
                            } else {
								member.setTeacher((RTeacherPrimer) identityPrimer);
							}
							chatroom.getMembers().add(member);
						}

						// The primer goes to the listener rather than to the repository.
						chatroom.setType(RChatRoomType.FAMILY);
						mListener.onStartFamilyChatroom(chatroom);
					}
				}
			});

		} else {
			showRequestAccess();
		}
	}

	/**
	 * Disables the family container and icon and replaces the explanation text. The message names
	 * childName and the first selected member, and it falls back to a fixed text when there is no
	 * selection. It uses organiseContainer, familyChatIcon, existingFamilyRoomExplanation and
	 * askButton, which are bound in onCreateParroView, so it must not run before that.
	 */
	private void showRequestAccess() {
		organiseContainer.setEnabled(false);
		familyChatIcon.setName("\ue682", false);
		familyChatIcon.invalidate();

		String description = "Er bestaal al een gesprek";
		if (initialSelection != null && !initialSelection.isEmpty()) {
			description = Constants.getString(R.string.child_conversation_exists_parent, childName, initialSelection.get(0));
		}
		existingFamilyRoomExplanation.setText(description);

		familyChatIcon.setEnabled(false);
		askButton.setVisibility(View.GONE);
	}

	private SpannableString getHighlightedString(String text) {
		int start = text.indexOf("[");
		int end = text.indexOf("]");
		String fullText = text.substring(0, start) + text.substring(start + 1, end)+ text.substring(end + 1);

		SpannableString spanTxt = new SpannableString(fullText);
		spanTxt.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.parro_avatar_blue_normal)), start, end, 0);

		return spanTxt;
	}

	@Override
	protected int getFragmentLayoutId() {
		return R.layout.fragment_chat_options_parent;
	}

	@Override
	protected String getFragmentTitle() {
		return "Kies type gesprek";
	}

	@Override
	protected void setListener(BaseActivityRouter baseActivityRouter) {
		// Called with the router from ParroBaseFragment; the cast ties this fragment to routers
		// implementing OnFragmentInteractionListener.
		mListener = (OnFragmentInteractionListener) baseActivityRouter;
	}

	@Override
	protected void detachListener() {
		mListener = null;
	}

	@Override
	protected void setActionButtonVisibility(Button actionButton) {
        // Hides the action button whatever button is passed in.
        super.setActionButtonVisibility(View.GONE);
	}

    /**
     * Writes both keys so that onCreate restores childIdentity and adminId after recreation
     * instead of rereading the arguments.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // ADMIN_ID is left out when adminId was never set; onCreate checks for the key.
        if (adminId != null) {
            outState.putBoolean(ADMIN_ID, adminId);
        }
        outState.putSerializable(CHATROOM_CHILD, childIdentity);

        super.onSaveInstanceState(outState);
    }
}
