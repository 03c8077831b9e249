/*
 * Line-based key/value store kept in a private app file. readData loads alternating key and value
 * lines into a map, and setKeyValue changes the map and broadcasts the change. getValue falls back
 * to the defaults that subclasses register, and flush rewrites the file from the map. Nothing
 * reaches disk until flush is called, and a later readData replaces any unflushed entries.
 */
package com.ralvetor.mobile_performance.service.filestore;

import android.content.Context;

import com.ralvetor.mobile_performance.client.Log;
import com.ralvetor.mobile_performance.service.IQContext;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class PreferenceStore {

    /**
     * In-memory entries read from the file or waiting to be flushed; they take precedence over
     * defaultValues.
     */
    private HashMap data;
    private Context mContext;
    private final String prefFile;

    /**
     * Subclass constructors fill this map; flush never writes it, so a default applies only while
     * no stored entry exists for that key.
     */
    protected HashMap defaultValues = new HashMap();    // This is just the names and values used in a particular store.

    public PreferenceStore(Context context) {
        mContext = IQContext.getContextWrapper(context);
        prefFile = "default";
        data = new HashMap();
    }

    public PreferenceStore(Context context, String pfile) {
        mContext = IQContext.getContextWrapper(context);
        prefFile = pfile;
        data = new HashMap();
    }

    public void readData() {
        try {
            // Cleared first, so a missing or unreadable file leaves an empty map and every lookup
            // falls back to defaults.
            data.clear();
            FileInputStream in = mContext.openFileInput(prefFile);

            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(in));

                try {
                    while (true) {
                        String key = br.readLine();
                        if (key == null)
                            break;
                        // A key on the last line with no value line after it is dropped.
                        String value = br.readLine();
                        if (value == null)
                            break;
                        data.put(key, value);
                    }
                } finally {
                    br.close();
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Also reached on first use, when the file does not exist yet; the failure is only
            // logged.
            Log.d("IQAgent", "Preference reading failed for:" + prefFile);
        }
    }

    public void setKeyValue(String key, String value) {
        // Keys and values are separated by newlines in the file, so a pair containing one would
        // corrupt later reads; such pairs are silently ignored and no notification is sent.
        if (key.indexOf('\n') == -1 && value.indexOf('\n') == -1) {
            data.put(key, value);
            // Listeners hear of the change before it is flushed to disk.
            ValueNotification.notifyChange(mContext, prefFile, key, value);
            Log.d("IQAgent", "Preference set file:" + prefFile + " key:" + key);
        }
    }

    public void notifyCurrentValues() {
        // Rereading here means listeners get the file's contents, not in-memory values that were
        // set but never flushed.
        readData();

        // Union of stored and default keys, so every default is announced even if it was never
        // set.
        final Set<String> keys = new HashSet(data.keySet());
        keys.addAll(defaultValues.keySet());

        for (final Iterator<String> keyi = keys.iterator(); keyi.hasNext(); ) {
            final String key = keyi.next();
            String value = "";
            if (data.containsKey(key)) {
                value = (String) data.get(key);
            } else if (defaultValues.containsKey(key)) {
                value = (String) defaultValues.get(key);
            }
            Log.d("IQAgent", "Notification of change for:" + prefFile + " key:" + key);
            ValueNotification.notifyChange(mContext, prefFile, key, value);
        }
    }

    /**
     * Precedence is stored entry, then default, then empty string, so the result is never null.
     * For example, UserSettings with no file returns "disable" for Logging and "" for a key it
     * does not know.
     */
    public String getValue(String key) {
        String result = null;

        if (data.containsKey(key)) {
            result = (String) data.get(key);
        } else if (defaultValues.containsKey(key)) {
            result = (String) defaultValues.get(key);
        }
        if (result == null) {
            result = "";
        }
        return result;
    }

    public void flush() {
        try {
            // Private mode truncates the file, so the file ends up holding exactly the in-memory
            // entries. Defaults are not written.
            FileOutputStream out = mContext.openFileOutput(prefFile, Context.MODE_PRIVATE);
            try {
                final Set<String> keys = data.keySet();
                for (final Iterator<String> keyi = keys.iterator(); keyi.hasNext(); ) {
                    final String key = keyi.next();
                    String value = (String) data.get(key);
                    // getBytes uses the platform charset, which matches the InputStreamReader used
                    // by readData.
                    out.write(key.getBytes());
                    out.write('\n');
                    out.write(value.getBytes());
                    out.write('\n');
                }
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // Write failures are only logged; the in-memory map is left unchanged.
            Log.d("IQAgent", "Preference flush failed " + e);
        }
    }
}
