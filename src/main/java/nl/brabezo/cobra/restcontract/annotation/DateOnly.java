package nl.brabezo.cobra.restcontract.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks Date/DateTime fields and getters in models as date-only values, i.e. the midnight
 * date on that day.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(
{ ElementType.FIELD, ElementType.METHOD })
public @interface DateOnly
{
}
