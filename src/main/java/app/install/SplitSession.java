/*
 * Contract for one split install session that is identified by an id and reports its module names,
 * split infos, status code and outcome flags. It also accepts listeners and a DispatchAdapter
 * task, and can be cancelled, resumed or updated.
 */
package app.install;

import app.certificate.SplitInfo;
import app.dispatch3.DispatchAdapter;
import app.session.SessionListener;
import app.session.SessionState;

import java.util.Set;

public interface SplitSession {
  void addListener(SessionListener listener);

  void attachTask(DispatchAdapter adapter);

  void cancel();

  Set getModuleNames();

  int getStatusCode();

  SplitInfo[] getSplitInfos();

  String getSessionId();

  boolean isCancelled();

  boolean isPending();

  boolean isSuccessful();

  void onSessionUpdated(SessionState state, Set moduleNames);

  void resume();

  void setFailureReason(String reason);
}
