/*
 * Reads an uncompressed BMP, from a file path or a caller's stream, into its pixel bytes and size
 * fields, and turns 1-bit pixel rows into one row index per column. DoDecodeBMP reads the 14-byte
 * file header and the 40-byte info header, decodes their little-endian fields with ChangeInt, then
 * skips to the pixel offset and reads the pixel block into data. The getters are only meaningful
 * after DoDecodeBMP returns 0. The static GetWaveFromData works on such a pixel block without
 * needing an instance.
 */
package com.renvenix.framework.util;

import android.util.Log;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class DecodeBMP
{
    private final String TAG = "DecodeBMP";
    /**
     * Status codes that DoDecodeBMP returns in place of its success value 0.
     */
    public final int FILE_NOT_Found = -1;
    public final int IO_Exception   = -2;

    /**
     * Only one source is set by the constructors; a non-null inputStream takes priority over
     * bmpPath.
     */
    private String  bmpPath       = null;
    private InputStream inputStream    = null;
    private int dataAreaWidth   = 0;
    private int dataAreaHeight  = 0;
    private int dataAreaLength  = 0;
    private int bmpBitCount     = 0;      //位图对应的文件所标识的颜色数

    private byte[] data         = null;

    public DecodeBMP(String path)
    {
        this.bmpPath = path;
    }

    public DecodeBMP(InputStream inputStream)
    {
        this.inputStream = inputStream;
    }

    public int getDataAreaWidth()
    {
        return dataAreaWidth;
    }

    public int getDataAreaHeight()
    {
        return dataAreaHeight;
    }

    public int getDataAreaLength()
    {
        return dataAreaLength;
    }

    public int getBMPBitCount()
    {
        return bmpBitCount;
    }

    /**
     * The internal array is returned as is, so it is null until a decode succeeds.
     */
    public byte[] getData()
    {
        return data;
    }

    public int DoDecodeBMP()
    {
        DataInputStream dis = null;
        FileInputStream fileStream = null;
        try
        {
            // Only a stream opened here is kept in fileStream, so the finally block closes that
            // stream and leaves a caller's stream open.
            if (inputStream == null)
                inputStream = fileStream = new FileInputStream(bmpPath);
        }
        catch (FileNotFoundException e)
        {
            return FILE_NOT_Found;
        }

        dis = new DataInputStream(inputStream);
        try
        {
            // 读取文件头
            byte[]fileHead = new byte[14];
            dis.readFully(fileHead, 0, 14);

            // 读取信息头
            byte[]infoHead = new byte[40];
            dis.readFully(infoHead, 0, 40);

            // ChangeInt takes the index of the highest byte, so 7 reads bytes 4..7 (width) and 11
            // reads bytes 8..11 (height).
            dataAreaWidth = ChangeInt(infoHead, 7);
            Log.d(TAG, "\u0534\u037c\ufffd\ufffd\ufffd:" + dataAreaWidth);

            dataAreaHeight = ChangeInt(infoHead, 11);
            Log.d(TAG, "\u0534\u037c\ufffd\u07f6\ufffd:" + dataAreaHeight);

            // Bits per pixel is the 16-bit little-endian value in info-header bytes 14..15.
            bmpBitCount = ((infoHead[15] & 0xff) << 8) | (infoHead[14] & 0xff);
            Log.d(TAG, "\u0534\u037c\u03bb\ufffd\ufffd:" + bmpBitCount);

            // This is the image size field, stored in info-header bytes 20..23. Uncompressed
            // bitmaps may leave it 0, and then the padded rows give the size.
            dataAreaLength = ChangeInt(infoHead, 23);

            // Rows are padded to whole 4-byte words: a width of 100 at 1 bit gives (100 + 31) / 32
            // = 4 words, so 16 bytes. A negative height marks top-down rows, so its absolute value
            // is used.
            long rowSize = (((long) dataAreaWidth * bmpBitCount + 31) / 32) * 4;
            long maxDataAreaLength = rowSize * Math.abs((long) dataAreaHeight);
            if (dataAreaLength < 0 || dataAreaLength > maxDataAreaLength)
            {
                return IO_Exception;
            }
            if (dataAreaLength == 0)
            {
                dataAreaLength = (int) maxDataAreaLength;
            }

            data = new byte[dataAreaLength];

            // The pixel data offset sits in file-header bytes 10..13.
            int dataOffset = ChangeInt(fileHead, 13);
            Log.d(TAG, "\u0534\u037c\ufffd\ufffd\u0421:" + dataAreaLength + " " + dataOffset);


            // Moves past anything between the 54 header bytes and the pixels, such as a palette: a
            // 1-bit file with two 4-byte palette entries has offset 62, so 8 bytes are skipped.
            dis.skipBytes(dataOffset - 14 - 40);

            // 前面移动到图像数据区了
            dis.readFully(data, 0, dataAreaLength);
            Log.d(TAG, "\u0534\u037c\ufffd\ufffd\u0421:" + dataAreaLength + " " + dataOffset);
        }
        catch (IOException e)
        {
            return IO_Exception;
        }
        finally
        {
            // A stream opened here from the path is closed, and the next call opens it again.
            if (fileStream != null)
            {
                // Cleared so the next call reopens bmpPath rather than reusing a closed stream.
                inputStream = null;
                try
                {
                    fileStream.close();
                }
                catch (IOException e)
                {
                }
            }
        }

        return 0;
    }

    /**
     * 高低位转换
     * @param buf
     * @param len
     */
    private int ChangeInt(byte[]buf, int len)
    {
        // Assembles a little-endian int from buf[len - 3] (lowest byte) up to buf[len] (highest
        // byte).
        return (int)(((buf[len] & 0xff) << 24) | ((buf[len - 1] & 0xff) << 16)
                | ((buf[len - 2] & 0xff) << 8) | (buf[len - 3] & 0xff));
    }

    /**
     * 从二进制数据得到波形数组
     * @param data  二进制数据
     * @param width 图像宽度
     * @param height 图像高度
     * @return 返回NULL 如果没有数据点
     */
    public static int [] GetWaveFromData (byte []data,int width, int height, boolean low2high)
    {
        int ret[] = null;
        // Each pixel is one bit, the highest bit of each byte being the leftmost pixel; comp is
        // the bit value that marks a wave point.
        int comp = low2high == true?1:0;

        // 数据块大小4 bytes 翻页
        int line_size = (int)((width/32.0 + 0.99)) * 4;
        for (int h = 0; h != height; ++h)
            for (int w = 0; w < width; ++w)
            {
                byte d = (byte)((data[h*line_size + w/8] >> (7 - (w%8))) & 1);
                byte value = (byte)(d & 1);
                // Because rows are scanned upward from 0, the last matching row overwrites earlier
                // ones for each column.
                if (value == comp)
                {
                    if (ret == null)
                    {
                        // The array is created on the first match, so the result stays null when
                        // no pixel matches; columns with no match keep -1.
                        ret = new int[width];
                        for (int i = 0; i != width; ++i)
                            ret[i] = -1;
                    }
                    ret[w] = h;
                }
            }

        return ret;
    }
}
