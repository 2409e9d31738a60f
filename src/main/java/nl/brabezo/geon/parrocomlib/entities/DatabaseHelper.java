/*
 * Extends the generated open helper with migrations that keep data, and with first-run seeding.
 * onCreate builds the tables and then inserts one selected PRole per device account found in
 * Constants. onUpgrade chooses a path from the stored oldVersion, adding the missing PROLE and
 * PPUSH_IDENTIFIER columns and the PCALENDAR_META table. An upgrade from version 1 also sends one
 * server request per account; when a reply arrives, saveIdentity rewrites that account's PRole
 * rows. Two trailing statements run for every handled version, and the errors raised when the
 * column or table already exists are swallowed.
 */
package nl.brabezo.geon.parrocomlib.entities;

import android.accounts.Account;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.RestApiDispenserNoAuth;
import nl.brabezo.geon.parrocomlib.rest.ParroCallback;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.parrocomlib.rest.retrofitapi.MeApi;
import nl.brabezo.geon.restcontract.model.auth.RAccount;
import nl.brabezo.geon.restcontract.model.identity.RGuardianPrimer;
import nl.brabezo.geon.restcontract.model.identity.RIdentityType;
import nl.brabezo.geon.restcontract.model.identity.RTeacher;

import org.greenrobot.greendao.database.Database;

import retrofit2.Call;
import retrofit2.Response;

