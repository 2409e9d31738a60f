package nl.brabezo.cobra.restcontract.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import nl.brabezo.cobra.restcontract.model.ILinkable;
import nl.brabezo.cobra.restcontract.model.Linkable;

/**
 * Type annotation for marking a type as mapping for a specific resource. The under
 * argument should indicate a resource under which this resource is listed.
 */
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface OnResource
{
	/**
	 * Marker type used as the default for under(), standing for the root level rather than a real
	 * context resource.
	 */
	static class RootLevel extends Linkable
	{
		private static final long serialVersionUID = 1L;
	}

	String value();

	/**
	 * Link relation under which the resource is exposed, "self" unless given.
	 */
	String rel() default "self";

	boolean singular() default false;

	/**
	 * This is the top-level resource/collection (default) or another context object.
	 */
	Class<? extends ILinkable> under() default RootLevel.class;

	/**
	 * Kind of resolver used for resolving the under context object.
	 */
	IUnderResolver.UnderResolverType underResolver() default IUnderResolver.UnderResolverType.ContextUnderResolver;

}
