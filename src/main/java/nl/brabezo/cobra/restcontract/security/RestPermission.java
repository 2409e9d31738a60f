/*
 * Permission on a Secured entity class: a set of operations and a list of category instances,
 * written as text in the form "Entity:OPS:INSTANCES". The string constructor parses that form, and
 * toString writes it back. Both directions go through the ContractService implementations found by
 * ServiceLoader, which map between entity names and classes. merge folds the operations of a
 * permission with the same entity and instances into this one.
 */
package nl.brabezo.cobra.restcontract.security;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.ServiceLoader;
import java.util.Set;

import nl.brabezo.cobra.restcontract.model.Secured;
import nl.brabezo.cobra.spi.ContractService;

public class RestPermission implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Filled once at class load with every ContractService the ServiceLoader finds; discovery
	 * order decides which service wins in entity and name lookups.
	 */
	private static final List<ContractService> permissionServices;

	static {
		permissionServices = new ArrayList<ContractService>();
		for (ContractService contractService : ServiceLoader
			.load(ContractService.class)) {
			permissionServices.add(contractService);
		}
	}

	/**
	 * Entity (class) waarvan het recht is.
	 */
	private Class<? extends Secured> entity;

	/**
	 * Create, read, update or delete.
	 */
	private Set<Operation> operations;

	/**
	 * 'entity_id', 'vestiging_type(vestiging_id)', 'INSTANCE(2)' of
	 * 'SINGLETON(12345)'.
	 */
	private List<PermissionCategoryInstance> instances;

	/**
	 * Builds a single-operation permission on one INSTANCE-category instance with the given id;
	 * EnumSet.of gives a mutable set, so merge can add to it later.
	 */
	public RestPermission(Class<? extends Secured> entity, Operation operation, long instance) {
		this.entity = entity;
		this.operations = EnumSet.of(operation);
		this.instances = Collections
			.singletonList(new PermissionCategoryInstance(
				PermissionCategory.INSTANCE, instance));
	}

	public RestPermission(
			Class<? extends Secured> entity,
			Operation operation,
			PermissionCategoryInstance instance) {
		this.entity = entity;
		this.operations = EnumSet.of(operation);
		this.instances = Collections.singletonList(instance);
	}

	public RestPermission(
			Class<? extends Secured> entity,
			Operation operation,
			String category,
			long value) {
		this.entity = entity;
		this.operations = EnumSet.of(operation);

		this.instances = Collections
			.singletonList(new PermissionCategoryInstance(category, value));
	}

	/**
	 * Stores the given set and list as they are; merge calls addAll on the set, so an immutable
	 * set makes merge throw.
	 */
	public RestPermission(
			Class<? extends Secured> entity,
			Set<Operation> operations,
			List<PermissionCategoryInstance> instances) {
		this.entity = entity;
		this.operations = operations;
		this.instances = instances;
	}

	/**
	 * Parses "Foo:READ,UPDATE:INSTANCE(2),LANDELIJK(ALL)": index1 is 3, so key is "Foo"; op runs
	 * from 4 to the next colon at 15, giving "READ,UPDATE"; inst starts at 3+11+2=16. If either
	 * colon is missing, indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
	 */
	public RestPermission(String permission) {
		int index1 = permission.indexOf(':');
		String key = permission.substring(0, index1);
		String op = permission
			.substring(key.length() + 1, permission.indexOf(':', key.length() + 1));
		String inst = permission.substring(key.length() + op.length() + 2);

		// try to find the class for the entity
		for (ContractService contractService : permissionServices) {
			// The first service that resolves the key wins; asSubclass throws ClassCastException
			// if the resolved class is not a Secured.
			Class<?> resolvedEntity = contractService.resolveModelClass(key);
			if (resolvedEntity != null) {
				this.entity = resolvedEntity.asSubclass(Secured.class);
				break;
			}
		}
		if (entity == null)
			throw new IllegalArgumentException("No entity class found for '" + key + "' ("
				+ permission + ") in " + permissionServices);

		this.operations = EnumSet.noneOf(Operation.class);
		for (String string : op.split(",")) {
			// An unknown operation name makes valueOf throw IllegalArgumentException; duplicate
			// names collapse into one set entry.
			this.operations.add(Operation.valueOf(string));
		}
		this.instances = new ArrayList<PermissionCategoryInstance>();
		for (String string : inst.split(",")) {
			this.instances.add(new PermissionCategoryInstance(string));
		}
	}

	public Class<? extends Secured> getEntity() {
		return entity;
	}

	/**
	 * Asks each service in turn and returns the first non-null name, so the text form uses that
	 * service's short name when one claims the class.
	 */
	public String getEntityName() {
		for (ContractService contractService : permissionServices) {
			String name = contractService.resolveName(entity);
			if (name != null)
				return name;
		}

		/* If not found with any service, use the default <class>.getName() */
		return entity.getName();
	}

	public Set<Operation> getOperations() {
		return operations;
	}

	public List<PermissionCategoryInstance> getInstances() {
		return instances;
	}

	/**
	 * List.equals is order-sensitive, so [A,B] and [B,A] do not merge. On a match, the other
	 * permission's operations are added into this permission's own set, and true is returned.
	 */
	public boolean merge(RestPermission otherPermission) {
		if (getEntity().equals(otherPermission.getEntity())
			&& getInstances().equals(otherPermission.getInstances())) {

			operations.addAll(otherPermission.getOperations());

			return true;
		}
		return false;
	}

	/**
	 * Writes the same text form that the string constructor parses. When operations is an EnumSet,
	 * the operations come out in declaration order, for example "Foo:READ,UPDATE:INSTANCE(2)".
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(128);

		builder.append(getEntityName());
		builder.append(':');
		boolean first = true;
		for (Operation op : operations) {
			if (!first)
				builder.append(',');
			builder.append(op.toString());
			first = false;
		}
		builder.append(':');
		first = true;
		for (PermissionCategoryInstance instance : instances) {
			if (!first)
				builder.append(',');
			instance.appendTo(builder);

			first = false;
		}

		return builder.toString();
	}
}
