/*
 * Shows a bottom sheet where the user picks which phone calendar the current role's events sync
 * into, or turns syncing off. getPhoneCalendars fills the shared calendars list with the phone's
 * visible calendars, an optional entry with no id for creating a local calendar, and a final entry
 * with id -1 for stopping sync. When the read permission is missing it requests permissions and
 * returns false, and onRequestPermissionsResult then loads and shows the list. Clicks update the
 * role's calendar metadata in AccountRepo and the ContentResolver sync settings. Sync state and
 * progress reach the converter through onResume and the two subscriber methods.
 */
package nl.brabezo.geon.parrocomlib.fragment;

import android.Manifest;
import android.accounts.Account;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.adapter.GenericMultiTypeAdapter;
import nl.brabezo.geon.parrocomlib.broadcast.FeedbackNotificationReceiver;
import nl.brabezo.geon.parrocomlib.broadcast.SyncingBroadcastReceiver;
import nl.brabezo.geon.parrocomlib.component.DividerItemDecoration;
import nl.brabezo.geon.parrocomlib.entities.PCalendarMeta;
import nl.brabezo.geon.parrocomlib.entities.PRole;
import nl.brabezo.geon.parrocomlib.eventbus.event.CalendarSyncEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SyncProgressEvent;
import nl.brabezo.geon.parrocomlib.fragment.gpv3.GPV3BottomSheetBaseFragment;
import nl.brabezo.geon.parrocomlib.model.LocalCalendarItemModel;
import nl.brabezo.geon.parrocomlib.model.MyAccountModel;
import nl.brabezo.geon.parrocomlib.model.recycler.LocalCalendarItemConverter;
import nl.brabezo.geon.parrocomlib.repo.AccountRepo;
import nl.brabezo.geon.parrocomlib.util.PermissionUtil;
import nl.brabezo.geon.parrocomlib.util.Utils;

import org.joda.time.DateTime;

public class PhoneCalendarSelectFragment extends GPV3BottomSheetBaseFragment {
	/**
	 * Passed to requestPermissions and compared in onRequestPermissionsResult, so both places must
	 * use this same value.
	 */
	public static final int REQUEST_CODE_ASK_CALENDAR_PERMISSIONS = 56124;
	/**
	 * Computed once, when the fragment is constructed: the start of today in the default zone,
	 * plus 17 hours, plus 14 days. A fragment built at 09:30 on some day yields 17:00 fourteen
	 * days later, as epoch milliseconds; startSync hands it to
	 * FeedbackNotificationReceiver.schedule.
	 */
	private final long fortnight = new DateTime().withTimeAtStartOfDay().plusHours(17).plusDays(14).getMillis();
	private RecyclerView identityRecycler;
	/**
	 * getPhoneCalendars only appends to this list, so every caller that rebuilds it clears it
	 * first.
	 */
	private List<LocalCalendarItemModel> calendars = new ArrayList<>();
	/**
	 * Role id that keys this sheet's calendar metadata in AccountRepo; read once in onCreate.
	 */
	private Long authroleId;
	private LocalCalendarItemConverter itemConverter;
	private GenericMultiTypeAdapter genericAdapter;
	private SyncingBroadcastReceiver syncingBroadcastReceiver;
	private ProgressBar progressBar;

