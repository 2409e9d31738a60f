/*
 * Base ContractService that takes its package and version from a given class. The model package is
 * the class's package plus ".model", and the version is the class's public static int field
 * NUMBER, read by reflection. Entity names are resolved to classes under that model package and
 * back, by adding or removing the package prefix. A LANDELIJK category implies every other
 * category.
 */
package nl.brabezo.cobra.restcontract.spi;

import nl.brabezo.cobra.restcontract.security.PermissionCategory;
import nl.brabezo.cobra.spi.ContractService;

public abstract class AbstractContractServiceImpl implements ContractService {
	private Class<?> versionClass;

	private String basePackageName;

	private String modelPackage;

	private int version;

	public AbstractContractServiceImpl(Class<?> versionClass) {
		this.versionClass = versionClass;
		this.basePackageName = versionClass.getPackage().getName();
		this.modelPackage = basePackageName + ".model";
		try {
			// getInt(null) reads the static field; if the field is missing, not accessible or not
			// an int, the exception is wrapped in a RuntimeException and construction fails.
			this.version = versionClass.getField("NUMBER").getInt(null);
		} catch (IllegalArgumentException | IllegalAccessException | NoSuchFieldException
			| SecurityException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public Class<?> getVersionClass() {
		return versionClass;
	}

	@Override
	public int getVersion() {
		return version;
	}

	@Override
	public boolean containsType(Class<?> resolvedEntity) {
		return resolvedEntity.getName().startsWith(modelPackage);
	}

	@Override
	public Class<?> resolveModelClass(String entity) {
		try {
			// With base package "a.b", the entity "sub.Foo" loads "a.b.model.sub.Foo"; a class
			// that is not found yields null, so callers can try the next service.
			return Class.forName(getModelPackage() + "." + entity);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	@Override
	public String resolveName(Class<?> resolvedEntity) {
		if (!containsType(resolvedEntity))
			return null;

		// Removes the model package and its dot, so "a.b.model.sub.Foo" gives "sub.Foo", the
		// inverse of resolveModelClass.
		return resolvedEntity.getName().substring(getModelPackage().length() + 1);
	}

	@Override
	public String getBasePackage() {
		return basePackageName;
	}

	@Override
	public String getModelPackage() {
		return modelPackage;
	}

	@Override
	public boolean implies(String left, String right) {

		/*
		 * LANDELIJK impliceert elke andere categorie, maar niet zichzelf.
		 */
		if (left.equals(PermissionCategory.LANDELIJK)) {
			return !right.equals(PermissionCategory.LANDELIJK);
		}

		// Any other left-hand category implies nothing.
		return false;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "-v" + getVersion() + "(" + getMediaType()
			+ ")";
	}
}
