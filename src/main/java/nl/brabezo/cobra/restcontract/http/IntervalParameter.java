/*
 * Wraps a Joda Interval, parsed from its ISO start/end text or given directly, and prints it that
 * way.
 */
package nl.brabezo.cobra.restcontract.http;

import org.joda.time.Interval;

public class IntervalParameter
{
	private Interval value;

	public IntervalParameter(String string)
	{
		this.value = Interval.parse(string);
	}

	public IntervalParameter(Interval interval)
	{
		this.value = interval;
	}

	public Interval getValue()
	{
		return value;
	}

	@Override
	public String toString()
	{
		return value.toString();
	}
}
