package io.rong.common;

/**
 * 权限相关工具类
 */
public class PermissionUtils {
  /**
   * App 权限请求码基础值
   */
  public static int BASE_COMMON_REQUEST_CODE = 5173;
}
