/*
 * Plain data holder with public fields for customer and glasses identifiers, mcu/dp/dsp firmware
 * parts and supported display modes.
 */
package com.beltetec.glasses.servicesdk.model;

import java.util.List;

public class CacheModel {
    public String customerID;
    public String customerSN;
    public String mcu;
    public String dp;
    public String dsp;
    public String productWrapBoxSN;
    public String glassesID;
    public String glassesSN;
    public List<Integer> supportedDisplayMode;
}
