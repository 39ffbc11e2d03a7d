/*
 * Builds one IqidModel snapshot of the device by reading identifiers, hardware traits, build
 * fields and app parameters from helper classes and android.os.Build. NetworkProcessor turns that
 * model into the encrypted body of the iqid request. It then reads the model's oaid field to
 * decide whether a later retry is needed.
 */
package org.velreren.video.v2.engine;

import android.content.Context;
import android.os.Build;

import com.velreren.baselib.privacy.PrivacyHelper;

import org.velreren.video.DeviceId;
import org.velreren.video.util.DeviceUtil;
import org.velreren.video.util.HardwareUtil;
import org.velreren.video.util.gaid.GaidUtil;
import org.velreren.video.util.oaid.OaidUtil;
import org.velreren.video.v2.bean.IqidModel;
import org.velreren.video.v2.util.ParamUtil;
import org.velreren.video.v2.util.PrefUtil;

/**
 * 设备信息采集
 */
public class DeviceInfoCollector {

    /**
     * Every field is read fresh on each call, with no caching here, so each request carries
     * current values. The previously saved cloud iqid and the local id travel together with the
     * raw identifiers.
     */
    public static IqidModel gatherModel(Context context) {
        IqidModel model = new IqidModel();
        model.iqid = PrefUtil.getCloudIQID(context);
        model.localIqid = DeviceId.getLocalIQID(context);
        model.imei = DeviceUtil.getImei(context);
        model.androidId = DeviceUtil.getAndroidId(context);
        model.imsi = DeviceUtil.getImsi(context);
        model.macAddress = PrivacyHelper.getWhiteMacAddress(context);
        model.bluetoothAddress = DeviceUtil.getBluetoothAddress(context);
        model.product = Build.PRODUCT;
        model.displayRom = Build.DISPLAY;
        model.totalMemory = HardwareUtil.getTotalMemory(context);
        model.sensors = HardwareUtil.getSensorsMd5(context);
        model.board = Build.BOARD;
        model.cpuInfo = HardwareUtil.getCpuInfoMd5();
        model.brand = Build.BRAND;
        model.resolution = HardwareUtil.getResolution(context);
        model.manufacturer = Build.MANUFACTURER;
        model.hardware = HardwareUtil.getCpuHardware();
        model.totalSdCard = HardwareUtil.getTotalSdcard(context);
        model.cpuAbi = HardwareUtil.getCpuAbi();
        model.timeZone = HardwareUtil.getCurrentTimeZone();
        model.channel = ParamUtil.getChannelKey();
        model.buildSerial = DeviceUtil.getBuildSerial(context);
        model.openUdid = ParamUtil.getOpenUdid(context);
        model.model = DeviceUtil.getMobileModel();
        model.pkgName = context.getPackageName();
        model.gaid = GaidUtil.getGaid(context);
        model.oaid = OaidUtil.getOaid(context);
        model.qyid = ParamUtil.getQiyiId(context);
        model.qyidv2 = ParamUtil.getQyidV2(context);
        // The cached fake qyid is sent with the rest, and NetworkProcessor deletes it once the
        // service answers successfully.
        model.fakeQyid = DeviceId.getFakeQyidParamFromCache(context);
        return model;
    }
}
