package nl.brabezo.cobra.restcontract.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the linkables which are present in the write scope of the partOf linkable.<br>
 * Custom link relations with their linkable types can be given with <i>rels</i>, see
 * {@link WriteRelation}.
 */
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
/* ANNOTATION ONLY TO BE USED FOR CARRYING DATA */
public @interface WriteScope
{
	/**
	 * @return Linkables which are allowed to be used within the contract as a given
	 *         operation.
	 */
	Class<?>[] value();

	/**
	 * Use this element to define custom links relations and linkables used in the write
	 * scope.
	 * 
	 * @return List of 'usecases' defining the special relation.
	 */
	WriteRelation[] rels() default {};
}
