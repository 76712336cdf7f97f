/*
 * Builds a QR code Bitmap of the requested size from a string, and can paint the dark modules with
 * pixels from a second image and draw a scaled logo in the centre. createQRCodeBitmap encodes the
 * string with ZXing into a BitMatrix and turns each cell into a colour in a row-major int array.
 * It copies that array into an ARGB_8888 bitmap and, when a logo is given, hands it to addLogo,
 * which composes the logo on a fresh canvas. Empty content, a negative size or a WriterException
 * gives null.
 */
package com.renvenix.batterytest.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QRCodeUtil {

    /**
     * @param content               String 字符串内容.
     * @param width                 int 宽.
     * @param height                int 长.
     * @param character_set         String 字符集.
     * @param error_correction      String 容错级别.
     * @param margin                String 边空距.
     * @param color_black           int 黑色色块.
     * @param color_white           int 白色色块.
     * @param src                   Bitmap logo图片.(可选, 可以为null不添加中间logo)
     * @param src_height_proportion float logo图片的显示大小占总图片大小的比例.(可选, src为null,该项无效)
     * @param src1                  Bitmap 源图片, 用于填充黑色色块.(可选)
     * @return Bitmap
     */
    public static Bitmap createQRCodeBitmap(String content, int width, int height,
                                            String character_set, String error_correction, String margin,
                                            int color_black, int color_white, Bitmap src, float src_height_proportion, Bitmap src1) {
        if (TextUtils.isEmpty(content)) {
            return null;
        } else if (width < 0 || height < 0) {
            return null;
        } else {
            try {
                /** 1.设置二维码相关配置,生成BitMatrix(位矩阵)对象 */
                Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
                // Each hint is added only when its string is non-empty, so an omitted hint leaves
                // ZXing's own default in place.
                if (!TextUtils.isEmpty(character_set)) {
                    // 字符转码格式设置
                    hst.put(EncodeHintType.CHARACTER_SET, character_set);
                }
                if (!TextUtils.isEmpty(error_correction)) {
                    // 容错级别设置
                    hst.put(EncodeHintType.ERROR_CORRECTION, error_correction);
                }
                if (!TextUtils.isEmpty(margin)) {
                    // 空白边距设置
                    hst.put(EncodeHintType.MARGIN, margin);
                }
                // QRCodeWriter renders the code to at least width by height cells, so every (x, y)
                // read in the loop below lies inside the matrix.
                BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat
                        .QR_CODE, width, height, hst);


                /** 2.设置源图片的大小 */
                if (src1 != null) {
                    // Scaling to exactly width by height keeps src1.getPixel(x, y) in bounds for
                    // every cell visited below.
                    src1 = Bitmap.createScaledBitmap(src1, width, height, false);
                }


                /** 3.生成二维码颜色数组,并根据src1更换像素点颜色 */
                int[] pixels = new int[width * height];
                // Row-major fill: cell (x, y) goes to index y * width + x, so with width 200 the
                // cell (3, 2) lands at index 403.
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        if (matrix.get(x, y)) {
                            if (src1 != null) {
                                // 当前点是黑块,取src1图片对应像素
                                pixels[y * width + x] = src1.getPixel(x, y);
                            } else {
                                pixels[y * width + x] = color_black;
                            }
                        } else {
                            pixels[y * width + x] = color_white;
                        }
                    }
                }


                /** 4.创建QRBitMap,设置相关属性,并存储pixels */
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // The stride equals width, which matches the row-major layout of pixels.
                bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                if (src != null) {
                    return addLogo(bitmap, src, src_height_proportion);
                } else {
                    return bitmap;
                }
            } catch (WriterException e) {
                // Only WriterException is caught here; after the stack trace is printed, control
                // falls through to the final return null.
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * 在二维码图片中间添加logo.
     *
     * @param src_qr       Bitmap 二维码源图片.
     * @param src_logo     Bitmap logo源图片.
     * @param logoProportion float logo图片的显示大小占总图片大小的比例.(如为负数或者大于1此处则为默认为0.2)
     * @return Bitmap 二维码中间添加了logo的图片.
     */
    @Nullable
    private static Bitmap addLogo(@Nullable Bitmap src_qr, @Nullable Bitmap src_logo, float logoProportion) {
        // A null QR bitmap gives null, and a null logo returns the QR bitmap unchanged.
        if (null == src_qr) {
            return null;
        }
        if (null == src_logo) {
            return src_qr;
        }

        //     获取图片的宽高
        int src_qr_width = src_qr.getWidth();
        int src_qr_height = src_qr.getHeight();
        int src_logo_width = src_logo.getWidth();
        int src_logo_height = src_logo.getHeight();
        // Proportions outside 0..1 fall back to 0.2: a proportion of 1.5 becomes 0.2, while 0.3 is
        // kept.
        float src_logo_proportion;

        // logo 图片的大小不可占源图片的太大,此处设置默认为源图片的0.2
        if (logoProportion < 0 || logoProportion > 1) {
            src_logo_proportion = 0.2F;
        } else {
            src_logo_proportion = logoProportion;
        }

        // 创建一个空白的Bitmap
        Bitmap bitmap = Bitmap.createBitmap(src_qr_width, src_qr_height, Bitmap.Config.ARGB_8888);
        // 初始化canvas画布
        Canvas canvas = new Canvas(bitmap);
        // 将src 源bitmap绘制到画布上
        canvas.drawBitmap(src_qr, 0, 0, null);
        // 在源qr图片的中心位置绘制logo图片

        float scale_x = src_qr_width * src_logo_proportion / src_logo_width;
        float scale_y = src_qr_height * src_logo_proportion / src_logo_height;
        // The scale factors make the logo's drawn size a fixed share of the QR size, whatever the
        // logo's own size. A 400 px QR, proportion 0.2 and a 100 px logo give a factor of 0.8, so
        // the logo is drawn 80 px wide. The scaling pivots on the QR centre.
        canvas.scale(scale_x, scale_y, src_qr_width / 2, src_qr_height / 2);

        // The logo is placed centred in unscaled coordinates, and it stays centred after scaling
        // about the pivot. With the numbers above it spans 150 to 250, which maps to 160 to 240.
        // Integer halving can move odd sizes by one pixel.
        canvas.drawBitmap(src_logo, src_qr_width / 2 - src_logo_width / 2, src_qr_height / 2 - src_logo_height / 2, null);
        return bitmap;
    }
}
