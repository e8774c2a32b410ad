/*
 * Lets the order detail's host react when the ship button is tapped.
 */
package com.quavario.partner.activity.order;

/**
 * The order detail's ship button: goodsStatus is the status the order goes to (182, shipped).
 */
public interface OnShipmentListener {
    void onShipmentClick(int goodsStatus);
}
