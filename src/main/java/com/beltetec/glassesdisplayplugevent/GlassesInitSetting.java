package com.beltetec.glassesdisplayplugevent;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

import com.beltetec.glassesdisplayplugevent.display.CheckDisplayResult;
import com.beltetec.glassesdisplayplugevent.display.DisplayModel;
import com.beltetec.glassesdisplayplugevent.display.DisplayObserverHelper;
import com.beltetec.glassesdisplayplugevent.helper.GlassesThreadHelper;
import com.beltetec.glassesdisplayplugevent.helper.GlassesType;
import com.beltetec.glassesdisplayplugevent.helper.GlassesTypeUtil;
import com.beltetec.glassesdisplayplugevent.plug.UsbAttachDetachHelper;
import com.beltetec.logcontrol.LogControl;

/**
 * Process-wide entry point for glasses type, display and plug queries. Call init first: until
 * then, display queries return empty or false results, and display or HDMI registrations are
 * ignored.
 */
public class GlassesInitSetting {

    /**
     * The {@link DisplayManager} used to query displays
     */
    private DisplayManager mDisplayManager;
    private Context mContext;

    private DisplayObserverHelper mDisplayObserverHelper;

    /**
     * volatile so that the double-checked lock in getInstance never hands out a partly built
     * instance.
     */
    private volatile static GlassesInitSetting sInstance;

    private GlassesInitSetting() {
    }

    public static GlassesInitSetting getInstance() {
        if (sInstance == null) {
            synchronized (GlassesInitSetting.class) {
                if (sInstance == null) {
                    sInstance = new GlassesInitSetting();
                }
            }
        }

        return sInstance;
    }

