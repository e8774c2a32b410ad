// Stand-in for the WeChat open SDK's sign-in request (com.tencent.mm.opensdk.modelmsg.SendAuth;
// the SDK is served only as an AAR that hands requests to the WeChat client app, which can't be
// had here). Written from the app's calls alone: the scope and state the app asks for.
package com.tencent.mm.opensdk.modelmsg;

public class SendAuth {

    public static class Req {
        /** The scope of the sign-in, e.g. "snsapi_userinfo". */
        public String scope;
        /** The state the app sends, handed back with the code. */
        public String state;
    }
}
