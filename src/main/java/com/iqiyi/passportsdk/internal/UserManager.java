/*
 * Holds the process-wide signed-in user record and keeps it in step with a persistent user cache.
 * loadCurrentUser picks the active cache at startup and loads the record, moving data out of a
 * non-PBUserCache store when the PBUserCache has no account. setCurrentUser keeps the previous
 * user, checks whether core fields changed, stores and saves the new record, and for logged-in
 * users waits for cookie sync before onSyncCookieEnd runs. That end step sends a local change
 * broadcast, notifies the login manager, records VIP validity for bi and calls the caller back.
 * updateCurrentUser swaps the record under the write side of a read-write lock whose read side
 * callers get from readLock.
 */
package com.iqiyi.passportsdk.internal;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.iqiyi.passportsdk.PassportLazyInitializer;
import com.iqiyi.passportsdk.external.UserCache;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.psdk.base.PB;
import com.iqiyi.psdk.base.PBUtil;
import com.iqiyi.psdk.base.db.PBSP;
import com.iqiyi.psdk.base.db.PBUserCache;
import com.iqiyi.psdk.base.login.PBLoginMgr;
import com.iqiyi.psdk.base.login.SimpleEndCallback;
import com.iqiyi.psdk.base.utils.PBLog;
import com.iqiyi.psdk.base.utils.PBUtils;

