package nl.brabezo.geon.restcontract.model.yearbook;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public enum RYearbookPaymentMethod
{
	/**
	 * Second argument is the multiplier on the price; 1 adds no percentage, so only
	 * KLARNA_PAY_LATER has a fee, a fixed 1.5.
	 */
	IDEAL(0, 1), KLARNA_PAY_LATER(1.5, 1), UNKNOWN(0, 1);

	private double fixedFee;

	private double variableFee;

	/**
	 * @param fixedFee
	 *            The fee which applies to every payment
	 * @param amount
	 *            The multiplication factor on the basePrice
	 */
	RYearbookPaymentMethod(double fixedFee, double amount)
	{
		this.fixedFee = fixedFee;
		this.variableFee = amount;
	}

	public double getPrice(double yearbookPrice, int copies)
	{
		// Example with KLARNA_PAY_LATER: price 20, 3 copies gives 20*3*1+1.5 = 61.5.
		return yearbookPrice * copies * variableFee + fixedFee;
	}

	/**
	 * @return The fee on top of the base price of the copies, including the fixed fee.
	 */
	public double getTotalFee(double yearbookPrice, int copies)
	{
		// Only the surcharge: with a multiplier of 1 this reduces to the fixed fee, e.g. 1.5 for
		// KLARNA_PAY_LATER.
		return yearbookPrice * copies * (variableFee - 1) + fixedFee;
	}

	/**
	 * @return Fee total with its last decimal rounded down to 0 or 5.
	 */
	public String getRoundedTotalFee(double fee)
	{
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
		// The separator is forced to a dot so the result can be parsed by Double.valueOf whatever
		// the default locale.
		symbols.setDecimalSeparator('.');

		DecimalFormat decimalFormat = new DecimalFormat("#0.00", symbols);
		String formattedFee = decimalFormat.format(fee);
		char[] formattedFeeCharArray = formattedFee.toCharArray();

		// Truncates, not rounds, the second decimal to 0 or 5: 1.57 becomes "1.55", 1.53 becomes
		// "1.50".
		int lastDigit = Integer.valueOf(formattedFee.substring(formattedFee.length() - 1));
		if (lastDigit >= 5)
		{
			formattedFeeCharArray[formattedFee.length() - 1] = '5';
		}
		else
		{
			formattedFeeCharArray[formattedFee.length() - 1] = '0';
		}
		return String.valueOf(formattedFeeCharArray);
	}

	public double getFixedFee()
	{
		return fixedFee;
	}

	public double getVariableFee()
	{
		return variableFee;
	}
}
