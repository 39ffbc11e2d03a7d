package org.velreren.video.module.event.passport;

import com.iqiyi.passportsdk.model.UserInfo;

/**
 * The two sides of user tracking: the passport SDK's tracker, and the module-side tracker it
 * tells of each current-user change.
 */
public class UserTrackerFactory {
    private UserTrackerFactory() {
    }

    public interface ISdkUserTracker {
        void setModuleUserTracker(IModuleUserTracker tracker);

        void stopTracking();
    }

    public interface IModuleUserTracker {
        void onCurrentUserChanged_public(UserInfo newUser, UserInfo lastUser);
    }
}
