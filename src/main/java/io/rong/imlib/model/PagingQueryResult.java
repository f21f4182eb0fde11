/*
 * Carries one page of a paged query result: the token for the next request, a total count, and a
 * generic list of items. The list is parcelled together with the class name of its first element,
 * and the reading side loads that class to get the loader for readList. A null or empty list
 * travels as no list, so it reads back as null.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页查询结果
 */
public class PagingQueryResult<T> implements Parcelable {
    private String pageToken;
    private int totalCount;
    /**
     * Null when not set, and also after unparcelling an empty list or one whose element class
     * could not be loaded.
     */
    private List<T> data;

    public PagingQueryResult() {
    }

    public PagingQueryResult(String pageToken, int totalCount, List<T> data) {
        this.pageToken = pageToken;
        this.totalCount = totalCount;
        this.data = data;
    }

    public String getPageToken() {
        return pageToken;
    }

    public void setPageToken(String pageToken) {
        this.pageToken = pageToken;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    /**
     * Reads the token and total count, then a class name; a null name means no list was written,
     * and data stays null.
     */
    public PagingQueryResult(Parcel in) {
        this.setPageToken(ParcelUtils.readFromParcel(in));
        this.setTotalCount(ParcelUtils.readIntFromParcel(in));
        String clazzName = ParcelUtils.readFromParcel(in);
        if (clazzName!=null){
            Class<? extends Parcelable> clazz = null;
            try {
                // If the class cannot be found, the exception is ignored and data stays null, so
                // the caller gets no items rather than an error.
                clazz = (Class<? extends Parcelable>) Class.forName(clazzName);
            } catch (ClassNotFoundException e) {
            }
            if (clazz!=null){
                data = new ArrayList<>();
                // The first element's class loader is used for every item in the list; readList
                // appends into the new ArrayList.
                in.readList(data,clazz.getClassLoader());
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getPageToken());
        ParcelUtils.writeToParcel(dest, getTotalCount());
        // A null or empty list writes a null class name after totalCount and no list.
        if (data!=null&&!data.isEmpty()){
            // Only the first element's class name is written, and the reading side uses it to load
            // all the elements.
            ParcelUtils.writeToParcel(dest, data.get(0).getClass().getName());
            ParcelUtils.writeListToParcel(dest, getData());
        } else {
            ParcelUtils.writeToParcel(dest, (String) null);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A raw type, since the element type T is not known here; the list contents are rebuilt from
     * the class name written in the parcel.
     */
    public static final Creator<PagingQueryResult> CREATOR = new Creator<PagingQueryResult>() {
        @Override
        public PagingQueryResult createFromParcel(Parcel source) {
            return new PagingQueryResult(source);
        }

        @Override
        public PagingQueryResult[] newArray(int size) {
            return new PagingQueryResult[size];
        }
    };
}
