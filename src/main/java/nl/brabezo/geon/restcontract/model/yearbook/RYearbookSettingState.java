package nl.brabezo.geon.restcontract.model.yearbook;

/**
 * Enumeration to indicate what the settings state is.
 *
 */
public enum RYearbookSettingState
{
	/**
	 * States a yearbook setting can be in.
	 */
	ENABLED, DISABLED, ENABLED_INACTIVE;
}
