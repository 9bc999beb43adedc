package com.mibelor.maid.main;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.mibelor.maid.main.model.ResourceUtil;

/**
 * The official-site entry of the About page: shows the download QR code (drawable
 * download_qrcode); a tap closes it.
 */
public class DownloadQrDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView image = new ImageView(getActivity());
        image.setAdjustViewBounds(true);
        image.setImageResource(ResourceUtil.getDrawableId(getActivity(), "download_qrcode"));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dialog.setContentView(image);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}
