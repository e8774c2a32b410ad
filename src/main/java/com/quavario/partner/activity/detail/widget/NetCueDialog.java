/*
 * A plain dialog that shows the dialog_net_cue layout; the one-argument constructor supplies the
 * NetCueDialog style.
 */
package com.quavario.partner.activity.detail.widget;

import android.app.Dialog;
import android.content.Context;

import com.quavario.partner.R;

/**
 * @className：网络异常提示
 */

public class NetCueDialog extends Dialog {
	private Context context;
	public NetCueDialog(Context context) {
		this(context, R.style.NetCueDialog);
	}
	public NetCueDialog(Context context, int theme) {
		super(context, theme);
		this.context=context;
		initLayout();
	}
	
	private void initLayout() {
		setContentView(R.layout.dialog_net_cue);
	}
}
