/*
 * Bundles the teachers and guardians linked to one child into a single linkable response, with one
 * list per role.
 */
package nl.brabezo.geon.restcontract.model.identity;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.cobra.restcontract.model.Link;
import nl.brabezo.cobra.restcontract.model.Linkable;

/**
 * Geeft alle personen weer die gekoppeld zijn aan de opgegeven kind.
 * 
 */
public class RChildGuardiansTeachers extends Linkable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Both lists start empty when the no-argument constructor is used, and the setters can fill
	 * them later.
	 */
	private List<RTeacherPrimer> teachers = new ArrayList<RTeacherPrimer>();

	private List<RGuardianPrimer> guardians = new ArrayList<RGuardianPrimer>();

	public RChildGuardiansTeachers()
	{
	}

	/**
	 * Builds the self link from childId and keeps the given lists themselves, not copies, so later
	 * changes by the caller show through. Passing null replaces the empty default with null.
	 */
	public RChildGuardiansTeachers(Long childId, List<RTeacherPrimer> teachers, List<RGuardianPrimer> guardians)
	{
		setLink(Link.self(childId, null));
		this.teachers = teachers;
		this.guardians = guardians;
	}

	public List<RTeacherPrimer> getTeachers()
	{
		return teachers;
	}

	public void setTeachers(List<RTeacherPrimer> teachers)
	{
		this.teachers = teachers;
	}

	public List<RGuardianPrimer> getGuardians()
	{
		return guardians;
	}

	public void setGuardians(List<RGuardianPrimer> guardians)
	{
		this.guardians = guardians;
	}
}
