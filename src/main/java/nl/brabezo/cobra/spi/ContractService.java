package nl.brabezo.cobra.spi;

/**
 * Describes a contract (version, media type and model packages) used to exchange
 * models with the server.
 */
public interface ContractService
{
	/**
	 * @return The version of the contract.
	 */
	int getVersion();

	/**
	 * Returns the class that represents this contract version.
	 */
	Class<?> getVersionClass();

	/**
	 * @return the media type of this version of the contract.
	 */
	String getMediaType();

	/**
	 * The base package of this ContractService.
	 * 
	 * @return the base packagename for the Contracts of this ContractService.
	 */
	String getBasePackage();

	/**
	 * The basepackage of the models of this ContractService.
	 */
	String getModelPackage();

	/**
	 * Returns whether the given type belongs to this ContractService.
	 */
	boolean containsType(Class<?> clazz);

	/**
	 * Resolves a name to a Model class.
	 */
	Class<?> resolveModelClass(String name);

	/**
	 * Resolves the name of the given class.
	 */
	String resolveName(Class<?> identifier);

	/**
	 * Tells whether this contract grants the given key in the given mode.
	 */
	boolean implies(String key, String mode);

	/**
	 * Returns the contract this one builds on, if it has one.
	 */
	ContractService getBase();

}
