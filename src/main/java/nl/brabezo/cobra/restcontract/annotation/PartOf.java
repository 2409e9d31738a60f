package nl.brabezo.cobra.restcontract.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import nl.brabezo.cobra.restcontract.model.ILinkable;

/**
 * A resource that can only be accessed in the context of another resource should carry
 * this annotation to indicate what kind of resource(s) this resource is a part of e.g.: an
 * offer is part of a customer, and can only be accessed when you know to which customer
 * the offer belongs. It thus is part of a customer.
 */
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PartOf
{
	/**
	 * A resource may be part of several kinds of resource, so this takes an array of linkable
	 * types.
	 */
	public Class<? extends ILinkable>[] value();
}
