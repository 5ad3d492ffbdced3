/*
 * Writes one object to a private app file with Java serialization and reads it back by the same
 * file name.
 */
package com.callavio.premiereapp.Utils;

import android.content.Context;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Stores one object per file name in the app's private files; a failed read returns null.
 */
public class SerializableManager {

    public static void saveSerializable(Context context, Serializable object, String fileName) {
        // MODE_PRIVATE replaces any earlier content of the file; a write error is only printed.
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE))) {
            out.writeObject(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Object readSerializable(Context context, String fileName) {
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(fileName))) {
            return in.readObject();
        } catch (Exception e) {
            // A missing file, a broken stream or a class mismatch all give null, so callers cannot
            // tell them apart.
            return null;
        }
    }
}
