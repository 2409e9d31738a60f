package nl.brabezo.cobra.restcontract.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Definiton of a write relation.<br>
 * When using this annotation, make sure to update the <i>rels</i> property of
 * {@link WriteScope} to include the <i>rel</i> and specify a <i>type</i> linkable for
 * deserialization with this Write relation.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({})
/* ANNOTATION ONLY TO BE USED FOR CARRYING DATA */
public @interface WriteRelation
{
	// Must also be listed in the rels of WriteScope, with type as the linkable used for
	// deserialization.
	String rel();

	Class<?> type();
}
