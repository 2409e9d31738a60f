package nl.brabezo.cobra.restcontract.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import nl.brabezo.cobra.restcontract.security.Operation;

/**
 * Custom declarator for supported operations within restcontract.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Supports
{
	/**
	 * Value of the Operations to be allowed.
	 */
	Operation[] value();
}