    public void init(Context context) {
        LogControl.d("context=", context);
        // Keeps the application context, so the singleton does not hold on to an activity.
        mContext = context.getApplicationContext();
        mDisplayManager = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
        mDisplayObserverHelper = new DisplayObserverHelper(mContext);
        UsbAttachDetachHelper.init(mContext);
        GlassesThreadHelper.get();
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * get current glasses type
     * @return glasses type, negative if none
     */
    public int checkGlassesType(){
        int result = GlassesTypeUtil.checkGlassesType();
        LogControl.d("result=", result);
        return result;
    }

    /**
     * check current glasses is G series glasses
     * @return true is g, false is not g glasses
     */
    public boolean isGSeriesGlasses(){
        return isEthernetSeriesGlasses();
    }


    /**
     * check current glasses is Ethernet series glasses
     * @return true is g, false is not g glasses
     */
    public boolean isEthernetSeriesGlasses() {
        // The type is queried again on every call and never cached.
        int glassesType = checkGlassesType();
        LogControl.d("glassesType=", glassesType);
        // True only for types above 5 other than the custom VIDDA_GLASSES (1002), e.g. 6 gives
        // true, while 5, 1002 and any negative type give false.
        boolean isGlasses = true;
        if (glassesType <= 5) {
            isGlasses = false;
        }
        if (glassesType == GlassesType.VIDDA_GLASSES) {
            isGlasses = false;
        }

        LogControl.d("isEthernet = ", isGlasses);
        return isGlasses;
    }

    /**
     * check current glasses is other xreal glasses
     * @return true if other xreal glasses
     */
    public boolean isOtherXREALGlasses() {
        boolean result = GlassesTypeUtil.isOtherXREALGlasses();
        LogControl.d("result=", result);
        return result;
    }

    /**
     * check current Display info
     *
     * @return CheckDisplayResult
     */
    public CheckDisplayResult checkDisplayInfo() {
        CheckDisplayResult checkDisplayResult = new CheckDisplayResult();
        if (mDisplayManager == null) {
            LogControl.d("mDisplayManager is null");
            return checkDisplayResult;
        }

        Display[] displays = mDisplayManager.getDisplays();
        Display display = null;
        DisplayModel nrDisplayModel = null;
        // Takes the first display whose model reports a non-negative type. The break keeps
        // nrDisplayModel paired with that display for the setters below.
        for (Display d : displays) {
            nrDisplayModel = new DisplayModel(d);
            if (nrDisplayModel.getNrealDisplay() >= 0) {
                display = d;
                break;
            }
        }

        LogControl.d("current display=", display);
        // With no glasses display, the result keeps its defaults.
        if (display == null) {
            return checkDisplayResult;
        }

        checkDisplayResult.setGlassesType(nrDisplayModel.getNrealDisplay());
        checkDisplayResult.setHdmiDisplay(display);
        checkDisplayResult.setWidth(nrDisplayModel.getWidth());
        checkDisplayResult.setHeight(nrDisplayModel.getHeight());

        return checkDisplayResult;
    }

    /**
     * check the display for proven if is XREAL Glasses.
     *
     * @param display display to check
     * @return true if XREAL glasses display
     */
    public boolean isXREALDisplay(Display display) {
        if (display == null) {
            LogControl.d(" display is null");
            return false;
        }

        DisplayModel displayModel = new DisplayModel(display);
        int result = displayModel.getNrealDisplay();
        LogControl.d("xrealDisplay=", result);
        // Only a negative type rejects the display; zero or above counts as glasses.
        if (result < 0) {
            return false;
        }

        return true;
    }

    /**
     * check hdmi connected
     *
     * @return true has hdmi/glasses connect
     */
    public boolean checkHdmi() {
        if (mDisplayManager == null) {
            LogControl.d("mDisplayManager is null");
            return false;
        }

        Display[] displays = mDisplayManager.getDisplays();
        boolean hasHdmi = false;
        // Stops at the first display whose model reports HDMI.
        for (Display d : displays) {
            DisplayModel mDisplayModel = new DisplayModel(d);
            if (mDisplayModel.isHdmi()) {
                hasHdmi = true;
                break;
            }
        }

        LogControl.d("current check result hasHdmi=", hasHdmi);
        return hasHdmi;
    }

    /**
     * observe glasses usb plug event
     */
    public void registerIUsbPlugEvent(IGlassesEvent.IUsbPlugEvent cb) {
        // Registers with post set to false.
        registerIUsbPlugEvent(false,cb);
    }

    public void registerIUsbPlugEvent(boolean post,IGlassesEvent.IUsbPlugEvent cb) {
        UsbAttachDetachHelper.getInstance().registerIUsbPlugEvent(post,cb);
    }

    /**
     * unregister  glasses usb plug event
     */
    public void unregisterIUsbPlugEvent(IGlassesEvent.IUsbPlugEvent cb) {
        UsbAttachDetachHelper.getInstance().unregisterIUsbPlugEvent(cb);
    }

    /**
     * observe Display event
     */
    public void registerIDisplayEvent(IGlassesEvent.IDisplayEvent cb) {
        if(mDisplayObserverHelper == null){
            LogControl.d("mDisplayObserverHelper is null");
            return;
        }
        mDisplayObserverHelper.registerIDisplayEvent(cb);
    }

    /**
     * unregister Display event
     */
    public void unregisterIDisplayEvent(IGlassesEvent.IDisplayEvent cb) {
        if(mDisplayObserverHelper == null){
            LogControl.d("mDisplayObserverHelper is null");
            return;
        }
        mDisplayObserverHelper.unregisterIDisplayEvent(cb);
    }

    /**
     * observe hdmi event
     */
    public void registerIHdmiEvent(IGlassesEvent.IHdmiEvent cb) {
        if(mDisplayObserverHelper == null){
            LogControl.d("mDisplayObserverHelper is null");
            return;
        }
        mDisplayObserverHelper.registerIHdmiEvent(cb);
    }

    /**
     * unregister hdmi event
     */
    public void unregisterIHdmiEvent(IGlassesEvent.IHdmiEvent cb) {
        if(mDisplayObserverHelper == null){
            LogControl.d("mDisplayObserverHelper is null");
            return;
        }
        mDisplayObserverHelper.unregisterIHdmiEvent(cb);
    }
}
