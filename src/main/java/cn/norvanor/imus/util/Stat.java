/*
 * Intercepts method calls, times them and, for method names listed per class-name group, counts
 * calls, slow calls and failures in a static map of named counters. init starts two fixed-delay
 * tasks on a private scheduler. One logs memory and CPU figures. The other logs connection-pool,
 * local cache and CacheClient figures, then the named counters, resetting each counter to zero,
 * then registered thread pools. Intervals and method lists are plain fields read on use, so they
 * must be set before init schedules the tasks, and destroy stops the scheduler.
 */
package cn.norvanor.imus.util;

import cn.norvanor.common.util.LinuxCpuCounter;
import cn.norvanor.common.util.MemCpuLogUtil;

import com.mchange.v2.c3p0.PooledDataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Statistics;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Logger;

/**
 * 统计量的aop
 */
public class Stat implements MethodInterceptor {

    private static final Logger statLog = Logger.getLogger("monitor_stat");

    private static final Log log = LogFactory.getLog(Stat.class);

    /**
     * Shared by every instance and by the static inc. Each counter is created on its first
     * increment and set back to zero, not removed, each time the stat task logs it.
     */
    private static Map<String, AtomicLong> items = new ConcurrentHashMap<String, AtomicLong>();
    /**
     * Filled only through addExecutor, read by logThreadPool, and never emptied here.
     */
    private static Map<String, ThreadPoolExecutor> executors = new ConcurrentHashMap<String, ThreadPoolExecutor>();

    /**
     * Optional report sources for the stat task; each one is skipped while null.
     */
    private Map<String, PooledDataSource> dataSources;
    private Map<String, Cache> caches;
    private Map<String, CacheClient> cacheClients;

    /**
     * Runs the two report tasks started by init; destroy shuts it down.
     */
    private ScheduledThreadPoolExecutor timer = new ScheduledThreadPoolExecutor(3);

    /**
     * Both intervals are read only when init schedules the tasks, so changing them afterwards has
     * no effect.
     */
    private int logMemCpuInterval = 60000;
    private int logStatInterval = 30000;
    /**
     * Calls at or above methodSlowWarnMs are logged with their arguments by invoke. Calls at or
     * above methodSlowMs only bump a .slow counter. The A group uses avatarUploadSlowMs for that
     * instead.
     */
    private int methodSlowWarnMs = 1500;
    private int methodSlowMs = 300;
    private int avatarUploadSlowMs = 3000;

    /**
     * Method-name lists, one per class-name group in doStat; a null list means no method of that
     * group is counted.
     */
    private List<String> sinaxsMethods;
    private List<String> userServiceMethods;
    private List<String> userDaoMethods;
    private List<String> avatarUploadMethods;
    private List<String> offlineMsgDaoMethods;

