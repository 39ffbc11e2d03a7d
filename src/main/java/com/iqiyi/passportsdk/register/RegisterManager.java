package com.iqiyi.passportsdk.register;

/**
 * Tokens of the verification centre and the kind of main-device change under way.
 */
public class RegisterManager {
    private static final RegisterManager INSTANCE = new RegisterManager();
    private String inspectToken;
    private String inspectHelpToken;
    private String setMdeviceType;

    public static RegisterManager getInstance() {
        return INSTANCE;
    }

    public String getInspectToken() {
        return inspectToken;
    }

    public void setInspectToken(String inspectToken) {
        this.inspectToken = inspectToken;
    }

    public String getInspectHelpToken() {
        return inspectHelpToken;
    }

    public void setInspectHelpToken(String inspectHelpToken) {
        this.inspectHelpToken = inspectHelpToken;
    }

    /** "1" changes the main device, anything else sets one. */
    public String getSetMdeviceType() {
        return setMdeviceType;
    }

    public void setSetMdeviceType(String setMdeviceType) {
        this.setMdeviceType = setMdeviceType;
    }
}
