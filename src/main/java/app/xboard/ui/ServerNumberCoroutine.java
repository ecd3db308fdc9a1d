package app.xboard.ui;

import com.xb.xboardnext.MainActivity;
import com.xb.xboardnext.vo.OptionsVo;
import com.xb.xboardnext.web.ApiClient;

/**
 * Measures one option's latency, stores it on the option, then redraws the fragment's list.
 */
public final class ServerNumberCoroutine extends A5.j implements J5.e_2 {
    public final OptionsVo options;
    public final HomeFragment fragment;
    public final MainActivity activity;

    public ServerNumberCoroutine(OptionsVo optionsVo, HomeFragment fragment1, MainActivity mainActivity, y5.d_2 continuation) {
        super(2, continuation);
        this.options = optionsVo;
        this.fragment = fragment1;
        this.activity = mainActivity;
    }

    @Override
    public final y5.d_2 create(Object obj, y5.d_2 continuation) {
        return new ServerNumberCoroutine(options, fragment, activity, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ServerNumberCoroutine) create((T5.w_2) obj, (y5.d_2) obj2)).invokeSuspend(t5.o_2.a);
    }

    /**
     * Never suspends. The value is set before refreshList so the redraw already shows it.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        z5.a_2 suspended = z5.a_2.COROUTINE_SUSPENDED;
        v6.j.i(obj);
        String baseUrl = ApiClient.baseUrl;
        OptionsVo options = this.options;
        String server = options.getServer();
        // probeLatency takes the port first, then the server.
        options.setNum(ApiClient.probeLatency(options.getPort(), server));
        fragment.refreshList(activity);
        return t5.o_2.a;
    }
}
