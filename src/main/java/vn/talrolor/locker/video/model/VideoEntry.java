/*
 * Holds one video's record and carries it between a database row and the object. The string
 * constants serve as both field names and column keys, so fromCursor and toValues use the same ten
 * columns. The status field keeps the item codes declared here, and the two converters translate
 * them to and from the downloader library's status codes. The pick flag inherited from
 * PickableItem is not part of the row.
 */
package vn.talrolor.locker.video.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.liulishuo.filedownloader.model.FileDownloadStatus;

import java.io.Serializable;

import vn.talrolor.locker.widget.adapter.PickableItem;

/**
 * The inherited ispicked belongs to a non-serializable superclass, so Java serialization skips it
 * and it comes back false after deserializing.
 */
public class VideoEntry extends PickableItem implements Serializable {
		public static final String ID = "id";
		public int id;
		public static final String NAME = "name";
		public String name;
		public static final String PATH = "path";
		public String path;
		public static final String SIZE = "size";
		public long size;
		public static final String STATUS = "status";
		/**
		 * At -1 it sits below the 0 to 9 range of the other codes; an int left unset holds 0,
		 * which reads as STATUS_PENDING, not invalid.
		 */
		public static final int STATUS_INVALID = -1;
		public int status;

		public static final int STATUS_PENDING = 0;
		public static final int STATUS_PROGRESS = 1;
		public static final int STATUS_COMPLETED = 2;
		public static final int STATUS_STARTED = 3;
		public static final int STATUS_CONNECTED = 4;
		public static final int STATUS_BLOCK_COMPLETE = 5;
		public static final int STATUS_RETRY = 6;
		public static final int STATUS_ERROR = 7;
		public static final int STATUS_PAUSED = 8;
		public static final int STATUS_WARN = 9;

		public static final String URL = "url";
		public String url;

		public static final String PROGRESS = "progress";
		public int progress;

		public static final String DURATION = "duration";
		public int duration;

		/**
		 * AlbumVideoEntry sorts its videos on this value, largest first.
		 */
		public static final String DATE_MODIFIED = "date_modified";
		public long date_modified;

		public static final String SOURCE = "source";
		public String source;

		/**
		 * These are the expected values of source; neither constructor sets source, so it stays
		 * null until it is assigned or read from a row.
		 */
		public static final String SOURCE_SDCARD = "sdcard";
		public static final String SOURCE_DOWNLOAD = "download";

		/**
		 * Leaves every field at its Java default, so status is STATUS_PENDING and the strings are
		 * null until fromCursor or the caller fills them.
		 */
		public VideoEntry() { }

		/**
		 * Sets only id, name, url and path; size, status, source and the rest keep their defaults.
		 */
		public VideoEntry(int id, String name, String url, String path) {
			this.id = id;
			this.name = name;
			this.url = url;
			this.path = path;
		}

		/**
		 * Reads the cursor's current row, so the caller must position the cursor first; columns
		 * are found by name, so their order in the query does not matter.
		 */
		public static VideoEntry fromCursor(Cursor c) {
			VideoEntry item = new VideoEntry();
			int COLUMN_ID = c.getColumnIndex(VideoEntry.ID);
			int COLUMN_NAME = c.getColumnIndex(VideoEntry.NAME);
			int COLUMN_PATH = c.getColumnIndex(VideoEntry.PATH);
			int COLUMN_DATE_MODIFIED = c.getColumnIndex(VideoEntry.DATE_MODIFIED);
			int COLUMN_SOURCE = c.getColumnIndex(VideoEntry.SOURCE);
			int COLUMN_URL = c.getColumnIndex(VideoEntry.URL);
			int COLUMN_STATUS = c.getColumnIndex(VideoEntry.STATUS);
			int COLUMN_PROGRESS = c.getColumnIndex(VideoEntry.PROGRESS);
			int COLUMN_DURATION = c.getColumnIndex(VideoEntry.DURATION);
			int COLUMN_SIZE = c.getColumnIndex(VideoEntry.SIZE);
			item.id = c.getInt(COLUMN_ID);
			item.name = c.getString(COLUMN_NAME);
			item.path = c.getString(COLUMN_PATH);
			item.date_modified = c.getLong(COLUMN_DATE_MODIFIED);
			item.source = c.getString(COLUMN_SOURCE);
			item.url = c.getString(COLUMN_URL);
			item.status = c.getInt(COLUMN_STATUS);
			item.progress = c.getInt(COLUMN_PROGRESS);
			item.duration = c.getInt(COLUMN_DURATION);
			item.size = c.getLong(COLUMN_SIZE);
			return item;
		}

