/*
 * Opens the first USB serial device found, runs a restart handshake, then lets a background thread
 * repeatedly exchange 11-byte clock messages with the device to pair a device timestamp with a
 * host System.nanoTime value. Each round records nanoTime, writes a host-to-device message
 * carrying a rolling index and that time, reads the 11-byte reply, records nanoTime again and
 * hands both times plus the reply to doSyncTime. The expected order is openConnection, then
 * ThreadControl(true), and later ThreadControl(false), whose thread closes the port on exit.
 */
package com.qualerix.glasssdk2;

import android.content.Context;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

public class UsbSerial {
    private static final String TAG = "UsbSerial";

    private UsbSerialPort mPort;
    private CdcThread mCdcThread;
    /**
     * Gates the hex dump of the restart message and the per-round timing and offset logs.
     */
    private boolean DEBUG = false;

    /**
     * Type codes go in byte 1 of a ClockMsg; only SYNC_HOST_TO_DEV and SYNC_RESTART are sent here.
     */
    private char MSG_TYPE_SYNC_DEV_TO_HOST = 0x01;
    private char MSG_TYPE_SYNC_HOST_TO_DEV = 0x02;
    private char MSG_TYPE_CAMERA_TIEMSTMAP = 0x03;
    private char MSG_TYPE_SYNC_RESTART = 0x04;
    private char CLOCK_MSG_MAGIC = 0xda;

    /**
     * Element 0 holds the estimated device time and element 1 the host nanoTime it corresponds to;
     * ThreadControl zeroes both.
     */
    private long[] timeNano = new long[2];
    private Object object = new Object();
    private boolean mStartCloseUsb = false;
    private long last_sys_to_phone = 0;

    /**
     * Returns the shared array itself rather than a copy, so its contents change as the sync
     * thread stores new pairs.
     */
    public synchronized long[] getTimeNano() {
        return timeNano;
    }

    /**
     * Returns early with only a log when no driver exists or the device cannot be opened;
     * otherwise it uses the first driver's first port and waits 3 ms before the handshake.
     */
    public void openConnection(Context context) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // Find the first available driver.
        if (UsbSerialProber.getDefaultProber().findAllDrivers(usbManager).isEmpty()) {
            Log.d(TAG, "availableDrivers is empty");
            return;
        }
        UsbSerialDriver driver = UsbSerialProber.getDefaultProber().findAllDrivers(usbManager).get(0);
        // Open a connection to the first available driver.
        UsbDeviceConnection connection = usbManager.openDevice(driver.getDevice());
        if (connection == null) {
            Log.d(TAG, "connection is null");
            return;
        }
        mPort = driver.getPorts().get(0);

