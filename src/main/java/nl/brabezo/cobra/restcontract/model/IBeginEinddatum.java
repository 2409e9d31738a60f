/*
 * Contract for Joda DateTime getters and setters for begindatum, einddatum and einddatumExclusief;
 * it holds no logic.
 */
package nl.brabezo.cobra.restcontract.model;

import org.joda.time.DateTime;

public interface IBeginEinddatum
{
	DateTime getBegindatum();

	DateTime getEinddatum();

	DateTime getEinddatumExclusief();

	void setBegindatum(DateTime begindatum);

	void setEinddatum(DateTime value);

	void setEinddatumExclusief(DateTime einddatumExclusief);
}
