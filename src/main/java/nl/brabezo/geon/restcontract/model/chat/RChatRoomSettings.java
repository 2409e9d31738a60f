/*
 * Serializable set of optional chat-room settings, one title string and three Boolean flags,
 * written to JSON with its null fields dropped.
 */
package nl.brabezo.geon.restcontract.model.chat;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * Instellingen die gewijzigd mogen worden voor een chat room. Every field is nullable, so null
 * means leave the setting unchanged; null fields are left out of the JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RChatRoomSettings implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String title;

	/**
	 * Boxed Boolean rather than boolean so a flag can be absent; a primitive would always hold
	 * true or false and NON_NULL could never drop it.
	 */
	private Boolean repliesEnabled;

	private Boolean archived;

	private Boolean muted;

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public Boolean getRepliesEnabled()
	{
		return repliesEnabled;
	}

	public void setRepliesEnabled(Boolean repliesEnabled)
	{
		this.repliesEnabled = repliesEnabled;
	}

	public Boolean getArchived()
	{
		return archived;
	}

	public void setArchived(Boolean archived)
	{
		this.archived = archived;
	}

	public Boolean getMuted()
	{
		return muted;
	}

	public void setMuted(Boolean muted)
	{
		this.muted = muted;
	}
}
