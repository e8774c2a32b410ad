// Stand-in for ShareSDK's cn.sharesdk.tencent.qq.QQ platform (not served by any registry). Written
// from the app's calls alone: the platform's name, as the share and sign-in code pass it.
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
