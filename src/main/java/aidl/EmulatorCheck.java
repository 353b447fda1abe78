package aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface EmulatorCheck extends IInterface {
    void runCheck()  throws RemoteException;
    boolean isEmulator()  throws RemoteException;

    public abstract class EmulatorCheckStub extends Binder implements EmulatorCheck {
        /**
         * Both sides must use this exact descriptor, because enforceInterface rejects a call whose
         * interface token differs.
         */
        private static final String DESCRIPTOR = "com.snail.antifake.IEmulatorCheck";
        /**
         * Transaction codes are part of the wire contract: a proxy must send 1 for isEmulator and
         * 2 for runCheck.
         */
        static final int TRANSACTION_isEmulator = 1;
        static final int TRANSACTION_runCheck = 2;

        public EmulatorCheckStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local stub when obj lives in this process, else a proxy calling obj over the Binder.
         */
        public static EmulatorCheck asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof EmulatorCheck) {
                return (EmulatorCheck) local;
            }
            return new Proxy(obj);
        }

        /**
         * Client side of the wire contract above.
         */
        private static class Proxy implements EmulatorCheck {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isEmulator() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isEmulator, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void runCheck() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_runCheck, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }


        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code){
                case IBinder.INTERFACE_TRANSACTION:{
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_isEmulator: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isEmulator();
                    reply.writeNoException();
                    // The boolean travels as an int, 1 for true and 0 for false.
                    reply.writeInt(_result ?1 :0);
                    return true;
                }

                case TRANSACTION_runCheck: {
                    data.enforceInterface(DESCRIPTOR);
                    this.runCheck();
                    reply.writeNoException();
                    return true;
                }

                default:
                    break;
            }
            // Unknown codes fall through to Binder, which handles the standard system
            // transactions.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }


    }
}
