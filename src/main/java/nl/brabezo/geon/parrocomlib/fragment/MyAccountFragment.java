/*
 * Shows the signed-in user's account screen and handles its edits: avatar, name and email, school
 * and licence for teachers, and the children list for parents. View creation looks up the views
 * and sets up the app-bar animation. Each resume refills the content from Constants and posts
 * requests on the Otto bus, and the answers come back to the @Subscribe handlers. A new avatar
 * passes through these steps: camera or gallery, crop activity, upload event, then an
 * account-settings PUT. The progress view stays visible from the crop result until the upload
 * fails or the PUT answers. Navigation and outside actions go through
 * OnFragmentInteractionListener, which is the router given at creation.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.accounts.Account;
import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.squareup.otto.Subscribe;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.AmazonRestApiDispenser;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.StaticValues;
import nl.brabezo.geon.parrocomlib.adapter.IdentityChildProfileAdapter;
import nl.brabezo.geon.parrocomlib.component.AvatarView;
import nl.brabezo.geon.parrocomlib.component.DividerNotAfterFinalItemDecoration;
import nl.brabezo.geon.parrocomlib.component.ErrorSnackbar;
import nl.brabezo.geon.parrocomlib.entities.PRole;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteAvatarResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.GetPrivacySettingsForChildResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.ImageSourceEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadGuardianChildEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadGuardianChildResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LogOffParentResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LogOffParrnasSysResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LogoffAccountResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LogoffEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PutAccountSettingsEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PutAccountSettingsResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.UploadAvatarEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.UploadAvatarResponseEvent;
import nl.brabezo.geon.parrocomlib.model.MyAccountModel;
import nl.brabezo.geon.parrocomlib.repo.AccountRepo;
import nl.brabezo.geon.parrocomlib.router.BaseActivityRouter;
import nl.brabezo.geon.parrocomlib.router.EditMyAccountRouter;
import nl.brabezo.geon.parrocomlib.util.Utils;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentImageEntry;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentType;
import nl.brabezo.geon.restcontract.model.attachment.RAvatarAttachment;
import nl.brabezo.geon.restcontract.model.auth.RAccountSettings;
import nl.brabezo.geon.restcontract.model.identity.RGuardianChildPrimer;

/**
 * Teachers and parents share one layout. The teacher flag read in onCreateParroView decides which
 * sections are hidden, shown or wired.
 */
public class MyAccountFragment extends ParroBaseFragment
{
	private ViewGroup recyclerRoot;

	private RecyclerView childRecycler;

	private CoordinatorLayout coordinatorLayout;

	/**
	 * These request codes tell apart the results handled in onActivityResult. They must differ
	 * from each other and from CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, which is checked in the
	 * same if-chain.
	 */
	private static final int EDIT_REQUEST_CODE = 11;

	private static final int CAM_REQUEST_CODE = 12;

	private static final int GALLERY_REQUEST_CODE = 13;

	/**
	 * Set in onImageSourceSelected before the camera starts, and read again when CAM_REQUEST_CODE
	 * returns. The crop step works on this file, not on the result Intent.
	 */
	private Uri camResourceUri;

	private TextView emailTextView;

	private TextView logoffTextView;

	private View progressView;

	private TextView cameraTextView;

	private TextView nameView;

	private TextView oldPasswordView;

	private View passwordHeaderView;

	private TextView editPassword;

	private TextView editNawView;

	private TextView editInPsysView;

	private TextView editEmail;

	private View schoolContainer;

	private TextView schoolName;

	private TextView schoolHeader;

	private TextView firstNameView;

	private TextView licenceTextView;

	/**
	 * The first employment whose account name differs from the active account, found in
	 * updateFields. When logoff answers, the fragment switches to it if it is set.
	 */
	private PRole nextAccount;

	/**
	 * Cached from Constants.isTeacher() in onCreateParroView. updateFields, onResume and the
	 * offset listener read it, so they depend on view creation having run first.
	 */
	private boolean teacher;

	/**
	 * True for a ParnasSys guardian. Only then does a parent get the name info icon and the
	 * password edit.
	 */
	private boolean parnassysParentAccount;

	private OnFragmentInteractionListener mListener;

	private TextView licenceLinkIcon;

	/**
	 * The running hide reveal, or null when idle. onAnimationEnd clears it, so the offset listener
	 * starts a new hide only when none is running.
	 */
	private Animator anim;

	/**
	 * The running show reveal, following the same null-when-idle pattern as anim.
	 */
	private Animator showAnim;

	private AvatarView avatarView;

	/**
	 * Pixel sizes of the avatar when expanded (150dp) and collapsed (48dp), or -1 until the first
	 * offset callback computes them. They are static and shared by all instances, but isCalculated
	 * is per instance, so each instance computes them again.
	 */
	private static Float EXPAND_AVATAR_SIZE = -1f;

