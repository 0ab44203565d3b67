package com.zendezo.slideit.shortcut;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zendezo.slideit.JNIEngine;
import com.zendezo.slideit.dataobject.ShortCutEntry;
import com.zendezo.slideit.dataobject.ShortCutList;
import com.zendezo.slideit.preference.RuntimeState;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;

public final class ShortCutHelper {

    /**
     * Remove a short-cut
     * 
     * @param name
     *            The name of the short-cut to remove
     * @return the result of the native call, otherwise an error code is
     *         returned <code>-2</code> If name is <code>empty</code>
     *         <code>-3</code> If the name could not be encoded
     */
    public static int remove(String name) {

        // Starts at -3 so that a failed encoding, which leaves the bytes null and skips the native
        // call, is reported as -3.
        int res = -3;

        if (TextUtils.isEmpty(name)) {
            res = -2;
        } else {
            byte[] shortCutBytes = null;
            try {
                shortCutBytes = name.getBytes(RuntimeState.charsetName);
            } catch (UnsupportedEncodingException e) {
            }

            if (shortCutBytes != null
                    && shortCutBytes.length > 0) {

                res = JNIEngine.removeShortCut(shortCutBytes,
                        shortCutBytes.length);
            }
        }
        return res;
    }

    /**
     * Add new short-cut.
     * 
     * @param name
     *            The name of the short-cut, must not contain spaces
     * @param text
     *            The text inserted when the short-cut is used
     * @return the result of the native call, otherwise an error code is
     *         returned <code>-2</code> If name or text is <code>empty</code>
     *         or the name contains a space <code>-3</code> If name or text
     *         could not be encoded
     */
    public static int add(String name, String text) {

        // Starts at -3 so that a failed encoding of either string, which skips the native call, is
        // reported as -3.
        int res = -3;

        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(text)) {
            res = -2;
        } else {
            // clean the string
            name = name.trim();
            // Trimming comes before the checks below, so a name or text of only spaces gives -2,
            // and only a space inside the name is rejected.
            text = text.trim();

            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(text)
                    && !name.contains(" ")) {

                byte[] shortCutBytes = null;
                byte[] textBytes = null;
                try {
                    shortCutBytes = name.getBytes(RuntimeState.charsetName);
                    textBytes = text.getBytes(RuntimeState.charsetName);
                } catch (UnsupportedEncodingException e) {
                }

                if (shortCutBytes != null
                        && shortCutBytes.length > 0
                        && textBytes != null
                        && textBytes.length > 0) {

                    res = JNIEngine.addShortCut(shortCutBytes, textBytes,
                            shortCutBytes.length, textBytes.length);
                }

            } else {
                res = -2;
            }
        }
        return res;
    }

    /**
     * Transform the list of short-cuts to a cursor object.
     * 
     * @param shortcuts
     *            The short-cut list
     * @return A cursor with the content of short-cut
     */
    private static Cursor toCursor(ArrayList<ShortCutEntry> shortcuts) {
        int size = shortcuts.size();
        MatrixCursor cursor = new MatrixCursor(new String[] { BaseColumns._ID,
                "shortcut", "text" }, size);

        for (int i = 0; i < size; i++) {
            ShortCutEntry entry = shortcuts.get(i);
            // _ID is the row position plus one, so it runs from 1 to size.
            cursor.addRow(new Object[] { i + 1, entry.shortcut, entry.text });
        }

        return cursor;
    }

    /**
     * List all short-cuts
     * 
     * @return a cursor object with short-cuts, or <code>null</code> if there
     *         are none.
     */
    public final Cursor listShortCuts() {
        // Stays null when the native list is missing or empty, so callers must handle a null
        // cursor.
        Cursor data = null;
        ShortCutList shortcuts = JNIEngine.getShortCuts();

        if (shortcuts != null && shortcuts.getShortCuts() != null
                && shortcuts.getShortCuts().size() != 0) {

            ArrayList<byte[]> list = shortcuts.getShortCuts();
            int size = list.size();

            ArrayList<ShortCutEntry> entries = new ArrayList<ShortCutEntry>(size);
            for (int i = 0; i < size; i++) {

                byte[] entryBytes = list.get(i);
                String entryString = null;
                try {
                    entryString = new String(entryBytes,
                            RuntimeState.charsetName);
                } catch (UnsupportedEncodingException e) {
                }

                // Entries that fail to decode or decode to an empty string are dropped.
                if (!TextUtils.isEmpty(entryString)) {

                    // entries are '$'-separated; fields 1 and 2 hold the short-cut and its text,
                    // which keeps any further '$'
                    String[] components = entryString.split("\\$", 3);
                    
                    // Index 2 must hold text. For example, "x$brb$be right back" gives three
                    // fields and is kept, while "x$brb$" gives an empty third field, so it is
                    // skipped.
                    if (components != null
                            && components.length > 2 && components[2].length() > 0) {
                        entries.add(new ShortCutEntry(
                                components[1],
                                components[2]));
                    }
                }
            }
            // Sorting happens before the cursor is built, so the _ID values follow the sorted
            // order.
            Collections.sort(entries);
            data = toCursor(entries);
        }
        return data;
    }
}
