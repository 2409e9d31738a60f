/*
 * Reply to a guardian-for-child lookup that holds either the loaded guardians-and-teachers result
 * or a RetrofitError. Each constructor sets just one of the two fields and leaves the other null,
 * so a reader can tell which form arrived.
 */
package nl.brabezo.geon.parrocomlib.eventbus.event;

import nl.brabezo.geon.parrocomlib.rest.RetrofitError;
import nl.brabezo.geon.restcontract.model.identity.RChildGuardiansTeachers;

public class LoadGuardianForChildResponseEvent
{
	private RetrofitError retrofitError;
	
	private RChildGuardiansTeachers childGuardiansTeachers;
	
	public LoadGuardianForChildResponseEvent(
			RChildGuardiansTeachers childGuardiansTeachers)
	{
		this.childGuardiansTeachers = childGuardiansTeachers;
	}
	
	public LoadGuardianForChildResponseEvent(
			RetrofitError retrofitError)
	{
		this.retrofitError = retrofitError;
	}

	public RChildGuardiansTeachers getChildGuardiansTeachers()
	{
		return childGuardiansTeachers;
	}
	
	public RetrofitError getRetrofitError()
	{
		return retrofitError;
	}
}
