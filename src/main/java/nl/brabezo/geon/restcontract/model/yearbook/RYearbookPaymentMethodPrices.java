/*
 * Presents, for one payment method, a yearbook price and number of copies, and derives the payment
 * fee and total price from them, both exact and rounded. Each derived getter recomputes from the
 * method on every call, so a method must be set first. The link and permission members all return
 * null.
 */
package nl.brabezo.geon.restcontract.model.yearbook;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import nl.brabezo.cobra.restcontract.model.ILinkable;
import nl.brabezo.cobra.restcontract.model.Link;
import nl.brabezo.cobra.restcontract.model.auth.Permission;

public class RYearbookPaymentMethodPrices implements ILinkable
{
	private static final long serialVersionUID = 1L;

	private RYearbookPaymentMethod method;

	private double yearbookPrice;

	private int copies;

	public RYearbookPaymentMethodPrices()
	{
		super();
	}

	public RYearbookPaymentMethodPrices(RYearbookPaymentMethod yearbookPaymentMethod,
		double yearbookPrice, int yearbooks)
	{
		this.method = yearbookPaymentMethod;
		this.yearbookPrice = yearbookPrice;
		this.copies = yearbooks;
	}

	@JsonProperty(required = true)
	public RYearbookPaymentMethod getMethod()
	{
		return method;
	}

	public void setMethod(RYearbookPaymentMethod method)
	{
		this.method = method;
	}

	@JsonProperty(required = true)
	public double getYearbookPrice()
	{
		return yearbookPrice;
	}

	public void setYearbookPrice(double yearbookPrice)
	{
		this.yearbookPrice = yearbookPrice;
	}

	@JsonProperty(required = true)
	public int getCopies()
	{
		return copies;
	}

	public void setCopies(int copies)
	{
		this.copies = copies;
	}

	@JsonProperty(required = true)
	public double getPaymentFee()
	{
		// Fee on top of price × copies: price × copies × (variableFee − 1) + fixedFee, so
		// KLARNA_PAY_LATER at 20.00 for 2 copies gives 40 × 0 + 1.5 = 1.5.
		return getMethod().getTotalFee(getYearbookPrice(), getCopies());
	}

	@JsonProperty(required = true)
	public double getTotalPrice()
	{
		return getMethod().getPrice(getYearbookPrice(), getCopies());
	}

	@JsonProperty(required = true)
	public double getRoundedPaymentFee()
	{
		// Formats the fee to two decimals, sets the last digit to 0 or 5 by rounding down, then
		// parses it back; a fee of 1.57 becomes 1.55 and 1.53 becomes 1.50.
		return Double.valueOf(getMethod().getRoundedTotalFee(
			getMethod().getTotalFee(getYearbookPrice(), getCopies())));
	}

	@JsonProperty(required = true)
	public double getRoundedTotalPrice()
	{
		double roundedPaymentFee =
			Double.valueOf(getMethod().getRoundedTotalFee(
				getMethod().getTotalFee(getYearbookPrice(), getCopies())));

		// Adds the rounded fee to price × copies; since the fee already holds the (variableFee −
		// 1) share, this equals getTotalPrice apart from the rounding of the fee.
		return roundedPaymentFee + (getYearbookPrice() * getCopies());
	}

	@Override
	public String toOmschrijving()
	{
		return getMethod().toString();
	}

	@Override
	public Link koppeling()
	{
		return null;
	}

	@Override
	public Link self()
	{
		return null;
	}

	@Override
	public Link getLink(String rel)
	{
		return null;
	}

	@Override
	public List<Permission> getPermissions()
	{
		return null;
	}

}
