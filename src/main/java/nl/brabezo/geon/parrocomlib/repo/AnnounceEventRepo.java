/*
 * Keeps an in-memory cache of one group's announcements and calls the announcement REST API from
 * methods annotated for an Otto bus, answering each call with a response event on the same bus. A
 * single instance is created by init, fetched by getInstance and dropped by reset. Load requests
 * fetch one page, or only changes since the newest modification seen. The results are merged into
 * currentAnnouncements, future-scheduled items are moved to scheduledAnnouncements, both are
 * sorted, placeholders are added or removed, and missing video previews are extracted in the
 * background. domainContext, the two lists, the modifiedSince text and serverTotal are shared by
 * the loaders, getters and reset handler.
 */
package nl.brabezo.geon.parrocomlib.repo;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import com.squareup.otto.Subscribe;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.cobra.restcontract.http.ResponseRange;
import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.DummyAnnouncement;
import nl.brabezo.geon.parrocomlib.ParroApplication;
import nl.brabezo.geon.parrocomlib.RestApiDispenser;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.AnnouncementMarkReadEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.AnnouncementMarkReadResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteScheduledAnnouncementEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteScheduledAnnouncementResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.ImageUploadFailedEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LikeAnnouncementEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LikeAnnouncementResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadAnnouncementEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadAnnouncementResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadMoreAnnouncementEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostAnnouncementEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostAnnouncementResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostAnnouncementWithAttachmentEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.RemindAnnouncementEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.RemindAnnouncementResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.ResetLocalCacheEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.SendAnnounceImageEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.UpdateRoleCountersEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.VideoPreviewReadyEvent;
import nl.brabezo.geon.parrocomlib.model.viewmodel.AnnouncementViewModel;
import nl.brabezo.geon.parrocomlib.rest.ParroCallback;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.parrocomlib.rest.retrofitapi.AnnouncementEventApi;
import nl.brabezo.geon.parrocomlib.util.AttachmentUtil;
import nl.brabezo.geon.parrocomlib.util.BitmapUtil;
import nl.brabezo.geon.restcontract.model.attachment.RAnnouncementAttachment;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentDocumentEntry;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentEntry;
import nl.brabezo.geon.restcontract.model.attachment.RAttachmentFileEntry;
import nl.brabezo.geon.restcontract.model.event.RAnnouncementEvent;
import nl.brabezo.geon.restcontract.model.event.RAnnouncementEventPrimer;
import nl.brabezo.geon.restcontract.model.event.REventStatusObject;
import nl.brabezo.geon.restcontract.model.identity.RGroupPrimer;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import retrofit2.Call;
import retrofit2.Response;

/**
 * A singleton pattern for announcement related data and API calls
 */
public class AnnounceEventRepo
{
	/**
	 * Non-scheduled announcements for domainContext, sorted by their natural order. It may be the
	 * list passed in a LoadAnnouncementEvent or the first response list itself, and it may hold
	 * DummyAnnouncement placeholders.
	 */
	private List<RAnnouncementEventPrimer>	currentAnnouncements;

	/**
	 * Announcements whose schedule date is still in the future, kept sorted by schedule date
	 * ascending. While it is null, the merge does not split scheduled items out.
	 */
	private List<RAnnouncementEventPrimer>	scheduledAnnouncements;

	/**
	 * Newest lastModifiedAt seen in any loaded event, in UTC. Only
	 * removeExpiredScheduledAnnouncements advances it; a group change or reset sets it back to
	 * null.
	 */
	private DateTime						currentModifiedSince;

	/**
	 * The trailing Z is a literal in the pattern, so the text is only correct because the
	 * constructor sets the formatter to UTC.
	 */
	private SimpleDateFormat				modifiedSinceFormat	= new SimpleDateFormat(
																   "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
																   Locale.US);

	/**
	 * Text sent as the modifiedSince filter. While it is null, loadAnnouncements falls back to a
	 * full ranged request even when only changes were asked for.
	 */
	private String							modifiedSinceParameter	= null;

	/**
	 * Sole instance; getInstance fails until init has set it.
	 */
	private static AnnounceEventRepo		announceRepo;

	/**
	 * Placeholder items shown while the list is empty. Four are created on first use and reused
	 * until removeDummyAnnouncements clears them.
	 */
	private List<DummyAnnouncement>			dummyAnnouncements		= new ArrayList<>();

	/**
	 * Group of the most recent load. The getters compare against it to decide whether the cached
	 * lists still belong to the requested group.
	 */
	private RGroupPrimer					domainContext;

	private Context							context;

	/**
	 * Total item count reported by the server, kept as the largest value seen unless
	 * setServerTotal accepts a smaller one.
	 */
	private long							serverTotal;

