/*
 * Concrete certificate entry: the parent hash is computed over the first 25 bytes, which
 * copyOfRange pads with zeros when the input is shorter, while getBytes returns the whole array
 * passed in.
 */
package app.certificate;

import java.util.Arrays;

public final class CertificateDataImpl extends CertificateDataStub
{
  public final byte[] certBytes;

  public CertificateDataImpl(byte[] bytes)
  {
    super(Arrays.copyOfRange(bytes, 0, 25));
    certBytes = bytes;
  }

  @Override
  public final byte[] getBytes()
  {
    return certBytes;
  }
}
