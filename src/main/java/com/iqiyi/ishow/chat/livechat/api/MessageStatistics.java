/*
 * Counts chat messages received and dropped, per message type and in total. create returns either
 * a counting implementation or one whose methods all return 0, so callers never need to check
 * whether statistics are on. Per-type counters live in SparseArrays guarded by the instance lock,
 * while each counter is an AtomicLong incremented outside the lock. toString reports the received
 * total and the dropped counts per type, and reset clears every counter.
 */
package com.iqiyi.ishow.chat.livechat.api;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

abstract class MessageStatistics {
    public static MessageStatistics create(boolean enable) {
        if (enable) {
            return new MessageStatisticsImpl();
        } else {
            return new MessageStatisticsNoop();
        }
    }

    abstract long onMessageDropped(int type);

    abstract long onMessageDropped(String msg) throws JSONException;

    abstract long onMessageDropped(JSONObject msg) throws JSONException;

    abstract long onMessageReceived(int type);

    abstract long onMessageReceived();

    abstract void reset();

    private static class MessageStatisticsImpl extends MessageStatistics {
        private SparseArray<AtomicLong> lostMessageStatistics = new SparseArray<>();
        private SparseArray<AtomicLong> receivedMessageStatistics = new SparseArray<>();
        private AtomicLong messageCount = new AtomicLong();

        @Override
        public long onMessageDropped(int type) {

            AtomicLong count;
            synchronized (this) {
                count = lostMessageStatistics.get(type);
                if (count == null) {
                    count = new AtomicLong();
                    lostMessageStatistics.put(type, count);
                }
            }
            return count.addAndGet(1L);
        }

        @Override
        long onMessageDropped(JSONObject msg) throws JSONException {
            // Reads the type from key "t". getInt throws JSONException when the key is missing or
            // not a number.
            return onMessageDropped(msg.getInt("t"));
        }

        @Override
        public long onMessageDropped(String msg) throws JSONException {
            // Parses the whole string and reads the type from "msgType", a different key from the
            // JSONObject overload. Malformed JSON or a missing key throws JSONException.
            return onMessageDropped(new JSONObject(msg).getInt("msgType"));
        }

        @Override
        public long onMessageReceived(int type) {
            AtomicLong count;
            synchronized (this) {
                count = receivedMessageStatistics.get(type);
                if (count == null) {
                    count = new AtomicLong();
                    receivedMessageStatistics.put(type, count);
                }
            }
            return count.addAndGet(1L);
        }

        @Override
        long onMessageReceived() {
            // The overall total is a separate counter: onMessageReceived(int) does not raise it,
            // so a caller wanting both counts calls both methods.
            return messageCount.addAndGet(1);
        }

        @NonNull
        @Override
        public String toString() {
            int totalLostMessageCount = 0;
            SparseArray<AtomicLong> stat;
            synchronized (this) {
                // Cloning under the lock gives a stable set of keys to iterate. The clone still
                // shares the same AtomicLong objects, so the numbers read can keep changing while
                // the text is built.
                stat = lostMessageStatistics.clone();
            }
            StringBuilder builder = new StringBuilder();
            // With 10 received, 3 drops of type 5 and 1 of type 7, the result is
            // "\nReceiveTotal:10\nLostMessages:\n5:3\n7:1\nLostTotal:4\n". Per-type received
            // counts are not printed.
            builder.append("\nReceiveTotal:").append(messageCount);
            builder.append("\nLostMessages:\n");
            for (int i = 0; i < stat.size(); i++) {
                int key = stat.keyAt(i);
                totalLostMessageCount += stat.get(key).get();
                builder.append(key)
                        .append(":")
                        .append(stat.get(key).get())
                        .append("\n");
            }
            builder.append("LostTotal:").append(totalLostMessageCount).append("\n");
            return builder.toString();
        }

        @Override
        public void reset() {
            synchronized (this) {
                lostMessageStatistics.clear();
                receivedMessageStatistics.clear();
            }
            // This counter is reset outside the lock, so a concurrent increment may land before or
            // after it.
            messageCount.set(0);
        }
    }

    private static class MessageStatisticsNoop extends MessageStatistics {
        @Override
        long onMessageDropped(int type) {
            return 0;
        }

        @Override
        public long onMessageDropped(String msg) throws JSONException {
            return 0;
        }

        @Override
        long onMessageDropped(JSONObject msg) throws JSONException {
            return 0;
        }

        @Override
        long onMessageReceived(int type) {
            return 0;
        }

        @Override
        long onMessageReceived() {
            return 0;
        }

        @Override
        void reset() {
            // NOP
        }
    }
}
