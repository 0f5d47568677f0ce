/*
 * Holds one album: an id, a name and the image entries in it, which are added one at a time and
 * can be sorted newest first. The first entry serves as the cover. The pick helpers split the
 * entries by their isPicked flag into new lists that share the same entry objects.
 */
package vn.talrolor.locker.image.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AlbumEntry implements Serializable {
    public final int id;
    public final String name;
    public final ArrayList<ImageEntry> imageList = new ArrayList<>();

    public AlbumEntry(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Add a Photo entry to this album.
     */
    public void addPhoto(ImageEntry imageEntry) {
        imageList.add(imageEntry);
    }

    /**
     * Sort images by date added, newest first.
     */
    public void sortImagesByTimeDesc() {
        Collections.sort(this.imageList, new Comparator<ImageEntry>() {
            public int compare(ImageEntry item1, ImageEntry item2) {
                // Subtracting item1 from item2 puts the larger dateAdded first: comparing 100 with
                // 200 gives 100, so the entry dated 200 comes first.
                return (int) (item2.dateAdded - item1.dateAdded);
            }
        });
    }

    public ImageEntry getImageCover() {
        // Returns null for an album with no images.
        if (imageList == null || imageList.isEmpty())
            return null;
        return imageList.get(0);
    }

    public ArrayList<ImageEntry> getListPickImage() {
        ArrayList<ImageEntry> result = new ArrayList<ImageEntry>();
        for (ImageEntry entry : imageList) {
            if (entry.isPicked)
                result.add(entry);
        }
        return result;
    }

    public ArrayList<ImageEntry> getListUnPickImage() {
        ArrayList<ImageEntry> result = new ArrayList<ImageEntry>();
        for (ImageEntry entry : imageList) {
            if (!entry.isPicked)
                result.add(entry);
        }
        return result;
    }
}
