package nl.brabezo.cobra.restcontract.model.auth;

import java.util.EnumSet;
import java.util.Set;

/**
 * Simpele enum die gebruikt wordt bij {@link Permission} voor de CRUD operaties.
 */
public enum PermittedOperation
{
	CREATE,
	READ,
	UPDATE,
	DELETE;

	/**
	 * Maps by constant name: an operation whose name is not CREATE, READ, UPDATE or DELETE throws
	 * IllegalArgumentException. An empty input gives an empty set.
	 */
	public static Set<PermittedOperation> toPermittedOperation(
			Set<? extends Enum<?>> enumOps)
	{
		Set<PermittedOperation> permittedOps = EnumSet.noneOf(PermittedOperation.class);
		for (Enum<?> enumOp : enumOps)
		{
			permittedOps.add(PermittedOperation.valueOf(enumOp.name()));
		}
		return permittedOps;
	}
}
