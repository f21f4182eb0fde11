package io.rong.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Null-safe Parcel helpers. Each value is preceded by a marker int: 1 when a value follows, 0 for
 * null. Lists are the exception: they use the Parcel's own list form, which marks null itself.
 */
public class ParcelUtils {

    private static final int EXIST = 1;
    private static final int NULL = 0;

    private ParcelUtils() {}

    public static void writeToParcel(Parcel out, String value) {
        if (value == null) {
            out.writeInt(NULL);
        } else {
            out.writeInt(EXIST);
            out.writeString(value);
        }
    }

    public static void writeToParcel(Parcel out, Integer value) {
        if (value == null) {
            out.writeInt(NULL);
        } else {
            out.writeInt(EXIST);
            out.writeInt(value);
        }
    }

    public static void writeToParcel(Parcel out, Long value) {
        if (value == null) {
            out.writeInt(NULL);
        } else {
            out.writeInt(EXIST);
            out.writeLong(value);
        }
    }

    public static void writeToParcel(Parcel out, Map value) {
        if (value == null) {
            out.writeInt(NULL);
        } else {
            out.writeInt(EXIST);
            out.writeMap(value);
        }
    }

    /** Writes the class name with the value, so a subclass is read back as itself. */
    public static void writeToParcel(Parcel out, Parcelable value) {
        if (value == null) {
            out.writeInt(NULL);
        } else {
            out.writeInt(EXIST);
            out.writeParcelable(value, 0);
        }
    }

    /** Writes the list in the Parcel's own form; {@link Parcel#readList} reads it back too. */
    public static void writeListToParcel(Parcel out, List list) {
        out.writeList(list);
    }

    public static String readFromParcel(Parcel in) {
        return in.readInt() == EXIST ? in.readString() : null;
    }

    /**
     * Reads a value written by {@link #writeToParcel(Parcel, Parcelable)}; {@code cls} supplies
     * the class loader.
     */
    public static <T extends Parcelable> T readFromParcel(Parcel in, Class<T> cls) {
        if (in.readInt() != EXIST) {
            return null;
        }
        return in.readParcelable(cls.getClassLoader());
    }

    public static Integer readIntFromParcel(Parcel in) {
        return in.readInt() == EXIST ? Integer.valueOf(in.readInt()) : null;
    }

    public static Long readLongFromParcel(Parcel in) {
        return in.readInt() == EXIST ? Long.valueOf(in.readLong()) : null;
    }

    public static HashMap readMapFromParcel(Parcel in) {
        if (in.readInt() != EXIST) {
            return null;
        }
        HashMap map = new HashMap();
        in.readMap(map, ParcelUtils.class.getClassLoader());
        return map;
    }

    /** Reads a list written by {@link #writeListToParcel}; null if null was written. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> readListFromParcel(Parcel in, Class<T> cls) {
        return (List<T>) in.readArrayList(cls.getClassLoader());
    }
}
