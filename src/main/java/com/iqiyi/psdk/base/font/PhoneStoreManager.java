/*
 * Remembers up to two phone numbers for autofill, stored encrypted through EntryptByAES in two
 * SharedPreferences slots and held decrypted in an in-memory list. savePhone writes to the slots
 * and then calls update, which rebuilds the list from them. The list therefore reads first slot
 * then second, with the newest saved number first. getPhoneFilter only reads that list.
 */
package com.iqiyi.psdk.base.font;

import com.iqiyi.psdk.base.PB;
import com.iqiyi.psdk.base.internal.EntryptByAES;
import com.iqiyi.psdk.base.utils.PBSpUtil;
import com.iqiyi.psdk.base.utils.PBUtils;

import java.util.ArrayList;
import java.util.List;

import org.velreren.basecore.utils.SharedPreferencesFactory;

public class PhoneStoreManager {
    private static final String PHONE_SP_FIRST_DATA = "psdk_phone_has_login_one";
    private static final String PHONE_SP_SECOND_DATA = "psdk_phone_has_login_two";
    private final static String AREA = "86";
    /**
     * Rebuilt by update, which clears it and re-adds each slot's number only if it is non-empty
     * and passes the length check for area 86; the list itself has no locking.
     */
    private final List<String> phones = new ArrayList<>();
    private static volatile PhoneStoreManager instance;

    public static PhoneStoreManager getInstance() {
        // Double-checked locking on the volatile field means only one instance is built, and its
        // constructor loads the list once.
        if (instance == null) {
            synchronized (PhoneStoreManager.class) {
                if (instance == null) {
                    instance = new PhoneStoreManager();
                }
            }
        }
        return instance;
    }

    private PhoneStoreManager() {
        update();
    }

    public void update() {
        phones.clear();
        String first = EntryptByAES.decrypt(SharedPreferencesFactory.get(PB.app(), PHONE_SP_FIRST_DATA, ""));
        if (!PBUtils.isEmpty(first) && PBUtils.isPhoneLengthValid(AREA, first)) {
            phones.add(first);
        }
        String second = EntryptByAES.decrypt(SharedPreferencesFactory.get(PB.app(), PHONE_SP_SECOND_DATA, ""));
        if (!PBUtils.isEmpty(second) && PBUtils.isPhoneLengthValid(AREA, second)) {
            phones.add(second);
        }
    }

    public void savePhone(String phone) {
        if (!PBUtils.isNumeric(phone)) {
            return;
        }
        if (!PBSpUtil.isAutoFillPhone()) {
            return;
        }
        // the first slot still holds the encrypted value, so it is moved as is
        String firstPhone = SharedPreferencesFactory.get(PB.app(), PHONE_SP_FIRST_DATA, "");
        // Saving the same number twice leaves it in both slots, since nothing compares the new
        // number with the stored ones.
        SharedPreferencesFactory.set(PB.app(), PHONE_SP_SECOND_DATA, firstPhone);
        SharedPreferencesFactory.set(PB.app(), PHONE_SP_FIRST_DATA, EntryptByAES.encrypt(phone));
        update();
    }

    public List<String> getPhoneFilter(final String filter) {
        List<String> filterPhone = new ArrayList<>();
        for (String phone : phones) {
            if (!PBUtils.isEmpty(phone)) {
                // This is a plain prefix match, so an empty filter returns every remembered
                // number.
                if (phone.startsWith(filter)) {
                    filterPhone.add(phone);
                }
            }
        }
        return filterPhone;
    }

}
