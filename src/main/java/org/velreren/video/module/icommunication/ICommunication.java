package org.velreren.video.module.icommunication;

/**
 * A module reached through the ModuleManager by name: it answers data requests and actions.
 */
public interface ICommunication {
    <V> V getDataFromModule(ModuleBean bean);

    <V> void sendDataToModule(ModuleBean bean, Callback<V> callback);

    String getModuleName();

    /** This app has one process, so the host process's module is this one. */
    default <V> V getDataFromHostProcessModule(ModuleBean bean) {
        return getDataFromModule(bean);
    }

    default void sendDataToModule(ModuleBean bean) {
        sendDataToModule(bean, null);
    }
}
