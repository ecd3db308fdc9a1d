/*
 * Wraps an install error code in a Status whose message comes from buildMessage, or wraps a given
 * Status directly. InstallException then turns that Status into the exception text.
 */
package app.install;

import com.google.android.gms.common.api.Status;

import app.errors.InstallErrorCodes;

import java.util.HashMap;
import java.util.Locale;

public final class InstallErrorException extends InstallException {
  public InstallErrorException(int errorCode) {
    super(
        new Status(
            errorCode,
            buildMessage(errorCode),
            null,
            null
            ));
    // Java requires the super call to come first, so this check runs only after the Status is
    // built; rejecting 0 means an instance built from an int carries a nonzero code.
    if (errorCode == 0) {
      throw new IllegalArgumentException("errorCode should not be 0.");
    }
  }

  public InstallErrorException(Status status) {
    super(status);
  }

  private static String buildMessage(int errorCode) {
    // The default locale controls how %d formats the code, so its digits follow that locale.
    Locale locale = Locale.getDefault();

    // Known codes get their description and a link to the documented constant
    HashMap messages = InstallErrorCodes.messages;
    HashMap anchors;
    String detail;
    if (messages.containsKey(errorCode)
        && (anchors = InstallErrorCodes.anchors).containsKey(errorCode)) {
      detail =
          (String) messages.get(errorCode)
              + " (https://developer.android.com/reference/com/google/android/play/core/install/model/InstallErrorCode#"
              + (String) anchors.get(errorCode)
              + ")";
    } else {
      // A code missing from either map gets no detail, so code n formats as "Install Error(n): "
      // with a trailing space.
      detail = "";
    }

    Object[] args = {errorCode, detail};

    String message = String.format(locale, "Install Error(%d): %s", args);

    return message;
  }
}
