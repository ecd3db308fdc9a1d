/*
 * Callback that receives each InstallState update through onStateUpdated.
 */
package app.install;

import app.certificate.InstallState;

public interface StateListener {
  void onStateUpdated(InstallState state);
}