public class DatabaseHelper extends DaoMaster.OpenHelper {
	public DatabaseHelper(Context context, String name) {
		super(context, name);
	}

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
		super(context, name, factory);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		super.onUpgrade(db, oldVersion, newVersion);
	}

	@Override
	public void onUpgrade(final Database aDb, int oldVersion, int newVersion) {
		// The parent is OpenHelper, not DevOpenHelper, so this call does not go through the
		// drop-all-tables upgrade.
		super.onUpgrade(aDb, oldVersion, newVersion);
		// Each case holds every step from its version up to the current schema, so a single jump
		// migrates fully; for example oldVersion 3 adds EMAIL and UNREAD_SYSTEM_NEWS_ITEMS, while
		// 5 needs nothing here. Versions outside 1 to 5 return before the trailing steps.
		switch (oldVersion) {
			case 1:
				// Voeg kolom PUSH_IDENTIFIER_ID toe aan PPUSH_IDENTIFIER
				aDb.execSQL("ALTER TABLE PPUSH_IDENTIFIER ADD COLUMN \"PUSH_IDENTIFIER_ID\" INTEGER");

				// Voeg kolom ACCOUNT_ID toe aan PROLE
				aDb.execSQL("ALTER TABLE PROLE ADD COLUMN \"ACCOUNT_ID\" INTEGER");

				// One client serves every account's request; authorisation comes from the header
				// built per account by createAuthHeader.
				MeApi meApi = RestApiDispenserNoAuth.getRestApi(MeApi.class, null);
				Account[] accounts = Constants.getAccounts();

				for (int i = 0; i < accounts.length; i++) {
					// Each account gets its own callback. onSuccess writes the returned identity
					// into PROLE through the same aDb, and onFailed leaves that account's rows as
					// they were.
					ParroCallback<RAccount> callback = new ParroCallback<RAccount>() {
						@Override
						public void onSuccess(Call<RAccount> call, Response<RAccount> response) {
							DatabaseHelper.this.saveIdentity(aDb, response.body());
						}

						@Override
						public void onFailed(Call<RAccount> call, RetrofitError error) {
						}
					};
					Call<RAccount> call = meApi.loginParent(createAuthHeader(accounts[i]), Constants.getAuthRole(accounts[i]));
					// enqueue does not wait for the reply, so the upgrade continues with the
					// statements below before any response is handled.
					call.enqueue(callback);
				}

				// Version 1 also needs the steps for versions 2 and 3, so they are repeated here
				// because this case breaks instead of falling through.
				PCalendarMetaDao.createTable(aDb, true);

				aDb.execSQL("ALTER TABLE PROLE ADD COLUMN \"EMAIL\" STRING");
				aDb.execSQL("ALTER TABLE PROLE ADD COLUMN \"UNREAD_SYSTEM_NEWS_ITEMS\" STRING");

				break;
			case 2:
				PCalendarMetaDao.createTable(aDb, true);

				aDb.execSQL("ALTER TABLE PROLE ADD COLUMN \"EMAIL\" STRING");
				aDb.execSQL("ALTER TABLE PROLE ADD COLUMN \"UNREAD_SYSTEM_NEWS_ITEMS\" STRING");
				break;

			case 3:
				aDb.execSQL("ALTER TABLE PROLE ADD COLUMN \"EMAIL\" STRING");
				aDb.execSQL("ALTER TABLE PROLE ADD COLUMN \"UNREAD_SYSTEM_NEWS_ITEMS\" STRING");
				break;

			case 4:
				// Version 4 already has EMAIL and lacks only this column.
				aDb.execSQL("ALTER TABLE PROLE ADD COLUMN \"UNREAD_SYSTEM_NEWS_ITEMS\" STRING");
				break;

			case 5:
				break;

			default:
				return;
		}

		// Runs for every handled version, so for oldVersion 1 to 3 the column was just added, this
		// ALTER fails, and the catch turns it into a no-op.
		try {
			// kolom kan al bestaan
			aDb.execSQL("ALTER TABLE PROLE ADD COLUMN \"EMAIL\" STRING");
		} catch (SQLiteException ex) {
		}

		// For oldVersion 3 to 5 this is the only place PCALENDAR_META gets created; for 1 and 2,
		// IF NOT EXISTS makes it a no-op.
		try {
			// tabel kan al bestaan
			PCalendarMetaDao.createTable(aDb, true);
		} catch (SQLiteException ex) {
		}
	}

	/**
	 * Replaces one account's PRole rows with the teachers and guardians in a server reply.
	 * Deleting by account name first removes roles that are no longer returned. A row is marked
	 * selected only when the reply is for the current account; then it is true exactly when its
	 * role id equals the stored auth role id (stored 42 and teacher id 42 gives true, and every
	 * other role gives false). For any other account, selected is left unset.
	 */
	private void saveIdentity(Database db, RAccount account) {
		// Opens a fresh session on the given database, so no identity cache is shared with
		// sessions opened elsewhere.
		PRoleDao roleDao = new DaoMaster(db).newSession().getPRoleDao();

		// Verwijder alle roles die van dit account zijn
		roleDao.queryBuilder()
			.where(PRoleDao.Properties.AccountName.eq(account.getUsername()))
			.buildDelete().executeDeleteWithoutDetachingEntities();

		for (RTeacher currTeacher : account.getIdentity().getTeachers()) {
			PRole roleEntry = new PRole();
			roleEntry.setAccountName(account.getUsername());
			roleEntry.setAccountId(account.self().getId());
			roleEntry.setUserName(currTeacher.getName());

			// Organisation is optional; without it the school name and setBrin stay unset.
			if (currTeacher.getOrganisation() != null) {
				roleEntry.setSchoolName(currTeacher.getOrganisation().getName());
				roleEntry.setBrin(currTeacher.getOrganisation().getCode());
			}
			roleEntry.setIdentityType(RIdentityType.TEACHER);
			roleEntry.setRoleId(currTeacher.self().getId());

			Long setRole = Constants.getAuthRoleId();
			if (setRole != null && account.getUsername().equals(Constants.getAccount().name)) {
				roleEntry.setSelected(roleEntry.getRoleId()
					.longValue() == setRole.longValue());
			}
			roleDao.insertOrReplace(roleEntry);
		}

		// Guardian rows get no school fields, only names, type and ids.
		for (RGuardianPrimer currGuardian : account.getIdentity().getGuardians()) {
			PRole roleEntry = new PRole();
			roleEntry.setAccountName(account.getUsername());
			roleEntry.setAccountId(account.self().getId());
			roleEntry.setUserName(currGuardian.getName());
			roleEntry.setIdentityType(RIdentityType.GUARDIAN);
			roleEntry.setRoleId(currGuardian.self().getId());

			Long setRole = Constants.getAuthRoleId();
			if (setRole != null && account.getUsername().equals(Constants.getAccount().name)) {
				roleEntry.setSelected(roleEntry.getRoleId()
					.longValue() == setRole.longValue());
			}
			roleDao.insertOrReplace(roleEntry);
		}
	}

	/**
	 * An account token takes precedence and is sent as Basic; when it is null, the access token is
	 * sent as Bearer, so a null token with access token abc gives "Bearer abc".
	 */
	private String createAuthHeader(Account account) {
		String accountToken = Constants.getToken(account);
		String accessToken = Constants.getAccessToken(account);

		if (accountToken == null) {
			return "Bearer " + accessToken;
		} else {
			return "Basic " + accountToken;
		}
	}

	@Override
	public void onCreate(Database db) {
		// Tables must exist before initAccounts inserts into PROLE.
		super.onCreate(db);
		initAccounts(db);
	}

	/**
	 * Seeds one PRole per device account, each marked selected. User name, identity type and role
	 * id come from the same Constants values for every row, and a null account array inserts
	 * nothing. insertOrReplace overwrites a row with the same key instead of failing.
	 */
	private void initAccounts(Database db) {
		Account[] accounts = Constants.getAccounts();
		if (accounts != null) {
			for (int i = 0; i < accounts.length; i++) {
				PRole preRole = new PRole();
				preRole.setAccountName(accounts[i].name);
				preRole.setUserName(Constants.getAccountName());
				preRole.setIdentityType(Constants.isTeacher() ? RIdentityType.TEACHER : RIdentityType.GUARDIAN);
				preRole.setRoleId(Constants.getAuthRoleId());
				preRole.setSelected(true);

				new DaoMaster(db).newSession().getPRoleDao().insertOrReplace(preRole);
			}
		}
	}
}
