/*
 * Turns a Serializable value into a one-line Base64 string and back, so lists and maps can be kept
 * in preferences or intent extras; serialize and deserialize must be used as a pair.
 */
package com.fenvavel.GPtong.ETC;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps a Serializable object in a preference string: Java serialization, then Base64.
 */
public class ObjectSerializer {

    public static String serialize(Serializable obj) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(obj);
            out.close();
            // NO_WRAP keeps the text on one line, and decoding uses the same flag.
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalArgumentException("serialize failed", e);
        }
    }

    // 저장된 값이 없으면 null
    public static Object deserialize(String str) {
        // An absent preference reads as null instead of an error.
        if (str == null || str.length() == 0) return null;
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)));
            Object obj = in.readObject();
            in.close();
            return obj;
        } catch (Exception e) {
            // Corrupt text or an unknown class surfaces as an unchecked IllegalArgumentException
            // that keeps the cause.
            throw new IllegalArgumentException("deserialize failed", e);
        }
    }
}
