// Stand-in for ShareSDK's cn.sharesdk.sina.weibo.SinaWeibo platform (not served by any registry). Written
// from the app's calls alone: the platform's name, as the share and sign-in code pass it.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