	/**
	 * Default constructor for creating the repository for local storage of data
	 */
	private AnnounceEventRepo(Context context)
	{
		this.context = context;
		// Without this the formatter would use the device zone and still append the literal Z.
		modifiedSinceFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Method for getting an initialized instance
	 * 
	 * @return the initialized instance
	 */
	public static AnnounceEventRepo getInstance()
	{
		// getInstance never creates the instance; init must run first.
		if (announceRepo == null)
		{
			throw new AssertionError("You have to call init first");
		}

		return announceRepo;
	}

	/**
	 * Method for initializing the {@code AnnounceEventRepo} in the model.
	 * 
	 * @param application
	 *            as the application of the project
	 * @return an initialized instance
	 */
	public static synchronized AnnounceEventRepo init(ParroApplication application)
	{
		// A second init without reset in between throws instead of replacing the instance.
		if (announceRepo == null)
		{
			announceRepo = new AnnounceEventRepo(application);
		} else
		{
			throw new AssertionError("You already initialized me");
		}

		return announceRepo;
	}

	public static synchronized void reset()
	{
		// Clearing the instance lets init run again; calling reset before init throws.
		if (announceRepo != null)
		{
			announceRepo = null;
		} else
		{
			throw new AssertionError("You have to call init first to reset");
		}
	}

	/**
	 * to retrieve a {@link List} of {@link RAnnouncementEventPrimer} to show.
	 * 
	 * @return an {@code List} of {@link RAnnouncementEventPrimer} wrapped in a
	 *         {@link List<RAnnouncementEventPrimer>}.
	 */
	public List<RAnnouncementEventPrimer> getCurrentItems(RGroupPrimer primer)
	{
		// Same group as the last load: the cached list is returned untouched.
		if (primer.equals(domainContext))
		{
			return currentAnnouncements;
		}

		// A different group: both lists are created or cleared in place, so references callers
		// already hold see the empty state. The modification time is dropped so the next load is a
		// full one.
		if (currentAnnouncements == null && scheduledAnnouncements == null)
		{
			currentAnnouncements = new ArrayList<>();
			scheduledAnnouncements = new ArrayList<>();

		} else
		{
			if (currentAnnouncements != null)
			{
				currentAnnouncements.clear();
			}
			if (scheduledAnnouncements != null)
			{
				scheduledAnnouncements.clear();
			}
			currentModifiedSince = null;
		}

		// Forces the next loadAnnouncements to make a ranged request rather than a modifiedSince
		// request.
		modifiedSinceParameter = null;
		return currentAnnouncements;
	}

	/**
	 * to retrieve a {@link List} of {@link RAnnouncementEventPrimer} with the scheduleProperty set.
	 *
	 * @return an {@code List} of {@link RAnnouncementEventPrimer} wrapped in a
	 *         {@link List<RAnnouncementEventPrimer>}.
	 */
	public List<RAnnouncementEventPrimer> getCurrentScheduledItems(RGroupPrimer primer) {

		if (primer.equals(domainContext))
		{
			return scheduledAnnouncements;
		}
		// Only the scheduled list is cleared when it exists. Otherwise both lists are created new,
		// which replaces currentAnnouncements even if it was not null.
		if(scheduledAnnouncements != null) {
			scheduledAnnouncements.clear();
			currentModifiedSince = null;
		}else {
			currentAnnouncements = new ArrayList<>();
			scheduledAnnouncements = new ArrayList<>();
		}

		modifiedSinceParameter = null;
		return scheduledAnnouncements;
	}

	/**
	 * to retrieve the start announcements.
	 */
	@Subscribe
	public void loadAnnouncements(final LoadAnnouncementEvent loadAnnouncementEvent)
	{
		// Set before the request so the getters treat this group as current while the response is
		// pending.
		domainContext = loadAnnouncementEvent.getGroupPrimer();
		final AnnouncementEventApi restApi = RestApiDispenser
			.getRestApi(AnnouncementEventApi.class);

		// Adopts the caller's list as the cache, so the merge writes into that same list object.
		// If it is null, the first response list becomes the cache.
		currentAnnouncements = loadAnnouncementEvent.getCurrentEvents();

		// The initial page always starts at item 0 and holds Constants.getInitialLoadSize() items.
		final RequestRange requestRange = new RequestRange(
				0L,
				Constants.getInitialLoadSize());
		ParroCallback<LinkableWrapper<RAnnouncementEventPrimer>> callback =
			new ParroCallback<LinkableWrapper<RAnnouncementEventPrimer>>()
			{
				@Override
				public void onSuccess(	Call<LinkableWrapper<RAnnouncementEventPrimer>> call,
										Response<LinkableWrapper<RAnnouncementEventPrimer>> response)
				{
					// Merging runs before the range is built, so the size passed on counts the
					// merged list after scheduled items were moved out and placeholders were
					// handled.
					mergeAndSortAnnouncementEvents(response.body().getItems());
					final ResponseRange responseRange = extractResponseRange(response, requestRange, response
						.body().getItems().size(), currentAnnouncements.size());

					// A null range means the response had items but no Content-Range header;
					// serverTotal then stays as it was and the null range is still posted.
					if (responseRange != null)
					{
						setServerTotal(responseRange);
					}

					BusProvider.getInstance().post(
							new LoadAnnouncementResponseEvent(currentAnnouncements, responseRange));
				}

				@Override
				public void onFailed(	Call<LinkableWrapper<RAnnouncementEventPrimer>> call,
										RetrofitError retrofitError)
				{
					// NOOP
				}
			};

		// Every list request asks for the asc-stream sort, and teachers also request read counts.
		HashMap<String, String> filter = new HashMap<String, String>();
		filter.put("sort", "asc-stream");

		if (Constants.isTeacher())
		{
			filter.put("additional", "readcount");
		}

		// The incremental path is used only when the event asks for it and an earlier load
		// recorded a modification time. No range is sent, so the callback's requestRange is just
		// the zero-based one used for empty responses.
		if (loadAnnouncementEvent.isLastModifiedSinceOnly()
			&& modifiedSinceParameter != null)
		{
			filter.put("modifiedSince", modifiedSinceParameter);
			restApi.retrieve(loadAnnouncementEvent.getGroupPrimer().self().getId(), filter).enqueue(callback);
		} else
		{
			restApi.retrieve(
					requestRange,
					loadAnnouncementEvent.getGroupPrimer().self().getId(),
					filter)
					.enqueue(callback);
		}
	}

	/**
	 * Like loadAnnouncements, but it starts at the event's start item, is always ranged and keeps
	 * the existing cache list. Its response event carries only the list, with no range.
	 */
	@Subscribe
	public void loadMore(final LoadMoreAnnouncementEvent loadMoreAnnouncementEvent)
	{
		domainContext = loadMoreAnnouncementEvent.getGroupPrimer();
		final AnnouncementEventApi restApi = RestApiDispenser
			.getRestApi(AnnouncementEventApi.class);
		final RequestRange requestRange = new RequestRange(
				loadMoreAnnouncementEvent.getStartItem(),
				Constants.getInitialLoadSize());

		ParroCallback<LinkableWrapper<RAnnouncementEventPrimer>> callback =
			new ParroCallback<LinkableWrapper<RAnnouncementEventPrimer>>()
			{
				@Override
				public void onSuccess(	Call<LinkableWrapper<RAnnouncementEventPrimer>> call,
										Response<LinkableWrapper<RAnnouncementEventPrimer>> response)
				{
					mergeAndSortAnnouncementEvents(response.body().getItems());
					final ResponseRange responseRange = extractResponseRange(response, requestRange, response
						.body().getItems().size(), currentAnnouncements.size());

					if (responseRange != null)
					{
						setServerTotal(responseRange);
					}

						BusProvider.getInstance().post(new LoadAnnouncementResponseEvent(currentAnnouncements));
				}

				@Override
				public void onFailed(	Call<LinkableWrapper<RAnnouncementEventPrimer>> call,
										RetrofitError retrofitError)
				{
					// NOOP
				}
			};
		HashMap<String, String> filter = new HashMap<String, String>();
		filter.put("sort", "asc-stream");

		if (Constants.isTeacher())
		{
			filter.put("additional", "readcount");
		}

		restApi.retrieve(
				requestRange,
				loadMoreAnnouncementEvent.getGroupPrimer().self().getId(),
				filter)
				.enqueue(callback);
	}

	/**
	 * This method updates the given {@link AnnouncementViewModel} with a single announcement from the server
	 *
	 * @param announcementViewModel the {@link AnnouncementViewModel} that needs to be updated
	 * @param eventPrimer is needed to get the ID of the announcementViewModel from the server
	 */
	public void retrieveSingle(final AnnouncementViewModel announcementViewModel, RAnnouncementEventPrimer eventPrimer) {
		final AnnouncementEventApi restApi = RestApiDispenser
				.getRestApi(AnnouncementEventApi.class);

		// The fetched event is written straight into the view model, and no bus event is posted. A
		// failed request leaves the view model unchanged.
		ParroCallback<RAnnouncementEvent> callback =
				new ParroCallback<RAnnouncementEvent>()
				{
					@Override
					public void onSuccess(	Call<RAnnouncementEvent> call,
											Response<RAnnouncementEvent> response)
					{
						announcementViewModel.setAnnouncementEvent(response.body());
					}

					@Override
					public void onFailed(	Call<RAnnouncementEvent> call,
											RetrofitError retrofitError)
					{

					}
				};

		restApi.retrieveSingle(eventPrimer.self().getId()).enqueue(callback);
	}

	@Subscribe
	public void postAnnouncement(PostAnnouncementEvent postAnnouncementEvent)
	{
		final AnnouncementEventApi restApi = RestApiDispenser.getRestApi(
				AnnouncementEventApi.class);

		// An event that already has an id is updated under that id. One without an id is wrapped
		// and posted as new.
		if (postAnnouncementEvent.getAnnouncementEvent().self() != null && postAnnouncementEvent
			.getAnnouncementEvent().self().getId() != null)
		{
			ParroCallback<RAnnouncementEvent> callback = new ParroCallback<RAnnouncementEvent>()
			{
				@Override
				public void onSuccess(	Call<RAnnouncementEvent> call,
										Response<RAnnouncementEvent> response)
				{
					BusProvider.getInstance().post(
							new PostAnnouncementResponseEvent(response.body()));
				}

				@Override
				public void onFailed(	Call<RAnnouncementEvent> call,
										RetrofitError retrofitError)
				{
					BusProvider.getInstance().post(
							new PostAnnouncementResponseEvent(retrofitError));
				}
			};

			restApi.update(
					postAnnouncementEvent.getAnnouncementEvent(),
					postAnnouncementEvent.getAnnouncementEvent().self().getId())
					.enqueue(callback);
		} else
		{
			ParroCallback<LinkableWrapper<RAnnouncementEvent>> callback = new ParroCallback<
					LinkableWrapper<RAnnouncementEvent>>()
			{

				@Override
				public void onSuccess(	Call<LinkableWrapper<RAnnouncementEvent>> call,
										Response<LinkableWrapper<RAnnouncementEvent>> response)
				{
					// The create call returns a wrapper, and its first item is passed on as the
					// stored announcement.
					BusProvider.getInstance().post(
							new PostAnnouncementResponseEvent(response.body()
								.getItems().get(0)));
				}

				@Override
				public void onFailed(	Call<LinkableWrapper<RAnnouncementEvent>> call,
										RetrofitError retrofitError)
				{
					BusProvider.getInstance().post(
							new PostAnnouncementResponseEvent(retrofitError));
				}
			};

			restApi.post(new LinkableWrapper<RAnnouncementEvent>(postAnnouncementEvent
				.getAnnouncementEvent())).enqueue(callback);
		}
	}

	/**
	 * to post an announcement to the backend storage
	 */
	@Subscribe
	public void postAnnouncementWithAttachments(PostAnnouncementWithAttachmentEvent<SendAnnounceImageEvent> eventWithSource)
	{
		// Same update-or-create choice as postAnnouncement. On failure, however, an
		// ImageUploadFailedEvent is posted carrying the error and the original
		// SendAnnounceImageEvent, in place of a failed PostAnnouncementResponseEvent.
		final AnnouncementEventApi restApi = RestApiDispenser.getRestApi(
				AnnouncementEventApi.class);

		PostAnnouncementEvent postAnnouncementEvent = eventWithSource.getSendImageEvent()
			.getPostAnnouncementEvent();

		if (postAnnouncementEvent.getAnnouncementEvent().self() != null && postAnnouncementEvent
			.getAnnouncementEvent().self().getId() != null)
		{
			ParroCallback<RAnnouncementEvent> callback = new ParroCallback<RAnnouncementEvent>()
			{
				@Override
				public void onSuccess(	Call<RAnnouncementEvent> call,
										Response<RAnnouncementEvent> response)
				{
					BusProvider.getInstance().post(
							new PostAnnouncementResponseEvent(response.body()));
				}

				@Override
				public void onFailed(	Call<RAnnouncementEvent> call,
										RetrofitError retrofitError)
				{
					BusProvider.getInstance().post(
							new ImageUploadFailedEvent<>(
							retrofitError,
							eventWithSource.getSendImageEvent()));
				}
			};
			restApi.update(
					postAnnouncementEvent.getAnnouncementEvent(),
					postAnnouncementEvent.getAnnouncementEvent().self().getId()).enqueue(
					callback);
		} else
		{
			ParroCallback<LinkableWrapper<RAnnouncementEvent>> callback = new ParroCallback<LinkableWrapper<RAnnouncementEvent>>()
			{
				@Override
				public void onSuccess(	Call<LinkableWrapper<RAnnouncementEvent>> call,
										Response<LinkableWrapper<RAnnouncementEvent>> response)
				{
					BusProvider.getInstance().post(
							new PostAnnouncementResponseEvent(response.body()
								.getItems().get(0)));
				}

				@Override
				public void onFailed(	Call<LinkableWrapper<RAnnouncementEvent>> call,
										RetrofitError retrofitError)
				{
					BusProvider.getInstance().post(
							new ImageUploadFailedEvent<>(
							retrofitError,
							eventWithSource.getSendImageEvent()));
				}
			};

			restApi.post(new LinkableWrapper<RAnnouncementEvent>(postAnnouncementEvent
				.getAnnouncementEvent())).enqueue(callback);
		}
	}

	@Subscribe
	public void remindAnnouncement(RemindAnnouncementEvent remindAnnouncementEvent)
	{
		ParroCallback<RAnnouncementEventPrimer> callback = new ParroCallback<RAnnouncementEventPrimer>()
		{

			@Override
			public void onSuccess(	Call<RAnnouncementEventPrimer> call,
									Response<RAnnouncementEventPrimer> response)
			{
				BusProvider.getInstance().post(
						new RemindAnnouncementResponseEvent(response.body()));
			}

			@Override
			public void onFailed(	Call<RAnnouncementEventPrimer> call,
									RetrofitError retrofitError)
			{
				BusProvider.getInstance().post(
						new RemindAnnouncementResponseEvent(retrofitError));
			}
		};

		// The group id goes in as a filter value. Read counts are requested here for every user,
		// not only teachers.
		HashMap<String, String> filter = new HashMap<>();
		filter.put("group", Long.toString(remindAnnouncementEvent.getGroup()
			.self()
			.getId()));

		filter.put("additional", "readcount");

		final AnnouncementEventApi restApi = RestApiDispenser.getRestApi(
				AnnouncementEventApi.class);
		restApi.remind(
				remindAnnouncementEvent.getAnnouncementEvent(),
				remindAnnouncementEvent.getAnnouncementEvent().self().getId(),
				filter).enqueue(callback);
	}

	@Subscribe
	public void markRead(final AnnouncementMarkReadEvent announcementMarkReadEvent)
	{
		// A failed request posts nothing and leaves the group's unread count unchanged.
		ParroCallback<Response<Void>> callback = new ParroCallback<Response<Void>>()
		{

			@Override
			public void onSuccess(	Call<Response<Void>> call,
									Response<Response<Void>> response)
			{
				// The local unread count drops by the number of marked positions only after the
				// server accepts. For example, 5 unread with 2 positions in the map becomes 3.
				announcementMarkReadEvent.getSelectedGroup().setUnreadCount(
						announcementMarkReadEvent.getSelectedGroup()
							.getUnreadCount()
							- announcementMarkReadEvent.getReadEventPositions()
								.keySet()
								.size());
				// Posts the read result first, then asks for the role counters to be refreshed.
				BusProvider.getInstance().post(
						new AnnouncementMarkReadResponseEvent(
								announcementMarkReadEvent.getSelectedGroup(),
								announcementMarkReadEvent.getReadEventPositions()));

				BusProvider.getInstance().post(
						new UpdateRoleCountersEvent());
			}

			@Override
			public void onFailed(	Call<Response<Void>> call,
									RetrofitError retrofitError)
			{
				// NOOP
			}
		};

		final AnnouncementEventApi restApi = RestApiDispenser.getRestApi(
				AnnouncementEventApi.class);
		// The map's values are sent as a new list, so the request does not share the event's map.
		restApi.setRead(
				"",
				announcementMarkReadEvent.getSelectedGroup().self().getId(),
				new ArrayList<>(announcementMarkReadEvent.getReadEventPositions().values())).enqueue(callback);
	}

	@Subscribe
	public void likeAnnouncement(final LikeAnnouncementEvent likeAnnouncementEvent)
	{
		ParroCallback<Response<Void>> callback = new ParroCallback<Response<Void>>()
		{

			@Override
			public void onSuccess(	Call<Response<Void>> call,
									Response<Response<Void>> response)
			{
				BusProvider.getInstance().post(
						new LikeAnnouncementResponseEvent(likeAnnouncementEvent.getAnnouncementEvent()));
			}

			@Override
			public void onFailed(	Call<Response<Void>> call,
									RetrofitError retrofitError)
			{
				BusProvider.getInstance().post(
						new LikeAnnouncementResponseEvent(
								retrofitError,
								likeAnnouncementEvent.getAnnouncementEvent()));
			}
		};

		REventStatusObject eventLikeObject = new REventStatusObject();
		eventLikeObject.setLiked(likeAnnouncementEvent.getAnnouncementEvent()
			.isLiked());

		final AnnouncementEventApi restApi = RestApiDispenser.getRestApi(
				AnnouncementEventApi.class);

		Call<Response<Void>> responseCall;

		// The event's current liked flag picks the call: true sends like, false sends unlike. Both
		// carry the announcement id and its group id.
		if (likeAnnouncementEvent.getAnnouncementEvent().isLiked())
		{
			responseCall = restApi.like(
					"",
					likeAnnouncementEvent.getAnnouncementEvent().self().getId(),
					likeAnnouncementEvent.getAnnouncementEvent()
							.getGroup()
							.self()
							.getId());

		} else
		{
			responseCall = restApi.unlike(
					"",
					likeAnnouncementEvent.getAnnouncementEvent().self().getId(),
					likeAnnouncementEvent.getAnnouncementEvent()
							.getGroup()
							.self()
							.getId());
		}

		responseCall.enqueue(callback);
	}

	/**
	 * Deletes the announcement of the given {@link DeleteScheduledAnnouncementEvent}. A scheduled announcement
	 * is removed from the scheduled list, any other one is marked as deleted.
	 *
	 * @param deleteAnnouncementEvent
	 */
	@Subscribe
	public void deleteAnnouncement(final DeleteScheduledAnnouncementEvent deleteAnnouncementEvent) {

		final AnnouncementEventApi restApi = RestApiDispenser.getRestApi(AnnouncementEventApi.class);

		// The list is only changed after the server confirms the delete; a failure posts the error
		// alone.
		ParroCallback<Response<Void>> onDeletedCallback = new ParroCallback<Response<Void>>() {
			@Override
			public void onSuccess(Call<Response<Void>> call, Response<Response<Void>> response) {
				// An announcement with a schedule date is dropped from the scheduled list when
				// that list exists. Any other announcement stays wherever it is held, but loses
				// its attachments and contents and is flagged deleted.
				if(deleteAnnouncementEvent.getAnnouncementEvent().getScheduleDate() != null & scheduledAnnouncements != null) {
					scheduledAnnouncements.remove(deleteAnnouncementEvent.getAnnouncementEvent());
				}else {
					deleteAnnouncementEvent.getAnnouncementEvent().setAttachments(new ArrayList<>());
					deleteAnnouncementEvent.getAnnouncementEvent().setContents(null);
					deleteAnnouncementEvent.getAnnouncementEvent().setDeleted(true);
				}
				BusProvider.getInstance().post(
						new DeleteScheduledAnnouncementResponseEvent(deleteAnnouncementEvent.getAnnouncementEvent()));
			}

			@Override
			public void onFailed(Call<Response<Void>> call, RetrofitError cobraRetrofitError) {
				BusProvider.getInstance().post(
						new DeleteScheduledAnnouncementResponseEvent(cobraRetrofitError));
			}
		};

		// The request carries only the announcement id.
		restApi.delete(deleteAnnouncementEvent.getAnnouncementEvent().self().getId()).enqueue(onDeletedCallback);
	}

	/**
	 * private helper method to merge the {@link List<RAnnouncementEventPrimer>} from the retrofit callback
	 * 
	 * @param currentAnnouncements
	 *            the new retrieved {@link List<RAnnouncementEventPrimer>}
	 */
	private void mergeAndSortAnnouncementEvents(List<RAnnouncementEventPrimer> currentAnnouncements)
	{
		// The scheduled split runs first and also strips future-scheduled items from the incoming
		// list, so they never enter currentAnnouncements.
		if (scheduledAnnouncements != null) {
			removeExpiredScheduledAnnouncements(currentAnnouncements);
		}

		// With no local list yet, the incoming list object itself becomes the cache.
		if(this.currentAnnouncements == null) {
			this.currentAnnouncements = currentAnnouncements;
		}else {

			// Remove-then-add replaces an equal local item with the fresh instance. For example,
			// local [A, B] and incoming [B'] with B' equal to B gives [A, B'], and the sort below
			// restores the order.
			for (RAnnouncementEventPrimer event : currentAnnouncements)
			{
				// remove the current one.
				this.currentAnnouncements.remove(event);
				// re-add it at the end of the list
				this.currentAnnouncements.add(event);
			}
		}

		// No valid list of announcements was retrieved and the local list is empty,
		//  which means we are currently loading. Add dummy announcements
		if ((currentAnnouncements == null || currentAnnouncements.isEmpty())
			&& (this.currentAnnouncements == null || this.currentAnnouncements.isEmpty()))
		{
			// Placeholders are only added when the local list is empty, so one empty response
			// after another does not stack them.
			addDummyAnnouncements(this.currentAnnouncements);

			// Valid new list is retrieved, so remove dummy announcements if they were present
		} else if (currentAnnouncements != null && !currentAnnouncements.isEmpty() && !dummyAnnouncements.isEmpty())
		{
			// Placeholders go away only when real items arrive. An empty response with a non-empty
			// local list leaves them in place.
			removeDummyAnnouncements();
		}

		// announcements return 0 to many attachments, we need to sort it
		for (RAnnouncementEventPrimer event : this.currentAnnouncements)
		{
			if (event.getAttachments() != null)
			{
				// Attachments are sorted by their own natural order, inside each event.
				Collections.sort(event.getAttachments());
			}
		}

		// finally sort the events
		Collections.sort(this.currentAnnouncements);

		// Collects video-compatible file entries whose preview file does not exist on disk yet.
		// Each one is cast to a document entry so its filename and URL can be used.
		List<RAttachmentDocumentEntry> toCreatePreviews = new ArrayList<RAttachmentDocumentEntry>();

		// collect video entries that have no preview image yet
		for (RAnnouncementEventPrimer event : this.currentAnnouncements)
		{
			if (event.getAttachments() == null)
			{
				continue;
			}

			for (RAnnouncementAttachment attachment : event.getAttachments())
			{
				for (RAttachmentEntry entry : attachment.getEntries())
				{
					if (entry instanceof RAttachmentFileEntry)
					{
						RAttachmentFileEntry fileEntry = (RAttachmentFileEntry) entry;
						if (AttachmentUtil.isEntryTypeVideoCompatible(fileEntry))
						{
							RAttachmentDocumentEntry videoDocEntry = (RAttachmentDocumentEntry) fileEntry;
							String previewFilename = BitmapUtil.getFilenameForAttachmentPreview(videoDocEntry
								.getFilename());

							File previewImage = new File(previewFilename);

							if (!previewImage.exists())
							{
								toCreatePreviews.add(videoDocEntry);
							}
						}
					}
				}
			}
		}

		// Extraction runs in a background task; this method returns before any preview is written.
		createVideoPreviews(toCreatePreviews);
	}

	private void createVideoPreviews(List<RAttachmentDocumentEntry> toCreatePreviews)
	{
		getVideoPreview(toCreatePreviews);
	}

	/**
	 * to extract a preview of a video
	 * 
	 * @param toCreatePreviews
	 *            the entries to create the preview images from
	 */
	public static void getVideoPreview(List<RAttachmentDocumentEntry> toCreatePreviews)
	{
		// Returns early when the GroupRepo setting turns previews off or the list is null or
		// empty. In those cases no task starts and no VideoPreviewReadyEvent is posted.
		if (!GroupRepo.getInstance().showVideoPreview())
		{
			return;
		}

		if (toCreatePreviews == null || toCreatePreviews.size() == 0)
		{
			return;
		}

		// doInBackground runs on a worker thread, while onPostExecute runs on the main thread,
		// where it releases the retriever and announces that previews are ready.
		class VideoPreviewTask extends AsyncTask<List<RAttachmentDocumentEntry>, Void, Void>
		{
			private MediaMetadataRetriever	mediaMetadataRetriever;

			@Override
			protected Void doInBackground(List<RAttachmentDocumentEntry>... params)
			{
				mediaMetadataRetriever = new MediaMetadataRetriever();

				// Entries are handled one at a time with a single retriever. An entry whose frame
				// cannot be read yields null and is skipped, so the rest still get previews.
				for (RAttachmentDocumentEntry entry : params[0])
				{
					String url = entry.getUrl();
					Bitmap previewBitmap = retrievePreview(url);
					if (previewBitmap != null)
					{
						AttachmentUtil.savePreviewBitmap(entry.getFilename(), previewBitmap);
					}
				}

				return null;
			}

			private Bitmap retrievePreview(String url)
			{
				Bitmap previewBitmap = null;
				try
				{
					// Any exception from opening the URL or reading the frame is swallowed, and
					// the result is null. getFrameAtTime takes microseconds, so 100 asks for a
					// frame right at the start.
					mediaMetadataRetriever.setDataSource(url,
							new HashMap<String, String>());
					previewBitmap = mediaMetadataRetriever.getFrameAtTime(100);
				} catch (Exception e)
				{
					// NOOP
				}
				return previewBitmap;
			}

			@Override
			protected void onPostExecute(Void param)
			{
				// The retriever exists only if doInBackground ran. It is released once and then
				// set to null so it is not released twice.
				if (mediaMetadataRetriever != null)
				{
					try
					{
						mediaMetadataRetriever.release();
					} catch (java.io.IOException e)
					{
						e.printStackTrace();
					}
					mediaMetadataRetriever = null;
				}

				BusProvider.getInstance().post(new VideoPreviewReadyEvent());
			}
		}

		// The thread-pool executor lets this task run alongside other AsyncTasks instead of
		// waiting on the default serial executor.
		new VideoPreviewTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, toCreatePreviews);
	}

