/*
 * Picks the IGlasses implementation for a glasses type: EllaGlasses for GlassesType.ELLA_GLASSES,
 * and AirGlasses for any other value.
 */
package com.beltetec.nebula.controlmanager.control.glasses;

import com.beltetec.glassesdisplayplugevent.helper.GlassesType;

public class GlassesFactory {
    public static IGlasses create(int glassesType, IGlasses.IPermissionResult permissionResult) {

        if (glassesType == GlassesType.ELLA_GLASSES) {
            return new EllaGlasses(permissionResult);
        }

        return new AirGlasses(permissionResult);
    }
}
