/*
 * Lists the states a yearbook order can be in, plus UNKNOWN.
 */
package nl.brabezo.geon.restcontract.model.yearbook;

public enum RYearbookOrderStatus
{
	CREATED, PROCESSING, MANUAL_CHECK, PROBLEM, PRINTING, CANCELED, SENT, DELIVERED, UNKNOWN;
}