	/**
	 * It adds all scheduled announcements to a separate list, and removes them from the current event list.
	 *
	 * @param currentEvents
	 *         the {@link RAnnouncementEventPrimer}-list retrieved from the server
	 */
	private void removeExpiredScheduledAnnouncements(List<RAnnouncementEventPrimer> currentEvents)
	{
		// Each incoming event with a future schedule date is moved to the front of the scheduled
		// list, removed first so it is not stored twice. An event without a schedule date, or one
		// whose date has passed, is taken out of the scheduled list.
		for (RAnnouncementEventPrimer currentEvent : currentEvents)
		{
			if (currentEvent.getScheduleDate() != null && currentEvent.getScheduleDate()
					.isAfterNow())
			{
				if(scheduledAnnouncements.contains(currentEvent)) {
					scheduledAnnouncements.remove(currentEvent);
				}
				scheduledAnnouncements.add(0, currentEvent);
			} else {
				scheduledAnnouncements.remove(currentEvent);
			}

			// Tracks the newest modification time across the batch. For events modified at t1 and
			// then t2 > t1, the cursor ends at t2 in UTC, and the filter text is refreshed only
			// when it advances.
			if (currentModifiedSince == null || currentModifiedSince.isBefore(currentEvent
					.getLastModifiedAt()))
			{
				currentModifiedSince = currentEvent.getLastModifiedAt()
						.toDateTime(DateTimeZone.UTC);
				modifiedSinceParameter = modifiedSinceFormat.format(currentModifiedSince
						.toDate());
			}
		}
		// Mutates the caller's incoming list: every scheduled item, matched by equals, is removed,
		// so only non-scheduled events reach the merge.
		currentEvents.removeAll(scheduledAnnouncements);

		// Every entry here was added with a non-null schedule date, so the comparison cannot meet
		// a null. The order is earliest first.
		Collections.sort(scheduledAnnouncements, new Comparator<RAnnouncementEventPrimer>()
		{
			@Override
			public int compare(RAnnouncementEventPrimer lhs, RAnnouncementEventPrimer rhs)
			{
				return lhs.getScheduleDate().compareTo(rhs.getScheduleDate());
			}
		});
	}