        try {
            mPort.open(connection);
            Thread.sleep(3);
            boolean ret = startSendClockMsg(mPort);
            Log.d(TAG, "openConnection: " + ret);
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    public synchronized boolean isOpen() {
        return mPort != null && mPort.isOpen() && mPort.getWriteEndpoint() != null && mPort.getReadEndpoint() != null;
    }

    /**
     * mStartCloseUsb keeps this false for the whole shutdown in ThreadControl(false), from its
     * start until the join has finished.
     */
    public boolean isRunning() {
        return mCdcThread != null && mCdcThread.Running && !mStartCloseUsb;
    }

    /**
     * Runs on the sync thread when its loop ends; nulling mPort makes any later cdcTransferTime
     * call return null.
     */
    public void closeConnection() {
        try {
            // Close the connection.
            if (mPort != null && mPort.isOpen()) {
                mPort.close();
                mPort = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a restart message with index 0 and timestamp 0, then waits up to 1 s for a reply;
     * success means exactly 11 bytes, one ClockMsg, came back.
     */
    boolean startSendClockMsg(UsbSerialPort port) {
        ClockMsg msg = new ClockMsg((byte)CLOCK_MSG_MAGIC, (byte)MSG_TYPE_SYNC_RESTART, (byte)0, 0);
        try {
            port.write(msg.toByteArray(), 1000);
            if (DEBUG) Log.d(TAG, "startSendClockMsg hex: " + SerialPortUtil.ByteArrToHex(msg.toByteArray()));
            byte[] buffer = new byte[64];
            // bulkIn
            int read = port.read(buffer, 1000);
            return read == 11;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A write IOException is only printed, so the caller notices a failed send only through the
     * read that follows.
     */
    void sendClockSyncMsg(UsbSerialPort port, byte index, long local_nano) {
        ClockMsg msg = new ClockMsg((byte)CLOCK_MSG_MAGIC, (byte)MSG_TYPE_SYNC_HOST_TO_DEV ,index, local_nano);
        try {
            port.write(msg.toByteArray(), 1000);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the 64-byte buffer only when exactly 11 bytes were read; a closed port, a read
     * exception (read stays 0) or any other length gives null.
     */
    byte[] cdcTransferTime(UsbSerialPort port, long system_time_nano, byte index) {
        // 获取 设备返回 的时钟数据
        byte[] buffer = new byte[64];
        if (null == port || !port.isOpen()) return null;

        // 写请求 (sync rqst)
        sendClockSyncMsg(port, index,system_time_nano);
        // 读回应 (sync resp)
        int read = 0;
        try {
            read = port.read(buffer, 1000);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return read == 11 ? buffer : null;
    }

    // 从数据包中取出 眼镜板时间戳
    long parseTimestamp(byte[] glassTime) {
        byte[] tmp = new byte[8];
        // Bytes 3 to 10 hold the 8-byte little-endian time, after magic, type and index, matching
        // the layout ClockMsg.toByteArray writes.
        System.arraycopy(glassTime, 3, tmp, 0, 8);
        long glassTimestamp = ByteBuffer.wrap(tmp).order(ByteOrder.LITTLE_ENDIAN).getLong();
        if (DEBUG) Log.d(TAG, "parseTime glass: " + glassTimestamp);
        return glassTimestamp;
    }

    // 计算眼镜板时间戳 到 系统时间戳的偏差
    void doSyncTime(long sys_send, long sys_receive, byte[] glassTime) {
        if (glassTime == null) return;
        long time_delta = sys_receive - sys_send;
        // Rounds slower than 1 ms are dropped, leaving the previous pair in timeNano.
        if (time_delta <= 1000000) {
            // Assumes the device stamped its reply halfway through the round trip: send 1,000,000
            // and receive 1,400,000 give delta 400,000, so device stamp 5,000,000 becomes
            // 5,200,000, paired with 1,400,000.
            long sometime = parseTimestamp(glassTime) + time_delta / 2;
            // sys_to_glass feeds only the debug log.
            long sys_to_glass = sys_receive - sometime;
            if (DEBUG) Log.d(TAG, "doSyncTime: " + (sys_to_glass -last_sys_to_phone));
            // Both elements are written under one lock so a device time is stored together with
            // its host time.
            synchronized (object) {
                timeNano[0] = sometime;
                timeNano[1] = sys_receive;
            }
        }
    }

    /**
     * A true argument starts the sync thread when none exists; false stops it and blocks until it
     * has exited and closed the port. Every call zeroes timeNano, even one that changes nothing.
     */
    public synchronized void ThreadControl(boolean close) {
        Log.d(TAG, "Set Thread: " + close);
        last_sys_to_phone = 0;
        timeNano[0] = 0;
        timeNano[1] = 0;
        if (close && mCdcThread == null) {
            mCdcThread = new CdcThread();
            mCdcThread.Running = true;
            mCdcThread.setPriority(Thread.MAX_PRIORITY);
            mCdcThread.setName("UsbSerialThread");
            mCdcThread.start();
        } else if (!close && mCdcThread != null) {
            try {
                // The flag is set before Running is cleared so isRunning reports false throughout
                // the join.
                mStartCloseUsb = true;
                mCdcThread.Running = false;//false cancel, true start
                mCdcThread.join();
                mCdcThread = null;
                mStartCloseUsb = false;
            } catch (Exception err) {
                Log.d(TAG, "Thread wait: " + err.toString());
            }
        } else {
            Log.d(TAG, "Thread status: " + close);
        }
    }

    private class CdcThread extends Thread {
        public volatile boolean Running;
        private byte index = 0;

        CdcThread() {

        }

        @Override
        public void run() {
            while (Running) {
                long start_sys_time = System.nanoTime();
                // 更新index
                if (index == Integer.MAX_VALUE) {
                    index = 0;
                } else {
                    // index is a byte, so 127 plus one wraps to -128, which the next line resets;
                    // indices run 1 to 127, then 0, 1 and on.
                    index++;
                    if (index < 0) index = 0;
                }

                // mPort is re-read each round; once it is null this returns null and doSyncTime
                // does nothing.
                byte[] glassTime = cdcTransferTime(mPort, start_sys_time, index);
                long end_sys_time = System.nanoTime();
                if (DEBUG) Log.e(TAG, "cdc transfer time: " + (end_sys_time - start_sys_time) / 1e6);

                // 计算偏差
                doSyncTime(start_sys_time, end_sys_time , glassTime);
                try {
                    // An interrupt here is only printed; the loop ends only when Running is false.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Closing from this thread means the join in ThreadControl(false) returns only after
            // the port is closed.
            closeConnection();
        }
    }

    class ClockMsg {
        byte magic;
        byte type;
        byte index;
        long timestamp;

        public ClockMsg(byte magic, byte type, byte index, long timestamp) {
            this.magic = magic;
            this.type = type;
            this.index = index;
            this.timestamp = timestamp;
        }

        public byte[] toByteArray() {
            // One byte each for magic, type and index plus an 8-byte timestamp give 11 bytes, the
            // reply length the readers check.
            ByteBuffer buffer = ByteBuffer.allocate(11);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.put(magic);
            buffer.put(type);
            buffer.put(index);
            buffer.putLong(timestamp);
            return buffer.array();
        }

    }

    static class SerialPortUtil {
        public static String Byte2Hex(Byte inByte) {
            return String.format("%02x", inByte).toUpperCase(Locale.ROOT);
        }
        /**
         * Every byte is followed by a space, including the last.
         */
        public static String ByteArrToHex(byte[] inBytArr) {
            StringBuilder strBuilder = new StringBuilder();
            for (byte b : inBytArr) {
                strBuilder.append(Byte2Hex(b));
                strBuilder.append(" ");
            }
            return strBuilder.toString();
        }
        private static String ByteArrToHex(byte[] inBytArr, int offset, int byteCount) {
            StringBuilder strBuilder = new StringBuilder();
            for (int j = offset; j < byteCount; j++) {
                strBuilder.append(Byte2Hex(inBytArr[j]));
            }
            return strBuilder.toString();
        }
    }
}
