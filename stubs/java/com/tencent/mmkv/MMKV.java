// Stand-in for MMKV (com.tencent.mmkv, served only with Android-native libraries that cannot load on a JVM): a
// key-value store kept in one properties file per id under files/mmkv, rewritten on each change, so values
// survive restarts of the process. In MULTI_PROCESS_MODE the file is read again before each use.
package com.tencent.mmkv;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class MMKV {
    private static final String TAG = "MMKV";
    public static final int MULTI_PROCESS_MODE = 2;

    private static File sRootDir;
    private static final Map<String, MMKV> sInstances = new HashMap<>();

    private final File file;
    private final boolean multiProcess;
    private final Properties values = new Properties();

    private MMKV(File file, boolean multiProcess) {
        this.file = file;
        this.multiProcess = multiProcess;
        load();
    }

    public static synchronized String initialize(Context context) {
        sRootDir = new File(context.getFilesDir(), "mmkv");
        if (!sRootDir.isDirectory() && !sRootDir.mkdirs()) {
            Log.e(TAG, "cannot create " + sRootDir);
        }
        return sRootDir.getAbsolutePath();
    }

    public static synchronized MMKV mmkvWithID(String mmapID, int mode) {
        if (sRootDir == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        MMKV kv = sInstances.get(mmapID);
        if (kv == null) {
            kv = new MMKV(new File(sRootDir, mmapID + ".properties"), mode == MULTI_PROCESS_MODE);
            sInstances.put(mmapID, kv);
        }
        return kv;
    }

    public synchronized String decodeString(String key, String defaultValue) {
        refresh();
        return values.getProperty(key, defaultValue);
    }

    public synchronized boolean contains(String key) {
        refresh();
        return values.containsKey(key);
    }

    /** A null value removes the key. */
    public synchronized boolean encode(String key, String value) {
        refresh();
        if (value == null) {
            values.remove(key);
        } else {
            values.setProperty(key, value);
        }
        return save();
    }

    public synchronized MMKV remove(String key) {
        refresh();
        values.remove(key);
        save();
        return this;
    }

    /** Every change is already written; this writes the current values once more. */
    public synchronized boolean commit() {
        return save();
    }

    private void refresh() {
        if (multiProcess) {
            load();
        }
    }

    private void load() {
        values.clear();
        if (!file.isFile()) {
            return;
        }
        try (InputStream in = new FileInputStream(file)) {
            values.load(in);
        } catch (IOException e) {
            Log.e(TAG, "cannot read " + file, e);
        }
    }

    /** Writes a temporary file and renames it over the old one, so a reader never sees half a file. */
    private boolean save() {
        File tmp = new File(file.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            values.store(out, null);
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + tmp, e);
            return false;
        }
        return tmp.renameTo(file);
    }
}
