/*
 * Turns requested wall-clock delivery times into a single pending alarm on a background Handler
 * thread, and posts debounced database sweep requests on that same thread. mTargetTimeList holds
 * the pending times in ascending order. add merges each new time into the list, so times within
 * 5000 ms of the head or tail collapse into one, and only the head is armed as a MSG_TIME_UP
 * message. findMaxToDelete and stripAndReset drop times up to a given point and re-arm for the
 * next one. When an alarm or sweep fires, DelayHandler checks the network and calls back into the
 * default PingbackManagerInternal.
 */
package org.velreren.android.pingback;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.velreren.android.pingback.context.PingbackContextHolder;
import org.velreren.android.pingback.internal.PingbackConfig;
import org.velreren.android.pingback.internal.logger.PingbackLog;
import org.velreren.android.pingback.internal.utils.PingbackNetworkUtils;

/**
 * 定时发送的管理器<br>
 * 该管理器会计算最合适的时间点
 */
class ScheduleManager {

    private static final String TAG = "PingbackManager.ScheduleManager";
    // 随机延迟容忍最小值
    private static final long MIN_INTERVAL = 5000L;

    private Handler mHandler;

    /**
     * Kept ascending, and its first element is normally the time that is currently armed; later
     * entries wait until earlier ones are removed by stripAndReset or trimToNow.
     */
    private LinkedList<Long> mTargetTimeList = new LinkedList<>();
    private static final int MSG_TIME_UP = 1;
    private static final int MSG_SWEEPING = 2;
    private static final int MSG_SWEEPING_MMKV = 3;

    ScheduleManager() {
        // 后台线程优先级
        HandlerThread targetTimeThread = new HandlerThread("pb-delay-handler", 10);
        targetTimeThread.start();
        mHandler = new DelayHandler(targetTimeThread.getLooper());
    }

    void cancelAll() {
        cancel();
    }

    private void scheduleNextDeliverAt(long nextTime) {
        long delay = nextTime - System.currentTimeMillis();
        if (PingbackLog.isDebug()) {
            PingbackLog.v(TAG, "Schedule next alarm: ", nextTime, "(", delay, ")");
        }

        // Handler timing uses uptime, so the wall-clock gap is added to
        // SystemClock.uptimeMillis(). A target already in the past gives a negative delay, and the
        // message is handled as soon as the looper reaches it. The target time travels in msg.obj
        // for handleDelay.
        mHandler.sendMessageAtTime(mHandler.obtainMessage(MSG_TIME_UP, nextTime), SystemClock.uptimeMillis() + delay);
    }

    private void cancel() {
        if (PingbackLog.isDebug()) {
            PingbackLog.v(TAG, "Removing previous messages...");
        }
        // Only MSG_TIME_UP is removed; pending sweep messages stay queued.
        mHandler.removeMessages(MSG_TIME_UP);
    }

    /**
     * 设置新的targetTime
     */
    public synchronized void add(long targetTime) {
        if (mTargetTimeList.isEmpty()) {
            mTargetTimeList.addFirst(targetTime);
        } else {
            long first = mTargetTimeList.getFirst();

            // With head 20000: 14000 becomes the new head and is armed; 23000 replaces the head,
            // so the alarm moves later; anything from 15000 to 20000 is dropped; 26000 goes to the
            // tail logic below.
            if (targetTime < (first - MIN_INTERVAL)) {
                mTargetTimeList.addFirst(targetTime);
            } else if (targetTime > first) {
                if (targetTime <= first + MIN_INTERVAL) {
                    mTargetTimeList.removeFirst();
                    mTargetTimeList.addFirst(targetTime);
                } else {
                    if (mTargetTimeList.size() == 1) {
                        mTargetTimeList.addLast(targetTime);
                    } else {
                        // The tail follows the same merge rules but is never re-armed. A time
                        // within 5000 ms after the last entry replaces it, one within 5000 ms
                        // before it (or equal to it) is dropped, and anything else is appended and
                        // the list re-sorted. Middle entries are never compared.
                        long last = mTargetTimeList.getLast();
                        if (targetTime < last - MIN_INTERVAL) {
                            mTargetTimeList.addLast(targetTime);
                            Collections.sort(mTargetTimeList);
                        } else if (targetTime > last) {
                            if (targetTime <= last + MIN_INTERVAL) {
                                mTargetTimeList.removeLast();
                                mTargetTimeList.addLast(targetTime);
                            } else {
                                mTargetTimeList.addLast(targetTime);
                                Collections.sort(mTargetTimeList);
                            }
                        }
                    }
                    // 不需要更新定时
                    targetTime = -1;
                }
            } else {
                // 不需要更新定时
                targetTime = -1;
            }
        }

        // targetTime stays positive only when the head changed; otherwise the list is trimmed and
        // its head re-armed.
        if (targetTime > 0) {
            if (PingbackLog.isDebug()) {
                PingbackLog.v(TAG, "New targetTime added.");
            }
            cancel();
            scheduleNextDeliverAt(targetTime);
        } else {
            if (PingbackLog.isDebug()) {
                PingbackLog.v(TAG, "No need to update alarm.");
            }
            // 确保移除掉已经过期的时间，移除掉的的话，定时就取消掉
            long nextTime = trimToNow();
            if (nextTime > 0) {
                cancel();
                scheduleNextDeliverAt(nextTime);
            }
        }

        if (PingbackLog.isDebug()) {
            PingbackLog.v(TAG, "[AFTER ADD] Current mTargetTimeList: ", String.valueOf(mTargetTimeList));
        }
    }