    public void init() {
        // The first run waits one full interval, so nothing is logged at startup, and each later
        // run starts one interval after the previous run ended.
        timer.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                sb.append(" [ITEMS] MEM:").append(MemCpuLogUtil.memoryReport());
                sb.append(",CPU:").append(LinuxCpuCounter.cpuCount());
                statLog.info(sb.toString());
            }
        }, logMemCpuInterval, logMemCpuInterval, TimeUnit.MILLISECONDS);

        // Builds one comma-separated line of name:value pairs from every non-null source, then the
        // counters, then logs thread pools.
        timer.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder sb = new StringBuilder(1024);
                    sb.append(" [ITEMS] ");
                    if (dataSources != null) {
                        for (Map.Entry<String, PooledDataSource> entry : dataSources.entrySet()) {
                            PooledDataSource pds = entry.getValue();
                            // c3p0 figures for the default user: total, busy and idle connections,
                            // as read at this moment.
                            sb.append(entry.getKey()).append(".all:").append(pds.getNumConnectionsDefaultUser()).append(",");
                            sb.append(entry.getKey()).append(".busy:").append(pds.getNumBusyConnectionsDefaultUser()).append(",");
                            sb.append(entry.getKey()).append(".idle:").append(pds.getNumIdleConnectionsDefaultUser()).append(",");
                        }
                    }
                    if (caches != null) {
                        for (Map.Entry<String, Cache> entry : caches.entrySet()) {
                            // Hits and misses from the local cache statistics are cumulative,
                            // unlike the counters below.
                            Statistics stat = entry.getValue().getStatistics();
                            sb.append(entry.getKey()).append(".all:").append(stat.getObjectCount()).append(",");
                            sb.append(entry.getKey()).append(".hits:").append(stat.getCacheHits()).append(",");
                            sb.append(entry.getKey()).append(".misses:").append(stat.getCacheMisses()).append(",");
                        }
                    }
                    if (cacheClients != null) {
                        for (Map.Entry<String, CacheClient> entry : cacheClients.entrySet()) {
                            CacheClient c = entry.getValue();
                            // CacheClient figures are running totals since that client was created
                            // and are never reset here.
                            sb.append(entry.getKey()).append(".get:").append(c.getStatsGet()).append(",");
                            sb.append(entry.getKey()).append(".set:").append(c.getStatsSet()).append(",");
                            sb.append(entry.getKey()).append(".del:").append(c.getStatsDel()).append(",");
                        }
                    }
                    // getAndSet(0) makes each logged value a count since the previous run. E.g.
                    // three inc calls followed by a run log 3, and the next run logs 0 unless more
                    // calls came in between.
                    for (Map.Entry<String, AtomicLong> entry : items.entrySet()) {
                        sb.append(entry.getKey()).append(":").append(entry.getValue().getAndSet(0)).append(",");
                    }
                    // Drops the trailing comma; if no pair was appended the line ends in a space
                    // and is left unchanged.
                    trimLastChar(sb, ',');
                    if (statLog.isInfoEnabled()) {
                        statLog.info(sb.toString());
                    }

                    logThreadPool();
                } catch (Exception e) {
                    // The exception is caught and logged here, so the periodic task keeps running:
                    // a task that throws would have its later runs cancelled by the scheduler.
                    log.warn("Stat run error!", e);
                }
            }
        }, logStatInterval, logStatInterval, TimeUnit.MILLISECONDS);
    }

    public void destroy() {
        timer.shutdown();
    }

    /**
     * A null key is ignored. With the ConcurrentHashMap passed by inc, two threads racing to
     * create the same counter agree on one instance. The loser of putIfAbsent adopts the winner's
     * AtomicLong, so no increment is lost.
     */
    private static void addToMap(String key, Map<String, AtomicLong> map,
                                 long value) {
        if (key == null)
            return;

        AtomicLong a = map.get(key);

        if (a == null) {
            a = new AtomicLong(0);
            AtomicLong old = map.putIfAbsent(key, a);
            if (old != null) {
                a = old;
            }
        }

        a.addAndGet(value);
    }

    /**
     * Static, so any code can count an event by name; the total appears in the next stat log and
     * then starts again at zero.
     */
    public static void inc(String item) {
        addToMap(item, items, 1);
    }

    /**
     * Passes the call's result or exception through unchanged. Timing and counting happen around
     * it, and a call lasting at least methodSlowWarnMs is logged with its arguments.
     */
    public Object invoke(MethodInvocation invocation) throws Throwable {
        // The simple class name of the target object is what doStat matches its group prefixes
        // against.
        final String className = invocation.getThis().getClass().getSimpleName();
        final String methodName = invocation.getMethod().getName();
        try {
            long t = System.currentTimeMillis();
            Object obj = invocation.proceed();
            long time = System.currentTimeMillis() - t;

            doStat(className, methodName, time, obj, false, invocation);
            if (time >= methodSlowWarnMs) {
                List<Object> args = null;
                if (invocation.getArguments() != null) {
                    args = new ArrayList<Object>(invocation.getArguments().length);
                    for (Object o : invocation.getArguments()) {
                        args.add(o);
                    }
                }
                StringBuilder sb = new StringBuilder(96);
                sb.append("method process too slow! className:").append(className)
                        .append(", methodName:").append(methodName)
                        .append(", time:").append(time).append(", args:").append(args);
                log.warn(sb.toString());
            }
            return obj;
        } catch (Exception e) {
            // Only Exception is caught, so an Error skips the failure count. The time is passed as
            // 0 because failure paths do not use it.
            doStat(className, methodName, 0, null, true, invocation);
            throw e;
        }
    }

    /**
     * Chooses a group by the start of the class name. A call is counted only when its method name
     * is in that group's list. The counter names are className.methodName plus the suffixes .fail
     * and .slow.
     */
    private void doStat(String className, String methodName, long time, Object obj, boolean hasException, MethodInvocation invocation) {
        try {
            // For this group, a call that returns null or a non-zero Integer is also logged with
            // its arguments and counted as failed. E.g. method m of class SX returning 1 adds one
            // each to SX.m and SX.m.fail.
            if (className.startsWith("S")) {

                if (isStatMethod(methodName, sinaxsMethods)) {
                    String statName = className + "." + methodName;
                    inc(statName);
                    if (hasException) {
                        inc(statName + ".fail");
                    } else {
                        if (time >= methodSlowMs) {
                            inc(statName + ".slow");
                        }
                        if (obj == null || (obj instanceof Integer && ((Integer) obj).intValue() != 0)) {
                            List<Object> args = null;
                            if (invocation.getArguments() != null) {
                                args = new ArrayList<Object>(invocation.getArguments().length);
                                for (Object o : invocation.getArguments()) {
                                    args.add(o);
                                }
                            }
                            StringBuilder sb = new StringBuilder(96);
                            sb.append("method process fail! className:").append(className)
                                    .append(", methodName:").append(methodName)
                                    .append(", time:").append(time).append(", obj:").append(obj)
                                    .append(", args:").append(args);
                            log.warn(sb.toString());
                            inc(statName + ".fail");
                        }
                    }
                }

            } else if (className.startsWith("UserS")) {

                // This group, like the UserD and O groups below, counts calls, exceptions as
                // failures, and calls at or above methodSlowMs; return values are ignored.
                if (isStatMethod(methodName, userServiceMethods)) {
                    String statName = className + "." + methodName;
                    inc(statName);
                    if (hasException) {
                        inc(statName + ".fail");
                    } else if (time >= methodSlowMs) {
                        inc(statName + ".slow");
                    }
                }

            } else if (className.startsWith("UserD")) {

                if (isStatMethod(methodName, userDaoMethods)) {
                    String statName = className + "." + methodName;
                    inc(statName);
                    if (hasException) {
                        inc(statName + ".fail");
                    } else if (time >= methodSlowMs) {
                        inc(statName + ".slow");
                    }
                }

            } else if (className.startsWith("O")) {
                if (isStatMethod(methodName, offlineMsgDaoMethods)) {
                    String statName = className + "." + methodName;
                    inc(statName);
                    if (hasException) {
                        inc(statName + ".fail");
                    } else if (time >= methodSlowMs) {
                        inc(statName + ".slow");
                    }
                }
            } else if (className.startsWith("A")) {

                // Slowness here is measured against avatarUploadSlowMs. Only a non-zero Integer
                // result counts as failure; a null result does not, and nothing is logged.
                if (isStatMethod(methodName, avatarUploadMethods)) {
                    String statName = className + "." + methodName;
                    inc(statName);
                    if (hasException) {
                        inc(statName + ".fail");
                    } else {
                        if (time >= avatarUploadSlowMs) {
                            inc(statName + ".slow");
                        }
                        if (obj instanceof Integer && ((Integer) obj).intValue() != 0) {
                            inc(statName + ".fail");
                        }
                    }
                }

            }
        } catch (Exception e) {
            // Errors in counting are logged and swallowed, so they cannot change the intercepted
            // call's result or exception.
            log.warn("doStat error, className:" + className + ", methodName:" + methodName, e);
        }
    }

    public void setDataSources(Map<String, PooledDataSource> dataSources) {
        this.dataSources = dataSources;
    }

    public void setCaches(Map<String, Cache> caches) {
        this.caches = caches;
    }

    public void setLogStatInterval(int logStatInterval) {
        this.logStatInterval = logStatInterval;
    }

    /**
     * Expects a non-empty builder; its only caller starts the line with a fixed prefix.
     */
    private static void trimLastChar(StringBuilder sb, char c) {
        if (sb.charAt(sb.length() - 1) == c) {
            sb.setLength(sb.length() - 1);
        }
    }

    public void setSinaxsMethods(List<String> sinaxsMethods) {
        this.sinaxsMethods = sinaxsMethods;
    }

    public void setUserServiceMethods(List<String> userServiceMethods) {
        this.userServiceMethods = userServiceMethods;
    }

    public void setUserDaoMethods(List<String> userDaoMethods) {
        this.userDaoMethods = userDaoMethods;
    }

    public void setAvatarUploadMethods(List<String> avatarUploadMethods) {
        this.avatarUploadMethods = avatarUploadMethods;
    }

    /**
     * Logs one line in which each registered pool shows its scheduled task count and the part not
     * yet completed. E.g. 10 tasks with 7 completed show uncompleted:3. These counts are
     * approximate, as ThreadPoolExecutor reports them. Nothing is logged when no pool is
     * registered.
     */
    public void logThreadPool() {
        StringBuilder sb = new StringBuilder();

        sb.append(" [Executor] ");
        if (!executors.isEmpty()) {
            for (Map.Entry<String, ThreadPoolExecutor> entry : executors.entrySet()) {
                ThreadPoolExecutor executor = entry.getValue();
                sb.append(entry.getKey()).append("_threadpool:{all:").append(executor.getTaskCount())
                        .append(",uncompleted:").append(executor.getTaskCount() - executor.getCompletedTaskCount())
                        .append("}");
            }
            statLog.info(sb);
        }
    }

    /**
     * Registering a second pool under an existing name replaces the first.
     */
    public static void addExecutor(String name, ThreadPoolExecutor executor) {
        executors.put(name, executor);
    }

    /**
     * Exact, case-sensitive match by linear scan; a null list yields false.
     */
    private boolean isStatMethod(String methodName, List<String> methods) {
        if (methods != null) {
            for (String method : methods) {
                if (methodName.equals(method)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setAvatarUploadSlowMs(int avatarUploadSlowMs) {
        this.avatarUploadSlowMs = avatarUploadSlowMs;
    }

    public void setOfflineMsgDaoMethods(List<String> offlineMsgDaoMethods) {
        this.offlineMsgDaoMethods = offlineMsgDaoMethods;
    }

    public void setLogMemCpuInterval(int logMemCpuInterval) {
        this.logMemCpuInterval = logMemCpuInterval;
    }

    public void setMethodSlowMs(int methodSlowMs) {
        this.methodSlowMs = methodSlowMs;
    }

    public void setMethodSlowWarnMs(int methodSlowWarnMs) {
        this.methodSlowWarnMs = methodSlowWarnMs;
    }

    public void setCacheClients(Map<String, CacheClient> cacheClients) {
        this.cacheClients = cacheClients;
    }

    /**
     * Returns the shared live map itself, so a caller's changes affect what the stat task logs and
     * resets.
     */
    public static Map<String, AtomicLong> getItems() {
        return items;
    }

    public static Map<String, ThreadPoolExecutor> getExecutors() {
        return executors;
    }
}
