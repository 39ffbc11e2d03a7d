/*
 * Drives the account UI through VrPassportHost to check two server-side protections. A phone whose
 * account guards new devices is sent to the second-verify page instead of getting an SMS code. A
 * locked phone is shown a dialog after SMS login, and confirming it clears the phone field.
 * liteWithPhone opens the lite login page through PassportService.toLogin, ticks the protocol box
 * and types the phone, leaving the submit click to each test.
 */
package com.iqiyi.pbui.verify;

import static com.iqiyi.vr.passport.VrPassportHost.await;
import static com.iqiyi.vr.passport.VrPassportHost.click;
import static com.iqiyi.vr.passport.VrPassportHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;

import com.iqiyi.psdk.base.verify.PsdkLoginSecVerifyManager;
import com.iqiyi.pui.login.LoginBySecondVerifyPage;
import com.iqiyi.vr.passport.PassportService;
import com.iqiyi.vr.passport.PassportUtils;
import com.iqiyi.vr.passport.VrPassportHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.basecore.widget.dialog.AlertDialog2;

@RunWith(RobolectricTestRunner.class)
public class PsdkLoginSecondVerifyTest {
    private VrPassportHost host;

    @Before
    public void setUp() throws Exception {
        host = VrPassportHost.start();
    }

    private LiteAccountActivity liteWithPhone(String phone) {
        PassportService.getInstance().toLogin();
        LiteAccountActivity lite = VrPassportHost.startedActivity(LiteAccountActivity.class);
        ((CheckBox) lite.findViewById(R.id.psdk_cb_protocol_info)).setChecked(true);
        type(lite, R.id.et_phone, phone);
        return lite;
    }

    @Test
    public void newDeviceOfAProtectedAccountOpensTheVerifyPage() {
        host.server.addAccount("86", "13800008888");
        host.server.protectNewDevices("86", "13800008888");
        LiteAccountActivity lite = liteWithPhone("13800008888");
        click(lite, R.id.tv_submit);
        // Submit finishes the lite page and opens LoginBySecondVerifyPage, with the masked phone
        // stored in the verify bean. No SMS code is issued for the phone.
        PhoneAccountActivity page = VrPassportHost.awaitStarted(PhoneAccountActivity.class);
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.psdk_page_container) instanceof LoginBySecondVerifyPage);
        assertEquals("138****8888", PsdkLoginSecVerifyManager.INSTANCE.getVerifyBean().phone);
        assertTrue(lite.isFinishing());
        assertEquals(null, host.server.smsCodeFor("86", "13800008888"));
    }

    @Test
    public void lockedAccountGetsTheForbiddenDialog() {
        host.server.lock("86", "13800009999");
        LiteAccountActivity lite = liteWithPhone("13800009999");
        click(lite, R.id.tv_submit);
        // The code-sent toast shows that the server has issued a code. Only then is the code read
        // from the server and typed into the code field.
        await(() -> ShadowToast.showedToast(lite.getString(R.string.psdk_code_sent)));
        type(lite, R.id.et_areacode, host.server.smsCodeFor("86", "13800009999"));
        click(lite, R.id.tv_sms_login);
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog2 && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("this account may not log in on this device", ((AlertDialog2) dialog).getMessageView().getText().toString());
        assertFalse(PassportUtils.isLogin());
        ((AlertDialog2) dialog).getPositiveBtn().performClick();
        await(() -> "".equals(((android.widget.TextView) lite.findViewById(R.id.et_phone)).getText().toString()));
    }
}
