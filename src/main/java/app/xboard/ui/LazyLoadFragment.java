/*
 * Fragment base that calls loadData at most once per instance. The call happens on resume, and
 * only if userVisible is already true then; dataLoaded is set only after loadData returns.
 */
package app.xboard.ui;

public abstract class LazyLoadFragment extends androidx.fragment.app.Fragment {
    public boolean userVisible;
    public boolean dataLoaded;
    public boolean started;

    public LazyLoadFragment(int layoutId) {
        super(layoutId);
    }

    @Override
    public void onResume() {
        super.onResume();
        started = true;
        if (!dataLoaded && userVisible) {
            loadData();
            dataLoaded = true;
        }
    }

    public abstract void loadData();
}
