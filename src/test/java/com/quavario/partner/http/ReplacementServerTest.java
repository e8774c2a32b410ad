package com.quavario.partner.http;

import android.view.MotionEvent;
import android.widget.ListView;

import com.liaoinstan.springview.widget.SpringView;
import com.quavario.partner.R;
import com.quavario.partner.activity.wallet.ExtractDetailActivity;
import com.quavario.partner.testutil.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** The app against the replacement server: a list that pages (the mobile login is in AccountTest). */
@RunWith(RobolectricTestRunner.class)
public class ReplacementServerTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void withdrawalHistoryLoadsASecondPage() {
        TestServer.login("13800138000", "abc123");
        ExtractDetailActivity activity = Robolectric.buildActivity(ExtractDetailActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.extract_detail_result_listview);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 10);

        // Pull up past the footer: the load-more of page 1.
        SpringView spring = activity.findViewById(R.id.extract_detail_result_springview);
        spring.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 400, 0));
        spring.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 0, 0));
        spring.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 0, 0));
        TestServer.waitFor(() -> list.getAdapter().getCount() == 12);
    }
}
