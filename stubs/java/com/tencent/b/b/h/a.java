// Stand-in for the WeChat SDK's API handle (com.tencent.b.b.h.a; the SDK is not served by any
// registry). Written from the app's calls alone: register the app id, send a sign-in request,
// open the WeChat client.
package com.tencent.b.b.h;

public interface a {
    /** Registers the app id with the client. */
    boolean a(String appId);

    /** Sends a sign-in request; the client answers the app's wxapi.WXEntryActivity. */
    boolean a(com.tencent.b.b.f.c.a req);

    /** Opens the WeChat client; false when it is not installed. */
    boolean a();
}
