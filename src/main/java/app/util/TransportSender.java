/*
 * Both senders are created up front from one transport factory for destination O2.a_2.e, the json
 * one only when that destination lists json among its encodings. Each call to a reads the format
 * from settings and routes the request to the matching sender, which encodes the request with that
 * same format.
 */
package app.util;

import android.content.Context;

/**
 * Sends encoded events through the json transport when the configured format is 0, otherwise
 * through the proto transport. Events with a non-zero flag get DEFAULT priority, others VERY_LOW.
 */
public final class TransportSender implements app.util.W7 {

    /**
     * settings.b is read on every send, so changing it redirects later events without rebuilding
     * this object.
     */
    public final app.util.V7 settings;

    /**
     * Stays null when the destination does not support json.
     */
    public x4.m_2 jsonSender;
    public final x4.m_2 protoSender;

    public TransportSender(Context context, app.util.V7 settings) {
        this.settings = settings;
        O2.a_2 destination = O2.a_2.e;
        // Q2.j.b(context) is called before Q2.j.a(), whose factory is then shared by both
        // ComponentProvider instances.
        Q2.j.b(context);
        x2.m_2 transportFactory = Q2.j.a()
                .c(destination);
        // Membership depends on N2.b_2 equality for a freshly built "json" value.
        if (O2.a_2.d.contains(new N2.b_2("json"))) {
            this.jsonSender = new x4.m_2(new ComponentProvider(0, transportFactory));
        }
        // The proto sender is always created, so the non-zero branch of a never sees it null.
        this.protoSender = new x4.m_2(new ComponentProvider(1, transportFactory));
    }

    @Override
    public final void a(T.u_2 request) {
        // Only 0 selects json; any other value, such as 1 or -1, falls through to the proto path
        // below.
        int transport = settings.b;
        N2.c_2 lowestPriority = N2.c_2.VERY_LOW;
        N2.c_2 defaultPriority = N2.c_2.DEFAULT;
        if (transport == 0) {
            // Without a json transport the event is dropped.
            x4.m_2 sender = jsonSender;
            if (sender != null) {
                Q2.i_2 dataTransport = (Q2.i_2) sender.get();
                N2.a_2 event;
                // For example, request.i of 3 yields DEFAULT and 0 yields VERY_LOW, with the same
                // bytes from request.f(0) in both cases.
                if (request.i != 0) {
                    byte[] jsonData = request.f(transport);
                    event = new N2.a_2(jsonData, defaultPriority);
                } else {
                    byte[] jsonData = request.f(transport);
                    event = new N2.a_2(jsonData, lowestPriority);
                }
                dataTransport.a(event);
            }
            return;
        }

        Q2.i_2 dataTransport = (Q2.i_2) protoSender.get();
        N2.a_2 event;
        if (request.i != 0) {
            // The format value is passed to request.f, so the bytes match the chosen transport.
            byte[] protoData = request.f(transport);
            event = new N2.a_2(protoData, defaultPriority);
        } else {
            byte[] protoData = request.f(transport);
            event = new N2.a_2(protoData, lowestPriority);
        }
        dataTransport.a(event);
    }
}