    /**
     * Anything due within the next 500 ms counts as expired. If now+500 is 100500, [100300,
     * 120000] loses 100300 and returns 120000, while [100300] loses it and returns 102500, so one
     * alarm still fires. It returns 0 only for a list that was empty on entry. The method is
     * private and called only from add, which holds the lock.
     */
    private long trimToNow() {
        long now = System.currentTimeMillis() + 500;

        while (!mTargetTimeList.isEmpty()) {
            long targetTime = mTargetTimeList.getFirst();
            if (targetTime > now) {
                return targetTime;
            }
            mTargetTimeList.removeFirst();
            // 列表清空后仍安排一次定时
            if (mTargetTimeList.isEmpty()) {
                return now + 2000;
            }
        }
        return 0;
    }


    /**
     * 找到最大的targetTime，删除到该时间为止
     *
     * @param pingbacks 需要发送的pingback列表
     */
    void findMaxToDelete(List<Pingback> pingbacks) {
        // Only delayed pingbacks count; if none has a positive target time, the list and the alarm
        // are left untouched.
        long maxTargetTime = 0;
        for (Pingback pingback : pingbacks) {
            if (pingback.isDelay() && pingback.getSendTargetTimeMillis() > maxTargetTime) {
                maxTargetTime = pingback.getSendTargetTimeMillis();
            }
        }

        if (maxTargetTime > 0) {
            PingbackLog.v(TAG, "Update alarm to match the max targetTime: ", maxTargetTime);
            stripAndReset(maxTargetTime);
        }
    }


    /**
     * 去掉不晚于指定from（或当前时间）的targetTime，并定时到下一个
     *
     * @param from 参考时间线
     */
    synchronized void stripAndReset(long from) {
        // Cancelling first means an empty list, or one where every time is at or before from, ends
        // with no alarm armed.
        cancel();
        if (mTargetTimeList.isEmpty()) {
            return;
        }

        long now = System.currentTimeMillis();
        // Clamping to now removes past times even when from is earlier. For example, now 10000,
        // from 8000 and [9000, 10000, 16000] remove the first two and arm 16000. Unlike trimToNow,
        // there is no 500 ms margin and no fallback alarm.
        if (from < now) {
            from = now;
        }

        Iterator<Long> iterator = mTargetTimeList.iterator();
        while (iterator.hasNext()) {
            long targetTime = iterator.next();
            if (targetTime > from) {
                scheduleNextDeliverAt(targetTime);
                break;
            }
            iterator.remove();
        }

        if (PingbackLog.isDebug()) {
            PingbackLog.v(TAG, "Current queued timestamp: ", String.valueOf(mTargetTimeList));
        }
    }

    /**
     * Work posted through this handler runs serially on the same thread as alarms and sweeps.
     */
    public Handler getHandler() {
        return mHandler;
    }

    public void scheduleNextDbSweeping(String from) {
        // Removing first means repeated calls keep only the latest sweep. The delay comes from
        // PingbackConfig for the given source, and the two sweep kinds use separate codes so they
        // are scheduled independently.
        mHandler.removeMessages(MSG_SWEEPING);
        mHandler.sendEmptyMessageDelayed(MSG_SWEEPING, PingbackConfig.getDbSweepDeliverInterval(from));
    }

    public void scheduleNextDbSweepingByMMkv(String from) {
        mHandler.removeMessages(MSG_SWEEPING_MMKV);
        mHandler.sendEmptyMessageDelayed(MSG_SWEEPING_MMKV, PingbackConfig.getDbSweepDeliverInterval(from));
    }

    /**
     * Being static, it holds no reference to the ScheduleManager; it looks up
     * PingbackManager.getDefault() for each message.
     */
    private static final class DelayHandler extends Handler {
        private DelayHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TIME_UP) {
                handleDelay(msg);
            } else if (msg.what == MSG_SWEEPING) {
                handleSweeping();
            } else if (msg.what == MSG_SWEEPING_MMKV) {
                handleSweepingMmkv();
            }
        }

        /**
         * Returns null when the default manager is not a PingbackManagerInternal, and then every
         * handler does nothing.
         */
        private PingbackManagerInternal getPingbackManager() {
            IPingbackManager manager = PingbackManager.getDefault();
            if (manager instanceof PingbackManagerInternal) {
                return (PingbackManagerInternal) manager;
            }

            return null;
        }

        private void handleSweeping() {
            // With no network the sweep is dropped; nothing here posts it again.
            if (!PingbackNetworkUtils.isNetAvailable(PingbackContextHolder.getContext())) {
                return;
            }

            // 如果当前网络可用，则直接策略
            PingbackManagerInternal manager = getPingbackManager();
            if (manager != null) {
                manager.handlePingbackDbSweeping("Sweep_Deliver_From_Delay_HandleSweeping");
            }
        }

        private void handleSweepingMmkv() {
            if (!PingbackNetworkUtils.isNetAvailable(PingbackContextHolder.getContext())) {
                return;
            }

            // 如果当前网络可用，则直接策略
            PingbackManagerInternal manager = getPingbackManager();
            if (manager != null) {
                // Both sweep kinds reach the same manager entry and differ only in the source
                // label.
                manager.handlePingbackDbSweeping("Sweep_Deliver_From_Delay_HandleSweepingMmkv");
            }
        }

        private void handleDelay(Message msg) {
            if (!PingbackNetworkUtils.isNetAvailable(PingbackContextHolder.getContext())) {
                return;
            }

            // 如果当前网络可用，则直接策略
            Long targetTime = (Long) msg.obj;
            // obj is null only for a MSG_TIME_UP posted without an object, for example through
            // getHandler; the current time is used instead.
            if (targetTime == null) {
                targetTime = System.currentTimeMillis();
            }

            PingbackManagerInternal manager = getPingbackManager();
            if (manager != null) {
                manager.handlePingbackScheduled(targetTime);
            }
        }
    }
}