	public static PhoneCalendarSelectFragment newInstance() {
		PhoneCalendarSelectFragment fragment = new PhoneCalendarSelectFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.calendars = new ArrayList<>();
		this.authroleId = Constants.getAuthRoleId();
		this.syncingBroadcastReceiver = new SyncingBroadcastReceiver();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// One receiver is registered under two filters; the single unregisterReceiver call in
		// onDestroy removes both registrations.
		getActivity().registerReceiver(syncingBroadcastReceiver, new IntentFilter("nl.brabezo.geon.parrocomlib.ACTION_SYNCING"));
		getActivity().registerReceiver(syncingBroadcastReceiver, new IntentFilter("nl.brabezo.geon.parrocomlib.SYNC_PROGRESS"));
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(syncingBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		progressBar = (ProgressBar) view.findViewById(R.id.progress);
		progressBar.setVisibility(View.VISIBLE);
		toolbarTitle.setText(Constants.getString(R.string.calendar_sync_title));

		// Remove irrelevant ribbon
		TextView ribbon = (TextView) view.findViewById(R.id.dummy_ribbon);
		ribbon.setVisibility(View.GONE);

		identityRecycler = (RecyclerView) view.findViewById(R.id.child_recycler);
		identityRecycler.setVisibility(View.VISIBLE);

		// False means the permission request is in flight; the list is then shown from
		// onRequestPermissionsResult instead.
		if(getPhoneCalendars()) {
			showCalendars();
		}
		return view;
	}

	private void showCalendars() {
		itemConverter = new LocalCalendarItemConverter(new LocalCalendarItemConverter.OnCalendarClickedListener() {
			@Override
			public void onCalendarClicked(LocalCalendarItemModel calendar) {
				Long calendarId = calendar.getCalendarId();

				// Only the create entry added in getPhoneCalendars has no id, so null means
				// create. This test must come first because the later branches unbox calendarId.
				// The list is rebuilt afterwards so it reflects the new calendar.
				if(calendarId == null) {
					createNewLocalCalendar();
					startSync();
					refreshCalendarSheet();
					Utils.logCalendarSyncEventInFabric("selectie", "newLocalCalendar");
				} else if(deselecting(calendarId)) {
					Account currentAccount = removeCurrentSync();
					if(calendarId < 0) {
						Utils.logCalendarSyncEventInFabric("selectie", "disable");
						if(!hasOtherRolesSync(currentAccount))
							ContentResolver.removePeriodicSync(currentAccount, CalendarContract.AUTHORITY, new Bundle());

						dismiss();
						return;
					}

				} else if(switching(calendarId)) {
					final Account currentAccount = removeCurrentSync();
					AccountRepo.getInstance().insertLocalCalendarMeta(authroleId, calendarId);

					// The posted runnable runs after this click handler returns, so the list below
					// is rebuilt before sync is re-enabled and started.
					identityRecycler.post(new Runnable() {
						@Override
						public void run() {
							ContentResolver.setIsSyncable(currentAccount, CalendarContract.AUTHORITY, 1);
							startSync();
						}
					});

					calendars.clear();
					getPhoneCalendars();
					itemConverter.setSyncingWithoutUpdate(true);
					itemConverter.convert(calendars);

				} else if(calendarId > -1) {
					PCalendarMeta currentCalendarMeta = AccountRepo.getInstance().getCalendarMeta(authroleId);

					// Check if there isn't already a meta entry for this role
					if(currentCalendarMeta == null || !calendarId.equals(currentCalendarMeta.getLocalCalendarId()))
						AccountRepo.getInstance().insertLocalCalendarMeta(authroleId, calendarId);

					Account parrocomAccount = Constants.getAccount();
					// A pending sync's periodic schedule is dropped here; startSync adds the
					// periodic sync back right after.
					if(ContentResolver.isSyncPending(parrocomAccount, CalendarContract.AUTHORITY)) {
						ContentResolver.removePeriodicSync(parrocomAccount, CalendarContract.AUTHORITY, new Bundle());
					}

					startSync();

					calendars.clear();
					getPhoneCalendars();
					itemConverter.setSyncingWithoutUpdate(true);
					itemConverter.convert(calendars);
					Utils.logCalendarSyncEventInFabric("selectie", "existingCalendar");
				}
			}

			@Override
			public void onDeleteItemsClicked(LocalCalendarItemModel calendar) {
				// Clears the clicked calendar's items through AccountRepo, then requests a sync.
				AccountRepo.getInstance().resetLocalCalendar(calendar.getCalendarId());
				startSync();
			}

		});

		genericAdapter = new GenericMultiTypeAdapter(getContext(), itemConverter);

		// The first fill of the adapter marks the list as not syncing; the click paths set
		// syncingWithoutUpdate to true before converting again.
		itemConverter.setSyncingWithoutUpdate(false);
		itemConverter.convert(calendars);

		LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
		identityRecycler.setLayoutManager(llm);

		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
		identityRecycler.addItemDecoration(dividerItemDecoration);

		identityRecycler.setAdapter(genericAdapter);
	}

	/**
	 * Deletes the items of the role's linked calendar and nulls the link on the existing metadata
	 * row instead of deleting the row. It then removes the calendars stored for this account's
	 * email, role and organisation. It returns the sync account so callers can change its sync
	 * settings.
	 */
	private Account removeCurrentSync() {
		PCalendarMeta metaForCurrentRole = AccountRepo.getInstance().getCalendarMeta(authroleId);
		Account currentAccount = Constants.getAccount();

		// If there is an existing calendar entry, delete it
		if(metaForCurrentRole != null) {
			AccountRepo.getInstance().removeCalendarItemsForAuthrole(metaForCurrentRole.getLocalCalendarId());

			metaForCurrentRole.setLocalCalendarId(null);
			AccountRepo.getInstance().updateLocalCalendarMeta(metaForCurrentRole);
		}

		// Also remove the calendars stored for this account and role
		MyAccountModel accountModel = Constants.getMyAccountInfo();
		AccountRepo.getInstance().removeCalendarsForAccount(accountModel.getEmail(), Constants.getAuthRoleId(), accountModel.getOrganisationName());
		return currentAccount;
	}

	/**
	 * Counts a role only when its metadata holds a non-null calendar id of at least 0. The loop
	 * does not stop at the first match, but the result is the same.
	 */
	private boolean hasOtherRolesSync(Account currentAccount) {
		boolean hasOtherRolesSyncing = false;
		List<PRole> allRoles = AccountRepo.getInstance().getRolesForAccount(currentAccount.name);

		for(PRole role : allRoles) {
			PCalendarMeta roleMeta = AccountRepo.getInstance().getCalendarMeta(role.getRoleId());

			if(roleMeta != null && roleMeta.getLocalCalendarId() != null && roleMeta.getLocalCalendarId() >= 0) {
				hasOtherRolesSyncing = true;
			}
		}
		return hasOtherRolesSyncing;
	}

	/**
	 * True only when the role has metadata with a linked id and that id differs from calendarId.
	 * Clicking the already-linked calendar therefore falls through to the calendarId > -1 branch.
	 */
	private boolean switching(Long calendarId) {
		return AccountRepo.getInstance().getCalendarMeta(authroleId) != null
				&& AccountRepo.getInstance().getCalendarMeta(authroleId).getLocalCalendarId() != null
				&& !calendarId.equals(AccountRepo.getInstance().getCalendarMeta(authroleId).getLocalCalendarId());

	}

	private boolean deselecting(Long calendarId) {
		return calendarId < 0;
	}

	/**
	 * Unlike the click branches, this leaves the converter's syncingWithoutUpdate flag as it was.
	 */
	private void refreshCalendarSheet() {
		calendars.clear();
		getPhoneCalendars();
		itemConverter.convert(calendars);
	}


	/**
	 * The id from addNewCalendar, including -1 after a failed insert, is stored as the role's
	 * calendar.
	 */
	private void createNewLocalCalendar() {
		Long localCalendarId = addNewCalendar();

		AccountRepo.getInstance().insertLocalCalendarMeta(authroleId, localCalendarId);
	}

	/**
	 * Marks the calendar authority syncable and auto-syncing for the app account. It then requests
	 * an immediate sync and adds a periodic one every Constants.syncPollFrequencyInSecs seconds.
	 */
	private void startSync() {
		final Account account = Constants.getAccount();
		ContentResolver.setIsSyncable(account, CalendarContract.AUTHORITY, 1);
		ContentResolver.setSyncAutomatically(account, CalendarContract.AUTHORITY, true);

		Bundle extras = new Bundle();
		// Lets this sync go ahead even when it would delete more items than the sync framework
		// normally allows without confirmation.
		extras.putBoolean(ContentResolver.SYNC_EXTRAS_OVERRIDE_TOO_MANY_DELETIONS, true);
		ContentResolver.requestSync(account, CalendarContract.AUTHORITY, extras);
		ContentResolver.addPeriodicSync(account, CalendarContract.AUTHORITY, new Bundle(), Constants.syncPollFrequencyInSecs);
		// A fortnight after the calendar was linked, the receiver asks how the sync went.
		FeedbackNotificationReceiver.schedule(getContext(), fortnight);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result is checked, which is WRITE_CALENDAR given the request order below.
		// A denial, or an empty result from a cancelled request, closes the sheet. The list needs
		// no clearing here because the earlier call returned before adding anything.
		if (requestCode == REQUEST_CODE_ASK_CALENDAR_PERMISSIONS && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			getPhoneCalendars();
			showCalendars();
		} else {
			dismiss();
		}
	}

	private boolean getPhoneCalendars() {
		// Only the read permission is checked, but both read and write are requested, since
		// addNewCalendar and the sync write calendars.
		if (!PermissionUtil.checkPermissions(getActivity(), Manifest.permission.READ_CALENDAR)) {
			requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, REQUEST_CODE_ASK_CALENDAR_PERMISSIONS);
			return false;
		}

		String[] projection;
		projection = new String[]{CalendarContract.Calendars._ID, CalendarContract.Calendars.NAME, CalendarContract.Calendars.ACCOUNT_NAME, CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CalendarContract.Calendars.CALENDAR_COLOR};

		ContentResolver cr = getActivity().getContentResolver();
		// Only visible calendars are listed, ordered by id ascending. The numeric column indexes
		// below follow the projection order: 0 id, 2 account name, 3 account type, 4 display name,
		// 5 colour.
		Cursor cur = cr.query(CalendarContract.Calendars.CONTENT_URI, projection, CalendarContract.Calendars.VISIBLE + " = 1", null, CalendarContract.Calendars._ID + " ASC");

		if (cur != null && cur.moveToFirst()) {



			do {
				LocalCalendarItemModel newCalendar = new LocalCalendarItemModel();
				// Get the field values
				long calendarId = cur.getLong(0);
				String displayName = cur.getString(4);
				String accountName = cur.getString(2);

				newCalendar.setAccountType(cur.getString(3));
				newCalendar.setAccountName(accountName);

				// A calendar with no display name is listed under its account name.
				if (displayName == null || displayName.isEmpty()) {
					displayName = accountName;
				}

				newCalendar.setCalendarId(calendarId);
				newCalendar.setColor(cur.getInt(5));

				newCalendar.setDisplayName(displayName);

				calendars.add(newCalendar);
			} while (cur.moveToNext());
		}
		if (cur != null) {
			cur.close();
		}

		// Add parrocom calendar option if this role has no local calendar yet
		boolean parrocomAccountAvailable = AccountRepo.getInstance().hasLocalCalendarForAuthRole(authroleId);

		if(!parrocomAccountAvailable) {
			// No calendar id is set on this entry, which makes the click handler take its create
			// branch.
			LocalCalendarItemModel parrocomCalendar = new LocalCalendarItemModel();
			parrocomCalendar.setAccountName(Constants.getMyAccountInfo().getEmail());
			parrocomCalendar.setAccountType("nl.brabezo.geon.parrocom");

			String organisationName = AccountRepo.getInstance().getRoleForId(Constants.getAuthRoleId()).getSchoolName();

			if(organisationName == null || organisationName.isEmpty()) {
				organisationName = Constants.getString(R.string.calendar_default_organisation);
			}

			parrocomCalendar.setColor(ContextCompat.getColor(getActivity(), R.color.parro_primary));
			parrocomCalendar.setDisplayName(organisationName);

			calendars.add(parrocomCalendar);
		}

		// Add dummy item to remove calendar
		LocalCalendarItemModel dontSync = new LocalCalendarItemModel();
		dontSync.setAccountName(Constants.getString(R.string.calendar_dont_share));
		dontSync.setDisplayName(null);
		// The -1 id routes a click on this entry to the deselecting branch.
		dontSync.setCalendarId(-1L);
		dontSync.setColor(ContextCompat.getColor(getActivity(), R.color.parro_grey_dark));

		calendars.add(dontSync);

		return true;
	}