	private static Float COLLAPSE_IMAGE_SIZE = -1f;

	/**
	 * Margins in pixels (16dp horizontal, 20dp vertical), computed together with the avatar sizes.
	 */
	private int HORIZONTAL_MARGIN;

	private int VERTICAL_MARGIN;

	/**
	 * Toolbar height in pixels (56dp), used to centre the collapsed avatar vertically.
	 */
	private float toolbarHeight;

	/**
	 * Guards the one-time computation of sizes, margins and animation weights in the offset
	 * listener.
	 */
	private boolean isCalculated;

	private int avatarHeight = -1;

	/**
	 * Toolbar heeft geen verticale uitlijning-optie. Daarom moet ik deze
	 * handmatig berekenen. Ik bereken het topoffset en door er een kwart
	 * tweedeeling op uit te voeren kan ik de y-waarde ongeveer bepalen hetgeen
	 * al best prettig oogt.
	 */
	private int verticalToolbarAvatarMargin;

	/**
	 * Scroll fraction (0 expanded, 1 collapsed) at which the avatar starts to shrink and slide.
	 * Below it the avatar keeps its full size and position.
	 */
	private float avatarAnimateStartPointY = 0;

	/**
	 * Equals 1 / (1 - start point), which stretches the scroll remaining after the start point to
	 * the range 0 to 1.
	 */
	private float avatarCollapseAnimationChangeWeight = 0;

	/**
	 * The last offset handled, so the listener skips repeated callbacks that carry the same
	 * offset.
	 */
	private int previousOffset = -1;

	/**
	 * Stores the router through setActivityRouter. setListener later casts a router to
	 * OnFragmentInteractionListener, so the router given here should implement it.
	 */
	public static MyAccountFragment newInstance(BaseActivityRouter router) {
		MyAccountFragment f = new MyAccountFragment();
		f.setActivityRouter(router);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created here, before onCreateParroView, because the adapter is built on this same list
		// and onResume passes it with every load request.
		guardianChildren = new ArrayList<RGuardianChildPrimer>();
	}

	@Override
	protected void onCreateParroView(View rootView, Bundle savedInstanceState) {
		coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinator);
		recyclerRoot = (ViewGroup) rootView.findViewById(R.id.recycler_root);
		avatarView = (AvatarView) rootView.findViewById(R.id.avatar);
		progressView = rootView.findViewById(R.id.progress);
		progressView.setVisibility(View.GONE);
		cameraTextView = rootView.findViewById(R.id.camera);
		nameView = rootView.findViewById(R.id.email);
		schoolContainer = rootView.findViewById(R.id.school_container);

		firstNameView = rootView.findViewById(R.id.first_name);
		emailTextView = rootView.findViewById(R.id.email);
		editEmail = rootView.findViewById(R.id.edit_email);
		// The edit icons are glyphs from the app's icon font. The typeface must be set, or the
		// text will not render as an icon.
		editEmail.setTypeface(StaticValues.getParroFont());
		editEmail.setText("\uE654");
		editPassword = rootView.findViewById(R.id.edit_password);
		editPassword.setTypeface(StaticValues.getParroFont());
		editPassword.setText("\uE654");
		editNawView = rootView.findViewById(R.id.edit_naw);
		editNawView.setTypeface(StaticValues.getParroFont());
		editNawView.setText("\uE654");
		oldPasswordView = rootView.findViewById(R.id.old_password);
		passwordHeaderView = rootView.findViewById(R.id.password_header);

		editInPsysView = rootView.findViewById(R.id.edit_in_psys);
		logoffTextView = rootView.findViewById(R.id.profile_logout);
		schoolName = rootView.findViewById(R.id.school_name);
		licenceTextView = rootView.findViewById(R.id.pricing_plan);
		licenceLinkIcon = rootView.findViewById(R.id.pricing_icon);

		teacher = Constants.isTeacher();

		TextView infoNameView = rootView.findViewById(R.id.info_name);
		TextView infoEmailView = rootView.findViewById(R.id.info_email);
		TextView infoPasswordView = rootView.findViewById(R.id.info_password);

		parnassysParentAccount = Constants.isParnasSysGuardian(null);

