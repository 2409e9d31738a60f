/*
 * Recipient addressed by a teacher id, which is marked required for Jackson; an unset id is 0
 * because the field is primitive.
 */
package nl.brabezo.geon.restcontract.model.chat;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RExternalChatMessageTeacherRecipient extends RAbstractExternalChatMessageRecipient
{
	private static final long serialVersionUID = 1L;

	@JsonProperty(required = true)
	private long teacher;

	public RExternalChatMessageTeacherRecipient()
	{
		super();
	}

	public long getTeacher()
	{
		return teacher;
	}

	public void setTeacher(long teacher)
	{
		this.teacher = teacher;
	}

	@Override
	@JsonIgnore
	public long getContextId()
	{
		return getTeacher();
	}

}
