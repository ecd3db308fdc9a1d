/*
 * Continuation object for MainActivity.importProfile, reached through access$importProfile; apart
 * from result and labelState, its public fields are not used within this class.
 */
package app.ui;

import android.content.SharedPreferences;

import com.xb.xboardnext.MainActivity;

import coroutines.ContinuationImpl;

import io.nekohasekai.sfa.database.Profile;
import io.nekohasekai.sfa.database.TypedProfile;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public final class MainActivityContinuation extends ContinuationImpl
{
    public File profileFile;
    public Iterator profileIterator;
    public List profiles;
    public Profile selectedProfile;
    public long startedAt;
    public int stepIndex;
    public String name;
    public TypedProfile typedProfile;
    public Profile profile;
    public SharedPreferences preferences;
    public String text;
    public long timestamp;
    public Object result;
    public int labelState;
    public final MainActivity activity;

    public MainActivityContinuation(MainActivity mainActivity, ContinuationImpl continuation)
    {
        super(continuation);
        this.activity = mainActivity;
    }

    @Override
    public final Object invokeSuspend(Object object)
    {
        // Resuming stores the value, sets the top bit of labelState and re-enters importProfile
        // with null for the first two arguments and this continuation last, returning its result.
        this.result = object;
        this.labelState |= 0x80000000;
        return MainActivity.access$importProfile(activity, null, null, this);
    }
}
