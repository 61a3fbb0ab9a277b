/*
 * Host platform stand-in: the links the bill-conversion engine keeps between a pushed bill and the
 * bills it was pushed from, stored as "botp_link" records (sformid, sbillid, tformid, tbillid).
 */
package kd.bos.servicehelper.botp;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BFTrackerServiceHelper {

    /** The source bills of these target bills, by source form. */
    public static Map<String, HashSet<Long>> findSourceBills(String targetFormId, Long[] targetIds) {
        Map<String, HashSet<Long>> sources = new HashMap<>();
        QFilter filter = new QFilter("tformid", "=", targetFormId).and("tbillid", "in", Arrays.asList(targetIds));
        for (DynamicObject link : QueryServiceHelper.query("botp_link", "sformid,sbillid", filter.toArray())) {
            sources.computeIfAbsent(link.getString("sformid"), k -> new HashSet<>()).add(link.getLong("sbillid"));
        }
        return sources;
    }

    /** The bills pushed from these source bills, by target form. */
    public static Map<String, HashSet<Long>> findTargetBills(String sourceFormId, Long[] sourceIds) {
        Map<String, HashSet<Long>> targets = new HashMap<>();
        QFilter filter = new QFilter("sformid", "=", sourceFormId).and("sbillid", "in", Arrays.asList(sourceIds));
        for (DynamicObject link : QueryServiceHelper.query("botp_link", "tformid,tbillid", filter.toArray())) {
            targets.computeIfAbsent(link.getString("tformid"), k -> new HashSet<>()).add(link.getLong("tbillid"));
        }
        return targets;
    }
}
