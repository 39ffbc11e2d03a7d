package com.iqiyi.passportsdk.mdevice.model;

/**
 * The account's main device, with the masked phone that confirms changes to it.
 */
public class MdeviceInfoNew extends MdeviceInfo {
    public boolean hasMdevice;
}
