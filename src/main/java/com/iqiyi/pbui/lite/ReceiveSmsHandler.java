package com.iqiyi.pbui.lite;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The resend countdown of an SMS code, one tick a second: message 1 starts (or goes on with) it,
 * from 60 seconds unless a count was set; message 2 stops it. At 0 the page may resend.
 */
public class ReceiveSmsHandler extends Handler {
    public static final int MSG_COUNT = 1;
    public static final int MSG_STOP = 2;
    private static final int SECONDS = 60;
    private final IUI ui;
    private int count = -1;

    public interface IUI {
        void countDown(int secondsLeft);

        void reCount();
    }

    public ReceiveSmsHandler(IUI ui) {
        super(Looper.getMainLooper());
        this.ui = ui;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_COUNT) {
            if (count < 0) {
                count = SECONDS;
            }
            removeMessages(MSG_COUNT);
            if (count > 0) {
                ui.countDown(count--);
                sendEmptyMessageDelayed(MSG_COUNT, 1000);
            } else {
                count = -1;
                ui.reCount();
            }
        } else if (msg.what == MSG_STOP) {
            removeMessages(MSG_COUNT);
            count = -1;
            ui.reCount();
        }
    }
}
