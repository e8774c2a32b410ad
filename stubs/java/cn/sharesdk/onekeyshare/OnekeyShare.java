// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare (not served by any registry).
// Written from the app's calls alone. Sharing is an outside service: show() takes the share and
// logs its platform, title and URL without sending it anywhere. The other settings have nothing
// to act on here.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

public class OnekeyShare {
    private String platform;
    private String title;
    private String url;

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

    /**
     * ShareSDK's show opens its share menu; this one shows nothing and only logs.
     */
    public void show(Context context) {
        Log.d("OnekeyShare", "share to " + platform + ": " + title + " " + url);
    }
}
