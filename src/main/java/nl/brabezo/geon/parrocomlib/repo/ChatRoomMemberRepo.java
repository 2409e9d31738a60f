/*
 * Event-bus repository for chat room members. Subscribed handlers take load, load-more, post and
 * delete events, start asynchronous REST calls through ChatRoomMemberApi, and post the results
 * back on the bus as response events. Paged loads run through the base batch repo, which calls
 * retrieve or retrieveMore and wraps each outcome with newResponseEvent. One instance is held in a
 * static field: init must run before getInstance, and reset clears it so init can run again. Each
 * load records its chat room, so cached items from another room are dropped.
 */
package nl.brabezo.geon.parrocomlib.repo;

import android.content.Context;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.brabezo.cobra.restcontract.http.RequestRange;
import nl.brabezo.cobra.restcontract.http.ResponseRange;
import nl.brabezo.cobra.restcontract.model.LinkableWrapper;
import nl.brabezo.geon.parrocomlib.ParroApplication;
import nl.brabezo.geon.parrocomlib.RestApiDispenser;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteChatroomMemberEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.DeleteChatroomMemberResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadChatRoomMemberEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadChatRoomMemberResponseEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.LoadMoreChatRoomMemberEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostChatRoomMemberEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.PostChatRoomMemberResponseEvent;
import nl.brabezo.geon.parrocomlib.rest.ParroCallback;
import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.parrocomlib.rest.retrofitapi.ChatRoomMemberApi;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomMember;
import nl.brabezo.geon.restcontract.model.chat.RChatRoomPrimer;

import retrofit2.Call;
import retrofit2.Response;

public class ChatRoomMemberRepo extends AbstractBatchRepo<RChatRoomMember, LoadChatRoomMemberEvent, LoadMoreChatRoomMemberEvent, LoadChatRoomMemberResponseEvent>
{
	/**
	 * Null until init runs, and null again after reset.
	 */
	private static ChatRoomMemberRepo chatRoomMemberRepo;

	/**
	 * Chat room whose members are cached now; each load compares its room to this one with equals.
	 */
	private RChatRoomPrimer domainContext;

	/**
	 * Never creates the instance; throws AssertionError if init has not run or reset has run
	 * since.
	 */
	public static ChatRoomMemberRepo getInstance()
	{
		if (chatRoomMemberRepo != null)
			return chatRoomMemberRepo;
		else
			throw new AssertionError("You have to call init first");
	}

	/**
	 * Synchronized so two threads cannot both see null and build two instances. A second call
	 * without a reset in between throws AssertionError.
	 */
	public static synchronized ChatRoomMemberRepo init(ParroApplication parroApplication)
	{
		if (chatRoomMemberRepo == null)
			chatRoomMemberRepo = new ChatRoomMemberRepo(parroApplication);
		else
			throw new AssertionError("You already initialized me");
		return chatRoomMemberRepo;
	}

	/**
	 * Only drops the static reference, and a later init builds a new repo. Throws if there is
	 * nothing to reset.
	 */
	public static synchronized void reset()
	{
		if (chatRoomMemberRepo == null)
			throw new AssertionError("You have to call init first to reset");
		else
			chatRoomMemberRepo = null;
	}

	private ChatRoomMemberRepo(Context context)
	{
		super(context);
	}

	@Override
	protected HashMap<String, String> createParameterMap()
	{
		return new HashMap<String, String>();
	}

	@Override
	protected LoadChatRoomMemberResponseEvent newResponseEvent(List<RChatRoomMember> chatRoomMember, ResponseRange range)
	{
		return new LoadChatRoomMemberResponseEvent(chatRoomMember, range);
	}

	@Override
	protected LoadChatRoomMemberResponseEvent newResponseEvent(RetrofitError retrofitError)
	{
		return new LoadChatRoomMemberResponseEvent(retrofitError);
	}

	@Override
	protected void retrieve(LoadChatRoomMemberEvent event, RequestRange range, HashMap<String, String> parameter, ParroCallback<LinkableWrapper<RChatRoomMember>> callback)
	{
		// Runs before the request, so a switch to another room clears the old room's cache before
		// the new page comes in.
		this.setDomainContext(event.getChatRoomPrimer());
		// The room id from the primer's self link selects which members collection is paged.
		RestApiDispenser.getRestApi(ChatRoomMemberApi.class).retrieve(event.getChatRoomPrimer().self().getId(), range, parameter).enqueue(callback);
	}

