package io.rong.imlib.model;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

import java.util.List;

/**
 * Carries a list of one Parcelable type across the binder, for example inside a
 * {@link RemoteModelWrap}.
 *
 * @param <T> the element type
 */
public class RongListWrap<T extends Parcelable> implements Parcelable {
    private Class<T> type;
    private List<T> list;

    private RongListWrap(List<T> list, Class<T> type) {
        this.list = list;
        this.type = type;
    }

    /**
     * Wraps a list whose elements are all of the given type.
     */
    public static <T extends Parcelable> RongListWrap<T> obtain(List<T> list, Class<T> type) {
        return new RongListWrap<>(list, type);
    }

    public List<T> getList() {
        return list;
    }

    @SuppressWarnings("unchecked")
    protected RongListWrap(Parcel in) {
        // The element class goes first, so that the list is read with its class loader.
        String typeName = ParcelUtils.readFromParcel(in);
        if (typeName == null) {
            return;
        }
        try {
            type = (Class<T>) Class.forName(typeName);
        } catch (ClassNotFoundException e) {
            throw new BadParcelableException(e);
        }
        list = ParcelUtils.readListFromParcel(in, type);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, type == null ? null : type.getName());
        if (type != null) {
            ParcelUtils.writeListToParcel(dest, list);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RongListWrap<?>> CREATOR = new Creator<RongListWrap<?>>() {
        @Override
        public RongListWrap<?> createFromParcel(Parcel source) {
            return new RongListWrap<>(source);
        }

        @Override
        public RongListWrap<?>[] newArray(int size) {
            return new RongListWrap<?>[size];
        }
    };
}
