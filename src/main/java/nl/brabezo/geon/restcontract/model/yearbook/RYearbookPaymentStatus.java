package nl.brabezo.geon.restcontract.model.yearbook;

public enum RYearbookPaymentStatus
{
	/**
	 * The initial status of a payment before it has been completed
	 */
	CREATED,

	/**
	 * The status of a payment when it's open
	 */
	OPEN,

	/**
	 * The status of a payment when it's pending
	 */
	PENDING,

	/**
	 * The status of a payment when the payment is authorized
	 */
	AUTHORIZED,
	/**
	 * The status of a payment when the payment is paid
	 */
	PAID,
	/**
	 * SHIPPING and COMPLETED carry no description of their own.
	 */
	SHIPPING,
	COMPLETED,
	/**
	 * The status of a payment when the payment is cancelled
	 */
	CANCELED,
	/**
	 * The status of a payment when the payment is expired
	 */
	EXPIRED,

	/**
	 * The status of a payment when the payment has failed
	 */
	FAILED,

	/**
	 * The status of a payment when it's refunding
	 */
	REFUNDING,
	/**
	 * The status of a payment when it's refund has failed
	 */
	REFUND_FAILED,

	/**
	 * The status of a payment when it's refunded
	 */
	REFUNDED,

	/**
	 * The status of the payment is not known
	 */
	UNKNOWN;
}
