package io.rong.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * Static helpers for null, empty and duplicate checks on collections; the private constructor
 * blocks instantiation.
 */
public class CollectionUtils {

  private CollectionUtils() {}
  /**
   * 判断Collection内是否存在为null的元素，
   *                 如果collection不为null，但是为空{}或[]，则返回false
   * @param collection    输入collection(不能为null)
   * @param <T>    输入collection元素类型
   * @return    collection内是否存在为null的元素（如果输入collection为空，则返回false）
   */
  public static <T> boolean containsNull(@NonNull Collection<T> collection) {
    for (T item : collection) {
      if (null == item) {
        return true;
      }
    }

    return false;
  }

  /**
   * 判断Collection是否为null或 Collection内是否存在为null的元素，
   * 只要满足为null或包含任意个Null元素，则返回true
   *
   * @param collection    输入collection(可以为null)
   * @param <T>    输入collection元素类型
   * @return    返回是否符合条件
   */
  public static <T> boolean checkNullOrContainsNull(@Nullable Collection<T> collection) {
    if (null == collection) {
      return true;
    }

    return containsNull(collection);
  }

  /**
   * 判断Collection是否为null或为空或 Collection内是否存在为null的元素
   * 只要满足为null、为空或包含任意个Null元素，则返回true
   *
   * @param collection    输入collection(可以为null)
   * @param <T>    输入collection元素类型
   * @return    返回是否符合条件
   */
  public static <T> boolean checkNullOrEmptyOrContainsNull(@Nullable Collection<T> collection) {
    // The empty check comes first, so an empty collection returns true here, while containsNull
    // alone returns false for it.
    if (null == collection || collection.isEmpty()) {
      return true;
    }

    return containsNull(collection);
  }

  /**
   * 对链表进行去重操作
   *
   * @param source 需要去重的列表
   * @param <T>    列表元素类型
   */
  public static <T> List<T> getAndDeduplicate(List<T> source) {
    if (source == null) {
      return new ArrayList<>();
    }
    // Going through a HashSet drops duplicates but does not keep the source order. Null elements
    // collapse to one.
    return new ArrayList<>(new HashSet<>(source));
  }
}
