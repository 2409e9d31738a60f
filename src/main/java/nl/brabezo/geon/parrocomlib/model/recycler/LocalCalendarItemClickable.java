/*
 * Callback for a click on one local calendar item.
 */
package nl.brabezo.geon.parrocomlib.model.recycler;

import nl.brabezo.geon.parrocomlib.model.LocalCalendarItemModel;

public interface LocalCalendarItemClickable
{
	void onLocalCalendarClicked(LocalCalendarItemModel localCalendarItem);
}
