/*
 * Checks that a request range such as "items=10-14" and a response range such as "items 0-9/42"
 * parse into their numbers, format back to the same text, and reject malformed text with
 * IllegalArgumentException. Both ends are inclusive, so a size is end minus start plus one.
 */
package nl.brabezo.cobra.restcontract.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Parsing and formatting of the Range and Content-Range headers.
 */
public class RangeTest
{
	@Test
	public void requestRange()
	{
		RequestRange range = new RequestRange("items=10-14");
		assertEquals(10, range.getStartInt());
		assertEquals(14, range.getEnd());
		// The size counts both ends: 14 - 10 + 1 = 5, and "items=3-3" gives 1.
		assertEquals(5, range.getSizeInt());
		assertEquals(1, new RequestRange("items=3-3").getSize());

		// Built from a start and a limit, the end is start + limit - 1: 10 + 5 - 1 = 14.
		assertEquals("items=10-14", new RequestRange(10, 5).toString());
		// A limit below one still asks for one item.
		assertEquals("items=10-10", new RequestRange(10, 0).toString());

		// Each string breaks a different rule: an end before its start, no end, two ranges, a unit
		// other than items, and a negative start.
		for (String bad : new String[] { "items=4-3", "items=5-", "items=0-1,5-6", "bytes=0-9", "items=-1-3" })
		{
			try
			{
				new RequestRange(bad);
				fail(bad);
			}
			catch (IllegalArgumentException expected)
			{
			}
		}
	}

	@Test
	public void responseRange()
	{
		ResponseRange range = new ResponseRange("items 0-9/42");
		assertEquals(0, range.getStart());
		assertEquals(9, range.getEnd());
		assertEquals(10, range.getSize());
		assertEquals(42, range.getTotalSize());
		// The empty page just past the end is the one range that may end before its start.
		assertEquals(0, new ResponseRange("items 20-19/20").getSize());

		// Rejected: a start after its end, an empty page that starts beyond the total, '=' where
		// the space belongs, and no total.
		for (String bad : new String[] { "items 5-3/20", "items 21-20/20", "items=0-9/42", "items 0-9" })
		{
			try
			{
				new ResponseRange(bad);
				fail(bad);
			}
			catch (IllegalArgumentException expected)
			{
			}
		}

		// Built from the request: the end follows the number of items reported, clamped by the total.
		assertEquals("items 10-14/42", new ResponseRange(new RequestRange(10, 20), 5, 42).toString());
		// Start 40 with 5 items would end at 44, but with a total of 42 the last index is 41.
		assertEquals("items 40-41/42", new ResponseRange(new RequestRange(40, 20), 5, 42).toString());
		// A request parsed from text works like one built from numbers: 10 items from 0 end at 9.
		assertEquals("items 0-9/42", new ResponseRange(new RequestRange("items=0-9"), 10, 42).toString());
	}
}
