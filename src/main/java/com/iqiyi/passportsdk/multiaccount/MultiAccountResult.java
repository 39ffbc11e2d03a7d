package com.iqiyi.passportsdk.multiaccount;

import java.util.ArrayList;
import java.util.List;

/**
 * Accounts found for one phone, and whether the server recommends switching.
 */
public class MultiAccountResult {
    public boolean isRecommend;
    public List<MultiAccount> accounts = new ArrayList<>();

    public static class MultiAccount {
        public String uid;
        public String name;
        public String phone;
    }
}
