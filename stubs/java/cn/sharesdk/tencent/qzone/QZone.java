// Stand-in for ShareSDK's cn.sharesdk.tencent.qzone.QZone platform (not served by any registry). Written
// from the app's calls alone: the platform's name, as the share and sign-in code pass it.
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