import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class UserManager {
    public static final String TAG = "UserManager--->";
    @Deprecated
    public static final String DEPRECATED_SHAREPREFERENCE = "default_sharePreference";
    public static final String SHARED_PREFERENCES_NAME = "com.iqiyi.passportsdk.SharedPreferences";
    public static final String ACTION_CURRENT_USER_CHANGED = "com.iqiyi.passportsdk.ACTION_CURRENT_USER_CHANGED";
    public static final String EXTRA_NEW_USER = "com.iqiyi.passportsdk.EXTRA_NEW_USER";
    public static final String EXTRA_LAST_USER = "com.iqiyi.passportsdk.EXTRA_LAST_USER";
    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    private static volatile UserManager instance;
    /**
     * Null when the application was not ready at construction; sendCurrentUserChangedBroadcast
     * retries creating it.
     */
    private LocalBroadcastManager localBroadcastManager;
    private final ReentrantReadWriteLock lock;
    /**
     * Null until loadCurrentUser or getCurrentUser sets it.
     */
    private UserInfo currentUser;
    /**
     * Active persistence target chosen by loadCurrentUser; updateCurrentUser saves through it.
     */
    private UserCache userCache;

    /**
     * The broadcast manager is created only if PB.app() and its context exist; otherwise it stays
     * null until a broadcast is sent.
     */
    private UserManager() {
        if (PB.app() != null && PB.app().getApplicationContext() != null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(PB.app());
        }
        lock = new ReentrantReadWriteLock();
    }

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    /**
     * Never returns null: with no record yet it installs an empty UserInfo with an empty
     * LoginResponse, so callers can read login fields without null checks. This placeholder is not
     * saved to the cache.
     */
    public UserInfo getCurrentUser() {
        if (null == userCache) {
            PassportLazyInitializer.lazyInit();//userCache为null时延迟初始化
        }
        if (null == currentUser) {
            currentUser = new UserInfo();
            currentUser.setLoginResponse(new UserInfo.LoginResponse());
        }
        return currentUser;
    }

    /**
     * Null cache means the default PBUserCache; the return value is whatever was loaded and may be
     * null, in which case getCurrentUser later installs a placeholder.
     */
    public UserInfo loadCurrentUser(UserCache cache) {
        UserInfo userInfo = null;
        if (cache == null) {
            cache = new PBUserCache();
        }
        // A PBUserCache is used directly and its record is set without saving it back, since it
        // came from that same cache.
        if (cache instanceof PBUserCache) {
            userCache = cache;
            userInfo = userCache.load();
            updateCurrentUser(userInfo, false);
        } else {
            // Any other UserCache is treated as the old store: a PBUserCache(true) becomes the
            // active cache and is tried first.
            userCache = new PBUserCache(true);
            userInfo = userCache.load();
            // If the new cache has no account, the old store's record is adopted and saved into
            // the new cache, then the old store is overwritten with an empty user.
            if (userInfo == null || PBUtils.isEmpty(userInfo.getUserAccount())) {
                userInfo = cache.load();
                PBLog.d(TAG, "old  userInfo is : " + userInfo);
                updateCurrentUser(userInfo, true);
                UserInfo emptyUserInfo = new UserInfo();
                emptyUserInfo.setLoginResponse(new UserInfo.LoginResponse());
                cache.save(emptyUserInfo);
            } else {
                updateCurrentUser(userInfo, false);
            }
        }
        return userInfo;
    }

    public void setCurrentUser(final UserInfo userInfo, boolean syncCookie, final SimpleEndCallback callback) {
        // Captured before the update, because updateCurrentUser replaces the field. lastUser is
        // dereferenced, so getCurrentUser supplies an empty default user when none is set yet.
        final UserInfo lastUser = getCurrentUser();
        // The previous user's auth cookie is handed to tryToSyncCookie below.
        String lastUsercookie = getLastUserAuthcookie(lastUser);
        /**
         * 是否是从登录到登录状态改变
         */
        final boolean userChangeWhenLogin = lastUser.getUserStatus() == UserInfo.USER_STATUS.LOGIN && userInfo.getUserStatus() == UserInfo.USER_STATUS.LOGIN;
        /**
         * 判断核心字段是否发生了变化
         */
        final boolean coreFieldChanged = isCoreFieldChanged(userInfo);
        // isCoreFieldChanged compares against the currentUser field, so it must run before this
        // swap; afterwards both sides would be the same object. It may also change userInfo's
        // ugcLiveRecord, and that changed value is what gets saved.
        updateCurrentUser(userInfo, true);

        // Logged-out states skip cookie sync and finish synchronously.
        if (userInfo.getUserStatus() != UserInfo.USER_STATUS.LOGIN) {
            onSyncCookieEnd(currentUser, lastUser, coreFieldChanged, userChangeWhenLogin, callback);
        } else {
            PBLoginMgr.getInstance().tryToSyncCookie(lastUsercookie, userInfo, syncCookie, new SimpleEndCallback() {
                @Override
                public void onEnd() {
                    // currentUser here is the field read when the sync ends, not a snapshot, so a
                    // later setCurrentUser that finished first is what gets broadcast.
                    onSyncCookieEnd(currentUser, lastUser, coreFieldChanged, userChangeWhenLogin, callback);
                }
            });
        }
    }

    /**
     * The broadcast goes out only on a core-field change; login-to-login changes also call
     * onLoginUserInfoChanged, and onLoginUserSwitch as well when the user id differs. The bi value
     * and callback run every time; callback may be null.
     */
    private void onSyncCookieEnd(UserInfo currentUser, UserInfo lastUser, boolean coreFieldChanged, boolean userChangeWhenLogin, SimpleEndCallback callback) {
        if (coreFieldChanged) {
            sendCurrentUserChangedBroadcast(currentUser, lastUser);
            if (userChangeWhenLogin) {
                PBLoginMgr.getInstance().onLoginUserInfoChanged();
                if (isSwitchAccount(currentUser, lastUser)) {
                    PBLoginMgr.getInstance().onLoginUserSwitch();
                }
            }
        }
        savaInfoForBi();
        if (callback != null) {
            callback.onEnd();
        }
    }

    /**
     * @param userInfo     新用户信息
     * @param lastUserinfo 老用户信息
     * @return 是否是切走了账号
     */
    private boolean isSwitchAccount(UserInfo userInfo, UserInfo lastUserinfo) {
        // True only if the new user id is non-empty and differs: "A"→"B" is a switch, "A"→"" is
        // not, and empty→"A" is.
        if (userInfo != null && lastUserinfo != null && userInfo.getLoginResponse() != null && lastUserinfo.getLoginResponse() != null) {
            String userid = userInfo.getLoginResponse().getUserId();
            String lastUserid = lastUserinfo.getLoginResponse().getUserId();
            if (!PBUtils.isEmpty(userid) && !PBUtils.isEquals(userid, lastUserid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Written on every setCurrentUser, changed or not, so the "IS_VIP" entry in the "bi4sdk" store
     * follows PBUtil.isVipValid().
     */
    private void savaInfoForBi() {
        //isVip取值保存一份，供bi使用
        PBSP.saveKeyValue("IS_VIP", PBUtil.isVipValid(), "bi4sdk");
    }

    /**
     * Null when there is no previous user or login response.
     */
    private String getLastUserAuthcookie(UserInfo lastUserinfo) {
        return lastUserinfo != null && lastUserinfo.getLoginResponse() != null ? lastUserinfo.getLoginResponse().cookie_qencry : null;
    }

    /**
     * 判断核心字段是否发生了变化
     */
    private boolean isCoreFieldChanged(UserInfo userInfo) {
        // When the new ugcLiveRecord is 0 and the old one is not, the old value is copied into the
        // incoming object: old 3, new 0 → new becomes 3. A 0 from a partial response therefore
        // never overwrites a stored value.
        if (userInfo.getLoginResponse() != null && currentUser.getLoginResponse() != null) {
            if (userInfo.getLoginResponse().ugcLiveRecord != currentUser.getLoginResponse().ugcLiveRecord && userInfo.getLoginResponse().ugcLiveRecord == 0
                    && currentUser.getLoginResponse().ugcLiveRecord != 0) {
                //新值为0且旧值不为0时保留旧值
                userInfo.getLoginResponse().ugcLiveRecord = currentUser.getLoginResponse().ugcLiveRecord;
            }
        }
        //1.用户基础信息变化
        if (isBaseInfoChanged(userInfo)) {
            return true;
        }
        //2.普通vip信息变化
        if (isDefaultVipInfoChanged(userInfo)) {
            return true;
        }
        //3.网球vip信息变化
        if (isTennisVipChanged(userInfo)) {
            return true;
        }
        //4.funVip信息变化
        if (isFunVipChanged(userInfo)) {
            return true;
        }
        //5.体育会员
        if (isSportVipChanged(userInfo)) {
            return true;
        }
        //6.会员列表VipList
        boolean isVipListDiff = false;
        // Reading getLoginResponse() here and in the VIP checks does not hit null, because
        // isBaseInfoChanged already returned true if either LoginResponse is null.
        List<UserInfo.VipListBean> currentVipList = currentUser.getLoginResponse().mVipList;
        List<UserInfo.VipListBean> newVipList = userInfo.getLoginResponse().mVipList;
        // Both null means unchanged. One null, or sizes differing, means changed, so an empty list
        // versus null counts as a change. Otherwise entries are compared pairwise by index, so the
        // same beans in a different order count as changed.
        if (currentVipList == null && newVipList == null) {
            isVipListDiff = false;
        } else if (newVipList == null || currentVipList == null || currentVipList.size() != newVipList.size()) {
            isVipListDiff = true;
        } else {
            for (int i = 0, count = currentVipList.size(); i < count; i++) {
                if (!currentVipList.get(i).equals(newVipList.get(i))) {
                    isVipListDiff = true;
                    break;
                }
            }
        }
        if (isVipListDiff) {
            return isVipListDiff;
        }
        return false;
    }

    /**
     * 体育会员信息是否变化
     */
    private boolean isSportVipChanged(UserInfo userInfo) {
        // A sport VIP block that appears or disappears counts as a change. Both absent is no
        // change. Otherwise status, v_type, type, deadline and surplus are compared via getIfNull,
        // stopping at the first difference.
        if (userInfo.getLoginResponse().sportVip == null && currentUser.getLoginResponse().sportVip != null) {
            return true;
        } else if (currentUser.getLoginResponse().sportVip == null && userInfo.getLoginResponse().sportVip != null) {
            return true;
        } else if (currentUser.getLoginResponse().sportVip == null && userInfo.getLoginResponse().sportVip == null) {
            return false;
        } else {
            return getIfNull(userInfo.getLoginResponse().sportVip.status, currentUser.getLoginResponse().sportVip.status)
                    || getIfNull(userInfo.getLoginResponse().sportVip.v_type, currentUser.getLoginResponse().sportVip.v_type)
                    || getIfNull(userInfo.getLoginResponse().sportVip.type, currentUser.getLoginResponse().sportVip.type)
                    || getIfNull(userInfo.getLoginResponse().sportVip.deadline, currentUser.getLoginResponse().sportVip.deadline)
                    || getIfNull(userInfo.getLoginResponse().sportVip.surplus, currentUser.getLoginResponse().sportVip.surplus);
        }
    }

    /**
     * Same rules as the sport VIP check, applied to funVip.
     */
    private boolean isFunVipChanged(UserInfo userInfo) {
        if (userInfo.getLoginResponse().funVip == null && currentUser.getLoginResponse().funVip != null) {
            return true;
        } else if (currentUser.getLoginResponse().funVip == null && userInfo.getLoginResponse().funVip != null) {
            return true;
        } else if (currentUser.getLoginResponse().funVip == null && userInfo.getLoginResponse().funVip == null) {
            return false;
        } else {
            return getIfNull(userInfo.getLoginResponse().funVip.status, currentUser.getLoginResponse().funVip.status)
                    || getIfNull(userInfo.getLoginResponse().funVip.v_type, currentUser.getLoginResponse().funVip.v_type)
                    || getIfNull(userInfo.getLoginResponse().funVip.type, currentUser.getLoginResponse().funVip.type)
                    || getIfNull(userInfo.getLoginResponse().funVip.deadline, currentUser.getLoginResponse().funVip.deadline)
                    || getIfNull(userInfo.getLoginResponse().funVip.surplus, currentUser.getLoginResponse().funVip.surplus);
        }
    }

    /**
     * 网球VIP信息是否变化
     */
    private boolean isTennisVipChanged(UserInfo userInfo) {
        // Same rules as the sport VIP check, applied to tennisVip.
        if (userInfo.getLoginResponse().tennisVip == null && currentUser.getLoginResponse().tennisVip != null) {
            return true;
        } else if (currentUser.getLoginResponse().tennisVip == null && userInfo.getLoginResponse().tennisVip != null) {
            return true;
        } else if (currentUser.getLoginResponse().tennisVip == null && userInfo.getLoginResponse().tennisVip == null) {
            return false;
        } else {
            return getIfNull(userInfo.getLoginResponse().tennisVip.status, currentUser.getLoginResponse().tennisVip.status)
                    || getIfNull(userInfo.getLoginResponse().tennisVip.v_type, currentUser.getLoginResponse().tennisVip.v_type)
                    || getIfNull(userInfo.getLoginResponse().tennisVip.type, currentUser.getLoginResponse().tennisVip.type)
                    || getIfNull(userInfo.getLoginResponse().tennisVip.deadline, currentUser.getLoginResponse().tennisVip.deadline)
                    || getIfNull(userInfo.getLoginResponse().tennisVip.surplus, currentUser.getLoginResponse().tennisVip.surplus);
        }
    }

    /**
     * 普通VIP信息是否变化
     */
    private boolean isDefaultVipInfoChanged(UserInfo userInfo) {
        // Same rules as the sport VIP check, applied to the default vip block.
        if (userInfo.getLoginResponse().vip == null && currentUser.getLoginResponse().vip != null) {
            return true;
        } else if (currentUser.getLoginResponse().vip == null && userInfo.getLoginResponse().vip != null) {
            return true;
        } else if (currentUser.getLoginResponse().vip == null && userInfo.getLoginResponse().vip == null) {
            return false;
        } else {
            return getIfNull(userInfo.getLoginResponse().vip.status, currentUser.getLoginResponse().vip.status)
                    || getIfNull(userInfo.getLoginResponse().vip.v_type, currentUser.getLoginResponse().vip.v_type)
                    || getIfNull(userInfo.getLoginResponse().vip.type, currentUser.getLoginResponse().vip.type)
                    || getIfNull(userInfo.getLoginResponse().vip.deadline, currentUser.getLoginResponse().vip.deadline)
                    || getIfNull(userInfo.getLoginResponse().vip.surplus, currentUser.getLoginResponse().vip.surplus);
        }
    }

    /**
     * 用户基础信息比较
     */
    private boolean isBaseInfoChanged(UserInfo userInfo) {
        // Both LoginResponses null counts as a change, as does either one alone. This makes every
        // null case return before the field reads.
        if (userInfo.getLoginResponse() == null && currentUser.getLoginResponse() == null) {
            return true;
        } else if (userInfo.getLoginResponse() == null && currentUser.getLoginResponse() != null) {
            return true;
        } else if (currentUser.getLoginResponse() == null && userInfo.getLoginResponse() != null) {
            return true;
        } else {
            // Compares cookie, name, icon, gender, phone and bind type via getIfNull. pendantInfo
            // follows the same rule inline: empty on both sides is equal, otherwise equals
            // decides.
            return getIfNull(userInfo.getLoginResponse().cookie_qencry, currentUser.getLoginResponse().cookie_qencry)
                    || getIfNull(userInfo.getLoginResponse().uname, currentUser.getLoginResponse().uname)
                    || getIfNull(userInfo.getLoginResponse().icon, currentUser.getLoginResponse().icon)
                    || getIfNull(userInfo.getLoginResponse().gender, currentUser.getLoginResponse().gender)
                    || getIfNull(userInfo.getLoginResponse().phone, currentUser.getLoginResponse().phone)
                    || getIfNull(userInfo.getLoginResponse().bind_type, currentUser.getLoginResponse().bind_type)
                    || (PBUtils.isEmpty(userInfo.getLoginResponse().pendantInfo) ? !PBUtils.isEmpty(currentUser.getLoginResponse().pendantInfo) : !userInfo.getLoginResponse().pendantInfo.equals(currentUser.getLoginResponse().pendantInfo));
        }
    }

    // 空值视为相同，否则按equals比较
    private boolean getIfNull(String newValue, String oldValue) {
        // Returns true when the values differ, treating null and "" as equal: ("", null) → false,
        // (null, "x") → true, ("x", "x") → false.
        return TextUtils.isEmpty(newValue) ? !TextUtils.isEmpty(oldValue) : !newValue.equals(oldValue);
    }

    /**
     * The write lock covers only the reference swap; the cache save runs after the lock is
     * released.
     */
    private void updateCurrentUser(UserInfo userInfo, boolean saveCache) {
        lock.writeLock().lock();
        try {
            currentUser = userInfo;
        } finally {
            lock.writeLock().unlock();
        }
        if (saveCache) {
            userCache.save(currentUser);
        }
    }

    /**
     * Gives callers the read side of the lock that guards the swap in updateCurrentUser;
     * getCurrentUser itself does not take it.
     */
    public ReentrantReadWriteLock.ReadLock readLock() {
        return lock.readLock();
    }

    /**
     * Carries both the new and previous users as extras. If the manager was not created earlier,
     * creation is retried here. If the application is still unavailable, the broadcast is silently
     * not sent.
     */
    private void sendCurrentUserChangedBroadcast(UserInfo currentUser, UserInfo lastUser) {
        Intent intent = new Intent(ACTION_CURRENT_USER_CHANGED);
        intent.putExtra(EXTRA_NEW_USER, currentUser);
        intent.putExtra(EXTRA_LAST_USER, lastUser);
        if (localBroadcastManager != null) {
            localBroadcastManager.sendBroadcast(intent);
        } else if (initLocalBroadcastManager()) {
            if (localBroadcastManager != null) {
                localBroadcastManager.sendBroadcast(intent);
            }
        }
    }

    /**
     * Returns true only when the manager was assigned, using the same condition as the
     * constructor.
     */
    private boolean initLocalBroadcastManager() {
        if (PB.app() != null && PB.app().getApplicationContext() != null) {
            localBroadcastManager = LocalBroadcastManager.getInstance(PB.app());
            return true;
        }
        return false;
    }
}
