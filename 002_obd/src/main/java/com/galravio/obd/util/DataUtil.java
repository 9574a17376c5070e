package com.galravio.obd.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据操作类
 */
public class DataUtil {

    /***
     * 数据手动分页
     * @param dataList 数据
     * @param pageSize 分页
     * @param page 页数
     * @return
     */
    public static <T> List<T> pagingByList(List<T> dataList, int pageSize, int page) {
        // Null, empty lists and non-positive page or pageSize return the input unchanged, not an
        // empty page.
        if (null == dataList || dataList.isEmpty() || pageSize <= 0 || page <= 0) {
            return dataList;
        }
        int len = dataList.size();
        int start = (page - 1) * pageSize;
        int end = start + pageSize;
        // A start past the end gives an empty page, as start equal to len does.
        if (start > len) {
            return new ArrayList<>();
        }
        if (end > len) {
            end = len;
        }
        // The result is a subList view, so changes to either list show in the other.
        return dataList.subList(start, end);
    }

    /**
     * List 强转
     *
     * @param obj  数据
     * @param clas 类
     * @param <T>  类型
     * @return T
     */
    public static <T> List<T> castList(Object obj, Class<T> clas) {
        List<T> result = new ArrayList<>();
        if (obj instanceof List<?>) {
            for (Object o : (List<?>) obj) {
                result.add(clas.cast(o));
            }
            return result;
        }
        // Any non-List input gives null; an element of the wrong type makes clas.cast throw
        // ClassCastException.
        return null;
    }

    /**
     * 判断车辆是否在线
     *
     * @param time
     * @return boolean
     */
    public static boolean isOnLine(long time) {
        long systemTime = System.currentTimeMillis();
        long diff = systemTime - time;
        // Online means at most 15 minutes (900000 ms) old, boundary included; future timestamps
        // count as online.
        if (diff <= 15 * 60 * 1000) {
            return true;
        }
        return false;
    }
}
