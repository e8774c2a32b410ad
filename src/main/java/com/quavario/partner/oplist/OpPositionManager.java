/*
 * Keeps one process-wide list of operation positions. fetchOpList posts the body built by
 * OperationPositionReq to a signed URL and parses the answer with OperationPositionResp.load. On
 * success it swaps in the whole list and notifies the caller. getAvailablePositions then filters
 * that list by slot number and by each entry's own time check. Callers should wait for
 * onOpListReady before reading, or they get an empty or earlier result.
 */
package com.quavario.partner.oplist;

import com.quavario.partner.app.Logger;
import com.quavario.partner.data.OperationPositionReq;
import com.quavario.partner.data.OperationPositionResp;
import com.quavario.partner.http.ApiClient;
import com.quavario.partner.http.request.SignedRequestParams;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 运营位管理：拉取运营位列表并保存，按栏位取出当前时间窗内的运营位。
 */
public class OpPositionManager {

    private static final String TAG = "OpPositionManager";

    private static OpPositionManager sInstance;

    /**
     * The last list the server gave; empty until the first answer arrives.
     */
    private List<OperationPositionResp.OperationPosition> opList =
            new ArrayList<OperationPositionResp.OperationPosition>();

    public interface OpListCallback {
        void onOpListReady();
    }

    private OpPositionManager() {
    }

    /**
     * Lazily creates the single instance; synchronized so two first callers cannot each build one.
     */
    public static synchronized OpPositionManager getInstance() {
        if (sInstance == null) {
            sInstance = new OpPositionManager();
        }
        return sInstance;
    }

    /**
     * Sends the device and user details and keeps the answer's list. The callback runs only when a
     * list arrived; a failure keeps the earlier list.
     */
    public void fetchOpList(final OpListCallback callback) {
        SignedRequestParams params = new SignedRequestParams("https://adop.app.example/homepage/v1/op/list");
        params.setSecret("credit.app.example");

        ApiClient.postJson(params.buildUrl(), new OperationPositionReq().toJson(), new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                OperationPositionResp resp = OperationPositionResp.load(response);
                // All four must hold: id 0, a parsed answer, code 0 and a non-null list. An empty
                // list still counts and clears every stored position.
                if (id == 0 && resp != null && resp.code == 0 && resp.oplist != null) {
                    // Replaces the reference rather than merging, so a position the server drops
                    // is gone from the next getAvailablePositions.
                    opList = resp.oplist;
                    if (callback != null) {
                        callback.onOpListReady();
                    }
                } else {
                    Logger.logError(TAG, "fetchOpList bad answer: " + response);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Logger.logError(TAG, "fetchOpList failed: " + e.getMessage());
            }
        });
    }

    /**
     * The positions of the given slot whose time window holds now, in the server's order.
     */
    public List<OperationPositionResp.OperationPosition> getAvailablePositions(int position) {
        List<OperationPositionResp.OperationPosition> result =
                new ArrayList<OperationPositionResp.OperationPosition>();
        // Null entries are skipped. An entry outside its window is left out of this result but
        // stays in opList, so a later call picks it up once its window opens.
        for (OperationPositionResp.OperationPosition op : opList) {
            if (op != null && op.position == position && op.isTimeAvailable()) {
                result.add(op);
            }
        }
        return result;
    }
}
