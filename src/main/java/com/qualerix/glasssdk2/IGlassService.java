/*
 * Binder contract through which a client registers and unregisters an IOnGlassEvent callback with
 * the glass service. On the service side, Stub.onTransact reads each call from a Parcel and
 * dispatches it to the abstract methods. On the client side, Proxy writes the same fields in the
 * same order and sends them with a transaction code. asInterface returns the service object itself
 * within one process and a Proxy across processes. DESCRIPTOR and both transaction codes must
 * match on the two sides.
 */
package com.qualerix.glasssdk2;

/**
 * Glass service
 */
public interface IGlassService extends android.os.IInterface {
    /**
     * Proxy sends this as the interface token and onTransact checks it with enforceInterface; a
     * mismatch rejects the call.
     */
    java.lang.String DESCRIPTOR = "com.qualerix.glasssdk2.IGlassService";

    /**
     * Default implementation that does nothing.
     */
    public static class Default implements com.qualerix.glasssdk2.IGlassService {
        @Override
        public android.os.IBinder asBinder() {
            return null;
        }

        @Override
        public void registerCallback(com.qualerix.glasssdk2.IOnGlassEvent callback) throws android.os.RemoteException {
        }

        @Override
        public void unRegisterCallback(com.qualerix.glasssdk2.IOnGlassEvent callback) throws android.os.RemoteException {
        }
    }

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements com.qualerix.glasssdk2.IGlassService {
        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Lets queryLocalInterface return this object, which is how asInterface recognises a
            // caller in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.qualerix.glasssdk2.IGlassService interface,
         * generating a proxy if needed.
         */
        public static com.qualerix.glasssdk2.IGlassService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Same process: the real implementation is returned, so calls skip parceling entirely.
            if (((iin != null) && (iin instanceof com.qualerix.glasssdk2.IGlassService))) {
                return ((com.qualerix.glasssdk2.IGlassService) iin);
            }
            return new com.qualerix.glasssdk2.IGlassService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Only user call codes carry an interface token. System codes such as
            // INTERFACE_TRANSACTION do not, so checking them would fail.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case TRANSACTION_registerCallback: {
                    com.qualerix.glasssdk2.IOnGlassEvent _arg0;
                    // The callback arrives as a binder and is wrapped by
                    // IOnGlassEvent.Stub.asInterface, which gives a Proxy when the client is in
                    // another process. A null binder becomes a null callback.
                    _arg0 = com.qualerix.glasssdk2.IOnGlassEvent.Stub.asInterface(data.readStrongBinder());
                    this.registerCallback(_arg0);
                    // Marks success so that Proxy's readException returns normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unRegisterCallback: {
                    com.qualerix.glasssdk2.IOnGlassEvent _arg0;
                    _arg0 = com.qualerix.glasssdk2.IOnGlassEvent.Stub.asInterface(data.readStrongBinder());
                    this.unRegisterCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                default: {
                    // Other codes, such as ping or dump, fall back to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements com.qualerix.glasssdk2.IGlassService {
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
            public void registerCallback(com.qualerix.glasssdk2.IOnGlassEvent callback) throws android.os.RemoteException {
                // Parcels come from a shared pool and are recycled in finally, even when transact
                // throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The write order must match the reads in onTransact: token first, then the
                    // callback binder.
                    _data.writeStrongInterface(callback);
                    // Flags 0 makes the call wait for the service's reply.
                    mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
                    // Rethrows an exception the service wrote into the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unRegisterCallback(com.qualerix.glasssdk2.IOnGlassEvent callback) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(callback);
                    mRemote.transact(Stub.TRANSACTION_unRegisterCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION. Both sides must share them, so a new
         * method needs a new offset.
         */
        static final int TRANSACTION_registerCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unRegisterCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    /**
     * register callback
     *
     * @param callback
     * @throws android.os.RemoteException
     */
    public void registerCallback(com.qualerix.glasssdk2.IOnGlassEvent callback) throws android.os.RemoteException;

    /**
     * unregister callback
     *
     * @param callback
     * @throws android.os.RemoteException
     */
    public void unRegisterCallback(com.qualerix.glasssdk2.IOnGlassEvent callback) throws
            android.os.RemoteException;
}
