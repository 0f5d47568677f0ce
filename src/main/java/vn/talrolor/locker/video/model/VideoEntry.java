package vn.talrolor.locker.video.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

import vn.talrolor.locker.widget.adapter.PickableItem;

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
		public int process;

		public static final String DURATION = "duration";
		public int duration;

		public static final String DATE_MODIFIED = "date_modified";
		public long date_modified;

		public static final String SOURCE = "source";
		public String source;

		public static final String SOURCE_SDCARD = "sdcard";
		public static final String SOURCE_DOWNLOAD = "download";

		public VideoEntry() { }

		public VideoEntry(int id, String name, String url, String path) {
			this.id = id;
			this.name = name;
			this.url = url;
			this.path = path;
		}

		/**
		 * Every listed column must exist in the cursor: getColumnIndex returns -1 for a missing
		 * name and the getter then fails.
		 */
		public static VideoEntry fromCusor(Cursor c) {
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
			// The PROGRESS column is stored in the field named process.
			item.process = c.getInt(COLUMN_PROGRESS);
			item.duration = c.getInt(COLUMN_DURATION);
			item.size = c.getLong(COLUMN_SIZE);
			return item;
		}

		/**
		 * Keys match the column names read by fromCusor, so a row written here reads back into the
		 * same fields.
		 */
		public static ContentValues toValues(VideoEntry item) {
			ContentValues values = new ContentValues();
			// The id is written too, so inserting these values sets the row key explicitly rather
			// than letting the database assign one.
			values.put(VideoEntry.ID, item.id);
			values.put(VideoEntry.NAME, item.name);
			values.put(VideoEntry.PATH, item.path);
			values.put(VideoEntry.SOURCE, item.source);
			values.put(VideoEntry.URL, item.url);
			values.put(VideoEntry.STATUS, item.status);
			values.put(VideoEntry.PROGRESS, item.process);
			values.put(VideoEntry.DURATION, item.duration);
			values.put(VideoEntry.SIZE, item.size);
			values.put(VideoEntry.DATE_MODIFIED, item.date_modified);

			return values;
		}

		// maps the downloader's numeric status codes to the item status constants
		public static int convertToItemDownloadStatus(int fileDownloaderStatus) {
			int itemStatus = STATUS_INVALID;
			switch (fileDownloaderStatus) {
				// Codes 0 and unknown codes both map to STATUS_INVALID, so the reverse mapping
				// sends them both back as 0.
				case 0:
					itemStatus = STATUS_INVALID;
					break;
				case 1:
					itemStatus = STATUS_PENDING;
					break;
				case 3:
					itemStatus = STATUS_PROGRESS;
					break;
				// Negative codes are the end or stopped states here: -3 completed, -1 error, -2
				// paused, -4 warn.
				case -3:
					itemStatus = STATUS_COMPLETED;
					break;
				case -1:
					itemStatus = STATUS_ERROR;
					break;
				case -2:
					itemStatus = STATUS_PAUSED;
					break;
				case 2:
					itemStatus = STATUS_CONNECTED;
					break;
				case 6:
					itemStatus = STATUS_STARTED;
					break;
				case 5:
					itemStatus = STATUS_RETRY;
					break;
				case 4:
					itemStatus = STATUS_BLOCK_COMPLETE;
					break;
				case -4:
					itemStatus = STATUS_WARN;
					break;
			}

			return itemStatus;
		}

		// maps the item status constants back to the downloader's numeric status codes
		public static int convertToFileDownloadStatus(int itemDownloadStatus) {
			// Example: STATUS_COMPLETED (2) gives -3, and converting -3 back yields 2 again.
			int fileStatus = 0;
			switch (itemDownloadStatus) {
				case STATUS_INVALID:
					fileStatus = 0;
					break;
				case STATUS_PENDING:
					fileStatus = 1;
					break;
				case STATUS_PROGRESS:
					fileStatus = 3;
					break;
				case STATUS_COMPLETED:
					fileStatus = -3;
					break;
				case STATUS_ERROR:
					fileStatus = -1;
					break;
				case STATUS_PAUSED:
					fileStatus = -2;
					break;
				case STATUS_CONNECTED:
					fileStatus = 2;
					break;
				case STATUS_STARTED:
					fileStatus = 6;
					break;
				case STATUS_RETRY:
					fileStatus = 5;
					break;
				case STATUS_BLOCK_COMPLETE:
					fileStatus = 4;
					break;
				case STATUS_WARN:
					fileStatus = -4;
					break;
			}

			return fileStatus;
		}
}
