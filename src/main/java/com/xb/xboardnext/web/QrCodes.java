/*
 * Renders text as a 500-by-500 QR code bitmap into an ImageView. It also keeps a static map from a
 * site's root URL to its SearchVo. cacheSearchVo derives that key from the vo when the caller
 * passes none.
 */
package com.xb.xboardnext.web;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.xb.xboardnext.vo.SearchVo;

import java.net.URL;
import java.util.HashMap;

public abstract class QrCodes {
    public static final HashMap voCache = new HashMap();
    public static final HashMap pendingCache = new HashMap();

    public static void renderQrCode(ImageView imageView, String str) {
        try {
            HashMap hints = new HashMap();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // Margin 1 keeps a one-module quiet zone instead of ZXing's default of four, so the
            // code fills more of the bitmap.
            hints.put(EncodeHintType.MARGIN, 1);

            BitMatrix matrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, 500, 500, hints);
            Bitmap bitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.RGB_565);
            for (int x = 0; x < 500; x++) {
                for (int y = 0; y < 500; y++) {
                    boolean set = matrix.get(x, y);
                    bitmap.setPixel(x, y, set ? -16777216 : -1);
                }
            }
            imageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cacheSearchVo(String key, SearchVo vo) {
        if (key == null) {
            try {
                // Resolving "/" against the code URL keeps scheme, host and port but drops the
                // path, so all pages of one site share a key. A missing or malformed code falls
                // through to ico.
                key = new URL(new URL(vo.getCode()),"/").toString();
            } catch (Exception e) {
                key =null;
            }
            if (key == null) {
                try {
                    key = new URL(new URL(vo.getIco()), "/").toString();
                } catch (Exception e) {
                    // If neither code nor ico gives a valid URL, nothing is cached.
                    return;
                }
            }
        }
        voCache.put(key, vo);
    }
}
