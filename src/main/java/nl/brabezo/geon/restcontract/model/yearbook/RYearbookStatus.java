/*
 * Lists the stages of a yearbook, and isRefundable tells which stages allow a refund.
 */
package nl.brabezo.geon.restcontract.model.yearbook;

public enum RYearbookStatus
{
	EDITING,

	PENDING_PAYMENT,

	PAID,

	ON_ORDER,

	ORDERED,

	PROBLEM,

	SENT,

	REFUND_REQUESTED,

	REFUNDING,

	DELIVERED,
	CANCELED,
	REFUNDED,
	UNKNOWN;

	/**
	 * Returns false for EDITING, PENDING_PAYMENT, CANCELED, REFUNDING and REFUNDED, and true for
	 * every other constant, including UNKNOWN and REFUND_REQUESTED.
	 */
	public boolean isRefundable()
	{
		if (this.equals(EDITING))
		{
			return false;
		}
		else if (this.equals(PENDING_PAYMENT))
		{
			return false;
		}
		else if (this.equals(CANCELED))
		{
			return false;
		}
		else if (this.equals(REFUNDING))
		{
			return false;
		}
		else if (this.equals(REFUNDED))
		{
			return false;
		}
		else
		{
			return true;
		}
	}
}
