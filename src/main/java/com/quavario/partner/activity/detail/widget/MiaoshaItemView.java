/*
 * Panel showing a countdown and the remaining stock for a timed activity. It stays hidden until
 * the countdown reports that it should show. bind writes the stock count, then either ends at once
 * when stock is gone or hooks a status listener onto the TimerTextView and starts it with the
 * activity's start and end times. Outcomes go out as ActivityInfo events with code 2 on the
 * default EventBus, and the finish listener is called when the countdown reports status 3.
 */
package com.quavario.partner.activity.detail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavario.partner.R;
import com.quavario.partner.data.ActivityInfo;
import com.quavario.partner.data.DetailResp;

import de.greenrobot.event.EventBus;

public class MiaoshaItemView extends LinearLayout {

    protected String logTag = "MiaoshaItemView";
    private TimerTextView countdownView;
    private TextView inventoryView;

    private MiaoshaFinishListener finishListener;
    private int serviceId;
    private DetailResp.DetailData detailData;
    private Context context;

    public MiaoshaItemView(Context context) {
        this(context, null);
    }

    public MiaoshaItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MiaoshaItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_miaosha_item,
                this);
        // Starts hidden; only countdown status 2 makes it visible.
        setVisibility(GONE);

        countdownView = (TimerTextView) findViewById(R.id.tv_time_miaosha);
        inventoryView = (TextView) findViewById(R.id.tv_inventory_miaosha_good);
    }

    public void bind(DetailResp.DetailData dData, int serviceId) {
        this.detailData = dData;
        this.serviceId = serviceId;
        // Concatenating an empty string turns the number into text for setText.
        inventoryView.setText(dData.total_number + "");

        // With no stock the countdown is never started, and the posted event carries no msg.
        if (dData.total_number <= 0) {
            ActivityInfo info = new ActivityInfo();
            info.code = 2;
            setVisibility(View.GONE);
            EventBus.getDefault().post(info);
        } else {
            // Each bind replaces the previous status listener.
            countdownView
                    .setOnTimerStatusChangeListener(new TimerTextView.OnTimerStatusChangeListener() {

                        @Override
                        public void onStatusChanged(View v, int status) {
                            ActivityInfo info = new ActivityInfo();
                            info.code = 2;
                            // Only statuses 2 and 3 act. 2 shows the item and posts the service id
                            // as msg. 3 notifies the finish listener, hides the item and posts msg
                            // "3".
                            if (status == 2) {
                                setVisibility(View.VISIBLE);
                                // Reads the field when the callback fires, so a later bind changes
                                // the posted service id.
                                info.msg = MiaoshaItemView.this.serviceId + "";
                                EventBus.getDefault().post(info);
                            }

                            if (status == 3) {
                                info.msg = "3";
                                // The finish listener runs before the view hides and before the
                                // event is posted.
                                if (finishListener != null) {
                                    finishListener.onFinish();
                                }
                                setVisibility(View.GONE);
                                EventBus.getDefault().post(info);
                            }
                        }
                    });

            ActivityInfo activityInfo = detailData.activity_info;

            // Without activity info no countdown is started, so the panel keeps its current
            // visibility, which is hidden after construction.
            if (activityInfo != null) {
                // Tick values are seconds; multiplying by 1000L makes the product a long, so
                // 1500000000 becomes 1500000000000 ms without wrapping.
                countdownView.startCountdown(
                        activityInfo.activity_start_tick * 1000L, activityInfo.activity_end_tick * 1000L);
            }
        }
    }

    /**
     * Only one listener is kept, and setting another replaces it.
     */
    public void setOnMiaoshaFinishListener(MiaoshaFinishListener l) {
        this.finishListener = l;
    }

    public static interface MiaoshaFinishListener {
        void onFinish();
    }
}
