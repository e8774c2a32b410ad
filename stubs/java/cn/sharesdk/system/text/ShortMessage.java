// Stand-in for ShareSDK's cn.sharesdk.system.text.ShortMessage platform (not served by any registry). Written
// from the app's calls alone: the platform's name, as the share and sign-in code pass it.
package cn.sharesdk.system.text;

public class ShortMessage {
    public static final String NAME = "ShortMessage";
}
