/*
 * Static helpers for screen sizing, text styling, MIME lookup, school-year expiry, authorization
 * headers, privacy texts and opening files in another app. createAuthHeader reads the token state
 * that Constants keeps for an Account. When the token is near expiry it calls
 * performRefreshTokenCall, which runs under objectLock, and then reads the token again. The
 * school-year and privacy helpers take the start year, user role and strings from Constants, so
 * their results also depend on that shared state.
 */
package nl.brabezo.geon.parrocomlib.util;

import android.accounts.Account;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.repo.OAuth2AccountRepo;
import nl.brabezo.geon.restcontract.model.privacy.RPrivacyCentreSetting;
import nl.brabezo.geon.restcontract.model.privacy.RPrivacyCentreSettingState;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class Utils
{

	/**
	 * Monitor shared by every token refresh, so refreshes from different threads run one after
	 * another.
	 */
	private static final Object objectLock = new Object();

	/**
	 * Converts an int from dp to pixels. This is done, because some parameters need to be set in pixels instead of dp.
	 *
	 * @param context
	 * @param dp
	 */
	public static int convertDpToPixel(Context context, int dp)
	{
		float px = dp * (context.getResources().getDisplayMetrics().density);
		// Rounds to the nearest pixel, e.g. 10 dp at density 2.625 gives 26.25 and returns 26.
		return Math.round(px);
	}

	public static SpannableString getHighlightedString(Context ctx, String text, int color)
	{
		// The text must contain "[" before "]", or substring throws; only the first pair is used.
		int startIndex = text.indexOf("[");
		int endIndex = text.indexOf("]");
		String replacedText = text.substring(0, startIndex) + text.substring(startIndex + 1, endIndex) + text.substring(endIndex + 1);

		// Replace string
		SpannableString subjectString = new SpannableString(replacedText);

		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(ctx, color));
		// Removing "[" shifts the bracketed text left by one, so "ab[cd]e" (start 2, end 5)
		// becomes "abcde" with spans from 2 to 4, covering "cd".
		subjectString.setSpan(foregroundColorSpan, startIndex, endIndex - 1, 0);
		subjectString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), startIndex, endIndex - 1, 0);

		return subjectString;
	}

	public static String getMimeType(Context context, Uri uri)
	{
		String mimeType;
		// Content URIs are resolved by their owning provider; other schemes use the lowercased
		// extension in the URI string, and either path may yield null.
		if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT))
		{
			ContentResolver cr = context.getContentResolver();
			mimeType = cr.getType(uri);
		} else
		{
			String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
			mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
		}
		return mimeType;
	}

	public static boolean schoolYearExpired(int year)
	{
		// With start year N, years up to N - 1 are expired and N or later are not.
		return year <= (Constants.getCurrentSchoolStartYear() - 1);
	}

	public static LocalDate getExpiredDate()
	{
		// Joda months are 1-based, so this is August 1 of the year after the current school start
		// year.
		return new LocalDate(Constants.getCurrentSchoolStartYear() + 1, 8, 1);
	}

	public static String createAuthHeader(Account account)
	{
		// A stored encoded credential wins: the header is then Basic and the bearer token is
		// unused, even if refreshed below.
		String encodedCredentials = Constants.getToken(account);
		String accessToken = Constants.getAccessToken(account);

		if (accessToken != null)
		{
			DateTime accessTokenExpiryDate = Constants.getAccessTokenExpireDate(account);

			// The token counts as expired once now is within tokenExpirationMinutes of its expiry;
			// a missing expiry never triggers a refresh.
			if (accessTokenExpiryDate != null && accessTokenExpiryDate.minusMinutes(Constants.tokenExpirationMinutes).isBeforeNow())
			{

                /*
                 Check if it is same looper == mainthread, because the refresh token call cannot be
                 done on the mainthread, because we want to refresh synchronized. Because
                 after refresh the new token is needed for a call.
                  */
				if (Looper.myLooper() == Looper.getMainLooper())
				{
					Thread t = new Thread(new Runnable()
					{
						public void run()
						{
							try
							{
								Log.d("UNREADS", "In thread");
								performRefreshTokenCall(account);
							} catch (IOException e)
							{
								e.printStackTrace();
							}
						}
					});
					t.start();
					try
					{
						// Waits at most 2000 ms; a slower refresh keeps running while the header
						// uses whatever token is stored by then. Refresh failures are only
						// printed.
						t.join(2000);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}


				} else
				{
					try
					{
						performRefreshTokenCall(account);
					} catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				accessToken = Constants.getAccessToken(account);
			}
		}

		return encodedCredentials == null ?
				"Bearer " + accessToken :
				"Basic " + encodedCredentials;
	}

	/**
	 * Refresh tokens synchronized to prevent multiple token refresh calls
	 *
	 * @param account account to get the refresh token for
	 * @throws IOException
	 */
	private static void performRefreshTokenCall(Account account) throws IOException
	{
		synchronized (objectLock)
		{
			DateTime accessTokenExpiryDate = Constants.getAccessTokenExpireDate(account);
			// Checked again inside the lock, so a thread that waited while another refreshed skips
			// the call if a new expiry was stored.
			if (accessTokenExpiryDate != null && accessTokenExpiryDate.minusMinutes(Constants.tokenExpirationMinutes).isBeforeNow())
			{
				OAuth2AccountRepo.getInstance().refreshTokens(account);
			}
		}

	}

	/**
	 * Teacher texts get teacher_privacy_prefix and parent texts do not; a parent with an OPEN
	 * setting gets an empty string. Dates use the date_privacy pattern.
	 */
	public static String getPrivacySettingText(RPrivacyCentreSetting setting)
	{
		String text = "";
		boolean isTeacher = Constants.isTeacher();
		String dateFormat = Constants.getString(R.string.date_privacy);

		if (isTeacher)
		{
			String teacherPrefix = Constants.getString(R.string.teacher_privacy_prefix);

			// A null setting gives the teacher edit text here; the parent branch leaves the text
			// empty.
			if (setting == null)
			{
				text = teacherPrefix + Constants.getString(R.string.privacy_edit_teacher);
			} else if (setting.getState() == RPrivacyCentreSettingState.PERIOD_CLOSED)
			{
				// A closed period whose editable-till moment has passed reads as not allowed;
				// otherwise, including a null till, the editable-from date is shown.
				if (setting.getEditableTill() != null && setting.getEditableTill().isBefore(DateTime.now()))
				{
					text = teacherPrefix + Constants.getString(R.string.privacy_edit_notallowed);
				} else
				{
					text = teacherPrefix + Constants.getString(R.string.privacy_edit_from_teacher) + setting.getEditableFrom().toString(dateFormat);
				}
			} else if (setting.getState() == RPrivacyCentreSettingState.CLOSED)
			{
				text = teacherPrefix + Constants.getString(R.string.privacy_edit_notallowed);
			} else if (setting.getState() == RPrivacyCentreSettingState.PERIOD_OPEN)
			{
				text = teacherPrefix + Constants.getString(R.string.privacy_edit_untill) + setting.getEditableTill().toString(dateFormat);
			} else if (setting.getState() == RPrivacyCentreSettingState.OPEN)
			{
				text = teacherPrefix + Constants.getString(R.string.privacy_edit_allowed);
			}
		} else
		{
			// PARENT
			if (setting == null)
			{
				text = "";
			} else if (setting.getState() == RPrivacyCentreSettingState.PERIOD_CLOSED)
			{
				if (setting.getEditableTill() != null && setting.getEditableTill().isBefore(DateTime.now()))
				{
					text = Constants.getString(R.string.privacy_edit_notallowed_parent);
				} else
				{
					text = Constants.getString(R.string.privacy_edit_from_parent) + setting.getEditableFrom().toString(dateFormat);
				}
			} else if (setting.getState() == RPrivacyCentreSettingState.CLOSED)
			{
				text = Constants.getString(R.string.privacy_edit_notallowed_parent);
			} else if (setting.getState() == RPrivacyCentreSettingState.PERIOD_OPEN)
			{
				text = Constants.getString(R.string.privacy_edit_untill_parent) + setting.getEditableTill().toString(dateFormat);
			}
		}

		return text;
	}

	/**
	 * Builds the parameters of a calendar sync event; the event itself is not sent anywhere.
	 *
	 * @param contentType    value stored under "content"
	 * @param userIdentifier value stored under "content_type"
	 */
	public static void logCalendarSyncEventInFabric(String contentType, String userIdentifier)
	{
		Bundle params = new Bundle();
		params.putString("method", "calendar_sync");
		params.putString("content", contentType);
		params.putString("content_type", userIdentifier);
	}

	/**
	 * Helper method to locate an id field
	 */
	public static int getId(String id, Class<?> c)
	{
		try
		{
			// Reads a declared static int field by name; getInt ignores its argument for static
			// fields. Any failure, such as a missing or inaccessible field, is rethrown unchecked,
			// naming the id and class.
			Field field = c.getDeclaredField(id);
			return field.getInt(field);
		} catch (Exception e)
		{
			throw new RuntimeException("No resource ID found for: "
					+ id + " / " + c, e);
		}
	}

	public static void openInExternalViewer(Activity activity, String path, String mimeType) throws ActivityNotFoundException
	{
		// get URI of file
		Uri pdfURI = Uri.parse(path);

		// If launching from a local file, use FileProvider to create a content URI
		if ("file".equals(pdfURI.getScheme()))
		{
			// File URIs become content URIs under this FileProvider authority, which the viewer
			// reads through the grant below; other schemes pass through unchanged.
			pdfURI = FileProvider.getUriForFile(
					activity,
					"nl.brabezo.geon.parrocomlib.provider",
					new File(pdfURI.getPath()));
		}

		Intent intentUrl = new Intent(Intent.ACTION_VIEW);
		intentUrl.setDataAndType(pdfURI, mimeType);
		intentUrl.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intentUrl.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// Throws ActivityNotFoundException when no app handles this URI and MIME type.
		activity.startActivity(intentUrl);
	}
}
