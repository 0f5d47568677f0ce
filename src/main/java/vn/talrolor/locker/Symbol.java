/*
 * Holds a shared comma separator string.
 */
package vn.talrolor.locker;

public class Symbol{
	public final static String SYMBOL_COMMA = ",";
}
