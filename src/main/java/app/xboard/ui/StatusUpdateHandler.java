/*
 * Turns each service status update into home screen changes. Stopped re-enables the start button
 * and stops the indicators. Stopping and Starting only change the status text. Started switches
 * the button to stop, connects the status and clash mode clients, gives the clash mode client to
 * the activity, and, if an outbound name is shown, launches a selection for it on the IO
 * dispatcher. Any other status leaves the screen as it is.
 */
package app.xboard.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwnerKt;

import com.xb.xboardnext.MainActivity;
import com.xb.xboardnext.R;

import app.binding.HomeBinding;
import app.ui.SelectOutboundCoroutine;

import io.nekohasekai.sfa.constant.Status;
import io.nekohasekai.sfa.utils.CommandClient;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class StatusUpdateHandler implements Function1<Object, Object> {
    public final HomeBinding binding;
    public final HomeFragment fragment;
    public final ImageView animatedIcon;
    public final ImageView toggleIcon;
    public final MainActivity activity;

    public StatusUpdateHandler(HomeBinding binding, HomeFragment fragment, ImageView animatedIcon, ImageView toggleIcon, MainActivity activity) {
        this.binding = binding;
        this.fragment = fragment;
        this.animatedIcon = animatedIcon;
        this.toggleIcon = toggleIcon;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        Status status = (Status) obj;
        HomeBinding binding = this.binding;
        HomeFragment fragment = this.fragment;
        // Stopped re-enables the switch, stops the icon animation and hides the toggle icon.
        if (status == Status.Stopped) {
            binding.infoText.setText(fragment.getString(R.string.home_status_stopped));
            binding.profilePanel.setEnabled(true);
            binding.profilePanel.setImageResource(R.drawable.icon_start);
            animatedIcon.clearAnimation();
            toggleIcon.setVisibility(View.GONE);
        } else if (status == Status.Stopping) {
            // Stopping and Starting change only the text; the panel keeps its enabled state and
            // icon until Stopped or Started arrives.
            binding.infoText.setText(fragment.getString(R.string.home_status_stopping));
        } else if (status == Status.Starting) {
            binding.infoText.setText(fragment.getString(R.string.home_status_starting));
        } else if (status == Status.Started) {
            String startedText = fragment.getString(R.string.home_status_started);
            CommandClient clashModeClient = fragment.clashModeClient;
            binding.infoText.setText(startedText);
            binding.profilePanel.setEnabled(true);
            binding.profilePanel.setImageResource(R.drawable.icon_stop);
            CommandClient statusClient = fragment.statusClient;
            // Each client connects only if the fragment created it; a null client is skipped
            // without error.
            if (statusClient != null) {
                statusClient.connect();
            }
            if (clashModeClient != null) {
                clashModeClient.connect();
            }
            MainActivity activity = this.activity;
            // The activity receives the clash mode client even when it is null.
            activity.setCommandClient(clashModeClient);
            toggleIcon.setVisibility(View.GONE);
            TextView selectedNameView = fragment.selectedNameView;
            CharSequence charSequence = selectedNameView != null ? selectedNameView.getText() : null;
            // The selection runs only when the name view exists and shows non-empty text. It runs
            // on the IO dispatcher in the activity's lifecycle scope, so it is cancelled if the
            // activity is destroyed.
            if (charSequence != null && charSequence.length() != 0) {
                TextView nameView = fragment.selectedNameView;
                String selectedName = String.valueOf(nameView != null ? nameView.getText() : null);
                LifecycleCoroutineScope scope = LifecycleOwnerKt.getLifecycleScope(activity);
                BuildersKt.launch(scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, new SelectOutboundCoroutine(selectedName, null));
            }
        }

        return Unit.INSTANCE;
    }
}
