/*
 * Records one payment for a yearbook order: when it was created, its amount, payment method,
 * status, and the identifier and checkout address it has with an external payment service. All
 * members are plain field accessors with no checks.
 */
package nl.brabezo.geon.restcontract.model.yearbook;

import java.util.Date;

import nl.brabezo.cobra.restcontract.annotation.OnResource;
import nl.brabezo.geon.restcontract.model.GeonLinkable;

/**
 * Model of a payment.
 *
 */
@OnResource(under = RYearbookOrder.class, value = "payment")
public class RYearbookPayment extends GeonLinkable
{
	private static final long serialVersionUID = 1L;

	private Date createdAt;

	private String externalPaymentId;

	/**
	 * Checkout address from the external payment service, kept as a plain string.
	 */
	private String externalCheckoutUrl;

	private double amount;

	/**
	 * Its fixed fee and variable factor drive the fee arithmetic in RYearbookPaymentMethod.
	 */
	private RYearbookPaymentMethod method;

	/**
	 * Stays null until set.
	 */
	private RYearbookPaymentStatus status;

	public RYearbookPayment()
	{
		super();
	}

	public Date getCreatedAt()
	{
		return createdAt;
	}

	public void setCreatedAt(Date createdAt)
	{
		this.createdAt = createdAt;
	}

	public String getExternalPaymentId()
	{
		return externalPaymentId;
	}

	public void setExternalPaymentId(String externalPaymentId)
	{
		this.externalPaymentId = externalPaymentId;
	}

	public String getExternalCheckoutUrl()
	{
		return externalCheckoutUrl;
	}

	public void setExternalCheckoutUrl(String externalCheckoutUrl)
	{
		this.externalCheckoutUrl = externalCheckoutUrl;
	}

	public double getAmount()
	{
		return amount;
	}

	public void setAmount(double amount)
	{
		this.amount = amount;
	}

	public RYearbookPaymentStatus getStatus()
	{
		return status;
	}

	public void setStatus(RYearbookPaymentStatus status)
	{
		this.status = status;
	}

	public RYearbookPaymentMethod getMethod()
	{
		return method;
	}

	public void setMethod(RYearbookPaymentMethod method)
	{
		this.method = method;
	}

}
