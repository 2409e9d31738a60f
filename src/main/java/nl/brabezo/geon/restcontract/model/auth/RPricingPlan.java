/*
 * Pricing plans, each with a default price: STANDARD and PLUS override it to return 2.05, and all
 * other constants return 0.00.
 */
package nl.brabezo.geon.restcontract.model.auth;

import java.math.BigDecimal;
import java.math.RoundingMode;

public enum RPricingPlan
{
	@Deprecated
	FREE,

	PRE_PILOT,

	PILOT,

	/**
	 * Shares its price constant with PLUS, so changing DEFAULT_STANDARD_PRICE moves both plans.
	 */
	STANDARD
	{
		@Override
		public BigDecimal getDefaultPrice()
		{
			return DEFAULT_STANDARD_PRICE;
		}
	},

	PLUS
	{
		@Override
		public BigDecimal getDefaultPrice()
		{
			return DEFAULT_STANDARD_PRICE;
		}
	},

	ENDED, UNKNOWN;

	/**
	 * valueOf(0.0) has scale 1, and setScale(2) turns it into 0.00; likewise 2.05 stays 2.05 at
	 * scale 2.
	 */
	private static final BigDecimal DEFAULT_PILOT_PRICE = BigDecimal.valueOf(0.0).setScale(2, RoundingMode.HALF_UP);

	private static final BigDecimal DEFAULT_STANDARD_PRICE = BigDecimal.valueOf(2.05).setScale(2, RoundingMode.HALF_UP);

	/**
	 * Base implementation, used by FREE, PRE_PILOT, PILOT, ENDED and UNKNOWN.
	 */
	public BigDecimal getDefaultPrice()
	{
		return DEFAULT_PILOT_PRICE;
	}

	/**
	 * @return Bewaartermijn bijlages standaard.
	 */
	public static int getAttachmentTTL()
	{
		// Static, so the value is the same whatever the plan.
		return 12;
	}

	/**
	 * @return Aantal toe te voegen foto's.
	 */
	public static int getNumberOfPhotos()
	{
		return 30;
	}
}