	/**
	 * Reports zero before the scheduled list has been created.
	 */
	public int getNumberOfScheduleItems() {
		return scheduledAnnouncements != null ? scheduledAnnouncements.size() : 0;
	}


	/**
	 * For an empty response the range is built from the request and the two counts, without
	 * reading headers. Otherwise the Content-Range header is parsed, and null is returned when it
	 * is missing.
	 */
	private ResponseRange extractResponseRange(Response response, RequestRange requestRange,
			int responseListSize,
			int requestedListSize)
	{
		if (responseListSize == 0)
		{
			return new ResponseRange(requestRange, responseListSize, requestedListSize);
		}

		String rangeString = response.headers().get("Content-Range");
		if (rangeString != null)
		{
			return new ResponseRange(rangeString);
		} else
		{
			// not a valid response: there should always be a range
			return null;
		}
	}

	/**
	 * Four placeholders with indexes 0 to 3 are created once and appended to the
	 * currentAnnouncements field.
	 */
	private void addDummyAnnouncements(List<RAnnouncementEventPrimer> announcements)
	{
		if (dummyAnnouncements.isEmpty())
		{
			dummyAnnouncements.add(new DummyAnnouncement(context, 0));
			dummyAnnouncements.add(new DummyAnnouncement(context, 1));
			dummyAnnouncements.add(new DummyAnnouncement(context, 2));
			dummyAnnouncements.add(new DummyAnnouncement(context, 3));
		}
		currentAnnouncements.addAll(dummyAnnouncements);
	}

