package com.beltetec.nebula.controlmanager.control.glasses;

public class GlassesFactory {
    /**
     * Type 1 builds EllaGlasses; every other value, unknown ones included, builds AirGlasses.
     */
    public static IGlasses create(int glassesType, IGlasses.IPermissionResult permissionResult) {

        if (glassesType == 1) {
            return new EllaGlasses(permissionResult);
        }

        return new AirGlasses(permissionResult);
    }
}
