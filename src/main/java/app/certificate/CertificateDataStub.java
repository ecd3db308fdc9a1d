/*
 * Certificate record that can be compared by content and served over Binder. The constructor
 * caches a hash of a 25-byte array. equals checks that hash before comparing the full arrays from
 * getBytes. onTransact answers remote callers with either the bytes or the hash. Subclasses supply
 * getBytes.
 */
package app.certificate;

import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import binder.BaseStub;

import gms.CertData;

import parcel.ParcelHelper;

import wrap.Wrapper;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public abstract class CertificateDataStub
  extends BaseStub
  implements CertData
{

  public final int hash;

  public CertificateDataStub(byte[] bArr)
  {
    super("com.google.android.gms.common.internal.ICertData", 1);
    // The length check makes the hash cover exactly 25 bytes; any other length throws before hash
    // is set.
    if (bArr.length != 25) {
      throw new IllegalArgumentException();
    }
    hash = Arrays.hashCode(bArr);
  }

  /**
   * ISO-8859-1 maps each char to one byte, so a 3-char string yields 3 bytes. Java platforms are
   * required to support this charset, so the AssertionError covers a case the platform rules out.
   */
  public static byte[] getIso88591Bytes(String str)
  {
    try {
      return str.getBytes("ISO-8859-1");
    } catch (UnsupportedEncodingException e) {
      throw new AssertionError(e);
    }
  }

  @Override
  public final boolean equals(Object obj)
  {
    if (obj != null && (obj instanceof CertData)) {
      try {
        // never runs; keeps the RemoteException handler below reachable
        if (false) {
          throw (RemoteException) null;
        }
        CertData ocertdata = (CertData) obj;
        // The cached hash is a cheap first filter. The full arrays are compared only when it
        // matches, so bytes that differ beyond the hashed prefix still make the objects unequal.
        if (((CertificateDataStub) ocertdata).hash == hash) {
          byte[] bArr = ((CertificateDataStub) ocertdata).getBytes();
          return Arrays.equals(getBytes(), (byte[]) Wrapper.unwrap(new Wrapper(bArr)));
        }
      } catch (RemoteException e) {
        Log.e("GoogleCertificates", "Failed to get Google certificates from remote", e);
      }
    }
    return false;
  }

  /**
   * For CertificateDataImpl this stays consistent with equals: equal full arrays share their first
   * 25 bytes and therefore the same hash.
   */
  @Override
  public final int hashCode()
  {
    return hash;
  }

  @Override
  public final boolean onTransact(int i, Parcel parcel, Parcel parcel2)
  {
    // Transaction 1 replies with the bytes wrapped as a strong binder, and transaction 2 replies
    // with the cached hash int. Any other code returns false, which marks the transaction as not
    // handled.
    if (i == 1) {
      byte[] bArr = getBytes();
      Wrapper wrapper = new Wrapper(bArr);
      parcel2.writeNoException();
      ParcelHelper.writeStrongBinder(parcel2, wrapper);
      return true;
    }
    if (i != 2) {
      return false;
    }
    parcel2.writeNoException();
    parcel2.writeInt(hash);
    return true;
  }

  public abstract byte[] getBytes();
}
