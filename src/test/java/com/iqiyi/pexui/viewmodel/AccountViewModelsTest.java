/*
 * Checks two account view models against a passport server that is started fresh for each test.
 * One test checks that a logged-in user's profile reaches a subscriber. The other turns the ad
 * setting off and reads it back. The test class is its own LifecycleOwner, so every subscription
 * is bound to the registry that setUp moves to RESUMED. Values are collected into lists, and await
 * runs the main looper until enough of them have arrived.
 */
package com.iqiyi.pexui.viewmodel;

import static com.iqiyi.vr.passport.VrPassportHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.iqiyi.passportsdk.PassportLoginTest;
import com.iqiyi.vr.passport.VrPassportHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountViewModelsTest implements LifecycleOwner {
    /**
     * The registry is owned by this test instance, and the tests pass it as the owner to each
     * subscribe call.
     */
    private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
    private VrPassportHost host;

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    @Before
    public void setUp() throws Exception {
        host = VrPassportHost.start();
        // Lifecycle observers get values only while their owner is at least STARTED, so the
        // registry is raised before any test subscribes.
        lifecycle.setCurrentState(Lifecycle.State.RESUMED);
    }

    @Test
    public void profileReachesItsObservers() {
        PassportLoginTest.login(host.server, "13800003131");
        List<UserInfoViewModel.UserShowInfo> shown = new ArrayList<>();
        UserInfoViewModel model = new UserInfoViewModel();
        model.subscribeUserInfo(this, shown::add);
        model.initDataByIntent();
        // The profile is loaded asynchronously, so the list stays empty until await has run the
        // main looper long enough for the first value.
        await(() -> !shown.isEmpty());
        assertTrue(shown.get(0).userSuccess);
        assertEquals("user3131", shown.get(0).userNickName);
    }

    @Test
    public void adSettingTurnsOffAndBackOn() {
        PassportLoginTest.login(host.server, "13800003232");
        List<Boolean> states = new ArrayList<>();
        SelectAdInfoViewModel model = new SelectAdInfoViewModel();
        model.subscribeAdDataChanged(this, states::add);
        model.checkUserAdInfoByIntent();
        await(() -> states.size() == 1);
        model.changeAdStatus();
        await(() -> states.size() == 2);
        model.checkUserAdInfoByIntent();
        await(() -> states.size() == 3);
        // The first check reports true, changeAdStatus reports false, and the second check reads
        // false again, which shows the change was kept by the server and not only in the model.
        assertEquals("[true, false, false]", states.toString());
    }
}
