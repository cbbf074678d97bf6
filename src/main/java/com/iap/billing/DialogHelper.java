/*
 * Shows a modal yes/no dialog asking the user to install a service module, in two wordings: one
 * for product lookup and one for purchase. Both public methods pass their fixed message and the
 * caller's two click listeners to one private routine, which builds and shows the dialog on the
 * main thread.
 */
package com.iap.billing;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.os.Handler;
import android.os.Looper;

abstract class DialogHelper {
    public static void showInquiryInstallDialog(Context context, OnClickListener positiveListener, OnClickListener negativeListener) {
        String message = "상품 조회를 위해 서비스 모듈\n설치가 필요합니다.\n설치하시겠습니까?\n(접속환경에 따라 데이터 요금이\n발생할 수 있습니다.)";
        showDialog(context, message, positiveListener, negativeListener);
    }
    /**
     * Posting to the main looper lets callers on any thread use these methods, because dialogs
     * must be created and shown on the UI thread. The dialog appears only after the calling method
     * has returned.
     */
    private static void showDialog(final Context context, final String message, final OnClickListener positiveListener, final OnClickListener negativeListener) {
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            @Override
            public void run() {
                AlertDialog dialog = (new Builder(context)).setTitle("알림").setMessage(message).setPositiveButton("예", positiveListener).setNegativeButton("아니오", negativeListener).create();
                // Back presses and outside touches cannot dismiss the dialog, so it closes only
                // through the yes or no button.
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }
    public static void showPurchaseInstallDialog(Context context, OnClickListener positiveListener, OnClickListener negativeListener) {
        String message = "상품 구매를 위해 서비스 모듈\n설치가 필요합니다.\n설치하시겠습니까?\n(접속환경에 따라 데이터 요금이\n발생할 수 있습니다.)";
        showDialog(context, message, positiveListener, negativeListener);
    }
}
