/*
 * Declares a method annotation, kept at runtime so reflection can read it, whose value names the
 * SecurityKeys class by which the annotated method can be locked.
 */
package nl.brabezo.cobra.restcontract.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import nl.brabezo.cobra.restcontract.model.SecurityKeys;

/**
 * Annotated methods are able to be locked by security keys
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SecurityKey
{
	@SuppressWarnings("rawtypes")
	public Class<? extends SecurityKeys> value();
}
