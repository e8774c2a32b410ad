// Stand-in for the WeChat SDK's sign-in request (com.tencent.b.b.f.c.a; the SDK is not served by
// any registry). Written from the app's calls alone: the scope and state the app asks for.
package com.tencent.b.b.f.c;

public class a {
    /** The scope of the sign-in, e.g. "snsapi_userinfo". */
    public String c;
    /** The state the app sends, handed back with the code. */
    public String d;
}
