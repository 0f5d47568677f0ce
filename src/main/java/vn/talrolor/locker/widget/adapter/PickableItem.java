/*
 * Gives list items a selection flag that starts false.
 */
package vn.talrolor.locker.widget.adapter;

public class PickableItem {
	public boolean ispicked = false;
}
