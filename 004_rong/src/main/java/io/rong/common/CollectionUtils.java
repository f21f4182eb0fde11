/*
 * Null checks for collections: containsNull scans the elements for null, and the two check methods
 * first test for a null collection (and, in one, an empty one) before handing off to that scan.
 */
package io.rong.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collection;

public class CollectionUtils {
    private static final String TAG = "CollectionUtils";

    /**
     *参数校验,集合中存在null元素返回true,否则false
     * */
    public static <T> boolean containsNull(@NonNull Collection<T> collection) {
        boolean result = false;
        // Stops at the first null element, and an empty collection yields false. The collection
        // itself must not be null, which the two wrappers below make sure of.
        for (T l : collection) {
            if (null == l) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     *参数校验,集合为null或集合中元素存在null元素返回true,否则false
     * */
    public static <T> boolean checkNullOrContainsNull(@Nullable Collection<T> collection) {
        if (null == collection) {
            return true;
        } else {
            return containsNull(collection);
        }
    }

    /**
     * 集合为null、集合元素为空或者集合中存在null都会被检测出来返回true，否则false
     * */
    public static <T> boolean checkNullOrEmptyOrContainsNull(@Nullable Collection<T> collection) {
        if (null == collection || collection.isEmpty()) {
            return true;
        } else {
            return containsNull(collection);
        }
    }
}