	@Override
	protected void retrieveMore(LoadMoreChatRoomMemberEvent event, RequestRange range, HashMap<String, String> parameter, ParroCallback<LinkableWrapper<RChatRoomMember>> callback)
	{
		this.setDomainContext(event.getChatRoomPrimer());
		// Same API call as retrieve; only the range handed in by the base class differs.
		RestApiDispenser.getRestApi(ChatRoomMemberApi.class).retrieve(event.getChatRoomPrimer().self().getId(), range, parameter).enqueue(callback);
	}

	@Subscribe
	@Override
	public void loadItems(LoadChatRoomMemberEvent event)
	{
		super.loadItems(event);
	}

	@Subscribe
	@Override
	public void loadMoreItems(LoadMoreChatRoomMemberEvent event)
	{
		super.loadMoreItems(event);
	}

	@Subscribe
	public void postChatRoomMember(PostChatRoomMemberEvent event)
	{
		ChatRoomMemberApi restApi = RestApiDispenser.getRestApi(ChatRoomMemberApi.class);
		ParroCallback<LinkableWrapper<RChatRoomMember>> postCallback = new ParroCallback<LinkableWrapper<RChatRoomMember>>()
		{
			@Override
			public void onSuccess(Call<LinkableWrapper<RChatRoomMember>> call, Response<LinkableWrapper<RChatRoomMember>> response)
			{
				// Posts the items returned in the response body, not the member that was sent.
				getBus().post(new PostChatRoomMemberResponseEvent(response.body().getItems()));
			}

			@Override
			public void onFailed(Call<LinkableWrapper<RChatRoomMember>> call, RetrofitError retrofitError)
			{
				// A failed post is reported as a PostChatRoomMemberResponseEvent carrying the error.
				getBus().post(new PostChatRoomMemberResponseEvent(retrofitError));
			}
		};

		// When the event holds no member, nothing is sent and no response event is posted.
		if (event.getChatRoomMember() != null)
		{
			restApi.post(event.getChatRoomPrimer().self().getId(), new LinkableWrapper<>(event.getChatRoomMember())).enqueue(postCallback);
		}
	}

	@Subscribe
	public void deleteChatroomMember(final DeleteChatroomMemberEvent deleteChatroomMemberEvent)
	{
		ParroCallback<Void> callback = new ParroCallback<Void>()
		{
			@Override
			public void onSuccess(Call<Void> call, Response<Void> response)
			{
				// The Void response has no body, so the success event repeats the primer and
				// member from the request.
				getBus().post(new DeleteChatroomMemberResponseEvent(deleteChatroomMemberEvent.getChatRoomPrimer(), deleteChatroomMemberEvent.getChatRoomMember()));
			}

			@Override
			public void onFailed(Call<Void> call, RetrofitError retrofitError)
			{
				getBus().post(new DeleteChatroomMemberResponseEvent(retrofitError));
			}
		};
		// Both ids come from self links, and neither the primer nor the member is checked for null
		// here.
		RestApiDispenser.getRestApi(ChatRoomMemberApi.class).delete(deleteChatroomMemberEvent.getChatRoomPrimer().self().getId(), deleteChatroomMemberEvent.getChatRoomMember().self().getId()).enqueue(callback);
	}

	public List<RChatRoomMember> getCurrentItems(RChatRoomPrimer rChatRoomPrimer)
	{
		return new ArrayList<>();
	}

	@Override
	protected void sortItems(List<RChatRoomMember> chatRoomMember)
	{

	}

	/**
	 * Returns true when the room changed and the cache was reset. The first call always resets,
	 * because a non-null primer is never equal to null.
	 */
	private boolean setDomainContext(RChatRoomPrimer domainContext)
	{
		// on a new chat room, clear the locally cached data of the previous one
		if (domainContext.equals(this.domainContext))
			return false;

		// The cache is cleared before the new room is stored.
		this.onResetLocalCache();
		this.domainContext = domainContext;
		return true;
	}
}
