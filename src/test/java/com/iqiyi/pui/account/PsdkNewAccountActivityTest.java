/*
 * Drives the account-switching activity through Robolectric. The first test logs in, logs out
 * while keeping the account, and opens the activity. It then finds the kept phone number in the
 * list, and a tap on that row logs the same user back in and finishes the activity. The second
 * test shows the multi-account dialog, recreates the activity as a rotation would, and checks that
 * the fragment manager no longer holds the dialog under its tag.
 */
package com.iqiyi.pui.account;

import static com.iqiyi.vr.passport.VrPassportHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.passportsdk.PassportLoginTest;
import com.iqiyi.passportsdk.multiaccount.MultiAccountResult;
import com.iqiyi.pui.multiAccount.MultiAccountDialog;
import com.iqiyi.vr.passport.PassportUtils;
import com.iqiyi.vr.passport.VrPassportHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.velreren.android.video.ui.account.R;

@RunWith(RobolectricTestRunner.class)
public class PsdkNewAccountActivityTest {
    private VrPassportHost host;

    @Before
    public void setUp() throws Exception {
        host = VrPassportHost.start();
    }

    @Test
    public void aKeptAccountIsListedByPhoneAndLogsInWithATap() {
        PassportLoginTest.login(host.server, "13800003434");
        String uid = PassportUtils.getUserId();
        // The uid is read before logout so the quick login can be checked to restore the same user
        // rather than a new one.
        host.logoutKeepingTheAccount();
        PsdkNewAccountActivity accounts = Robolectric.buildActivity(PsdkNewAccountActivity.class).setup().get();
        RecyclerView list = accounts.findViewById(R.id.switch_account_recycle);
        // The RecyclerView lays out its rows only after a frame has passed on the main looper, so
        // getChildAt would find no rows before this idle.
        VrPassportHost.idle();
        assertEquals(2, list.getAdapter().getItemCount());
        TextView phone = list.getChildAt(0).findViewById(R.id.psdk_show_phonenum);
        assertEquals("13800003434", phone.getText().toString());
        // Confirms the logout really took effect before the tap, so the later isLogin true comes
        // from the row's login.
        assertFalse(PassportUtils.isLogin());
        list.getChildAt(0).performClick();
        // A successful switch finishes the activity, so finishing is the signal that the login
        // request has completed.
        await(accounts::isFinishing);
        assertTrue(PassportUtils.isLogin());
        assertEquals(uid, PassportUtils.getUserId());
    }

    @Test
    public void theOtherAccountsDialogRecreatedAfterARotationIsNotShownAgain() {
        ActivityController<PsdkNewAccountActivity> controller = Robolectric.buildActivity(PsdkNewAccountActivity.class).setup();
        MultiAccountResult result = new MultiAccountResult();
        result.isRecommend = true;
        MultiAccountDialog dialog = new MultiAccountDialog();
        // No account list is given; only isRecommend is set on the result, which is enough to show
        // the dialog.
        dialog.setData(null, result);
        dialog.show(controller.get().getSupportFragmentManager(), "multiAccount");
        VrPassportHost.idle();
        // recreate destroys and rebuilds the activity, restoring fragments from saved state, so a
        // null lookup afterwards means the dialog was not brought back.
        controller.recreate();
        VrPassportHost.idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("multiAccount"));
    }
}
