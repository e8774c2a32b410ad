/*
 * Receives each MapManager fix that carries a non-blank address.
 */
package com.quavario.partner.location.callback;

import com.baidu.location.BDLocation;

public interface LocationCallback {
    void onLocation(BDLocation location);
}