	@Override
	protected void setInititalBottomSheetState(final BottomSheetBehavior mBottomSheetBehavior) {
		// The sheet opens fully expanded instead of peeking.
		mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

	}

	@Override
	protected int getStubbedLayout() {
		return R.layout.fragment_bottom_gpv3_children;
	}

	//// LIFE CYCLE

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		final Account parrocomAccount = Constants.getAccount();
		// Reads the current sync state on resume so the list reflects a sync already running when
		// the sheet returns to the foreground.
		boolean syncing = ContentResolver.isSyncActive(parrocomAccount, CalendarContract.AUTHORITY);

		if(itemConverter != null)
			itemConverter.setSyncing(syncing);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


	//// CALENDAR CREATION


	private Long addNewCalendar() {
		ContentResolver cr = getActivity().getContentResolver();
		ContentValues values = new ContentValues();
		String email = Constants.getMyAccountInfo().getEmail();

		String organisationName = AccountRepo.getInstance().getRoleForId(Constants.getAuthRoleId()).getSchoolName();

		if(organisationName == null || organisationName.isEmpty()) {
			organisationName = Constants.getString(R.string.calendar_default_organisation);
		}

		values.put(CalendarContract.Calendars.ACCOUNT_NAME, email);
		values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
		// The calendar's internal name stores the role id as text, while the display name shows
		// the organisation.
		values.put(CalendarContract.Calendars.NAME, Long.toString(authroleId));
		values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, organisationName);
		values.put(CalendarContract.Calendars.SYNC_EVENTS, 0);
		values.put(CalendarContract.Calendars.VISIBLE, 1);
		values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
		values.put(CalendarContract.Calendars.OWNER_ACCOUNT, email);
		values.put(CalendarContract.Calendars.CALENDAR_COLOR, ContextCompat.getColor(getActivity(), R.color.parro_primary));

