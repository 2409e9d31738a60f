/*
 * A teacher's group membership with a muted flag and a primitive allowGuardianContactTeacher flag,
 * both false by default.
 */
package nl.brabezo.geon.restcontract.model.identity;

import nl.brabezo.cobra.restcontract.annotation.WriteScope;

@WriteScope(RGroupTeacher.class)
public class RGroupTeacher extends RGroupTeacherPrimer
{
	private static final long serialVersionUID = 1L;

	private boolean muted;

	private boolean allowGuardianContactTeacher;

	public boolean isMuted()
	{
		return muted;
	}

	public void setMuted(boolean muted)
	{
		this.muted = muted;
	}

	public boolean isAllowGuardianContactTeacher()
	{
		return allowGuardianContactTeacher;
	}

	public void setAllowGuardianContactTeacher(boolean allowGuardianContactTeacher)
	{
		this.allowGuardianContactTeacher = allowGuardianContactTeacher;
	}

	/**
	 * The description is the name alone, with nothing appended to it.
	 */
	@Override
	public String getOmschrijving()
	{
		return getName();
	}
}
