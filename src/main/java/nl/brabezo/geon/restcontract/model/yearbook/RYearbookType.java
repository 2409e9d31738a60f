/*
 * Lists the yearbook types, which RYearbookPrices pairs with page counts and prices.
 */
package nl.brabezo.geon.restcontract.model.yearbook;

public enum RYearbookType
{
	SQUARE_FOLD, SOFTCOVER, HARDCOVER;
}
