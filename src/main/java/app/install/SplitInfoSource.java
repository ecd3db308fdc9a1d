/*
 * Single-method source of an array of SplitInfo objects, read through getSplits.
 */
package app.install;

import app.certificate.SplitInfo;

public interface SplitInfoSource {
  SplitInfo[] getSplits();
}
