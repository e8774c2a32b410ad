/*
 * Base fragment that records, when it is created, whether application start-up has finished.
 * Subclasses read appReady or call isAppReady, and the host activity can pass permission results
 * in through onRequestPermissionsResult.
 */
package com.quavario.partner.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.quavario.partner.app.MyApplication;

public class BaseFragment extends Fragment {

    private String TAG = "BaseFragment";

    public BaseFragment() {
        super();
        // Appends the subclass's simple name, giving log tags of the form "BaseFragment.<subclass
        // name>".
        TAG = "BaseFragment." + this.getClass().getSimpleName();
    }

    /**
     * A snapshot taken in onCreate; it is not updated if start-up finishes later.
     */
    protected boolean appReady = false;

    protected boolean isAppReady() {
        // True once MyApplication's InitThread has set initProgress to 100.
        return MyApplication.initProgress >= 100;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: " + MyApplication.initProgress);
        if (!isAppReady()) {
            appReady = false;
        } else {
            appReady = true;
        }
    }

    /**
     * Support r7's Fragment has no permission calls: the host activity hands the answer to its
     * pages here.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
