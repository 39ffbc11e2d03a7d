package com.iqiyi.passportsdk.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A province of the profile's city picker; the loaded list is kept in sProvinces.
 */
public class Province {
    public static List<Province> sProvinces = new ArrayList<>();
    public String code;
    public String name;

    public Province(String code, String name) {
        this.code = code;
        this.name = name;
    }
}