		Uri calUri = CalendarContract.Calendars.CONTENT_URI;
		// Rows are inserted into the Calendars table as a sync adapter, with the account name and
		// type repeated as query parameters. This is how CalendarContract allows an app to create
		// a local calendar.
		calUri = calUri.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true").appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, email).appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL).build();
		Uri inserted = cr.insert(calUri, values);

		// Return the calendar id (segment)
		if (inserted != null && inserted.getLastPathSegment() != null) {
			// The inserted URI ends in the new row's id. A null URI or segment gives -1 after a
			// toast.
			return Long.parseLong(inserted.getLastPathSegment());
		} else {
			Toast.makeText(getActivity(), R.string.calendar_add_local_failed, Toast.LENGTH_SHORT).show();
			return -1L;
		}
	}

	/**
	 * Events that arrive before showCalendars creates the converter are dropped.
	 */
	@Subscribe
	public void onCalendarSyncEvent(CalendarSyncEvent event) {
		if(itemConverter != null)
			itemConverter.setSyncing(event.isSyncing());
	}

	@Subscribe
	public void onSyncProgressEvent(SyncProgressEvent event) {
		// Forwards the reported progress to the converter. Until showCalendars has run, progress
		// events are ignored.
		if(itemConverter != null)
			itemConverter.setProgress(event.getProgress());
	}
}
