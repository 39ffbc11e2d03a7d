/*
 * Binder contract through which the glass service pushes raw event bytes to a client callback via
 * onDataChange. It has the same three parts as IGlassService: Default does nothing, Stub receives,
 * and Proxy sends the byte array after the interface token. asInterface chooses between the local
 * object and a Proxy.
 */
package com.qualerix.glasssdk2;

/**
 * IPC interface definition for event callback
 */
public interface IOnGlassEvent extends android.os.IInterface {
    java.lang.String DESCRIPTOR = "com.qualerix.glasssdk2.IOnGlassEvent";

    /**
     * Default implementation that does nothing.
     */
    public static class Default implements com.qualerix.glasssdk2.IOnGlassEvent {
        @Override
        public android.os.IBinder asBinder() {
            return null;
        }

        @Override
        public void onDataChange(byte[] result) throws android.os.RemoteException {
        }
    }

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements com.qualerix.glasssdk2.IOnGlassEvent {
        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Needed so that asInterface returns this object directly when the service and the
            // callback share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.qualerix.glasssdk2.IOnGlassEvent interface,
         * generating a proxy if needed.
         */
        public static com.qualerix.glasssdk2.IOnGlassEvent asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.qualerix.glasssdk2.IOnGlassEvent))) {
                return ((com.qualerix.glasssdk2.IOnGlassEvent) iin);
            }
            return new com.qualerix.glasssdk2.IOnGlassEvent.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case TRANSACTION_onDataChange: {
                    byte[] _arg0;
                    // Reads the array Proxy wrote with writeByteArray; a null array sent by the
                    // service arrives as null.
                    _arg0 = data.createByteArray();
                    // Reached only for a caller in another process, so it runs on a binder thread
                    // of the receiving process, not its main thread.
                    this.onDataChange(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements com.qualerix.glasssdk2.IOnGlassEvent {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onDataChange(byte[] mResult) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written after the token, matching the read order in onTransact.
                    _data.writeByteArray(mResult);

                    // Flags 0 makes this a two-way call: the service blocks until the client's
                    // onDataChange returns, so a slow callback holds up the sender.
                    mRemote.transact(Stub.TRANSACTION_onDataChange, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * There is only one method, so its code is FIRST_CALL_TRANSACTION itself.
         */
        static final int TRANSACTION_onDataChange = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    /**
     * Callback with event data
     *
     * @param result
     * @throws android.os.RemoteException
     */
    public void onDataChange(byte[] result) throws android.os.RemoteException;
}
