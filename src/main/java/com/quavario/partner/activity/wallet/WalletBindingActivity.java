/*
 * Shows a WeChat binding screen with two actions. Tapping the button logs an analytics event and
 * asks the WeChat SDK to open the WeChat app, with a toast when it cannot. A long press on the QR
 * image decodes a bundled drawable, saves it as a JPEG, registers it with the media store and
 * toasts the message that saveBitmapToGallery returns.
 */
package com.quavario.partner.activity.wallet;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.quavario.partner.R;
import com.quavario.partner.activity.login.threelogin.WeChatLoginHelper;
import com.quavario.partner.base2.BaseTitleActivity;
import com.quavario.partner.utils.common.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 微信绑定
 */

public class WalletBindingActivity extends BaseTitleActivity {
    private Button submitButton;
    private ImageView wxCodeImage;
    private Context context;
    private boolean isBound = false;


    /**
     * 保存图片到指定文件
     *
     * @param context 上下文
     * @param bitmap  图片
     */
    public static String saveBitmapToGallery(final Context context,
                                             final Bitmap bitmap) {
        String result = "";
        String folderName = "partner";
        String saveDir = Environment.getExternalStorageDirectory() + "/"
                + folderName + "/";
        File destDirectory = new File(saveDir);
        if (!destDirectory.exists()) {
            // mkdir creates only this last folder level and its result is not checked; if the
            // folder is still missing, opening the stream below throws FileNotFoundException.
            destDirectory.mkdir();
        }
        // The file is named by the current time in milliseconds, so saves in different
        // milliseconds get different files.
        String imgName = System.currentTimeMillis() + ".jpg";
        File file = new File(destDirectory, imgName);
        // The try-with-resources closes the stream on both the success and the failure path.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is the highest JPEG setting that compress accepts.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            result = "获取图片失败";
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            result = "保存图片失败";
            return result;
        }
        // The file is already on disk here. The media row carries its name but no DATA path: from
        // target SDK 34 the media store refuses an app's DATA path, so the insert would fail.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, imgName);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, imgName);
        values.put(MediaStore.Images.Media.DATE_TAKEN,
                System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        values.put(MediaStore.Images.ImageColumns.WIDTH, bitmap.getWidth());
        values.put(MediaStore.Images.ImageColumns.HEIGHT, bitmap.getHeight());
        // Preset to the failure text so that an exception from the insert or the broadcast ends at
        // the final return with this message.
        result = "保存图片失败";
        try {
            Uri uri = context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                result = "保存图片失败";
            } else {
                // Announces the new media uri with the camera's new-picture broadcast action.
                context.sendBroadcast(new Intent(
                        "com.android.camera.NEW_PICTURE", uri));

                result = "保存图片成功";
            }
            return result;
        } catch (Exception e) {
        }
        return result;
    }


    private void initListeners() {
        this.submitButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                openWeChat();
            }
        });
        this.wxCodeImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The bundled QR drawable is decoded again on each long press and handed straight
                // to the save helper.
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.wx_code);
                String msg = saveBitmapToGallery(context, bitmap);
                ToastUtil.showShort(msg);
                MobclickAgent.onEvent(context, "page_bindWX_saveimage");
                // Returning true consumes the long press, so no click is delivered for it.
                return true;
            }
        });
    }

    private void openWeChat() {
        MobclickAgent.onEvent(context, "page_bindWX_openwx");
        // The API is created with the app id from WeChatLoginHelper and without signature
        // checking, and openWXApp returns false when WeChat could not be opened.
        if (!WXAPIFactory.createWXAPI(this, WeChatLoginHelper.appId, false).openWXApp()) {
            ToastUtil.showShort("跳转微信失败,请手动打开微信!");
        }
    }

    private void initViews() {
        this.submitButton = ((Button) findViewById(R.id.wallet_binding_submit_btn));
        this.wxCodeImage = ((ImageView) findViewById(R.id.wallet_binding_wx_code_img));
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initListeners, because both listeners use this field.
        this.context = this;
        setContentView(R.layout.activity_wallet_binding);
        setTitle("绑定微信");
        // Must run before initListeners, which attaches listeners to these views.
        initViews();
        initListeners();
    }

}
