/*
 * Builds a two-row bitmap in memory and feeds it to DecodeBMP through a stream that returns at
 * most one byte per read. The decoder therefore has to keep reading until its buffer is full
 * instead of relying on one read.
 */
package com.renvenix.framework.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DecodeBMPTest {

	/** An 8 x 2, 1-bit bitmap whose header leaves the image size 0, as uncompressed ones may. */
	private static byte[] bitmap(byte[] pixels) {
		// 14-byte file header, 40-byte info header, then two 4-byte palette colours (8 bytes)
		// before the pixels.
		ByteBuffer bmp = ByteBuffer.allocate(14 + 40 + 8 + pixels.length).order(ByteOrder.LITTLE_ENDIAN);
		// Signature, total file size, reserved 0, pixel data offset 62.
		bmp.put((byte) 'B').put((byte) 'M').putInt(bmp.capacity()).putInt(0).putInt(14 + 40 + 8);
		// Header size 40, width 8, height 2, one plane, 1 bit per pixel, no compression, image
		// size 0.
		bmp.putInt(40).putInt(8).putInt(2).putShort((short) 1).putShort((short) 1).putInt(0).putInt(0);
		// No resolution, 2 palette colours, 0 important colours.
		bmp.putInt(0).putInt(0).putInt(2).putInt(0);
		bmp.putInt(0x000000).putInt(0xFFFFFF);
		bmp.put(pixels);
		return bmp.array();
	}

	@Test
	public void pixelsAreReadWholeFromAStreamThatGivesAByteAtATime() {
		// BMP rows are padded to 4 bytes, so each 8-pixel, 1-bit row takes one data byte plus
		// three padding bytes.
		byte[] pixels = { (byte) 0x81, 0, 0, 0, 0x3C, 0, 0, 0 };
		InputStream trickle = new FilterInputStream(new ByteArrayInputStream(bitmap(pixels))) {
			@Override
			public int read(byte[] b, int off, int len) throws java.io.IOException {
				return super.read(b, off, Math.min(len, 1));
			}
		};
		DecodeBMP decoder = new DecodeBMP(trickle);
		assertEquals(0, decoder.DoDecodeBMP());
		assertEquals(8, decoder.getDataAreaWidth());
		assertArrayEquals(pixels, decoder.getData());
	}
}
