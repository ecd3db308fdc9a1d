/*
 * Binder client that asks a remote creator for a barcode detector. newDetector packs a wrapped
 * context and settings into a transaction and turns the binder in the reply into a
 * BarcodeDetectorProxy, reusing the local object when the binder is in the same process.
 */
package app.util;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class BarcodeDetectorCreatorProxy extends r3.a_2 implements u3.f_2 {
    public BarcodeDetectorCreatorProxy(IBinder binder, String descriptor, int code) {
        super(binder, descriptor, code);
    }

    public final BarcodeDetectorProxy newDetector(p3.b_2 wrappedContext, SettingsParcel settings)
            throws RemoteException {
        Parcel data = n();
        int ignored = u3.s_2.a;
        data.writeStrongBinder(wrappedContext);
        // Following the AIDL layout, the 1 marks a present parcelable before its fields, so
        // settings must be non-null; its writeToParcel is called unconditionally.
        data.writeInt(1);
        settings.writeToParcel(data, 0);
        // Transaction code 1 selects the call on the remote side.
        Parcel reply = o(data, 1);
        IBinder readStrongBinder = reply.readStrongBinder();
        BarcodeDetectorProxy detector = null;
        // If the reply carries a null binder, the method returns null and the caller must handle
        // that.
        if (readStrongBinder == null) {
            detector = null;
        } else {
            // queryLocalInterface returns an object only when the binder lives in this process;
            // otherwise the remote binder is wrapped in a new proxy under the same descriptor.
            IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.vision.barcode.internal.client.INativeBarcodeDetector");
            if (queryLocalInterface instanceof BarcodeDetectorProxy) {
                detector = (BarcodeDetectorProxy) queryLocalInterface;
            } else {
                detector = new BarcodeDetectorProxy(readStrongBinder, "com.google.android.gms.vision.barcode.internal.client.INativeBarcodeDetector", 2);
            }
        }
        // The reply is recycled only after the binder has been read out, since the parcel must not
        // be used afterwards.
        reply.recycle();
        return detector;
    }
}
