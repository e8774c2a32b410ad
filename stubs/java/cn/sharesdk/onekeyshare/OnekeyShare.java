// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare (not served by any registry).
// Written from the app's calls alone. Sharing is an outside service: show() takes the share and
// records its platform, title and URL without sending it anywhere; getLastShare() reads the last
// one taken. The other settings have nothing to act on here.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

public class OnekeyShare {
    private static OnekeyShare lastShare;

    private String platform;
    private String title;
    private String url;

    public static OnekeyShare getLastShare() {
        return lastShare;
    }

    public void disableSSOWhenAuthorize() {
    }

    public void setDialogMode() {
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setComment(String comment) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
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

    public String getUrl() {
        return url;
    }
}