		/**
		 * Keys match the column names read by fromCursor, so a row written here reads back into the
		 * same fields.
		 */
		public static ContentValues toValues(VideoEntry item) {
			ContentValues values = new ContentValues();
			// Each field maps to one key, and the long fields stay long, so size and date_modified
			// are not narrowed.
			values.put(VideoEntry.ID, item.id);
			values.put(VideoEntry.NAME, item.name);
			values.put(VideoEntry.PATH, item.path);
			values.put(VideoEntry.SOURCE, item.source);
			values.put(VideoEntry.URL, item.url);
			values.put(VideoEntry.STATUS, item.status);
			values.put(VideoEntry.PROGRESS, item.progress);
			values.put(VideoEntry.DURATION, item.duration);
			values.put(VideoEntry.SIZE, item.size);
			values.put(VideoEntry.DATE_MODIFIED, item.date_modified);

			// ispicked is not written, so pick state does not survive a round trip through the
			// row.
			return values;
		}

		// maps the downloader's status codes to the item status constants
		public static int convertToItemDownloadStatus(int fileDownloaderStatus) {
			int itemStatus = STATUS_INVALID;
			switch (fileDownloaderStatus) {
				// INVALID_STATUS and unknown codes both map to STATUS_INVALID, so the reverse
				// mapping sends them both back as INVALID_STATUS.
				case FileDownloadStatus.INVALID_STATUS:
					itemStatus = STATUS_INVALID;
					break;
				// Each listed code maps to a distinct item constant, and
				// convertToFileDownloadStatus has the matching case for every one, so the eleven
				// listed codes round-trip exactly.
				case FileDownloadStatus.pending:
					itemStatus = STATUS_PENDING;
					break;
				case FileDownloadStatus.progress:
					itemStatus = STATUS_PROGRESS;
					break;
				case FileDownloadStatus.completed:
					itemStatus = STATUS_COMPLETED;
					break;
				case FileDownloadStatus.error:
					itemStatus = STATUS_ERROR;
					break;
				case FileDownloadStatus.paused:
					itemStatus = STATUS_PAUSED;
					break;
				case FileDownloadStatus.connected:
					itemStatus = STATUS_CONNECTED;
					break;
				case FileDownloadStatus.started:
					itemStatus = STATUS_STARTED;
					break;
				case FileDownloadStatus.retry:
					itemStatus = STATUS_RETRY;
					break;
				case FileDownloadStatus.blockComplete:
					itemStatus = STATUS_BLOCK_COMPLETE;
					break;
				case FileDownloadStatus.warn:
					itemStatus = STATUS_WARN;
					break;
			}

			return itemStatus;
		}

		// maps the item status constants back to the downloader's status codes
		public static int convertToFileDownloadStatus(int itemDownloadStatus) {
			// Example: STATUS_COMPLETED gives completed, and converting completed back yields
			// STATUS_COMPLETED again.
			int fileStatus = FileDownloadStatus.INVALID_STATUS;
			// An item value outside -1 to 9 matches no case and keeps the INVALID_STATUS set
			// above.
			switch (itemDownloadStatus) {
				case STATUS_INVALID:
					fileStatus = FileDownloadStatus.INVALID_STATUS;
					break;
				case STATUS_PENDING:
					fileStatus = FileDownloadStatus.pending;
					break;
				case STATUS_PROGRESS:
					fileStatus = FileDownloadStatus.progress;
					break;
				case STATUS_COMPLETED:
					fileStatus = FileDownloadStatus.completed;
					break;
				case STATUS_ERROR:
					fileStatus = FileDownloadStatus.error;
					break;
				case STATUS_PAUSED:
					fileStatus = FileDownloadStatus.paused;
					break;
				case STATUS_CONNECTED:
					fileStatus = FileDownloadStatus.connected;
					break;
				case STATUS_STARTED:
					fileStatus = FileDownloadStatus.started;
					break;
				case STATUS_RETRY:
					fileStatus = FileDownloadStatus.retry;
					break;
				case STATUS_BLOCK_COMPLETE:
					fileStatus = FileDownloadStatus.blockComplete;
					break;
				case STATUS_WARN:
					fileStatus = FileDownloadStatus.warn;
					break;
			}

			return fileStatus;
		}
}
