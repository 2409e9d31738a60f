/*
 * Wraps a Joda DateTime cut to the start of its day, whether parsed from text or given.
 */
package nl.brabezo.cobra.restcontract.http;

import org.joda.time.DateTime;

public class DateParameter
{
	private DateTime value;

	public DateParameter(String string)
	{
		// Unparseable text makes Joda throw IllegalArgumentException.
		this.value = DateTime.parse(string).withTimeAtStartOfDay();
	}

	public DateParameter(DateTime value)
	{
		this.value = value.withTimeAtStartOfDay();
	}

	public DateTime getValue()
	{
		return value;
	}

	@Override
	public String toString()
	{
		return value.toString();
	}
}