		// Teachers and non-ParnasSys parents lose all three info icons and the password edit.
		// ParnasSys parents keep only the name info icon, which opens a popup telling them to
		// contact the school.
		if (teacher || !parnassysParentAccount) {
			infoNameView.setVisibility(View.GONE);
			infoEmailView.setVisibility(View.GONE);
			infoPasswordView.setVisibility(View.GONE);
			editPassword.setVisibility(View.GONE);
		} else {
			infoNameView.setTypeface(StaticValues.getParroFont());
			infoNameView.setText("\uE6AE");
			infoNameView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String text = "Neem contact op met school om aan te passen";
					showInfoPopup(v, text);
				}
			});
			infoEmailView.setVisibility(View.GONE);
			infoPasswordView.setVisibility(View.GONE);
		}

		View childrenHeader = rootView.findViewById(R.id.children_title);
		TextView header = childrenHeader.findViewById(R.id.header);
		header.setText(Constants.getString(R.string.my_children_header));

		View schoolHeaderContainer = rootView.findViewById(R.id.school_header);
		schoolHeader = schoolHeaderContainer.findViewById(R.id.header);

		childRecycler = rootView.findViewById(R.id.my_children);

		// Only parents get the children list. For teachers the whole children section is hidden
		// and identityAdapter stays null.
		if (!teacher) {
			LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
			DividerNotAfterFinalItemDecoration myDecoration = new DividerNotAfterFinalItemDecoration(getActivity(), RecyclerView.VERTICAL);
			childRecycler.addItemDecoration(myDecoration);

			// The adapter wraps guardianChildren itself, so changes to that list appear once
			// onGuardianChildrenLoaded calls notifyDataSetChanged.
			identityAdapter = new IdentityChildProfileAdapter<RGuardianChildPrimer>(getContext(), guardianChildren) {
				@Override
				protected void onOptionsPressed(RGuardianChildPrimer child, int position, View clickableView) {
					// Anchors an options menu to the pressed row's view. Its click listener
					// returns false for every item.
					PopupMenu popupMenu = new PopupMenu(MyAccountFragment.this.getContext(), clickableView, Gravity.RIGHT);
					popupMenu.inflate(R.menu.myaccount_options);
					popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

						@Override
						public boolean onMenuItemClick(MenuItem item) {
							return false;
						}

					});
					popupMenu.show();
				}
			};
			// Privacy settings are not editable from rows on this screen.
			identityAdapter.setPrivacyEditable(false);
			childRecycler.setLayoutManager(layoutManager);
			childRecycler.setAdapter(identityAdapter);
		} else {
			rootView.findViewById(R.id.children).setVisibility(View.GONE);
		}

		TextView deactivate = rootView.findViewById(R.id.deactivate);
		// The deactivate string contains a bracketed part, which getHighlightedString turns into a
		// clickable span. The span only reacts to taps because LinkMovementMethod is set.
		if (!Constants.isTeacher()) {
			deactivate.setText(getHighlightedString(Constants.getString(R.string.deactivate_link)));
			deactivate.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			deactivate.setVisibility(View.GONE);
		}

		AppBarLayout appBar = rootView.findViewById(R.id.appbar);

		appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener()
		{
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
				// Skips callbacks whose offset equals the last one, so layout params are not
				// posted again for an unchanged position.
				if (previousOffset == verticalOffset) {
					return;
				}
				previousOffset = verticalOffset;

				// Eenmalig de waarden voor de animatie berekenen
				if (!isCalculated) {
					EXPAND_AVATAR_SIZE = (float) Utils.convertDpToPixel(getContext(), 150);
					COLLAPSE_IMAGE_SIZE = (float) Utils.convertDpToPixel(getContext(), 48);

					HORIZONTAL_MARGIN = Utils.convertDpToPixel(getContext(), 16);
					VERTICAL_MARGIN = Utils.convertDpToPixel(getContext(), 20);

					toolbarHeight = Utils.convertDpToPixel(getContext(), 56);
					// The start point is the part of the scroll range left after the expanded
					// avatar plus 16dp. Example at density 3: a 600 px bar with a 400 px scroll
					// range gives (600 - 498) / 400 = 0.255, and a weight of 1 / 0.745, about
					// 1.34.
					avatarAnimateStartPointY = Math.abs((appBarLayout.getHeight() - (EXPAND_AVATAR_SIZE + Utils.convertDpToPixel(getContext(), 16))) / appBarLayout.getTotalScrollRange());
					avatarCollapseAnimationChangeWeight = 1 / (1 - avatarAnimateStartPointY);
					// Twice the gap between the toolbar height and the collapsed avatar size. At
					// density 3 this is (168 - 144) * 2 = 48 px.
					verticalToolbarAvatarMargin = Utils.convertDpToPixel(getContext(), 56) - Math.round(COLLAPSE_IMAGE_SIZE);
					verticalToolbarAvatarMargin = verticalToolbarAvatarMargin * 2;
					isCalculated = true;
				}

				// Offsets run from 0 to -totalScrollRange, so percentage is 0 when the bar is
				// expanded and 1 when it is collapsed.
				float percentage = Math.abs(verticalOffset / (float) appBarLayout.getTotalScrollRange());

				ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) avatarView.getLayoutParams();

				if (avatarHeight == -1) {
					avatarHeight = avatarView.getHeight();
				}

				// valueWithinRange maps the scroll fraction so that it is 0 when percentage equals
				// avatarAnimateStartPointY and 1 when the bar is fully collapsed. For example,
				// with a start point of 0.6 and a weight of 2.5, a percentage of 0.8 gives (0.8 -
				// 0.6) * 2.5 = 0.5. Below the start point the value is clamped to 0.
				float valueWithinRange = Math.max(0f, (percentage - avatarAnimateStartPointY) * avatarCollapseAnimationChangeWeight);
				// Interpolates linearly between the two sizes. At density 3 with valueWithinRange
				// 0.5 this gives 450 - (450 - 144) * 0.5 = 297 px.
				float newImageSize1 = EXPAND_AVATAR_SIZE - (EXPAND_AVATAR_SIZE - COLLAPSE_IMAGE_SIZE) * valueWithinRange;

				lp.height = Math.round(newImageSize1);
				lp.width = Math.round(newImageSize1);

				// At value 0 the avatar sits VERTICAL_MARGIN above its layout position. At value 1
				// it is centred in the toolbar, plus half the extra margin. At density 3, value 1
				// gives (168 - 144) / 2 = 12, plus 48 / 2 = 24, for 36 px. Value 0 gives 0 + 0 -
				// 60 = -60 px.
				float correctYPosition = (toolbarHeight - newImageSize1) / 2 * valueWithinRange;
				float correctedYPosition = correctYPosition + verticalToolbarAvatarMargin * valueWithinRange / 2;

				correctYPosition = correctedYPosition - (1 - valueWithinRange) * VERTICAL_MARGIN;
				avatarView.setTranslationY(correctYPosition);

				// The avatar slides sideways only past the start point. At value 1 on a 1080 px
				// wide bar at density 3, it moves (1080 - 48 - 144) / 2 = 444 px.
				if (percentage > avatarAnimateStartPointY) {
					float x1 = (appBarLayout.getWidth() - HORIZONTAL_MARGIN - newImageSize1) / 2;
					avatarView.setTranslationX(x1 * valueWithinRange);
				} else {
					avatarView.setTranslationX(0);
				}

				avatarView.setAlpha(1.0f);

				// The new size is applied in a posted runnable, so the layout params change after
				// this callback returns rather than during it.
				avatarView.post(new Runnable() {
					@Override
					public void run() {
						avatarView.setLayoutParams(lp);
					}
				});

				// Any collapse hides the camera button, and for parents only a fully expanded bar
				// shows it again. The isStarted checks stop a running reveal from restarting on
				// every offset.
				if (percentage > 0 && cameraTextView.getVisibility() == View.VISIBLE) {
					if (anim == null || !anim.isStarted()) {
						hideCamera();
					}
				} else if (percentage <= 0 && cameraTextView.getVisibility() != View.VISIBLE && !teacher) {
					if (showAnim == null || !showAnim.isStarted()) {
						showCamera();
					}
				}
			}
		});

	}

	/**
	 * Shows a bubble popup under the anchor, with its triangle shifted to point at the anchor. The
	 * popup is measured with UNSPECIFIED specs first, so its width is known before showing.
	 * Example at density 3, with a 300 px popup, 60 px anchor and 30 px triangle: triangleOffset =
	 * 51 + 15 = 66, and xOffset = -150 - 30 + 66 = -114.
	 */
	private void showInfoPopup(View tv, String text) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View popupView = inflater.inflate(R.layout.highlight_calendar_popup, null);

		PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// The transparent background, together with outside touch, lets a tap outside the popup
		// dismiss it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(popupView.getContext(), android.R.color.transparent)));
		popupWindow.setOutsideTouchable(true);
		View triangle = popupView.findViewById(R.id.triangle);
		int xOffset = -popupView.getMeasuredWidth() / 2;
		xOffset -= tv.getMeasuredWidth() / 2;
		int triangleOffset = Utils.convertDpToPixel(getContext(), 17) + Math.round(triangle.getMeasuredWidth() / 2);
		triangle.setTranslationX(-popupView.getMeasuredWidth() + tv.getX() + triangleOffset + triangle.getWidth());
		xOffset += triangleOffset;

		TextView tvText = popupView.findViewById(R.id.tv);
		tvText.setText(text);

		// The showAsDropDown overload that takes a gravity exists from API 19. Older versions use
		// the three-argument call.
		if (Build.VERSION.SDK_INT >= 19) {
			// A negative y offset of half the anchor height lifts the popup so it overlaps the
			// anchor's lower half.
			popupWindow.showAsDropDown(tv, xOffset, -(tv.getHeight() / 2), Gravity.LEFT);
		} else {
			popupWindow.showAsDropDown(tv, xOffset, -(tv.getHeight() / 2));
		}
	}

	/**
	 * Answers a privacy-settings request for a child. It opens the bottom sheet with the returned
	 * settings and false as the second argument, or shows the error in a snackbar.
	 */
	@Subscribe
	public void onPrivacySettingChangeEvent(GetPrivacySettingsForChildResponseEvent event) {
		if (event.getRetrofitError() == null) {
			MyAccountPrivacyBottomSheetFragment fragment = MyAccountPrivacyBottomSheetFragment.newInstance(event.getPrivacySettings(), false);
			fragment.show(getActivity().getSupportFragmentManager(), fragment.getTag());

		} else {
			ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
		}

	}

	/**
	 * Fills the bundle with HTTP header names and values: a Basic token, the user agent, the
	 * vendor media type, and the role header only when the role is non-empty. Bundle keys are
	 * unique, so the second Accept replaces the first and the vendor type is what remains.
	 */
	private void createHeaders(Bundle extras) {
		String auth = "Basic " + Constants.getToken(null);
		extras.putString("Accept", "application/json");
		extras.putString("User-Agent", Constants.getFormattedDeviceAppNameAndVersion());
		extras.putString("Authorization", auth);
		extras.putString("Content-Type", "application/vnd.brabezo.geon+json;version=56");
		extras.putString("Accept", "application/vnd.brabezo.geon+json;version=56");
		String authRole = Constants.getAuthRole(null);
		if(authRole != null && !authRole.isEmpty())
		{
			extras.putString("parro-Authorization-Role", authRole);
		}
	}

	/**
	 * Removes the first '[' and ']' and turns the text between them into a coloured, clickable
	 * span that calls onDeactivateLinkClicked. The input must contain '[' before ']', or substring
	 * throws StringIndexOutOfBoundsException.
	 */
	private Spannable getHighlightedString(String from) {
		int begin = from.indexOf("[");
		int end = from.indexOf("]");

		String to = from.substring(0, begin) + from.substring(begin + 1, end) + from.substring(end + 1);

		// Removing '[' shifts the link text one place left, so end moves down by one. For "Tap
		// [here] now", begin is 4 and end is 9; the result is "Tap here now" with a span from 4 to
		// 8 covering "here".
		end--;

		ForegroundColorSpan foregroundRed = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.parro_avatar_blue_normal));
		Spannable spannable = Spannable.Factory.getInstance().newSpannable(to);
		ClickableSpan clickSpan = new ClickableSpan()
		{
			@Override
			public void onClick(View widget) {
				mListener.onDeactivateLinkClicked();
			}
		};

		spannable.setSpan(clickSpan, begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(foregroundRed, begin, end, 0);
		return spannable;
	}

	/**
	 * Refreshes all content from Constants and binds click listeners for the current role. It ends
	 * with updateMyAccountSettings, which fills the name and email text.
	 */
	private void updateFields() {

		String avatar = Constants.getAvatarLink(null);
		// Without a stored avatar link, the view falls back to the account name.
		if(avatar != null)
		{
			avatarView.setAvatar(avatar);
		}
		else
		{
			avatarView.setName(Constants.getAccountName());
		}
		avatarView.invalidate();

		if (!teacher) {
			cameraTextView.setTypeface(StaticValues.getParroFont());
			cameraTextView.setText("\uE6D3");
			cameraTextView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					mListener.onCameraClicked(MyAccountFragment.this, CAM_REQUEST_CODE);
				}
			});

		} else {
			cameraTextView.setVisibility(View.GONE);
		}

		MyAccountModel myInfo = Constants.getMyAccountInfo();

		nameView.setText(Constants.getAccountName());

		// Teachers see school and licence. Their edit icons are INVISIBLE rather than GONE, so
		// they keep their space in the layout, and only the edit-in link is shown.
		if (teacher) {
			schoolHeader.setText(Constants.getString(R.string.my_account_school_records));

			schoolContainer.setVisibility(View.VISIBLE);

			schoolName.setText(myInfo.getOrganisationName());
			licenceTextView.setText(myInfo.getLicenceType());

			editPassword.setVisibility(View.INVISIBLE);
			editNawView.setVisibility(View.INVISIBLE);
			editEmail.setVisibility(View.INVISIBLE);
			editInPsysView.setVisibility(View.VISIBLE);
			editInPsysView.setMovementMethod(LinkMovementMethod.getInstance());

			oldPasswordView.setVisibility(View.GONE);
			passwordHeaderView.setVisibility(View.GONE);

			licenceLinkIcon.setTypeface(StaticValues.getParroFont());
			licenceLinkIcon.setText("\uE63C");
			licenceLinkIcon.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("https://vendor.example/forward/to=prices"));
					startActivity(i);
				}
			});
		} else {
			schoolContainer.setVisibility(View.GONE);

			// A ParnasSys parent can open the password editor. The email edit gets a listener but
			// stays GONE. Both edit requests return with EDIT_REQUEST_CODE.
			if (parnassysParentAccount) {
				editPassword.setVisibility(View.VISIBLE);
				editPassword.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						mListener.onEditPerson(MyAccountFragment.this, EditMyAccountRouter.MyAccountEditType.PASSWORD, EDIT_REQUEST_CODE);
					}
				});
				editEmail.setVisibility(View.GONE);
				editEmail.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						mListener.onEditPerson(MyAccountFragment.this, EditMyAccountRouter.MyAccountEditType.EMAIL, EDIT_REQUEST_CODE);
					}
				});

			} else {
				editPassword.setVisibility(View.GONE);
				editEmail.setVisibility(View.GONE);

			}

			editNawView.setVisibility(View.GONE);
			editInPsysView.setVisibility(View.GONE);
			oldPasswordView.setVisibility(View.VISIBLE);
			passwordHeaderView.setVisibility(View.VISIBLE);
		}

		// Captured as final when the fields refresh, so a logoff click posts the name of the
		// account that was active at that time.
		final Account activeAccount = Constants.getActiveAccount();

		logoffTextView.setText(Constants.getString(R.string.logoff_account));
		logoffTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				BusProvider.getInstance().post(new LogoffEvent(activeAccount.name));
			}
		});

		// Picks the first employment that does not belong to the active account. For roles A
		// (active), B and C, it picks B.
		List<PRole> roles = AccountRepo.getInstance().getEmployments();

		for(PRole role : roles)
		{
			if(!activeAccount.name.equals(role.getAccountName()))
			{
				nextAccount = role;
				break;
			}
		}

		updateMyAccountSettings();
	}

	/**
	 * Reveals the camera button with a circular animation on API 21 and later. It makes the button
	 * INVISIBLE and requests a layout, and a one-shot layout-change listener posts the reveal so
	 * it runs once the view has its size.
	 */
	private void showCamera() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			cameraTextView.setVisibility(View.INVISIBLE);
			cameraTextView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
			{
				@Override
				public void onLayoutChange(View view, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
					// Removed at once, so only this layout pass schedules a reveal.
					view.removeOnLayoutChangeListener(this);
					view.post(new Runnable()
					{
						@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
						@Override
						public void run() {
							// Returns when a show animator exists but has not started. A null
							// showAnim lets the reveal go ahead.
							if(showAnim != null && !showAnim.isStarted())
							{
								return;
							}

							cameraTextView.setVisibility(View.VISIBLE);

							if(cameraTextView.isAttachedToWindow())
							{
								// get the center for the clipping circle
								int cx = cameraTextView.getWidth() / 2;
								int cy = cameraTextView.getHeight() / 2;

								// get the final radius for the clipping circle
								float finalRadius = (float) Math.hypot(cx, cy);
								// The radius grows from 0 to half the view's diagonal, which
								// reaches the corners from the centre. A 48 x 48 px view ends at
								// hypot(24, 24), about 33.9 px.
								showAnim = ViewAnimationUtils.createCircularReveal(cameraTextView, cx, cy, 0, finalRadius);
								showAnim.setDuration(100);

								showAnim.addListener(new Animator.AnimatorListener()
								{
									@Override
									public void onAnimationStart(Animator animator) {
									}

									@Override
									public void onAnimationEnd(Animator animator) {
										// Cleared so the next fully expanded state can start a new
										// show reveal.
										showAnim = null;
									}

									@Override
									public void onAnimationCancel(Animator animator) {
									}

									@Override
									public void onAnimationRepeat(Animator animator) {
									}
								});
								cameraTextView.setVisibility(View.VISIBLE);
								showAnim.start();
							}
						}
					});

				}
			});
			cameraTextView.requestLayout();
		}
		else
		{
			// Before API 21 the button appears without animation.
			cameraTextView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reverse of showCamera: the circle shrinks from the corner radius to 0, and onAnimationEnd
	 * makes the button INVISIBLE. On API 21 and later, a button not attached to a window is left
	 * unchanged.
	 */
	private void hideCamera() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (cameraTextView.isAttachedToWindow()) {
				// get the center for the clipping circle
				int cx = cameraTextView.getWidth() / 2;
				int cy = cameraTextView.getHeight() / 2;

				// get the final radius for the clipping circle
				float finalRadius = (float) Math.hypot(cx, cy);

				anim = ViewAnimationUtils.createCircularReveal(cameraTextView, cx, cy, finalRadius, 0);
				anim.setDuration(100);

				anim.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animator) {
					}

					@Override
					public void onAnimationEnd(Animator animator) {
						cameraTextView.setVisibility(View.INVISIBLE);
						anim = null;
					}

					@Override
					public void onAnimationCancel(Animator animator) {
					}

					@Override
					public void onAnimationRepeat(Animator animator) {
					}
				});

				anim.start();
			}
		} else {
			cameraTextView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Answers the logoff started by the logoff text. It switches to nextAccount when one was
	 * found, and otherwise hands over to the full log-off flow.
	 */
	@Subscribe
	public void onAccountLogoffEvent(LogoffAccountResponseEvent event) {
		String accountName = event.getAccountName();

		if (nextAccount != null) {
			mListener.onSwitchToNextAccount(this, nextAccount, accountName);
		} else {
			mListener.onLogOff(MyAccountFragment.this);
		}
	}

	/**
	 * Routes four results: an edit saved, a gallery pick, a camera shot and a crop. The first
	 * refreshes the text, the next two start the crop activity, and the crop result starts the
	 * upload.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK && requestCode == EDIT_REQUEST_CODE) {
			ErrorSnackbar.create(coordinatorLayout, Constants.getString(R.string.my_account_saved));
			updateMyAccountSettings();
		} else if (resultCode == Activity.RESULT_OK && requestCode == GALLERY_REQUEST_CODE) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// A gallery pick crops the URI from the result Intent, with an oval shape and a
				// fixed aspect ratio.
				CropImage.activity(data.getData()).setCropShape(CropImageView.CropShape.OVAL).setFixAspectRatio(true).start(getContext(), MyAccountFragment.this);
			} else {
				CropImage.activity(data.getData()).setCropShape(CropImageView.CropShape.OVAL).setFixAspectRatio(true).start(getContext(), MyAccountFragment.this);
			}
		} else if (resultCode == Activity.RESULT_OK && requestCode == CAM_REQUEST_CODE) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

				// A camera shot crops the file prepared in onImageSourceSelected, with auto zoom
				// turned off.
				CropImage.activity(camResourceUri).setCropShape(CropImageView.CropShape.OVAL).setAutoZoomEnabled(false).setFixAspectRatio(true).start(getContext(), MyAccountFragment.this);
			} else {
				CropImage.activity(camResourceUri).setCropShape(CropImageView.CropShape.OVAL).setAutoZoomEnabled(false).setFixAspectRatio(true).start(getContext(), MyAccountFragment.this);
			}

		} else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
			CropImage.ActivityResult result = CropImage.getActivityResult(data);

			if (resultCode == Activity.RESULT_OK) {
				Uri resultUri = result.getUri();
				// The cropped local image shows at once. The progress view stays until
				// onAvatarUploaded reports an error or onAccountSettingsChanged answers.
				avatarView.setAvatar(resultUri.toString());
				avatarView.invalidate();
				progressView.setVisibility(View.VISIBLE);
				BusProvider.getInstance().post(new UploadAvatarEvent(resultUri));
			}
		}
	}

	/**
	 * On success, clears the avatar image and falls back to the account name. On failure, shows
	 * the error.
	 */
	@Subscribe
	public void onAvatarDeleted(DeleteAvatarResponseEvent deleteAvatarResponseEvent) {
		if(deleteAvatarResponseEvent.getRetrofitError() == null)
		{
			avatarView.setAvatar(null);
			avatarView.setName(Constants.getAccountName());
			avatarView.invalidate();
		}
		else
		{
			ErrorSnackbar.create(coordinatorLayout, deleteAvatarResponseEvent.getRetrofitError());
		}
	}

	@Subscribe
	public void onAvatarUploaded(UploadAvatarResponseEvent event) {
		// saveMyAccountSettings stores the new avatar link in Constants before it is read back
		// below, so the view shows the uploaded image. Progress stays visible until the settings
		// PUT answers.
		if (event.getError() == null) {
			RAttachmentImageEntry att = event.getImageEntry();
			saveMyAccountSettings(att);
			String avatar = Constants.getAvatarLink(null);
			if(avatar != null)
			{
				avatarView.setAvatar(avatar);
			}
			else
			{
				avatarView.setName(Constants.getAccountName());
			}
			avatarView.invalidate();

		}
		else
		{
			progressView.setVisibility(View.GONE);
			ErrorSnackbar.create(coordinatorLayout, event.getError());
		}
	}

	/**
	 * Builds account settings with one image entry as the avatar, plus the current first name and
	 * surname, and posts them as a PutAccountSettingsEvent. The stored avatar link is the REST
	 * endpoint joined with the entry's URL.
	 */
	private void saveMyAccountSettings(RAttachmentImageEntry att) {
		RAccountSettings settings = new RAccountSettings();

		RAvatarAttachment avatar = new RAvatarAttachment();
		avatar.setAttachmentType(RAttachmentType.IMAGE);

		avatar.getEntries().add(att);

		settings.setAvatar(avatar);
		Constants.setAvatarLink(AmazonRestApiDispenser.getEndPoint() + att.getUrl(), null);

		MyAccountModel myAccountInfo = Constants.getMyAccountInfo();
		settings.setFirstname(myAccountInfo.getFirstName());
		settings.setSurname(myAccountInfo.getSurName());

		BusProvider.getInstance().post(new PutAccountSettingsEvent(settings));
	}

	@Subscribe
	public void onAccountSettingsChanged(PutAccountSettingsResponseEvent event) {
		// Ends the avatar flow: hides progress for both outcomes and shows either the saved
		// message or the error.
		progressView.setVisibility(View.GONE);
		if (event.getRetrofitError() == null) {
			ErrorSnackbar.create(coordinatorLayout, Constants.getString(R.string.my_account_saved));
		} else {
			ErrorSnackbar.create(coordinatorLayout, event.getRetrofitError());
		}
	}

	/**
	 * Fills the full name and email from the stored account model. Called at the end of
	 * updateFields and after a successful edit result.
	 */
	private void updateMyAccountSettings() {
		MyAccountModel myInfo = Constants.getMyAccountInfo();
		firstNameView.setText(myInfo.getFirstName() + " " + myInfo.getSurName());
		emailTextView.setText(myInfo.getEmail());
	}

	@Override
	protected int getFragmentLayoutId() {
		return R.layout.fragment_my_account;
	}

	/**
	 * Answers the image source choice. For the camera, external storage must be mounted or the
	 * method returns without action. It prepares avatar.png in the temp folder, exposes it through
	 * the FileProvider authority, and keeps its URI for onActivityResult. For the gallery, it only
	 * asks the listener.
	 */
	@Subscribe
	public void onImageSourceSelected(ImageSourceEvent event) {
		if (event.getImageSource() == ImageSourceSelectDialogFragment.ImageSource.CAMERA) {
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				return;
			}

			File imagesFolder = Constants.getImageSaveTempLocation();

			imagesFolder.mkdirs();

			File image = new File(imagesFolder, "avatar.png");

			camResourceUri = FileProvider.getUriForFile(getActivity(), "nl.brabezo.geon.parrocomlib.provider", image);

			mListener.onCameraSource(this, CAM_REQUEST_CODE, camResourceUri);
		} else if (event.getImageSource() == ImageSourceSelectDialogFragment.ImageSource.GALLERY) {
			mListener.onGallerySource(this, GALLERY_REQUEST_CODE);
		}
	}

	/**
	 * The router must implement OnFragmentInteractionListener, or this cast throws
	 * ClassCastException.
	 */
	@Override
	protected void setListener(BaseActivityRouter activityRouter) {
		mListener = (OnFragmentInteractionListener) activityRouter;
	}

	@Override
	protected String getFragmentTitle() {
		return getResources().getString(R.string.title_my_account);
	}

	@Override
	public void onResume() {
		super.onResume();
		// updateFields runs only when at least one account exists. Parents also request their
		// children on every resume, passing the list the adapter shows.
		if (Constants.getAccounts().length > 0) {
			updateFields();
		}
		if (!teacher) {
			Long authRoleId = Constants.getAuthRoleId();
			BusProvider.getInstance().post(new LoadGuardianChildEvent(authRoleId, guardianChildren));
		}

	}

	/**
	 * Uses identityAdapter, which exists only for parents, and only parents send the load request
	 * in onResume.
	 */
	@Subscribe
	public void onGuardianChildrenLoaded(LoadGuardianChildResponseEvent event) {
		if (event.getRetrofitError() == null) {
			identityAdapter.notifyDataSetChanged();
		} else {
			ErrorSnackbar.create(coordinatorLayout, "Kinderen ophalen mislukt");
		}

	}

	@Override
	protected void detachListener() {
		// Clears the router reference. Click handlers and bus handlers reach the router only
		// through mListener.
		mListener = null;
	}

	////// inner entities

	public interface OnFragmentInteractionListener
	{
		/**
		 * Calls from the fragment to its router. Each request code passed here comes back to the
		 * matching branch in onActivityResult.
		 */
		void onCameraClicked(MyAccountFragment myAccountFragment, int cameraCode);

		void onLogOff(MyAccountFragment myAccountFragment);

		void onGallerySource(MyAccountFragment myAccountFragment, int galleryCode);

		void onCameraSource(MyAccountFragment myAccountFragment, int cameraCode, Uri resourceUri);

		void onDeactivateLinkClicked();

		void onEditPerson(MyAccountFragment myAccountFragment, EditMyAccountRouter.MyAccountEditType type, int editRequestCode);

		void onSwitchToNextAccount(MyAccountFragment myAccountFragment, PRole nextAccount, String accountName);
	}

	@Subscribe
	public void onLogoffParnasSys(LogOffParrnasSysResponseEvent event){
		if(event.getRetrofitError() == null){
			Toast.makeText(getActivity(), "Uitgelogd bij ParnasSys", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(getActivity(), "Uitloggen bij ParnasSys mislukt", Toast.LENGTH_SHORT).show();
		}
	}

	@Subscribe
	public void onLogoffParentEvent(LogOffParentResponseEvent event){
		if(event.getRetrofitError() == null){
			Toast.makeText(getActivity(), "Uitgelogd bij Parro", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(getActivity(), "Uitloggen bij Parro mislukt", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A shared list: created in onCreate, displayed by identityAdapter, and passed with every
	 * LoadGuardianChildEvent.
	 */
	private List<RGuardianChildPrimer> guardianChildren; //children that the parent is guardian of

	/**
	 * Null for teachers, because only the parent branch of onCreateParroView builds it.
	 */
	private IdentityChildProfileAdapter<RGuardianChildPrimer> identityAdapter;

}
