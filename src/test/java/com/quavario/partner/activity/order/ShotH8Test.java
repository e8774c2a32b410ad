package com.quavario.partner.activity.order;
import android.app.Activity; import android.content.Intent; import android.graphics.*; import android.view.View; import android.widget.ListView;
import com.quavario.partner.R; import com.quavario.partner.testutil.TestServer;
import org.junit.*; import org.junit.runner.RunWith; import org.robolectric.*; import org.robolectric.annotation.GraphicsMode;
import static org.robolectric.Shadows.shadowOf;
@RunWith(RobolectricTestRunner.class) @GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShotH8Test {
  static void shot(Activity a, String name) throws Exception {
    shadowOf(android.os.Looper.getMainLooper()).idle();
    View v = a.getWindow().getDecorView(); Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
    v.draw(new Canvas(b)); try (java.io.FileOutputStream o = new java.io.FileOutputStream("/tmp/h8/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
  }
  @Test public void t() throws Exception {
    TestServer.start(); TestServer.login("13800138000","abc123");
    Activity w = Robolectric.buildActivity(com.quavario.partner.activity.wallet.WalletActivity.class).setup().get();
    TestServer.waitFor(() -> ((android.widget.TextView) w.findViewById(R.id.wallet_money_tv)).length() > 0); shot(w, "wallet");
    Activity f = Robolectric.buildActivity(com.quavario.partner.activity.finance.FinanceActivity.class).setup().get();
    TestServer.waitFor(() -> ((android.view.ViewGroup) f.findViewById(R.id.fince_lable_type_layout).findViewById(R.id.finance_rootview)).getChildCount() > 0);
    f.findViewById(R.id.finance_select_btn).performClick();
    TestServer.waitFor(() -> ((ListView) f.findViewById(R.id.finance_result_listview)).getAdapter().getCount() > 0); shot(f, "finance");
    Activity d = Robolectric.buildActivity(OrderDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("order_code","E20240001")).setup().get();
    TestServer.waitFor(() -> d.findViewById(R.id.load_tips_view).getVisibility() == View.GONE); shot(d, "detail");
    Activity o = Robolectric.buildActivity(OrderManagerActivity.class).setup().get();
    TestServer.waitFor(() -> ((ListView) o.findViewById(R.id.order_listview)).getAdapter().getCount() > 0); shot(o, "orders");
    Activity c = Robolectric.buildActivity(com.quavario.partner.activity.customer.CustomerManagerActivity.class).setup().get();
    TestServer.waitFor(() -> ((ListView) c.findViewById(R.id.customer_listview)).getAdapter().getCount() > 0); shot(c, "customers");
    Activity e = Robolectric.buildActivity(com.quavario.partner.activity.wallet.ExtractMoneyActivity.class, new Intent().putExtra("total_money", 12345)).setup().get();
    ((android.widget.EditText) e.findViewById(R.id.wallet_extract_input_edit)).setText("0.5"); shot(e, "extract");
  }
}
