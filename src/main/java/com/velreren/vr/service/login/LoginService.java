/*
 * Provides one shared service instance whose initialization always reports status 0, plus a static
 * helper that encrypts a string. The helper parses two fixed decimal constants into BigIntegers
 * and hands them with the input to Encrypt.encryptData.
 */
package com.velreren.vr.service.login;

import com.velreren.vr.service.VRService;
import com.velreren.vr.service.VRServiceCallback;
import com.velreren.vr.utils.Encrypt;

import java.math.BigInteger;

public class LoginService extends VRService {

    private static final String TAG = "SystemInfoService";
    public static final String MODULUS_VR = "8983556970082806072261113298370959076142893170423488416059191100210358114802049032983889493302173157165863643606239492524847800665553743035328512591065037";
    public static final String EXPONENT_VR = "65537";
    private static LoginService instance;

    /**
     * Synchronized so that concurrent first calls build and initialize exactly one instance.
     * initialize runs with a null callback, so no status is reported from here.
     */
    public static synchronized LoginService getInstance() {
        if(instance == null) {
            instance = new LoginService();
            instance.initialize(null);
        }
        return instance;
    }

    private LoginService() {

    }

    @Override
    public int initialize(VRServiceCallback callback) {
        status = 0;
        if (callback != null) {
            callback.onInitializeStatus(status);
        }
        return status;
    }

    /**
     * Static and built only from constants, so it works whether or not getInstance has run. It
     * parses both numbers anew on every call and returns Encrypt's result unchanged.
     */
    public static String encryptData(String data){
        BigInteger modulus = new BigInteger(LoginService.MODULUS_VR);
        BigInteger exponent = new BigInteger(LoginService.EXPONENT_VR);

        String encrData = Encrypt.encryptData(data, modulus, exponent);

        return encrData;
    }
}
