/*
 * Binder proxy whose detect call sends a wrapped frame plus its metadata and returns the barcodes
 * the remote detector reports.
 */
package app.util;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class BarcodeDetectorProxy extends r3.a_2 {
    public BarcodeDetectorProxy(IBinder binder, String descriptor, int code) {
        super(binder, descriptor, code);
    }

    public final u3.a7[] detect(p3.b_2 wrappedFrame, u3.g_2 metadata)
            throws RemoteException {
        Parcel data = n();
        int ignored = u3.s_2.a;
        data.writeStrongBinder(wrappedFrame);
        data.writeInt(1);
        metadata.writeToParcel(data, 0);
        Parcel reply = o(data, 1);
        // The array is rebuilt with the barcode CREATOR; createTypedArray gives null when the
        // reply encodes a null array.
        u3.a7[] barcodes = reply
                .createTypedArray(u3.a7.CREATOR);
        reply.recycle();
        return barcodes;
    }
}
