/*
 * Unchecked exception for a missing split, whose message is "Missing " followed by the split's
 * toString, computed on each getMessage call.
 */
package app.install;

import app.certificate.SplitInfo;

public final class MissingSplitException extends UnsupportedOperationException {
  public final SplitInfo split;

  public MissingSplitException(SplitInfo split) {
    this.split = split;
  }

  @Override
  public final String getMessage() {
    return "Missing " + split;
  }
}
