package nl.brabezo.cobra.restcontract.model.auth;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import nl.brabezo.cobra.restcontract.security.Operation;
import nl.brabezo.cobra.restcontract.security.PermissionCategoryInstance;
import nl.brabezo.cobra.restcontract.security.RestPermission;

/**
 * Transport form of a RestPermission with instances flattened to strings, so it serializes without
 * the security types.
 */
public class Permission implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String full;

	private String type;

	/**
	 * EnumSet keeps operations in declaration order and rejects null elements.
	 */
	private Set<PermittedOperation> operations = EnumSet.noneOf(PermittedOperation.class);

	private List<String> instances = new ArrayList<>();

	public Permission()
	{
	}

	/**
	 * Constructor om een {@link RestPermission} om te vormen naar een {@link Permission}
	 * het grote verschil is dat deze instances als {@link String} legt in plaats van als
	 * {@link PermissionCategoryInstance}.
	 * 
	 * @param permission
	 *            de om te vormen permissie
	 */
	public Permission(RestPermission permission)
	{
		// full is the textual form of the permission; merge parses it back, so it must stay a
		// string RestPermission can read.
		this.full = permission.toString();
		this.type = permission.getEntityName();
		this.operations = PermittedOperation.toPermittedOperation(permission
			.getOperations());
		// Null instances are skipped, so the list can be shorter than the source list.
		for (PermissionCategoryInstance instance : permission.getInstances())
		{
			if (instance != null)
			{
				this.instances.add(instance.toString());
			}
		}
	}

	public String getFull()
	{
		return full;
	}

	public void setFull(String full)
	{
		this.full = full;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public Set<PermittedOperation> getOperations()
	{
		return operations;
	}

	public void setOperations(Set<PermittedOperation> operations)
	{
		this.operations = operations;
	}

	public List<String> getInstances()
	{
		return instances;
	}

	public void setInstances(List<String> instances)
	{
		this.instances = instances;
	}

	/**
	 * Wanneer de typen en de instances hetzelfde zijn, worden de operaties samengevoegd
	 * en wordt true teruggegeven. In alle andere gevallen wordt false
	 * teruggegeven en wordt het object verder niet gemanipuleerd.
	 * 
	 * @param permission
	 *            de samen te voegen permissie
	 * @return true als de samenvoeging succesvol, anders false
	 */
	@SuppressWarnings("deprecation")
	public boolean merge(Permission permission)
	{
		// Instances are compared as ordered lists, so the same instances in another order do not
		// merge. A null type on this side throws NullPointerException.
		if (this.getType().equals(permission.getType())
			&& this.getInstances().equals(permission.getInstances()))
		{
			// This mutates the operations set in place; when it came from setOperations, the
			// caller's set changes too.
			this.operations.addAll(permission.getOperations());
			// Entity and instances come from reparsing full, not from type and instances, so those
			// fields must agree with full.
			RestPermission tempPermission = new RestPermission(this.getFull());
			RestPermission newPermission =
				new RestPermission(tempPermission.getEntity(),
					Operation.toOperation(this.getOperations()),
					Collections.unmodifiableList(new ArrayList<PermissionCategoryInstance>(
						tempPermission.getInstances())));
			// Only full and operations change; type and instances stay as they were.
			this.setFull(newPermission.toString());
			return true;
		}
		return false;
	}

	@Override
	public String toString()
	{
		return getFull();
	}
}
