/*
 * Pairs a picked image with the name of its private copy; id starts at -1.
 */
package vn.talrolor.locker.image.model;

public class PrivateImageEntry {
	public int id=-1;
	public ImageEntry image;
	public String privatename;
	public boolean isPicked=false;
	
	public PrivateImageEntry() {

	}
	public PrivateImageEntry(ImageEntry pick) {
		image=pick;
		// The name is the decimal text of the picked entry's hash code, so a hash code of 12345
		// gives "12345".
		privatename=String.valueOf(pick.hashCode());
	}

}
