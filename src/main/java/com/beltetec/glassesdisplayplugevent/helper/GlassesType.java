/*
 * Integer codes for the glasses models that device detection reports, with -1 meaning none
 * matched.
 */
package com.beltetec.glassesdisplayplugevent.helper;

public interface GlassesType {
    int NO_GLASSES = -1;
    int ELLA_GLASSES = 1;
    int AIR_GLASSES = 2;
    int P55_E_GLASSES = 3;
    int P55_F_GLASSES = 4;
    int FLORA_GLASSES = 5;
    int Gina_GLASSES = 6;
    int GF_GLASSES = 7;
    int GS_GLASSES = 9;
    int VIDDA_GLASSES = 1002;
}
