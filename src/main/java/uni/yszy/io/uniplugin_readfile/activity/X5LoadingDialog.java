/*
 * Shows a loading layout in an inner dialog with a transparent background that neither outside
 * touches nor the back key can cancel; show and dismiss act on that inner dialog, not on this one.
 */
package uni.yszy.io.uniplugin_readfile.activity;

import android.app.Dialog;
import android.content.Context;

import uni.yszy.io.uniplugin_readfile.R;

public class X5LoadingDialog extends Dialog {
    private Dialog progressDialog;

    public X5LoadingDialog(Context context) {
        super(context);
        progressDialog = new Dialog(context);
        progressDialog.setContentView(R.layout.x5_loading);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
    }

    @Override
    public void dismiss() {
        progressDialog.dismiss();
    }

    @Override
    public void show() {
        // Any exception thrown while showing is printed and swallowed, so callers never receive
        // it.
        try {
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
