/*
 * Wraps a Class, taken directly or loaded from its fully qualified name, and prints that name.
 */
package nl.brabezo.cobra.restcontract.http;

public class ClassParameter<T>
{
	private Class<T> value;

	public ClassParameter(String name)
	{
		try
		{
			this.value = (Class<T>) Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			// A missing class is rethrown unchecked, so callers need not declare it.
			throw new RuntimeException(e);
		}
	}

	public ClassParameter(Class<T> clazz)
	{
		this.value = clazz;
	}

	public Class<T> getValue()
	{
		return value;
	}

	@Override
	public String toString()
	{
		return value.getName();
	}
}
