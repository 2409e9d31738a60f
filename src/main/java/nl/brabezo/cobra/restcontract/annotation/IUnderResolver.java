package nl.brabezo.cobra.restcontract.annotation;

import nl.brabezo.cobra.restcontract.model.Link;

/**
 * A resolver for finding the "under" value for Link in which a resource must be
 * represented. The under value indicates that this resource is related to the other
 * resources in the under object, or just in general if the context is at the root level
 * ("").
 */
public interface IUnderResolver
{
	/**
	 * Chooses which resolver implementation finds the "under" Link; OnResource selects one through
	 * its underResolver element.
	 */
	public static enum UnderResolverType
	{
		ContextUnderResolver, PropertyUnderResolver
	}

	/**
	 * Looks up the "under" Link for the resource. This will often be a context object in
	 * the case the resource is a subresource. If the resource is an ordinary resource, the
	 * "under" Link will point to the root level ("").
	 */
	public Link find(OnResource annotation);
}
