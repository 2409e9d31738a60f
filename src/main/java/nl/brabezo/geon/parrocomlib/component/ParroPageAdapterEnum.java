/*
 * Enum in which each value carries a layout resource id, given to the constructor and read back
 * through getLayoutResId.
 */
package nl.brabezo.geon.parrocomlib.component;

/**
 * The pages of a ParroPageAdapter, in the order they are shown; each names the layout of its page.
 * No screen shows such pages yet, so there are no constants.
 */
public enum ParroPageAdapterEnum
{
	/**
	 * The lone semicolon ends an empty constant list, which Java requires before a field or
	 * constructor can follow.
	 */
	;

	private final int layoutResId;

	ParroPageAdapterEnum(int layoutResId)
	{
		this.layoutResId = layoutResId;
	}

	public int getLayoutResId()
	{
		return layoutResId;
	}
}
