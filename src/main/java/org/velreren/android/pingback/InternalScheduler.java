/*
 * Coordinates pingback delivery across two persistent stores, one backed by SQLite and one by
 * MMKV, through a process-wide singleton built from the shared objects in SharedEnv. An integer
 * trigger code passed to schedule decides, in preparePingbacks, which store is read and how large
 * a batch is loaded. handlePendingResult or handlePendingResultByMmkv then marks the batch in
 * flight before it goes to the sender with the shared mCallback. The success and failure callbacks
 * delete or requeue guaranteed pingbacks, adjust ScheduleManager alarms, run a one-time stale
 * purge and, on success, a throttled sweep of both stores. getInstance(Context) must run once
 * before the no-argument getInstance returns anything but null.
 */
package org.velreren.android.pingback;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.velreren.android.pingback.context.PingbackContextHolder;
import org.velreren.android.pingback.internal.PingbackConfig;
import org.velreren.android.pingback.internal.PingbackMonitor;
import org.velreren.android.pingback.internal.PingbackRecord;
import org.velreren.android.pingback.internal.PrivacyCheckerUtils;
import org.velreren.android.pingback.internal.db.PingbackDataSource;
import org.velreren.android.pingback.internal.db.PingbackSQLiteDataSource;
import org.velreren.android.pingback.internal.executor.PingbackExecutorUtil;
import org.velreren.android.pingback.internal.executor.PingbackRunnable;
import org.velreren.android.pingback.internal.logger.PingbackLog;
import org.velreren.android.pingback.internal.mmkv.MmKvInit;
import org.velreren.android.pingback.internal.mmkv.MmkvPingbackDataSource;
import org.velreren.android.pingback.internal.qos.QosMonitor;
import org.velreren.android.pingback.internal.sender.SenderCallback;
import org.velreren.android.pingback.internal.sender.SenderFactory;
import org.velreren.android.pingback.internal.utils.PingbackNetworkUtils;
import org.velreren.android.pingback.internal.utils.ProcessUtils;
import org.velreren.android.pingback.utils.PingbackDbUtils;
import org.velreren.android.pingback.utils.PingbackHelper;

/**
 * Scheduler for internal usage.
 */
public final class InternalScheduler {
    private static final String TAG = "PingbackManager.InternalScheduler";
    /**
     * Volatile so the double-checked locking in getInstance(Context) publishes a fully constructed
     * instance to other threads.
     */
    private static volatile InternalScheduler sInstance;
    private PingbackMonitor mPingbackMonitor;
    private ScheduleManager mScheduleManager;
    /**
     * Starts as the SharedEnv SQLite source. setPingbackDataSource can replace it for this
     * instance alone.
     */
    private PingbackDataSource mPingbackDataSource;
    /**
     * Can be null after construction. Most methods below create a fresh MmkvPingbackDataSource on
     * demand when they find it null.
     */
    private PingbackDataSource mmKvDataSource;
    //上次sweeping的时间，防止多次触发处理
    private long mLastDbSweepTimestamp = 0L;
    /**
     * Kept apart from mLastDbSweepTimestamp so each store is throttled on its own. Both are
     * compared against the same getDbSweepDeliverInterval(from) value.
     */
    private long mLastMmkvSweepTimestamp = 0L;
    //清理方法执行标记，只执行一次即可
    private boolean mCleanerExecuted = false;
    //存储启动页面Pingback
    private String mCurrentAppLaunchPingback;//本次成功的Pingback（当前的）
    /**
     * Both launch fields hold toString() of the launch pingback. Once either is non-null,
     * checkLaunchPingback returns at once for the rest of this singleton's life.
     */
    private String mPendingAppLaunchPingback;//上次待重传的Pingback（历史的）
    /**
     * Created empty and handed out by getPingbackRecordSet. Nothing in this class adds to it or
     * reads it.
     */
    private HashSet<PingbackRecord> mPingbackRecordSet;
    //sender
    private SenderCallback mCallback = new SenderCallback() {
        @Override
        public void onSuccess(List<Pingback> succeeding) {
            // Runs before handleSuccess, which recycles every pingback in the list, so the name,
            // params and createAt are read while still intact.
            checkLaunchPingback(true,succeeding);
            handleSuccess(succeeding);
        }

        @Override
        public void onFailure(List<Pingback> failed, Exception e) {
            // Runs before handleError changes state, retry counts and target times on the failed
            // pingbacks.
            checkLaunchPingback(false,failed);
            handleError(failed, e);
        }
    };
    /**
     * Supplies the shared data sources, monitor and schedule manager. Several components can
     * therefore work on the same store instances.
     */
    private SharedEnv mSharedEnv;

    /**
     * Reuses any data source already registered in SharedEnv. A missing one is created and
     * registered with both PingbackExecutorUtil and SharedEnv, so later readers share this
     * instance.
     */
    private InternalScheduler(Context context) {
        mSharedEnv = SharedEnv.getInstance();
        PingbackDataSource pingbackDataSource = mSharedEnv.getPingbackDataSource();
        if (pingbackDataSource == null) {
            pingbackDataSource = new PingbackSQLiteDataSource(context);
            PingbackExecutorUtil.setDataSource(pingbackDataSource);
            mSharedEnv.setPingbackDataSource(pingbackDataSource);
        }
        PingbackDataSource mmkvDataSource = mSharedEnv.getMmkvDataSource();
        if (mmkvDataSource == null) {
            // MMKV is initialized before the MMKV-backed source is built and registered.
            MmKvInit.initOnlyMmkv(context);
            PingbackDataSource newMmkvDataSource = new MmkvPingbackDataSource();
            PingbackExecutorUtil.setMmkvDataSource(newMmkvDataSource);
            mSharedEnv.setMmkvDataSource(newMmkvDataSource);
            //初始化失败，强制使用为sqlite逻辑
            if(!MmKvInit.isMMKVInitError()){
                mmkvDataSource = mSharedEnv.getMmkvDataSource();
            }
        }
        // When SharedEnv had no MMKV source and MMKV init reported an error, the local copy was
        // never filled, so the field starts null here even though a new source was registered
        // globally.
        mmKvDataSource = mmkvDataSource;
        mPingbackDataSource = pingbackDataSource;
        mPingbackMonitor = mSharedEnv.getPingbackMonitor();
        // Taken from SharedEnv without a check. Most callers below test it for null before use.
        mScheduleManager = mSharedEnv.getScheduleManager();
        mPingbackRecordSet = new HashSet<>();
    }

