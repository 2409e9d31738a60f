package nl.brabezo.cobra.restcontract.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import nl.brabezo.cobra.restcontract.model.Linkable;

/**
 * Indicates that the annotated resource is a primer for the given linkable, i.e. it is
 * always loaded and represented in that other resource.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PrimerFor
{
	/**
	 * Names exactly one linkable type in which the annotated resource is always loaded and
	 * represented.
	 */
	public Class<? extends Linkable> value();
}
