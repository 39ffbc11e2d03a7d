/*
 * Wraps a SurfaceTexture to log lifecycle calls and pass frame-available events to one optional
 * callback. Each instance starts its own HandlerThread and wraps its looper in a UiHandler.
 * release stops that thread after releasing the texture. Only the one-argument constructor
 * installs the frame listener, so with the two-argument form the callback is never invoked.
 * getTransformMatrixArray reuses a single 16-float array.
 */
package com.velreren.vr.service.player;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.velreren.vr.log.Logger;
import com.velreren.vr.utils.UiHandler;

public class SurfaceTextureWrapper extends SurfaceTexture
{
    private static final String TAG = "SurfaceTextureWrapper";
    private SurfaceTextureWrapperCallback surfaceTextureWrapperCallback = null;
    private HandlerThread handlerThread = new HandlerThread("SurfaceTextureMsg");
    private Handler handler;
    private float[] transformMatrix;//4*4 = 16

    public SurfaceTextureWrapper(int texName) {
        super(texName);
        printLog("SurfaceTextureWrapper.SurfaceTextureWrapper : " + texName);
        handlerThread.start();
        handler = new UiHandler(handlerThread.getLooper());
        setOnFrameAvailableListener(new OnFrameAvailableListenerWrapper());
    }

    public SurfaceTextureWrapper(int texName, boolean singleBufferMode) {
        super(texName, singleBufferMode);
        printLog("SurfaceTextureWrapper.SurfaceTextureWrapper : " + texName + ", " + singleBufferMode);
        handlerThread.start();
        handler = new UiHandler(handlerThread.getLooper());
    }

    @Override
    public void attachToGLContext(int tex){
        printLog("SurfaceTextureWrapper.attachToGLContext");
        super.attachToGLContext(tex);
    }

    @Override
    public void detachFromGLContext(){
        printLog("SurfaceTextureWrapper.detachFromGLContext");
        super.detachFromGLContext();
    }

    @Override
    public long getTimestamp(){
        return super.getTimestamp();
    }

    @Override
    public void updateTexImage(){
        super.updateTexImage();
    }

    @Override
    public void release(){
        printLog("SurfaceTextureWrapper.release");
        super.release();
        // quitSafely lets messages already due run before the looper stops, and it comes after
        // super.release so the texture is freed first.
        handlerThread.quitSafely();
    }

    private class OnFrameAvailableListenerWrapper implements OnFrameAvailableListener
    {
        @Override
        public void onFrameAvailable(SurfaceTexture surface)
        {
            // Events that arrive while no callback is set, or after it is cleared with null, are
            // dropped.
            if(surfaceTextureWrapperCallback != null){
                surfaceTextureWrapperCallback.onFrameAvailable();
            }
        }
    }

    public void setSurfaceTextureWrapperCallback(SurfaceTextureWrapperCallback surfaceTextureWrapperCallback) {
        this.surfaceTextureWrapperCallback = surfaceTextureWrapperCallback;
    }

    /**
     * Allocates the 4×4 array once and refills it from the latest updateTexImage on each call.
     * Callers holding the array see it overwritten by the next call.
     */
    public float[] getTransformMatrixArray(){
        if(transformMatrix == null){
            transformMatrix = new float[16];
        }
        getTransformMatrix(transformMatrix);
        return transformMatrix;
    }

    private void printLog(String message){
        Logger.d(TAG, message);
    }

    public void setSurfaceSize(int width, int height)
    {
        Log.i(TAG, String.format("setSurfaceSize:%d,%d", width, height));
        // Sets the size that image producers get by default for this surface's buffers.
        setDefaultBufferSize(width, height);

    }
}
