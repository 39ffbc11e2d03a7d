/*
 * Binds to a glass service in a given package over AIDL and relays its byte events to local
 * listeners. Connect resolves the service action to one explicit component, binds, and posts a
 * retry that calls Connect again every two seconds until onServiceConnected cancels it; a service
 * disconnect starts the retries again. Once connected, the client registers mIOnGlassEvent with
 * the service, and that callback passes incoming bytes to the GlassEventParse that
 * registerCallback and unRegisterCallback also update. disConnect undoes the remote registration,
 * the retries and the binding.
 */
package com.qualerix.glasssdk2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;

public class GlassClient {

    /**
     * Non-null only between onServiceConnected and a disconnect or disConnect; disConnect uses it
     * to unregister the callback.
     */
    private IGlassService mIGlassService;
    private final String TAG = "GLASS CLIENT";
    private Context mContext;
    private PackageManager mPackageManager;
    private GlassStatusListener mListener = null;
    private GlassEventParse mGlassEventParse;

    /**
     * Package from the last Connect call, reused by the retry runnable so each rebind targets the
     * same package.
     */
    private String HostName;

    // 监听服务端的回调
    private IOnGlassEvent mIOnGlassEvent = new IOnGlassEvent.Stub() {

        @Override
        public void onDataChange(byte[] bytes) throws RemoteException {
            // Raw bytes go unchanged to mGlassEventParse, the same object that registerCallback
            // adds local listeners to.
            mGlassEventParse.EventParse(bytes);
        }
    };


    private ServiceConnection mGlassServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected");
            // The binding succeeded, so the pending two-second retry is cancelled.
            handler.removeCallbacks(runnable);
            mIGlassService = IGlassService.Stub.asInterface(service);
            // A failed registration is only logged; onConnect below still fires, but no events
            // will arrive.
            try {
                // 注册回调
                mIGlassService.registerCallback(mIOnGlassEvent);
            } catch (Exception e) {
                Log.d(TAG, "registerCallback failed " + e.toString());
            }

            // mListener is set only by the two-argument constructor.
            if (mListener != null) {
                mListener.onConnect();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected");
            mIGlassService = null;
            if (mListener != null) {
                mListener.onDisconnect();
            }

            // Reconnection is attempted after two seconds with the last package name.
            handler.postDelayed(runnable, 2000);
        }
    };

    /**
     * Uses the main looper, so retries and their bindService calls run on the main thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Each run calls Connect, which posts this runnable again, so retries repeat every two seconds
     * until a connection cancels them or disConnect removes them.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Connect(HostName);
        }
    };


    public GlassClient(Context context) {
        mContext = context;
        mPackageManager = mContext.getPackageManager();
        mGlassEventParse = new GlassEventParse();
    }

    public GlassClient(Context context, GlassStatusListener listener) {
        mContext = context;
        mPackageManager = mContext.getPackageManager();
        mListener = listener;

        mGlassEventParse = new GlassEventParse();
    }

    private static Intent getExplicitIntent(Context context, Intent implicitIntent) {
        // 从包管理器中查询服务
        PackageManager pm = context.getPackageManager();
        // Returns null unless exactly one service matches the action and package, for example when
        // none or two are installed.
        List<ResolveInfo> resolveInfos = pm.queryIntentServices(implicitIntent, 0);
        // 确保服务已找到，并且只有一个服务与隐式 intent 匹配
        if (resolveInfos == null || resolveInfos.size() != 1) {
            return null;
        }
        // 获取找到的组件，并创建一个包含该组件的显式 intent
        ResolveInfo serviceInfo = resolveInfos.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);
        // 创建显式 intent
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);
        return explicitIntent;
    }

    public void Connect(String pakageName) {

        try {

            HostName = pakageName;

            Intent intent = new Intent();
            intent.setAction("com.qualerix.glasssdk2.GlassService");
            intent.setPackage(pakageName);
            // Any exception from the lookup or from binding is swallowed, and the retry below is
            // still scheduled.
            Intent explicitIntent = new Intent(getExplicitIntent(mContext, intent));

            mContext.bindService(explicitIntent, mGlassServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
        }

        // Posted on every call, even a successful bind, and removed only once onServiceConnected
        // runs.
        handler.postDelayed(runnable, 2000);
    }

    /**
     * Unregisters the remote callback, stops retries and releases the service binding.
     */
    public void disConnect() {

        // Unregistering has to happen before mIGlassService is cleared at the end of this method.
        try {
            if (mIGlassService != null)
                mIGlassService.unRegisterCallback(mIOnGlassEvent);
        } catch (Exception e) {
        }

        // Stops pending retries so the client does not rebind after disconnecting.
        handler.removeCallbacks(runnable);

        try {
            // unbindService throws when the connection is not bound, and that exception is ignored
            // here.
            mContext.unbindService(mGlassServiceConnection);
        } catch (Exception e) {
        }
        // Cleared so a second disConnect skips the remote unregister.
        mIGlassService = null;
    }


    public void registerCallback(OnGlassEvent listener) {
        Log.d(TAG, "registerCallback callback");
        // Listeners added here get events only after the service has connected and accepted
        // mIOnGlassEvent.
        mGlassEventParse.add(listener);
    }

    public void unRegisterCallback(OnGlassEvent listener) {
        Log.d(TAG, "unRegisterCallback callback");
        mGlassEventParse.remove(listener);
    }


}
