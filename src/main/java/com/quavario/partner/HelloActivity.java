/*
 * Splash screen that shows an image picked by weight from the positions OpPositionManager returns,
 * then opens HomeActivity after three seconds or when the enter bar is tapped. onCreate starts the
 * position fetch, the timed jump and location lookup together. The fetch callback draws the image
 * only while resumed is true, which onResume and onPause keep current. Both exit paths pass on a
 * non-empty "targetUrl" extra and finish this activity, and onDestroy cancels the pending jump.
 */
package com.quavario.partner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.quavario.partner.app.Logger;
import com.quavario.partner.data.OperationPositionResp;
import com.quavario.partner.oplist.OpPositionManager;
import com.quavario.partner.utils.LocationHelper;

import java.util.List;
import java.util.Random;

public class HelloActivity extends Activity{
    private ImageView bgImage;
    private Handler handler;
    private final int permissionRequestCode = 127;
    /**
     * True only between onResume and onPause, so a fetch that completes while the screen is paused
     * or gone does not load an image.
     */
    private boolean resumed;
    /**
     * Timed exit: forwards the launching intent's "targetUrl" extra to HomeActivity only when it
     * is non-empty, then finishes so Back does not return to the splash.
     */
    private Runnable jumpRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(HelloActivity.this, HomeActivity.class);
            Intent urlIntent = HelloActivity.this.getIntent();
            Logger.logError(HelloActivity.class.getSimpleName(),"intent = " + intent);

            if (urlIntent != null) {
                String url = urlIntent.getStringExtra("targetUrl");
                Logger.logError(HelloActivity.class.getSimpleName(),"url=" + url);
                if (!TextUtils.isEmpty(url)) {
                    intent.putExtra("targetUrl", url);
                }
            }
            startActivity(intent);
            finish();
        }
    };


    /**
     * A new Handler is created here, so onDestroy relies on onCreate having called this before it
     * removes the callback.
     */
    private void scheduleJump()
    {
        handler = new Handler();
        handler.postDelayed(jumpRunnable, 3000);
    }

    private void fetchOpList()
    {
        OpPositionManager.getInstance().fetchOpList(new OpPositionManager.OpListCallback() {
            @Override
            public void onOpListReady() {
                Logger.logError(HelloActivity.class.getSimpleName(), "SETop");
                // The callback may arrive after the user has left; skipping it then avoids loading
                // into a paused screen.
                if (resumed) {
                    showOperationImage();
                }
            }
        });
    }

    private void showOperationImage()
    {
        // The argument 1 is passed as is; an empty result leaves the layout's default background.
        List<OperationPositionResp.OperationPosition> opList =
                OpPositionManager.getInstance().getAvailablePositions(1);
        Logger.logError(HelloActivity.class.getSimpleName(), "opList==" + opList);

        //按权重随机选取一项，权重总和为0时等概率选取
        if (opList.size() > 0) {

            int totalWeight = 0;

            for (OperationPositionResp.OperationPosition op : opList) {
                totalWeight += op.weight;
            }

            int selectedIndex = 0;

            if (totalWeight != 0) {
                // rand lies in 1..totalWeight, and each position owns the half-open range
                // [tempWeight, tempWeight + weight). With weights 2 and 3, totalWeight is 5: rand
                // 1 or 2 selects index 0, and 3, 4 or 5 selects index 1, giving 2/5 and 3/5 odds.
                int rand = new Random().nextInt(totalWeight) + 1;
                int tempWeight = 1;

                for (OperationPositionResp.OperationPosition op : opList) {
                    int next = tempWeight + op.weight;
                    if (rand >= tempWeight && rand < next) {
                        break;
                    }

                    // A position with weight 0 owns an empty range and is always stepped over.
                    ++selectedIndex;
                    tempWeight = next;
                }
            }
            else {
                // When every weight is 0, each position has the same chance.
                selectedIndex = new Random().nextInt(opList.size());
            }

            OperationPositionResp.OperationPosition op = opList.get(selectedIndex);
            // A null entry or a null image URL leaves the current background unchanged.
            if (op != null && op.getImgUrl() != null) {
                Picasso.with(this)
                        .load(op.getImgUrl())
                        .into(bgImage);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hello);

        fetchOpList();
        bgImage = (ImageView) findViewById(R.id.bg_image);

        // Same target and extra handling as jumpRunnable; finish() leads to onDestroy, which
        // removes the still-pending timed jump, so HomeActivity is not started twice.
        findViewById(R.id.enter_bar)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HelloActivity.this, HomeActivity.class);
                        Intent urlIntent = HelloActivity.this.getIntent();
                        Logger.logError(HelloActivity.class.getSimpleName(),"intent = " + intent);

                        if (urlIntent != null) {
                            String url = urlIntent.getStringExtra("targetUrl");
                            Logger.logError(HelloActivity.class.getSimpleName(),"url=" + url);
                            if (!TextUtils.isEmpty(url)) {
                                intent.putExtra("targetUrl", url);
                            }
                        }
                        startActivity(intent);
                        HelloActivity.this.finish();
                    }
                });

        scheduleJump();

        LocationHelper.getInstance().startLocate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        resumed = false;
        // Removing the callback first stops a jump that is still queued from starting HomeActivity
        // after the splash is gone.
        handler.removeCallbacks(jumpRunnable);
        jumpRunnable = null;
        handler = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

}
