/*
 * Parses and builds the "items" form of a Range request header, keeps inclusive start and end
 * indices, and gives int views that fail on overflow.
 */
package nl.brabezo.cobra.restcontract.http;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Captured the Range: header from RFC2616 section 14.35, with support for only the
 * "items=" subtype.
 */
public class RequestRange
{
	public static final String STR_KEY = "Range";

	private static final Pattern RANGE_PATTERN = Pattern.compile("items=(\\d+)-(\\d+)");

	/**
	 * Inclusive start index.
	 */
	private long start;

	/**
	 * Inclusive end index.
	 */
	private long end;

	public RequestRange(String string)
	{
		final Matcher m = RANGE_PATTERN.matcher(string);
		// The whole string must match, e.g. "items=0-9"; digit-only groups exclude signs, and
		// numbers past the long range make parseLong throw NumberFormatException, an
		// IllegalArgumentException.
		if (!m.matches())
			throw new IllegalArgumentException(string);
		this.start = Long.parseLong(m.group(1));
		this.end = Long.parseLong(m.group(2));
		if (start < 0 || start > end)
			throw new IllegalArgumentException(string);
	}

	public RequestRange(long offset, long limit)
	{
		this.start = offset;
		// A limit below 1 still covers one item: offset 20 with limit 0 gives items=20-20, with
		// limit 10 gives 20-29.
		this.end = offset + Math.max(limit, 1) - 1;
	}

	public long getStart()
	{
		return start;
	}

	public long getEnd()
	{
		return end;
	}

	public long getSize()
	{
		// Both ends count, so 0-9 holds 10 items.
		return end - start + 1;
	}

	public int getStartInt()
	{
		// Rejects a start that would wrap when cast to int.
		if (getStart() > Integer.MAX_VALUE)
			throw new IllegalStateException("Start out of range: " + getStart());
		return (int) getStart();
	}

	public int getSizeInt()
	{
		if (getSize() > Integer.MAX_VALUE)
			throw new IllegalStateException("Size out of range: " + getSize());
		return (int) getSize();
	}

	@Override
	public String toString()
	{
		return "items=" + getStart() + '-' + getEnd();
	}
}
