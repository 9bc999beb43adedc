/*
 * Renders a string as a black and white QR bitmap. Optionally it draws a logo scaled to the centre
 * and places the code on an overlay image at percent offsets, then writes the result as a JPEG at
 * path. generateQrCode is the only public method and is synchronized. It returns false for null or
 * empty content, any exception, or a failed or missing bitmap.
 */
package com.mibelor.maid.main;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class QrCodeGenerator {

    /**
     * Null or zero-size background gives null; a missing or empty logo returns the background
     * unchanged.
     */
    private static Bitmap overlayCenterLogo(Bitmap background , Bitmap overlay){
        if(background == null){
            return null;
        }
        if(overlay == null){
            return background;
        }
        Bitmap temp = null;
        int width = background.getWidth();
        int height = background.getHeight();
        int overWidth = overlay.getWidth();
        int overHeight = overlay.getHeight();
        if(width==0||height==0){
            return null;
        }
        if(overWidth==0||overHeight==0){
            return background;
        }
        // The logo is scaled to a fifth of the background width about the centre. For example, a
        // 500 px code and a 50 px logo give scale 2: the logo drawn centred at x 225 ends up 100
        // px wide, from 200 to 300.
        float scale = 1.0f*width /5/overWidth;
        temp = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
        try{
            Canvas canvas = new Canvas(temp);
            canvas.drawBitmap(background,0,0,null);
            canvas.scale(scale,scale,width/2,height/2);//居中放大
            canvas.drawBitmap(overlay,(width-overWidth)/2,(height-overHeight)/2,null);
            canvas.save();
            canvas.restore();

        }catch (Exception e){
            e.getStackTrace();
            temp = null;
        }
        return temp;
    }

    /**
     * The result has the background's size. The overlay's top-left sits at the given percent of
     * the spare space, so 0 is the left or top edge, 100 the right or bottom, and 50 centres it.
     * Width 400 with overlay 200 at 50 percent gives x 100.
     */
    private static Bitmap overlayWithOffset(Bitmap background , Bitmap overlay , int offsetWidthPercent , int offsetHeightPercent){
        if(overlay == null){
            return null;
        }
        if(background == null){
            return overlay;
        }
        Bitmap temp = null;
        int overWidth = overlay.getWidth();
        int overHeight = overlay.getHeight();
        int width = background.getWidth();
        int height = background.getHeight();
        if(overWidth == 0 || overHeight == 0){
            return null;
        }
        if(width==0||height==0){
           return overlay;
        }
        temp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try{
            Canvas canvas = new Canvas(temp);
            canvas.drawBitmap(background,0,0,null);
            int offsetWidth = (width - overWidth)*offsetWidthPercent/100;
            int offsetHeight = (height - overHeight)*offsetHeightPercent/100;
            canvas.drawBitmap(overlay,offsetWidth,offsetHeight,null);
            canvas.save();
            canvas.restore();
        }catch (Exception e){
            e.getStackTrace();
            temp = null;
        }
        return temp;
    }

    public static synchronized boolean generateQrCode(String contents, int width, int height, Bitmap overlay ,
                                         int offsetWidthPercent, int offsetHeightPercent, Bitmap centerLogo ,String path) {
        try {
            if (contents == null || "".equals(contents)) {
                return false;
            }
            Map<EncodeHintType, Object> hints = new HashMap<>();
            // UTF-8 text, the lowest error correction level L, and no quiet-zone margin around the
            // code.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
            hints.put(EncodeHintType.MARGIN, 0);


            QRCodeWriter pw = new QRCodeWriter();
            BitMatrix matrix = pw.encode(contents, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Set cells become opaque black and others opaque white, stored row by row at
                    // index y*width+x.
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = 0xFF000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }

            Bitmap temp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            temp.setPixels(pixels, 0, width, 0, 0, width, height);


            if (centerLogo != null) {
                temp = overlayCenterLogo(temp, centerLogo);
            }

            if (overlay != null) {
                // Here the QR bitmap is the part being placed, and the overlay image is the
                // backdrop that sets the final size.
                temp = overlayWithOffset(overlay, temp, offsetWidthPercent, offsetHeightPercent);
            }

            // The file is created before the null check, so a null bitmap still leaves an empty
            // file while the result is false.
            FileOutputStream fos = new FileOutputStream(path);
            boolean isSuccess = temp != null && temp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();

            return isSuccess;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
