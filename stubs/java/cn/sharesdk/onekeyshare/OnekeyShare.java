// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare (not served by any registry).
// Written from the app's calls alone. Sharing is an outside service: show() takes the share and
// records it (platform, title, text, URL) without sending it anywhere; getLastShare() reads the
// last one taken.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

public class OnekeyShare {
    private static OnekeyShare lastShare;

    private boolean ssoDisabled;
    private boolean dialogMode;
    private String platform;
    private String title;
    private String titleUrl;
    private String text;
    private String imageUrl;
    private String url;
    private String comment;
    private String site;
    private String siteUrl;

    public static OnekeyShare getLastShare() {
        return lastShare;
    }

    public void disableSSOWhenAuthorize() {
        ssoDisabled = true;
    }

    public void setDialogMode() {
        dialogMode = true;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public void show(Context context) {
        lastShare = this;
        Log.d("OnekeyShare", "share to " + platform + ": " + title + " " + url);
    }

    public String getPlatform() {
        return platform;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }
}
