package org.velreren.video.module.icommunication;

/**
 * A message to a module: an action code, and the module that handles it.
 */
public class ModuleBean {
    protected int mAction;

    public int getAction() {
        return mAction;
    }

    public void setAction(int action) {
        mAction = action;
    }

    /** 0: not addressed to a module. */
    public int getModule() {
        return 0;
    }
}
