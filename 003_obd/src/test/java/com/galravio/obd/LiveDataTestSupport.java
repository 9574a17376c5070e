package com.galravio.obd;

import com.galravio.obd.common.storage.util.FileUtils;
import com.galravio.obd.data.storage.cached.ReportRedisCached;
import com.galravio.obd.def.dto.TokenUser;
import com.galravio.obd.web.threadAction.VehicleInitialization;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;

import redis.clients.bsj.JedisClusterBSJ;

/** Organizations, owners and times for the tests that read the gateway's live data and records. */
abstract class LiveDataTestSupport extends WebTestSupport {

    /**
     * One minute in milliseconds.
     */
    protected static final long MIN = 60_000L;

    @Autowired
    protected JedisClusterBSJ jc;
    @Autowired
    protected ReportRedisCached reportRedisCached;
    @Autowired
    protected VehicleInitialization vehicleInitialization;

    protected int org() {
        // The nanoTime suffix keeps each test's organization name distinct.
        return (int) insert("INSERT INTO organization (organizationName, parentId) VALUES (?, 0)", "org" + System.nanoTime());
    }

    /** A session of a user (not in the database) owning the organizations, with the vehicle cache rebuilt. */
    protected String owner(int userId, int... orgs) {
        for (int o : orgs) {
            redisCached.add(userId, o);
        }
        // This runs after the user's organizations are added, so the rebuilt cache covers every
        // organization passed in.
        vehicleInitialization.init();
        return session(new TokenUser(0, 0, userId, "13800000000", "pw"));
    }

    protected static int userId() {
        // The sum stays within int: at most 1,000,000,000 + 999,999,999 = 1,999,999,999, below
        // Integer.MAX_VALUE.
        return 1_000_000_000 + (int) (System.nanoTime() % 1_000_000_000L);
    }

    protected static long at(String time) {
        return FileUtils.getDate("yyyy-MM-dd HH:mm:ss", time).getTime();
    }

    protected static String str(long time) {
        return FileUtils.getDateString("yyyy-MM-dd HH:mm:ss", new Date(time));
    }
}
