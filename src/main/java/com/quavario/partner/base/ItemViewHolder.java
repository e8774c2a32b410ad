/*
 * Row contract for BaseListAdapter: build a row view once, then fill it for each position.
 */
package com.quavario.partner.base;

import android.content.Context;
import android.view.View;

public abstract class ItemViewHolder<T> {
    public abstract View createView(Context context);
    public abstract void bindView(int position, T data, int total);
}
