package nl.brabezo.cobra.restcontract.http;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Captures the Content-Range: header from RFC2616 section 14.16, with support for only the
 * "items" subtype.
 */
public class ResponseRange
{
	public static final String STR_KEY = "Content-Range";

	private static final Pattern RANGE_PATTERN = Pattern.compile("items (\\d+)-(\\d+)/(\\d+)");

	/**
	 * Inclusive start index.
	 */
	private long start;

	/**
	 * Inclusive end index.
	 */
	private long end;

	private long totalSize;

	public ResponseRange(String string)
	{
		final Matcher m = RANGE_PATTERN.matcher(string);
		if (!m.matches())
			throw new IllegalArgumentException(string);
		this.start = Long.parseLong(m.group(1));
		this.end = Long.parseLong(m.group(2));
		this.totalSize = Long.parseLong(m.group(3));
		// The one allowed start > end is the empty page just past the end, e.g. "items 20-19/20".
		if (start < 0 || (start > end && !(start == totalSize && end == start - 1)))
			throw new IllegalArgumentException(string);
	}

	public ResponseRange(RequestRange requestRange, long reportedSize, long totalSize)
	{
		this.start = requestRange.getStart();
		// The end is clamped to totalSize - 1, and from below to 0; start 0 with reportedSize 0
		// gives end 0, so getSize reports 1 item.
		this.end = Ranges.inRange(requestRange.getStart() + reportedSize - 1, 0, totalSize - 1);
		this.totalSize = totalSize;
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
		return end - start + 1;
	}

	public long getTotalSize()
	{
		return totalSize;
	}

	@Override
	public String toString()
	{
		return "items " + getStart() + '-' + getEnd() + '/' + getTotalSize();
	}
}