    /**
     * The context is used only for the first construction. Later calls ignore the argument and
     * return the existing instance.
     */
    public static InternalScheduler getInstance(Context context) {
        if (sInstance == null) {
            synchronized (InternalScheduler.class) {
                if (sInstance == null) {
                    sInstance = new InternalScheduler(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns null until getInstance(Context) has created the singleton.
     */
    public static InternalScheduler getInstance() {
        return sInstance;
    }

    /**
     * Both replays pass a null pingback and the current time. preparePingbacks cases 1 and 7 then
     * load up to getClientStartMaxDbLoadLimitation records, and storePingbackForScheduling only
     * logs when nothing is found.
     */
    void scheduleForClientStart() {
        // 启动补投：Sqlite
        schedule(1, null, System.currentTimeMillis());
        // 启动补投：MMKV
        schedule(7, null, System.currentTimeMillis());
    }

    SharedEnv getEnv() {
        return mSharedEnv;
    }

    /**
     * A non-positive target time is replaced by now. Each store is then checked on the executor: a
     * store holding records gets a delay trigger (0 for SQLite, 6 for MMKV), while an empty store
     * leads to stripAndReset on the same time.
     */
    void handlePingbackScheduled(long targetTime) {
        final long finalTargetTime =
                targetTime <= 0L ? System.currentTimeMillis() : targetTime;
        PingbackExecutorUtil.post(new Runnable() {
            @Override
            public void run() {
                // The count is taken for timing policy 0. That is the policy whose target times
                // storePingbackForScheduling registers with ScheduleManager.add.
                if (mPingbackDataSource != null && mPingbackDataSource.getPingbackCount(0) > 0) {
                    schedule(0, null, finalTargetTime);
                    PingbackLog.v(TAG, "[sql] handlePingbackScheduled, has task, from ",
                            finalTargetTime);
                }else{
                    if(mScheduleManager != null) {
                        mScheduleManager.stripAndReset(finalTargetTime);
                    }

                    PingbackLog.v(TAG, "[sql] reset alarm handlePingbackScheduled, not fit duration from ",
                            finalTargetTime, " mPingbackDataSource=" + mPingbackDataSource,
                            " mScheduleManager=" + mScheduleManager);
                }
            }
        });

        PingbackExecutorUtil.post(new Runnable() {
            @Override
            public void run() {
                // When both stores are empty, both runnables call stripAndReset with the same
                // finalTargetTime.
                if (mmKvDataSource != null && mmKvDataSource.getPingbackCount(0) > 0) {
                    schedule(6, null, finalTargetTime);
                    PingbackLog.v(TAG, "[mmkv] handlePingbackScheduled, has task, from ",
                            finalTargetTime);
                }else{
                    if(mScheduleManager != null) {
                        mScheduleManager.stripAndReset(finalTargetTime);
                    }
                    PingbackLog.v(TAG, "[mmkv] reset alarm handlePingbackScheduled, not fit duration from ",
                            finalTargetTime, " mmKvDataSource=" + mmKvDataSource,
                            " mScheduleManager=", mScheduleManager);
                }
            }
        });
    }

    /**
     * Asks for the next sweep of both stores, then writes -1 over the temporary interval. This
     * replaces the 0 that checkLaunchPingback sets when it is offline.
     */
    void scheduleNextDbSweepingDeliveryForNetworkChange(){
        mScheduleManager.scheduleNextDbSweeping("Sweep_Deliver_From_NetworkChange");
        mScheduleManager.scheduleNextDbSweepingByMMkv("Sweep_Deliver_From_NetworkChange");
        PingbackConfig.setDbSweepDeliverTempInterval(-1);
    }

    /**
     * Looks for the launch pingback in a batch that just succeeded or failed. It works only while
     * neither launch field is set, a context exists, the process is the main one and privacy is
     * granted. If no match is found, nothing changes and the next callback checks again. The
     * result code only feeds the debug log.
     */
    private void checkLaunchPingback(boolean sendCallbackSuccess,List<Pingback> otherPingback) {
        if (PingbackLog.isDebug()) {
            PingbackLog.i(TAG,"checkLaunchPingback sendCallbackSuccess:",sendCallbackSuccess," size:",otherPingback.size());
        }

        Pingback launchPingback = null;

        // After one launch pingback has been recorded as current or pending, this whole block is
        // skipped for every later callback.
        if (mCurrentAppLaunchPingback == null && mPendingAppLaunchPingback == null) {
            Context context = PingbackContextHolder.getContext();
            if (context == null) {
                if (PingbackLog.isDebug()) {
                    PingbackLog.w(TAG,"checkLaunchPingback context Null");
                }
                return;
            }
            if (!ProcessUtils.isMainProcess(context)) {
                if (PingbackLog.isDebug()) {
                    PingbackLog.w(TAG,"checkLaunchPingback Not Main Process.");
                }
                return;
            }
            if (!PrivacyCheckerUtils.isPrivacyGranted()) {
                if (PingbackLog.isDebug()) {
                    PingbackLog.w(TAG,"checkLaunchPingback Not Privacy Granted");
                }
                return;
            }

            //找到目标暂存：本次/上次
            for (Pingback pingback : otherPingback) {
                // The constant is on the left of equals, so a null name does not throw.
                // getParams() is dereferenced directly. Only the first matching pingback is taken.
                if ("startupexit_pbcldctr".equals(pingback.getName())
                        && "3".equals(pingback.getParams().get("t"))) {
                    launchPingback = pingback;
                    break;
                }
            }

            int result = -1;
            if (launchPingback != null) {
                // isToday compares the creation millis with the device's current local day. A
                // match from an earlier day falls to result 1 and sets neither field.
                boolean today = DateUtils.isToday(launchPingback.getCreateAt());
                //本次：成功则存储，存储了的话一直也不再存储了
                mCurrentAppLaunchPingback = today && sendCallbackSuccess ? launchPingback.toString() : null;
                //上次：网络OK就立即重传；网络断开等待定时重试
                if (today && !sendCallbackSuccess && mPendingAppLaunchPingback == null) {
                    mPendingAppLaunchPingback = launchPingback.toString();

                    // Example: a failed batch holds a launch pingback created today and the
                    // network is up. pending is set, result becomes 2, and the pingback is re-sent
                    // at once.
                    if (PingbackNetworkUtils.isNetAvailable(context)) {
                        result = 2;
                        if (PingbackLog.isDebug()) {
                            PingbackLog.i(TAG,"checkLaunchPingback reSend:",
                                    Thread.currentThread()," ",launchPingback);
                        }
                        // Passes null as the callback instead of mCallback, so the outcome of this
                        // resend does not reach handleSuccess or handleError.
                        SenderFactory.send(Collections.singletonList(launchPingback), null);
                    } else {
                        //如果没网，重重置定时器
                        resetLastSweepTimestamp();
                        //设置为0，立即重传
                        PingbackConfig.setDbSweepDeliverTempInterval(0);
                        // While offline, both sweep timestamps are zeroed and the temporary
                        // interval is set to 0. The next performDbSweepingDelivery call that finds
                        // the network up then passes both interval checks.
                        result = 3;
                    }
                }else{
                    result = 1;
                }
            }

            if (PingbackLog.isDebug()) {
                String tiggerdesc = "null";
                // The label reads Current when the success field was set, otherwise Pending.
                if (launchPingback != null &&
                        (mCurrentAppLaunchPingback != null || mPendingAppLaunchPingback != null)) {
                    tiggerdesc = "find " + launchPingback.getUuidValue() +
                            (mCurrentAppLaunchPingback != null
                                    ? " Current" : " Pending");
                }
                PingbackLog.i(TAG,"checkLaunchPingback appLaunchPingback:",tiggerdesc,
                        " result[1-current_Success, 2-pending_NetAvailable, 3-pending_NetNotConnect]:",
                        result, " sendCallbackSuccess:",sendCallbackSuccess);
            }
        }
    }

    /**
     * The current time minus 0 is the full epoch time, which exceeds any configured sweep
     * interval, so both throttles open on the next check.
     */
    private void resetLastSweepTimestamp(){
        mLastDbSweepTimestamp = 0;
        mLastMmkvSweepTimestamp = 0;
    }

    /**
     * 定时调度
     * @param from
     */
    void performDbSweepingDelivery(String from) {
        //断网状态不执行
        if (!PingbackNetworkUtils.isNetAvailable(PingbackContextHolder.getContext())) {
            // Returning here skips the sweep and also skips the scheduleNextDbSweeping calls that
            // only happen inside handleDbSweeping and handleMmkvSweeping.
            return;
        }

        //1、sqlite 指定间隔内部逻辑
        if (System.currentTimeMillis() - mLastDbSweepTimestamp >= PingbackConfig.getDbSweepDeliverInterval(from)) {
            if (PingbackLog.isDebug()) {
                PingbackLog.i(TAG,"performDbSweepingDelivery Db Sweeping, mLastDbSweepTimestamp:",
                        mLastDbSweepTimestamp," stack:",Log.getStackTraceString(new Exception()));
            }

            // The timestamp is stamped before the sweep starts, so repeated calls within the
            // interval are skipped. Example: with a 60000 ms interval and a sweep at T, a success
            // at T+30000 does nothing, while one at T+60000 sweeps again.
            mLastDbSweepTimestamp = System.currentTimeMillis();
            handleDbSweeping(mPingbackDataSource, from);
        }

        //2、mmkv 指定间隔内部逻辑
        if (System.currentTimeMillis() - mLastMmkvSweepTimestamp >= PingbackConfig.getDbSweepDeliverInterval(from)) {
            if (PingbackLog.isDebug()) {
                PingbackLog.i(TAG, "performDbSweepingDelivery MMKV Sweeping, mLastMmkvSweepTimestamp:",
                        mLastMmkvSweepTimestamp," stack:",Log.getStackTraceString(new Exception()));
            }

            mLastMmkvSweepTimestamp = System.currentTimeMillis();
            // Passes the field itself, which may be null. handleMmkvSweeping then only reschedules
            // the MMKV sweep.
            handleMmkvSweeping(mmKvDataSource, from);
        }
    }


    /**
     * The count is read once on the calling thread and again on the executor, because records may
     * be sent or deleted between the two. The next SQLite sweep is rescheduled in every branch,
     * whether or not trigger 4 was queued.
     */
    private void handleDbSweeping(final PingbackDataSource dataSource,final String from) {
        if(dataSource != null && dataSource.getPingbackCount() > 0){
            //再次进行判定
            PingbackLog.d(TAG, "Perform a DB sweeping delivery.");
            PingbackExecutorUtil.post(new Runnable() {
                @Override
                public void run() {
                    if (dataSource != null && dataSource.getPingbackCount() > 0) {
                        //清理任务时，设置了当前时间，那么只能执行没有延时的任务。
                        schedule(4, null, System.currentTimeMillis());
                    }else{
                        PingbackLog.d(TAG, "Sqlite常规清理:无需清理");
                    }

                    //重置闹钟
                    mScheduleManager.scheduleNextDbSweeping(from);
                }
            });
        }else{
            PingbackLog.d(TAG, "Sqlite常规清理:无需清理");
            //重置闹钟
            PingbackLog.d(TAG, "scheduleDbSweepingDelivery - Next");
            mScheduleManager.scheduleNextDbSweeping(from);
        }
    }

    /**
     * Mirror of handleDbSweeping for the MMKV store. It queues trigger 5 and reschedules through
     * scheduleNextDbSweepingByMMkv.
     */
    private void handleMmkvSweeping(final PingbackDataSource dataSource,final String from) {
        if(dataSource != null && dataSource.getPingbackCount() > 0){
            //再次进行判定
            PingbackLog.d(TAG, "Perform a DB sweeping delivery[mmkv].");
            PingbackExecutorUtil.post(new Runnable() {
                @Override
                public void run() {
                    if (dataSource != null && dataSource.getPingbackCount() > 0) {
                        //清理任务时，设置了当前时间，那么只能执行没有延时的任务。
                        schedule(5, null, System.currentTimeMillis());
                    }else{
                        PingbackLog.d(TAG, "MMKV常规清理:无需清理");
                    }

                    //重置闹钟
                    mScheduleManager.scheduleNextDbSweepingByMMkv(from);
                }
            });
        }else{
            PingbackLog.d(TAG, "MMKV常规清理:无需清理");
            //重置闹钟
            PingbackLog.d(TAG, "scheduleDbSweepingDelivery - Next[mmkv]");
            mScheduleManager.scheduleNextDbSweepingByMMkv(from);
        }
    }

    /**
     * Schedule the sending by trigger.
     *
     * @param from
     *         what ask to send Pingbacks
     * @param pingback
     *         in some situation the Pingback can be sent immediately
     * @param targetTime
     *         expect execution time
     */
    void schedule(final int from, final Pingback pingback, final long targetTime) {
        // Building the stack trace is costly, so it happens only in debug builds.
        if (PingbackLog.isDebug()) {
            PingbackLog.i(TAG, "schedule::",
                    "from=" + PbTrigger.getPbTrigger(from),
                    " pingback=" + pingback,
                    " targetTime=" + targetTime,
                    " stack=" + Log.getStackTraceString(new Exception()));
        }

        // All work runs on the executor: notify the monitor, build the batch, then either send it
        // or store the single pingback. The pingback is also handed to the PingbackRunnable
        // constructor.
        PingbackRunnable pingbackRunnable = new PingbackRunnable(pingback) {
            @Override
            public void run() {
                mPingbackMonitor.onHandlePingback(pingback, from);
                List<Pingback> pingbacks = preparePingbacks(from, pingback, targetTime);
                if (PingbackLog.isDebug()) {
                    PingbackLog.v(TAG, "[from=" + PbTrigger.getPbTrigger(from) + "]",
                            " Pingbacks ready to send: ",
                            pingbacks.size(), " ",
                            pingbacks, " ",
                            (pingback != null) ? pingback.getUuidValue() : "null",
                            " targetTime=" + targetTime);
                }

                // Example for trigger 3, policy 0: if getMaxDbLoadLimitation is 20, the limit is
                // 19. With 10 stored records nothing is loaded, the list is empty, and the
                // pingback is stored and its target time added to ScheduleManager.
                if (!pingbacks.isEmpty()) {
                    //当前prepare到的Pingback不为空，发送Pingback.
                    PingbackExecutorUtil.sendPingbacks(pingbacks, mCallback);
                } else {//当前prepare到的Pingback为空。若该Pingback相关ADD定时器依然存在，需要把该Pingback存入数据库
                    // 存入数据库并添加相关定时器
                    storePingbackForScheduling(from, pingback, targetTime);
                }
            }
        };
        // The high-priority lane is chosen only when a pingback is given and reports high
        // priority. Trigger runs with a null pingback always use the normal lane.
        PingbackExecutorUtil.post(
                pingbackRunnable,
                (pingback != null) && pingback.isHighPriority());
    }

    /**
     * 单独发送Pingback
     *
     * @param pingbacks
     */
    void sendPingback(List<Pingback> pingbacks) {
        // Skips preparePingbacks, so no state, id or store update happens before sending. The
        // results still reach handleSuccess or handleError through mCallback.
        PingbackExecutorUtil.sendPingbacks(pingbacks, mCallback);
    }

    /**
     * 存储Pingback，并添加定时器所需key
     *
     * @param from       trigger source
     * @param pingback   operating Pingback
     * @param targetTime target time
     */
    private void storePingbackForScheduling(int from, Pingback pingback, long targetTime) {
        // Reached only when preparePingbacks returned an empty list. Trigger 3 stores the
        // pingback; 0 and 6 reset the alarm; the others only log.
        switch (from) {
            case 1:
            case 7:
                PingbackLog.v(TAG, "CLIENT_START or CLEARANCE query nothing by time:", targetTime);
                break;

            case 3:
                // ADD
                if (pingback != null) {
                    // Under policy 0 the target time is refreshed before saving, so the stored
                    // record and the alarm added below carry the same time.
                    int timingPolicy = pingback.getTimingPolicy();

                    if (timingPolicy == 0) {
                        pingback.updateSendTargetTime(); // 更新Pingback的targetTime，为之后的入库做准备
                    }
                    long insertResult;
                    // The same isHandlePingbackByMmkv test picks the store in preparePingbacks,
                    // handleError and handlePendingResult, so a pingback is read back from the
                    // store it was written to.
                    if(PingbackDbUtils.isHandlePingbackByMmkv(pingback)){
                        if(mmKvDataSource == null){
                            mmKvDataSource = new MmkvPingbackDataSource();
                        }
                        insertResult = mmKvDataSource.saveOrUpdateOne(pingback);
                    }else{
                        insertResult = mPingbackDataSource.saveOrUpdateOne(pingback);
                    }

                    if (insertResult <= 0) {    // 若没有增删改成功，直接发送
                        PingbackLog.e(TAG, "storePingbackForScheduling 更新失败，立即发送");
                        // Delay is zeroed before the direct send, since saving did not succeed and
                        // no alarm will be added for it.
                        pingback.setDelayTimeMillis(0);
                        PingbackExecutorUtil.sendPingbacks(Collections.singletonList(pingback), mCallback);
                        return;
                    }
                    if (timingPolicy == 0) {
                        if (mScheduleManager != null) {
                            // Adds only the alarm for this pingback's target time. Policy 2
                            // pingbacks are recycled without an alarm, and policy 1 pingbacks are
                            // neither recycled nor given an alarm here.
                            mScheduleManager.add(pingback.getSendTargetTimeMillis());
                        }
                        pingback.recycle();
                    } else if (timingPolicy == 2) {
                        pingback.recycle();
                    }
                }
                break;

            // A delay trigger fired but found nothing due, so the alarm at that target time is
            // stripped and the schedule reset instead of adding one.
            case 0:
            case 6:
                PingbackLog.v(TAG, "DELAY_TIME_UP query nothing by time: ", targetTime,
                        " and resetAlarm");
                if (mScheduleManager != null) {
                    mScheduleManager.stripAndReset(targetTime);
                }
                break;
            case 4:
            case 5:
                PingbackLog.v(TAG, "CLIENT_START or CLEARANCE query nothing by time:", targetTime);
                break;
            default:
                break;
        }
    }

    /**
     * The monitor is notified before the empty check, so it also sees null or empty lists.
     * Guaranteed pingbacks are deleted from both stores whichever one held them. Then come the
     * one-time stale purge and a sweep throttled by performDbSweepingDelivery.
     */
    private void handleSuccess(List<Pingback> pingbacks) {
        mPingbackMonitor.onSuccess(pingbacks);
        if (pingbacks == null || pingbacks.isEmpty()) {
            return;
        }

        if (mScheduleManager != null) {
            // Passes the whole sent batch to ScheduleManager before any pingback in it is
            // recycled.
            mScheduleManager.findMaxToDelete(pingbacks);
        }

        if (PingbackLog.isDebug()) {
            PingbackLog.v(TAG, "===== Success: ", pingbacks.size(), " pingbacks sent. uuids=",
                    PingbackHelper.getPingbackUuids(pingbacks));
        }

        //发送成功了,清理一次
        for (Pingback p : pingbacks) {
            if (p.isGuarantee()) {
                // 成功了应该清理
                if(mmKvDataSource == null){
                    mmKvDataSource = new MmkvPingbackDataSource();
                }
                mmKvDataSource.deleteOne(p);
                mPingbackDataSource.deleteOne(p);
                if (PingbackLog.isDebug()) {
                    PingbackLog.i(TAG,"handleSuccess#cleanPingback");
                }
            }

            // Every pingback is recycled after its deletes, so the list must not be used once this
            // loop ends.
            p.recycle();
        }

        doCleaning();
        //进行一次闲时调度
        performDbSweepingDelivery("Sweep_Deliver_From_HandleSuccess");
    }

    /**
     * Example: with a maximum lifetime of three days, a pingback created more than three days ago
     * is dropped and, if guaranteed, deleted from both stores. Pingbacks still alive are retried
     * only when marked for retry and handleRetry accepts them; all others are reported as
     * discarded.
     */
    private void handleError(List<Pingback> pingbacks, Exception e) {
        mPingbackMonitor.onFailure(pingbacks);

        if (pingbacks == null || pingbacks.isEmpty()) {
            return;
        }

        List<Pingback> retrying = new ArrayList<>();
        long delayMax = 0;
        long delayRetryMax = 0;
        long giveUpCreateAt = System.currentTimeMillis() - PingbackConfig.getPingbackMaximumLifetime();

        for (Pingback p : pingbacks) {
            // A createAt of 0 or less never counts as expired here.
            if (p.getCreateAt() > 0L && p.getCreateAt() < giveUpCreateAt) {
                if (PingbackLog.isDebug()) {
                    PingbackLog.v(TAG, "This Pingback is old enough, dropping.", p);
                }
                if (p.isGuarantee()) {
                    // 过期了应该清理
                    if(mmKvDataSource == null){
                        mmKvDataSource = new MmkvPingbackDataSource();
                    }
                    mmKvDataSource.deleteOne(p);
                    mPingbackDataSource.deleteOne(p);
                    if (PingbackLog.isDebug()) {
                        PingbackLog.i(TAG,"handleError#cleanPingback");
                    }
                }
                mPingbackMonitor.onDiscard(p, 5000);
                continue;
            }
            // Read before updateSendTargetTime below, so delayMax holds the largest target time
            // the batch had when it failed.
            if (p.getSendTargetTimeMillis() > delayMax) {
                delayMax = p.getSendTargetTimeMillis();
            }
            if (p.isRetryPingback()) {
                if (p.handleRetry()) {
                    mPingbackMonitor.onRetry(p, p.getRetryCount());
                    if (PingbackLog.isDebug()) {
                        PingbackLog.v(TAG, "Scheduling retry No.", p.getRetryCount(), " ", p);
                    }

                    if (p.isGuarantee()) {
                        // State is reset to 0 before saving. handlePendingResult increments retry
                        // times only for records it loads in state 1, so this retry is not counted
                        // twice.
                        p.setState(0);
                        long updateResult;
                        if(PingbackDbUtils.isHandlePingbackByMmkv(p)){
                            if(mmKvDataSource == null){
                                mmKvDataSource = new MmkvPingbackDataSource();
                            }
                            updateResult = mmKvDataSource.saveOrUpdateOne(p);
                        }else{
                            updateResult = mPingbackDataSource.saveOrUpdateOne(p);
                        }

                        if (updateResult <= 0) {
                            PingbackLog.e(TAG,"handleError 更新失败");
                        }
                    }

                    retrying.add(p);

                    // The returned value is kept as the largest retry delay and later registered
                    // with ScheduleManager.add.
                    long retryDelayMillis =  p.updateSendTargetTime();
                    if (retryDelayMillis > delayRetryMax) {
                        delayRetryMax = retryDelayMillis;
                    }
                } else {
                    mPingbackMonitor.onDiscard(p, 1001);
                    if (PingbackLog.isDebug()) {
                        PingbackLog.d(TAG, "Drop pingback after retry ", p, ", ",
                                (e != null) ? e.getMessage() : "");
                    }
                }
            } else { // Not retrying pingback. drop it here.
                mPingbackMonitor.onDiscard(p, 1000);
                if (PingbackLog.isDebug()) {
                    PingbackLog.d(TAG, "Drop pingback due to request failure. ", p, ", ",
                            (e != null) ? e.getMessage() : "");
                }
            }
        }

        if (mScheduleManager != null) {
            // The alarm at the old largest target is stripped before the new retry time is added.
            if (delayMax > 0) {
                mScheduleManager.stripAndReset(delayMax);
            }

            if (delayRetryMax > 0) {
                mScheduleManager.add(delayRetryMax);
            }
        }

        if (!retrying.isEmpty()) {
            if(mmKvDataSource == null){
                mmKvDataSource = new MmkvPingbackDataSource();
            }
            for (Pingback pingback : retrying) {
                // 插入操作和查询操作是一对一的
                if(PingbackDbUtils.isHandlePingbackByMmkv(pingback)){
                    // Every retrying pingback is handed to savePingback here, including the
                    // guaranteed ones already saved synchronously above.
                    PingbackExecutorUtil.savePingback(pingback, mmKvDataSource);
                }else{
                    PingbackExecutorUtil.savePingback(pingback, mPingbackDataSource);
                }
            }
        }

        doCleaning();
    }

    /**
     * One-shot per singleton. The flag is set before the task is posted, so later callbacks skip
     * cleaning even if the task has not run yet. The cutoff is fixed at call time, not when the
     * task runs.
     */
    private void doCleaning() {
        if (mCleanerExecuted) {
            return;
        }

        mCleanerExecuted = true;
        final long maxCreateAt = System.currentTimeMillis() - PingbackConfig.getPingbackMaximumLifetime();
        PingbackExecutorUtil.executeMiscTasks(new Runnable() {
            @Override
            public void run() {
                mPingbackDataSource.cleanStaled(maxCreateAt);
                if(mmKvDataSource == null){
                    mmKvDataSource = new MmkvPingbackDataSource();
                }
                mmKvDataSource.cleanStaled(maxCreateAt);
            }
        });
    }

    /**
     * Returns the batch to send, and an empty list means nothing should be sent now. For trigger 3
     * only a pingback with a non-empty URL is considered. Triggers 6, 7 and 5 return through the
     * MMKV post-processing; the rest fall through to handlePendingResult.
     */
    private List<Pingback> preparePingbacks(int from, Pingback pingback, long targetTime) {
        boolean added = false;
        List<Pingback> pendingResults = null;
        switch (from) {
            case 3:
                // ADD
                if (pingback != null && !TextUtils.isEmpty(pingback.getUrl())) {
                    int pbTiming = pingback.getTimingPolicy();
                    if (PingbackLog.isDebug()) {
                        PingbackLog.i(TAG, "preparePingbacks_ADD:" + pbTiming);
                    }

                    if (pbTiming == 0) {
                        // The limit is one below the load cap, leaving room for the new pingback.
                        // Example: a cap of 20 with 19 stored loads up to 19 records due by now
                        // plus this pingback's delay, then appends it, giving 20.
                        int limit = PingbackConfig.getMaxDbLoadLimitation() - 1;
                        if (PingbackDbUtils.isHandlePingbackByMmkv(pingback)) {
                            if(mmKvDataSource == null){
                                mmKvDataSource = new MmkvPingbackDataSource();
                            }
                            if (mmKvDataSource.getPingbackCount(pbTiming) >= limit) {
                                pendingResults = mmKvDataSource.getPending(
                                        0,
                                        limit,
                                        pingback.getDelayTimeMillis() + System.currentTimeMillis());
                                added = true;
                            }
                        } else if (mPingbackDataSource.getPingbackCount(pbTiming) >= limit) {
                            pendingResults = mPingbackDataSource.getPending(
                                    0,
                                    limit,
                                    pingback.getDelayTimeMillis() + System.currentTimeMillis());
                            added = true;
                        }
                    } else if (pbTiming == 1) {
                        // Policy 1 always sets added, so the new pingback is always sent. If the
                        // MMKV source is null, nothing is loaded and the batch holds only this
                        // pingback.
                        int limit = PingbackConfig.getMaxAccumulateCount() - 1;
                        if (PingbackDbUtils.isHandlePingbackByMmkv(pingback)) {
                            if (mmKvDataSource != null) {
                                pendingResults = mmKvDataSource.getPending(1, limit, System.currentTimeMillis());
                            }
                        } else {
                            pendingResults = mPingbackDataSource.getPending(1, limit, System.currentTimeMillis());
                        }
                        added = true;
                    } else if (pbTiming == 2) {
                        int limit = PingbackConfig.getMaxAccumulateCount() - 1;
                        if (PingbackDbUtils.isHandlePingbackByMmkv(pingback)) {
                            if(mmKvDataSource == null){
                                mmKvDataSource = new MmkvPingbackDataSource();
                            }
                            // Same count threshold as policy 0, but pending records are loaded
                            // without a time bound.
                            if (mmKvDataSource.getPingbackCount(pbTiming) >= limit) {
                                pendingResults = mmKvDataSource.getPending(pbTiming, limit);
                                added = true;
                            }
                        } else if (mPingbackDataSource.getPingbackCount(pbTiming) >= limit) {
                            pendingResults = mPingbackDataSource.getPending(pbTiming, limit);
                            added = true;
                        }
                    }

                    // Only when added is the new pingback appended, creating the list if no
                    // records were loaded.
                    if (added) {
                        if (pendingResults == null) {
                            pendingResults = new LinkedList<>();
                        }
                        pendingResults.add(pingback);
                    }
                } else {
                    PingbackLog.d(TAG, "Pingback with empty url: ", pingback);
                }
                //Prevent IndexOutOfBoundsException
                try {
                    if (pendingResults != null && !pendingResults.isEmpty()) {
                        // The loop runs over a copy, so removing from pendingResults does not
                        // disturb iteration. Entries for which useOptAddLogic is true are dropped,
                        // except those with the launch pingback name. Any Throwable is caught, and
                        // the batch continues.
                        List<Pingback> temp = new ArrayList<>(pendingResults);
                        for (Pingback pb : temp) {
                            if (PingbackRecordUtils.useOptAddLogic(pb)) {
                                if (!"startupexit_pbcldctr".equals(pb.getName())){
                                    pendingResults.remove(pb);
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            case 0:
                // DELAY_TIME_UP
                if (targetTime <= 0L) {
                    targetTime = System.currentTimeMillis();
                }

                // The 60000 ms margin also takes records due within the next minute. Example:
                // target 10:00:00 loads records due up to 10:01:00.
                pendingResults = mPingbackDataSource
                        .getDelayPending(targetTime + 60000L);

                if (PingbackLog.isDebug()) {
                    PingbackLog.i(TAG, "preparePingbacks_" + "DELAY_TIME_UP" + ":");
                }
                break;
            case 6:
                // MMKV DELAY_TIME_UP
                if (targetTime <= 0L) {
                    targetTime = System.currentTimeMillis();
                }

                if(mmKvDataSource == null){
                    mmKvDataSource = new MmkvPingbackDataSource();
                }

                pendingResults = mmKvDataSource
                        .getDelayPending(targetTime + 60000L);
                if (pendingResults != null) {
                    // MMKV results go straight to handlePendingResultByMmkv and return early,
                    // skipping handlePendingResult below.
                    return handlePendingResultByMmkv(from, pendingResults);
                }
                return Collections.emptyList();
            case 1:
                // CLIENT_START
                PingbackLog.d(TAG,"启动补投开始:Sqlite");
                int totalPingbackCounts = mPingbackDataSource.getAllCount();
                if(totalPingbackCounts > 0){
                    // The stored total is reported to QosMonitor only when positive, before the
                    // batch is loaded.
                    QosMonitor.getInstance().saveInitCount(totalPingbackCounts);
                }
                pendingResults = mPingbackDataSource.getAllForStart(System.currentTimeMillis(), PingbackConfig.getClientStartMaxDbLoadLimitation());
                PingbackLog.d(TAG,"启动补投：Sqlite库存总数为："+totalPingbackCounts);
                if (PingbackLog.isDebug()) {
                    if(pendingResults != null && !pendingResults.isEmpty()){
                        PingbackLog.d(TAG,"启动补投：sqlite此次投递数为："+pendingResults.size());
                    }else{
                        PingbackLog.d(TAG,"启动补投：sqlite此次无投递");
                    }
                }
                break;
            case 7:
                // MMKV CLIENT_START
                PingbackLog.d(TAG,"启动补投开始:MMKV");
                if(mmKvDataSource == null){
                    mmKvDataSource = new MmkvPingbackDataSource();
                }
                int totalPingbackCountsMmkv = mmKvDataSource.getAllCount();
                if(totalPingbackCountsMmkv > 0){
                    QosMonitor.getInstance().saveInitCount(totalPingbackCountsMmkv);
                }
                PingbackLog.d(TAG,"启动补投：mmkv库存总数为："+totalPingbackCountsMmkv);
                // The load uses the same limit as the SQLite startup replay.
                pendingResults = mmKvDataSource.getAllForStart(System.currentTimeMillis(), PingbackConfig.getClientStartMaxDbLoadLimitation());
                if(pendingResults != null && !pendingResults.isEmpty()){
                    PingbackLog.d(TAG,"启动补投：mmkv此次投递数为"+pendingResults.size());
                }else{
                    PingbackLog.d(TAG,"启动补投：mmkv此次无投递");
                }
                if (pendingResults != null) {
                    return handlePendingResultByMmkv(from, pendingResults);
                }
                return Collections.emptyList();
            case 4:
                // Sqlite常规投递
                pendingResults = mPingbackDataSource.getPending(
                        -1,
                        PingbackConfig.getMaxDbLoadLimitation(),
                        targetTime);
                if (PingbackLog.isDebug()) {
                    PingbackLog.d(TAG,"Sqlite常规清理（success之后）");
                    if(pendingResults != null && !pendingResults.isEmpty()){
                        PingbackLog.d(TAG,"Sqlite常规清理:投递的Pingback数："+pendingResults.size());
                    }else{
                        PingbackLog.d(TAG,"Sqlite常规清理:没有要投递的pingback");
                    }
                }
                break;
            case 5:
                //MMKV常规投递
                if(mmKvDataSource == null){
                    mmKvDataSource = new MmkvPingbackDataSource();
                }
                pendingResults = mmKvDataSource.getPending(
                        -1,
                        PingbackConfig.getMaxDbLoadLimitation(),
                        targetTime);
                if (PingbackLog.isDebug()) {
                    PingbackLog.d(TAG,"MMKV常规清理（success之后）");
                    if(pendingResults != null && !pendingResults.isEmpty()){
                        PingbackLog.d(TAG,"MMKV常规清理:投递的Pingback数："+pendingResults.size());
                    }else{
                        PingbackLog.d(TAG,"MMKV常规清理:没有要投递的pingback");
                    }
                }
                if (pendingResults != null) {
                    return handlePendingResultByMmkv(from, pendingResults);
                }
                return Collections.emptyList();
            default:
                // Unhandled trigger codes, such as 2, give an empty list, and
                // storePingbackForScheduling then does nothing for them.
                return Collections.emptyList();
        }

        if (pendingResults != null) {
            // Trigger 3 also ends here when the pingback is MMKV-handled, and handlePendingResult
            // then picks the store per pingback.
            return handlePendingResult(from, pendingResults);
        }
        return Collections.emptyList();
    }

    /**
     * Marks guaranteed pingbacks in flight (state 1) and saves them, counting a retry when a
     * record was already in flight. New pingbacks take their id from the save result. Loaded
     * records whose save failed are kept out of this batch. Non-guaranteed loaded records are
     * deleted before sending. The list is changed in place and returned.
     */
    private List<Pingback> handlePendingResult(int from, List<Pingback> pendings) {
        if (PingbackLog.isDebug()) {
            PingbackLog.i(TAG, "from=" + PbTrigger.getPbTrigger(from),
                    " handlePendingResult, uuids:", PingbackHelper.getPingbackUuids(pendings),
                    " stack:", Log.getStackTraceString(new Exception()));
        }

        List<Pingback> intransient = new ArrayList<>();
        List<Pingback> errors = new ArrayList<>();
        for (Pingback p : pendings) {
            if (p.isGuarantee()) {
                if (p.getState() == 1) {
                    p.updateRetryTimes();
                }

                p.setState(1);
                long updateResult;
                if(PingbackDbUtils.isHandlePingbackByMmkv(p)){
                    if(mmKvDataSource == null){
                        mmKvDataSource = new MmkvPingbackDataSource();
                    }
                    updateResult = mmKvDataSource.saveOrUpdateOne(p);
                }else{
                    updateResult = mPingbackDataSource.saveOrUpdateOne(p);
                }

                if (updateResult <= 0) {//添加到DB失败
                    PingbackLog.e(TAG, "handlePendingResult 更新失败");
                    // A new pingback whose save failed is still sent, because only loaded records
                    // are put in the error list.
                    if (p.isFromDb()) {
                        errors.add(p);
                    }
                    continue;
                }

                //非DB数据的,补充ID
                if (!p.isFromDb()) {
                    p.setId(updateResult);
                }
            } else {
                //非保证送达的DB数据,清理
                if (p.isFromDb()) {
                    intransient.add(p);
                }
            }
        }

        boolean loaded = !intransient.isEmpty();
        if (loaded) {
            // If the delete count differs from the list size, every non-guaranteed loaded record
            // is removed from the batch. Example: 3 records and a delete count of 2 means none of
            // the 3 is sent.
            if (mPingbackDataSource.deleteAll(intransient) != intransient.size()) {
                pendings.removeAll(intransient);
            }
        }

        if (!errors.isEmpty()) {
            //保存失败的，本次不发送
            pendings.removeAll(errors);
        }

        return pendings;
    }

    /**
     * Same marking as handlePendingResult, but every save and delete goes to the MMKV store,
     * whatever isHandlePingbackByMmkv would say.
     */
    private List<Pingback> handlePendingResultByMmkv(int from, List<Pingback> pendings) {
        if (PingbackLog.isDebug()) {
            PingbackLog.i(TAG, "from=" + PbTrigger.getPbTrigger(from),
                    " handlePendingResultByMmkv, uuids:", PingbackHelper.getPingbackUuids(pendings),
                    " stack:", Log.getStackTraceString(new Exception()));
        }

        List<Pingback> intransient = new ArrayList<>();
        List<Pingback> errors = new ArrayList<>();
        for (Pingback p : pendings) {
            if (p.isGuarantee()) {
                if (p.getState() == 1) {
                    p.updateRetryTimes();
                }

                p.setState(1);
                if(mmKvDataSource == null){
                    mmKvDataSource = new MmkvPingbackDataSource();
                }
                long updateResult = mmKvDataSource.saveOrUpdateOne(p);

                if (updateResult <= 0) {//添加到DB失败
                    PingbackLog.e(TAG, "handlePendingResultByMmkv 更新失败");
                    if (p.isFromDb()) {
                        errors.add(p);
                    }
                    continue;
                }

                //非DB数据的,补充ID
                if (!p.isFromDb()) {
                    p.setId(updateResult);
                }
            } else {
                //非保证送达的DB数据,清理
                if (p.isFromDb()) {
                    intransient.add(p);
                }
            }
        }

        boolean loaded = !intransient.isEmpty();
        if (loaded) {
            // The source is non-null here, since the loop above creates it before saving and the
            // delete needs at least one non-guaranteed record.
            if (mmKvDataSource.deleteAll(intransient) != intransient.size()) {
                pendings.removeAll(intransient);
            }
        }

        //保存失败的，本次不发送
        if (!errors.isEmpty()) {
            pendings.removeAll(errors);
        }

        return pendings;
    }

    void cancel() {
        if (mScheduleManager != null) {
            // Cancels every alarm held by ScheduleManager and touches neither store.
            mScheduleManager.cancelAll();
        }
    }

    public InternalScheduler setPingbackDataSource(PingbackDataSource pingbackDataSource) {
        // Only this field changes. The constructor, by contrast, also registers its source with
        // PingbackExecutorUtil and SharedEnv. Returns this for chaining.
        mPingbackDataSource = pingbackDataSource;
        return this;
    }

    public HashSet<PingbackRecord> getPingbackRecordSet() {
        // Returns the live set itself, so callers share the instance the constructor created.
        return mPingbackRecordSet;
    }
}
