/*
 * Binder interface with two calls, one running a check and one reporting whether the device is an
 * emulator. The abstract stub receives incoming transactions, checks the interface token, and
 * calls the subclass's runCheck or isEmulator. It then writes the reply parcel.
 */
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
        private static final String DESCRIPTOR = "com.snail.antifake.IEmulatorCheck";
        /**
         * The caller must send these same codes: 1 reaches isEmulator and 2 reaches runCheck.
         */
        static final int TRANSACTION_isEmulator = 1;
        static final int TRANSACTION_runCheck = 2;

        /**
         * Registering the stub under the descriptor lets a lookup in the same process return this
         * object without parceling.
         */
        public EmulatorCheckStub() {
            this.attachInterface(this, DESCRIPTOR);
        }


        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code){
                case IBinder.INTERFACE_TRANSACTION:{
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_isEmulator: {
                    // A parcel whose interface token differs from the descriptor is rejected
                    // before isEmulator runs.
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isEmulator();
                    reply.writeNoException();
                    // The boolean goes into the parcel as an int, 1 for true and 0 for false.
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
            // Unknown codes go to Binder's default handling, which returns false for codes it does
            // not know.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }


    }
}
