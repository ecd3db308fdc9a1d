/*
 * Exception that carries a Status and uses its code, a colon and its message as the text, treating
 * a null message as empty, so code 8 with no message reads "8: ".
 */
package app.install;

import com.google.android.gms.common.api.Status;

public class InstallException extends Exception {
  public final Status status;

  public InstallException(Status status) {
    super(messageFor(status));
    this.status = status;
  }

  private static String messageFor(Status status) {
    String statusMessage = status.getStatusMessage();
    return status.getStatusCode() + ": " + (statusMessage == null ? "" : statusMessage);
  }
}
