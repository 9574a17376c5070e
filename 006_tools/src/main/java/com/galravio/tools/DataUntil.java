/*
 * Stateless helpers that cut lists and byte arrays into fixed-size chunks, join arrays, test
 * argument lists for nulls, format percentages, and test or clean strings with two regular
 * expressions held as static fields. No method calls another, so they can be used in any order.
 */
package com.galravio.tools;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 数据工具类
 */
public class DataUntil {
    /**
     * 正则表达式判断是否为数字
     */
    public static Pattern pattern = Pattern.compile("^[-\\+]?[\\d]+$");
    /**
     * 获取数字字符串的正则表达式
     */
    public static final String REGEX_NUMBER = "[a-zA-Z]";

    /**
     * 集合分页处理
     *
     * @param list
     * @param maxSize
     * @return 切割完的集合
     */
    public static <T> List<List<T>> splitData(List<T> list, int maxSize) {
        List<List<T>> lists = new ArrayList<>();
        if (list == null || list.isEmpty()) {
            return lists;
        }
        // A non-positive chunk size falls back to 100.
        if (maxSize <= 0) {
            maxSize = 100;
        }
        int size = list.size();
        int count = (size / maxSize);
        // In this case the caller's own list is returned as the single chunk, not a copy.
        if (size <= maxSize) {
//        元素个数不大于切割粒度，不需要切
            lists.add(list);
        } else {
            List<T> subList = new LinkedList<>();
            // Chunks are subList views backed by the input list. Example: 250 elements with
            // maxSize 100 give count 2 and views [0,100), [100,200), [200,250). With exactly 200
            // elements the last view is empty and is skipped.
            for (int i = 0; i <= count; i++) {
                if (i == count) {
                    subList = list.subList(i * (maxSize), size);
                } else {
                    subList = list.subList(i * (maxSize), maxSize * (i + 1));
                }
                if (!subList.isEmpty()) {
                    lists.add(subList);
                }

            }
        }
        return lists;
    }

    /**
     * 切割arrays
     *
     * @param data
     * @param size
     * @return
     */
    public static List<byte[]> splitByArray(byte[] data, int size) {
        if (null == data) {
            return new ArrayList<>();
        }
        int length = data.length;
        List<byte[]> list = null;
        // When the array is shorter than one chunk, the original array itself is the only element.
        if (length < size) {
            list = new ArrayList<>(1);
            list.add(data);
        } else {
            // Example: 10 bytes with size 4 give 3 pages of 4, 4 and 2 bytes, while 8 bytes give 2
            // pages of 4. A size of 0 reaches the modulo below and throws ArithmeticException.
            int maxPageNum = 0;
            boolean aliquot = false;
            if (length % size == 0) {
//                整除
                maxPageNum = (length / size);
                aliquot = true;
            } else {
                maxPageNum = (length / size) + 1;
            }
            list = new ArrayList<>(maxPageNum);
            int index = 0;
            for (int i = 0; i < maxPageNum; i++) {
                int len = 0;
                if (aliquot || (!aliquot && (i != maxPageNum - 1))) {
                    len = size;
                } else {
                    len = (length % size);
                    if (len == 0) {
                        break;
                    }
                }
                byte[] dataT = new byte[(len)];
                // Copies the next len bytes, continuing from the index left by the previous page.
                for (int j = 0; j < size && index < length; ) {
                    dataT[j++] = data[index++];
                }
                list.add(dataT);
            }
        }
        return list;
    }

    /**
     * @param objs
     * @return 任意一个为空返回true ，不为空返回false
     */
    public static boolean isNull(Object... objs) {
        // Passing no arguments counts as null; otherwise any single null element returns true.
        if (null == objs || objs.length == 0) {
            return true;
        }
        for (Object o : objs) {
            if (o == null) {
                return true;
            }
        }
        return false;
    }

    public static byte[] concatAll(byte[] a, byte[] b) {
        // The result holds a followed by b; a null argument throws NullPointerException.
        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    /**
     * 计算百分百
     *
     * @param num1
     * @param num2
     * @return
     */
    public static String getRatio(double num1, double num2) {
        // 获取格式化对象
        NumberFormat nt = NumberFormat.getInstance();
        // 设置百分数精确度2即保留两位小数
        nt.setMaximumFractionDigits(2);

        // Both values are narrowed to float before dividing. The default-locale format keeps at
        // most two decimals and uses grouping. Example: 1 and 3 give "33.33%". A zero num2 yields
        // infinity or NaN, formatted with the locale's symbol.
        String result = nt.format(((float) num1 / (float) num2) * 100);
        result = result + "%";

        return result;
    }

    /**
     * 判断一个字符串是否为数字
     *
     * @param str
     * @return
     */
    public static boolean isDigital(String str) {
        if (null == str) {
            return false;
        }
        // The whole string must match: an optional + or -, then one or more digits. So "-12"
        // passes, while "1.5", "" and " 1" fail.
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    /**
     * 提取数字字符串
     *
     * @param str
     * @return
     */
    public static String getNumberStr(String str) {
        if (null == str) {
            return "";
        }
        // Removes only ASCII letters, so other characters survive. Example: "ab12-3" gives "12-3".
        return str.replaceAll(REGEX_NUMBER, "");
    }
    public static String toLowerCaseFirstOne(String s){
        // An empty or null s throws from charAt. A first character that is not a letter comes back
        // unchanged. Example: "Name" gives "name".
        if(Character.isLowerCase(s.charAt(0))){
            return s;
        }
        else{
            return Character.toLowerCase(s.charAt(0))+s.substring(1);
        }
    }
}
