package nl.brabezo.cobra.restcontract.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import nl.brabezo.cobra.restcontract.model.ILinkable;

/**
 * A resource that is related to another resource in a one-to-one relationship and can be
 * embedded in that related resource. For example an invoice is linked to (that)one invoice
 * totals object, and invoice totals is only relevant to that one invoice object. So the
 * invoice totals should be embedded in the invoice.
 */
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Embeds
{
	/**
	 * Each listed linkable type is one that this resource can be embedded in, following the
	 * one-to-one relationship described above.
	 */
	public Class<? extends ILinkable>[] value();
}
