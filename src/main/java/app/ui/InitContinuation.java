/*
 * Continuation for MainActivity.reconnectService: resuming stores the value in result, sets the
 * top bit of label and calls reconnectService again with this object, returning what it returns.
 */
package app.ui;

import com.xb.xboardnext.MainActivity;

import coroutines.ContinuationImpl;

public final class InitContinuation extends ContinuationImpl
{
    public Object result;
    public int label;
    public final MainActivity activity;

    public InitContinuation(MainActivity mainActivity, ContinuationImpl continuation)
    {
        super(continuation);
        this.activity = mainActivity;
    }

    @Override
    public final Object invokeSuspend(Object object)
    {
        this.result = object;
        this.label |= 0x80000000;
        return activity.reconnectService(this);
    }
}
