/*
 * Callback for a connection that becomes available, or that is suspended with an integer cause.
 */
package app.install;

public interface ConnectionListener {
  void onConnected();

  void onConnectionSuspended(int cause);
}
