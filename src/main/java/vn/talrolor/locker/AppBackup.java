/*
 * Backs up and restores two pieces of app state in AppController.backupDirectory: the SQLite
 * database file, copied byte for byte to db_backup.db, and the shared preferences map,
 * Java-serialized to pref_backup.db. backup and restore each run both halves and log the outcomes.
 * backup reports success only when both halves worked, while restore returns a bitmask of the
 * RESTORE_ flags. Every helper returns false without touching files when the storage permission it
 * checks is missing. Restoring overwrites the live database file and replaces all preferences, and
 * the preference reader accepts only an allowlisted set of classes.
 */
package vn.talrolor.locker;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AppBackup {

	/**
	 * Bit flags combined in the result of restore; RESTORE_FULL is 3, meaning both parts came
	 * back.
	 */
	public static final byte RESTORE_DATABASE = 1;
	public static final byte RESTORE_PREFERENCE = 2;
	public static final byte RESTORE_FULL = RESTORE_DATABASE | RESTORE_PREFERENCE;

	public static boolean backup(Context context) {
        // Both steps run even when the first fails, because each result is stored before the && is
        // evaluated.
        boolean resultDB = saveDatabaseToFile(context);
        boolean resultPref = saveSharedPreferencesToFile(context);
		AppTracker.log("AppBackup", "Backup Database + Preference :" + resultDB + " - " + resultPref);
        return resultDB && resultPref;
	}
	public static byte restore(Context context) {
        boolean resultDB = loadDatabaseFromFile(context);
        boolean resultPref = loadSharedPreferencesFromFile(context);
		AppTracker.log("AppBackup", "Restore Database + Preference :" + resultDB + " - " + resultPref);
        // Example: database copied but preferences missing gives 0|1 = 1; both succeeding gives 3,
        // equal to RESTORE_FULL; neither gives 0.
        byte ret = 0;
        if(resultDB){
            ret |= RESTORE_DATABASE;
        }
        if(resultPref){
            ret |= RESTORE_PREFERENCE;
        }
        return ret;
	}
	private static final String database_file = "db_backup.db";
	private static final String preferences_file = "pref_backup.db";
	/**
	 * Only these class names may be resolved while reading the preference backup. Number is listed
	 * because each Integer, Long or Float in the stream also brings its superclass descriptor. Any
	 * other class makes resolveClass throw InvalidClassException, which the IOException catch
	 * turns into a false result.
	 */
	private static final Set<String> preference_backup_classes = new HashSet<String>(Arrays.asList(
			"java.util.HashMap",
			"java.util.HashSet",
			"java.lang.Boolean",
			"java.lang.Number",
			"java.lang.Integer",
			"java.lang.Long",
			"java.lang.Float",
			"java.lang.String"));

	/**
	 * Copies the backup file over the live database file, returning false with nothing written if
	 * storage permission is missing or no backup exists.
	 */
	private static final boolean loadDatabaseFromFile(Context context){
        boolean result = false;
        if(!PermissionHelper.hasWritePermission(context)){
            return result;
        }


		String inFileName = AppController.backupDirectory+"/" + database_file;
		if(!new File(inFileName).exists()){
			return result;
		}
		// The target is the directory that getDatabasePath gives for DBConnect.DATABASE_NAME; it
		// is created when absent so the output stream can be opened on a fresh install.
		String outFileNamePath = context.getDatabasePath(DBConnect.DATABASE_NAME).getParent() + "/";
		File outFilePath = new File(outFileNamePath);
		if (!outFilePath.exists()) {
			outFilePath.mkdirs();
		}
		String outFileName = outFileNamePath+ DBConnect.DATABASE_NAME;

		FileInputStream in = null;
		OutputStream out = null;
		try {
			File dbFile = new File(inFileName);
			in = new FileInputStream(dbFile);
            out = new FileOutputStream(outFileName);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop; each chunk of up to 1024
            // bytes is written as soon as it is read.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            // Set only after the whole copy finishes, so any exception leaves the result false.
            result = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.flush();
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
        return result;
	}
	/**
	 * Copies the live database file into the backup directory as db_backup.db, first asking
	 * AppController to create that directory when it does not yet exist.
	 */
	private static final boolean saveDatabaseToFile(Context context) {
        boolean result = false;
        if(!PermissionHelper.hasWritePermission(context)){
            return result;
        }
        String inFileName = context.getDatabasePath(DBConnect.DATABASE_NAME).getPath();
        String outFileName = AppController.backupDirectory+"/" + database_file;
        if(!AppController.backupDirectory.exists()){
            AppController.getInstance().setupDirectory();
        }
        FileInputStream in = null;
        OutputStream out = null;
        try {
            File dbFile = new File(inFileName);
            in = new FileInputStream(dbFile);
            out = new FileOutputStream(outFileName);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            result = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
	/**
	 * Serializes the whole map from getAll() as one object, so the file holds whatever keys and
	 * value types the preferences contain at that moment.
	 */
	private static boolean saveSharedPreferencesToFile(Context context) {
		boolean result = false;
		if(!PermissionHelper.hasWritePermission(context)){
			return result;
		}
		String backupPrefFileString = AppController.backupDirectory+"/"+preferences_file;
		if(!AppController.backupDirectory.exists()){
			AppController.getInstance().setupDirectory();
		}
        ObjectOutputStream output = null;
        try {
            output = new ObjectOutputStream(new FileOutputStream(backupPrefFileString));
            SharedPreferences pref = AppController.getInstance().getPreference();
            output.writeObject(pref.getAll());
            result = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if(output != null) {
                    output.flush();
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
	}

	/**
	 * Replaces all current preferences with the entries in pref_backup.db, returning false if read
	 * permission is missing, the file is absent or it cannot be read.
	 */
	private static boolean loadSharedPreferencesFromFile(Context context) {
		boolean result = false;
        if(!PermissionHelper.hasReadPermission(context)){
            return result;
        }
		ObjectInputStream input = null;
		try {
			String backupPrefFileString = AppController.backupDirectory+ "/" + preferences_file;
			File backupPrefFile = new File(backupPrefFileString);
			if (!backupPrefFile.exists()) {
				return result;
			}
			// Overriding resolveClass lets each class named in the stream be checked against the
			// allowlist before it is loaded.
			input = new ObjectInputStream(new FileInputStream(backupPrefFileString)) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					if (!preference_backup_classes.contains(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "Unsupported class in preference backup");
					}
					return super.resolveClass(desc);
				}
			};
			SharedPreferences.Editor prefEdit = AppController.getInstance().getPreference().edit();
			// The clear is only queued on the editor and applied at commit, so a read failure
			// below leaves the current preferences untouched.
			prefEdit.clear();
			@SuppressWarnings("unchecked")
			Map<String, ?> entries = (Map<String, ?>) input.readObject();
			// Each value is written back with the typed putter that matches its class; a value of
			// any other type is skipped.
			for (Map.Entry<String, ?> entry : entries.entrySet()) {
				Object v = entry.getValue();
				String key = entry.getKey();
				if (v instanceof Boolean){
					prefEdit.putBoolean(key, ((Boolean) v).booleanValue());
				} else if (v instanceof Float){
					prefEdit.putFloat(key, ((Float) v).floatValue());
				} else if (v instanceof Integer){
					prefEdit.putInt(key, ((Integer) v).intValue());
				} else if (v instanceof Long){
					prefEdit.putLong(key, ((Long) v).longValue());
				} else if (v instanceof String){
					prefEdit.putString(key, ((String) v));
				} else if (v instanceof Set){
					prefEdit.putStringSet(key, (Set<String>) v);
				}
			}
			// commit writes synchronously, so the restored preferences are in place when this
			// method returns true.
			prefEdit.commit();
			result = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

}
