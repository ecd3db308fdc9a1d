/*
 * Acts on a single lifecycle event per kind, with receiver and argument cast to the types that
 * kind expects. Kind 0 waits for ON_CREATE: it stores j.a of the ComponentActivity in the H_2's e
 * field, then calls d with the H_2's g field. Any other kind calls b on an m_2 with an n_2 entry
 * at ON_DESTROY. Every other event is ignored.
 */
package app.support;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.support.H_2;
import app.support.j;
import app.compat.m_2;
import app.compat.n_2;

public final class LifecycleDispatcher implements LifecycleEventObserver {
    public final Object receiver;
    public final Object argument;
    public final int kind;

    public LifecycleDispatcher(int kind, Object receiver, Object argument) {
        this.kind = kind;
        this.receiver = receiver;
        this.argument = argument;
    }

    @Override
    public final void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        int kind = this.kind;
        Object argument = this.argument;
        Object receiver = this.receiver;
        switch (kind) {
            case 0:
                H_2 dispatcher = (H_2) receiver;
                ComponentActivity componentActivity = (ComponentActivity) argument;
                int unusedFlag = ComponentActivity.h;
                if (event == Lifecycle.Event.ON_CREATE) {
                    // e is assigned before d(g) is called, so d already runs with the new value.
                    dispatcher.e = j.a(componentActivity);
                    dispatcher.d(dispatcher.g);
                    return;
                }
                return;
            default:
                m_2 registry = (m_2) receiver;
                n_2 entry = (n_2) argument;
                // getClass() is kept only to throw NullPointerException here if registry is null.
                registry.getClass();
                if (event == Lifecycle.Event.ON_DESTROY) {
                    registry.b(entry);
                    return;
                }
                return;
        }
    }
}
