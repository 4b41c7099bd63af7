/*
 * Wraps a ProgressDialog: showLoading builds and shows it at once, and dismiss on the returned
 * wrapper hides that same dialog.
 */
package com.galtavia.openability.common.utils.loading;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载进度框
 */
public final class LoadingUtils {

    private final ProgressDialog dialog;

    private LoadingUtils(ProgressDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * 显示加载进度框
     *
     * @param context 上下文
     * @param message 提示文字
     * @return 进度框
     */
    public static LoadingUtils showLoading(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        // Back press and outside taps cannot close it, so dismiss has to be called.
        dialog.setCancelable(false);
        dialog.show();
        return new LoadingUtils(dialog);
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
