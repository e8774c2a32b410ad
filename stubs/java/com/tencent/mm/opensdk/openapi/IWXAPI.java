// Stand-in for the WeChat open SDK's API handle (com.tencent.mm.opensdk.openapi.IWXAPI; the SDK
// is served only as an AAR that hands requests to the WeChat client app, which can't be had here).
// Written from the app's calls alone: register the app id, send a sign-in request, open the
// WeChat client.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

public interface IWXAPI {
    /** Registers the app id with the client. */
    boolean registerApp(String appId);

    /** Sends a sign-in request; the client answers the app's wxapi.WXEntryActivity. */
    boolean sendReq(SendAuth.Req req);

    /** Opens the WeChat client; false when it is not installed. */
    boolean openWXApp();
}
