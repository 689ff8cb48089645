package app;

/**
 * Fixed two-element array of integer ids, exposed as a public static field.
 */
public final class AttrIds {

	public static final int[] attrs = new int[] {
		2130968934,
		2130968935
	};

}
