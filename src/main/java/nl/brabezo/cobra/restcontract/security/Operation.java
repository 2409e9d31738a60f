/*
 * Lists the four CRUD operations; toOperation maps other enum constants onto them by name and
 * throws IllegalArgumentException for an unmatched name.
 */
package nl.brabezo.cobra.restcontract.security;

import java.util.EnumSet;
import java.util.Set;

public enum Operation
{
	CREATE,
	READ,
	UPDATE,
	DELETE;

	public static Set<Operation> toOperation(Set<? extends Enum<?>> operations) {
		Set<Operation> result = EnumSet.noneOf(Operation.class);
		for (Enum<?> operation : operations) {
			result.add(valueOf(operation.name()));
		}

		return result;
	}
}
