package org.velreren.video;

import android.content.Context;

import org.velreren.video.v2.net.NetworkProcessor;

/**
 * Static facade: each call except fetchIqidForOaidCheck forwards its arguments unchanged to
 * DeviceId.
 */
public class SecIQ {
	
	public static String getIQID(Context context){
		return DeviceId.getIQID(context);
	}

	public static String getBaseIQID(Context context){
		return DeviceId.getBaseIQID(context);
	}
	public static String getOAID(Context context) {
		return DeviceId.getOAID(context);
	}
	public static String getRID(Context context){
		return DeviceId.getRID(context);
	}
	
	public static String getQiyiId(Context context) {
		return DeviceId.getQiyiId(context);
	}
	
	public static void init(Config config) {
		DeviceId.init(config);
	}
	
	public static void setAllowFetchIqid(Context context, boolean fetch) {
		DeviceId.setAllowFetchIqid(context, fetch);
	}

	public static void fetchIqid(Context context) {
		DeviceId.fetchIqid(context);
	}

	/**
	 * Unlike the rest, this bypasses DeviceId and goes to the NetworkProcessor singleton: once the
	 * OAID has been checked, the fetch that went out without one is sent again (at most once).
	 */
	public static void fetchIqidForOaidCheck(Context context) {
		NetworkProcessor.getInstance().retryIfNeed();
	}
	
	/**
	 * Callbacks handed to DeviceId through registerEvt; nothing in this class invokes them.
	 */
	public interface IEvtListener {
		void notifyGenerateQyid();
		
		boolean isResetQyid(Context paramContext);

		void clearCache(Context paramContext);
	}
	
	public static void registerEvt(IEvtListener listener) {
		DeviceId.registerEvt(listener);
	}
	
}
