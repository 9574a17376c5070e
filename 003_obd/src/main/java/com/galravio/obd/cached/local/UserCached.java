/*
 * Process-wide, in-memory cache that maps a user id to a list of related user ids. All state lives
 * in one static map, so every instance and caller shares it. Lists are created on the first add
 * and extended by later adds. Reads return the stored list after UserCommon.removeNull.
 */
package com.galravio.obd.cached.local;

import com.galravio.obd.commonTool.UserCommon;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Component;

@Component
public class UserCached {
    /**
     * Keys take the form "PC-USER:" plus the user id, and a null id gives "PC-USER:null". The lists
     * stored in it are not thread-safe, so the methods that change them are synchronized.
     */
    private static Map<String, List<Integer>> UserMap = new ConcurrentHashMap<>();

    public static synchronized void putAll(Integer userId, List<Integer> userIdList) {
        if (!CollectionUtils.isEmpty(userIdList)) {
            // A missing or empty list is replaced by the caller's own list object, with no copy
            // made. Later addAll or add calls therefore write into that list, so it must be
            // mutable.
            if (CollectionUtils.isEmpty(UserMap.get("PC-USER:" + userId))) {
                UserMap.put("PC-USER:" + userId, userIdList);
            } else {
                UserMap.get("PC-USER:" + userId).addAll(userIdList);
            }

        }
    }

    public static synchronized void put(Integer userId, Integer subUserId) {
        if (CollectionUtils.isEmpty(UserMap.get("PC-USER:" + userId))) {
            // A null subUserId is stored as is. getAllUserId later passes the list through
            // removeNull when it is read.
            List<Integer> list = new LinkedList<>();
            list.add(subUserId);
            UserMap.put("PC-USER:" + userId, list);
        } else {
            UserMap.get("PC-USER:" + userId).add(subUserId);
        }

    }

    public static void clean() {
        if (UserMap != null) {
            UserMap.clear();
        }

    }

    public static synchronized List<Integer> getAllUserId(Integer userId) {
        if (UserMap.get("PC-USER:" + userId) != null) {
            // A user with no entry gives null, not an empty list. Callers must check for null
            // before iterating.
            return UserCommon.removeNull(UserMap.get("PC-USER:" + userId));
        } else {
            return null;
        }
    }

    public static synchronized void removeAll(Integer userId, List<Integer> list) {
        if (!CollectionUtils.isEmpty(list) && UserMap.get("PC-USER:" + userId) != null) {
            // List.removeAll deletes every occurrence of each listed id, so duplicates stored by
            // repeated put calls all go.
            UserMap.get("PC-USER:" + userId).removeAll(list);
        }
    }
}