	/**
	 * Removes the placeholders by equality from the cache, then empties the store so the next add
	 * creates fresh ones.
	 */
	private void removeDummyAnnouncements()
	{
		currentAnnouncements.removeAll(dummyAnnouncements);
		dummyAnnouncements.clear();
	}

	/**
	 * Builds an inclusive items range, for example start 0 and end 9 give items=0-9.
	 */
	protected String constructRangeHeader(int start, int end)
	{
		return "items=" + start + "-" + end;
	}

	/**
	 * Lists are cleared in place, so holders of them see the empty state. The cleared modification
	 * time makes the next load a full one. domainContext is kept, so getCurrentItems for the same
	 * group returns the emptied list as is.
	 */
	@Subscribe
	public void onResetRepo(ResetLocalCacheEvent resetRepoEvent)
	{
		// Clear lists and reset modified since
		if (currentAnnouncements != null) {
			currentAnnouncements.clear();
		}
		if(scheduledAnnouncements != null) {
			scheduledAnnouncements.clear();
		}
		currentModifiedSince = null;
		modifiedSinceParameter = null;

		serverTotal = 0;
	}

	public void setServerTotal(ResponseRange range)
	{
		// A larger total always replaces the stored one; when start exceeds end, the reported
		// total is taken even if smaller. For example, with 30 stored, a range 30 to 29 with total
		// 25 sets 25, while 0 to 9 with total 25 keeps 30.
		if (range.getTotalSize() > serverTotal || range.getStart() > range.getEnd())
		{
			serverTotal = range.getTotalSize();
		}
	}

	public long getServerTotal()
	{
		return serverTotal;
	}

	/**
	 * Fixed request for items 0 through 10.
	 */
	protected String constructRangeHeader()
	{
		return "items=0-10";
	}
}
