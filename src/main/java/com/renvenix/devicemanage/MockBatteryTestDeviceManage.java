/*
 * Simulates a serial device in memory. write stores the outgoing package, and read answers with a
 * fixed response chosen by the two command bytes of the last write. Opening, closing and the open
 * check do nothing and report success, so callers can run without hardware. Each read rebuilds its
 * answer in one shared 128-byte buffer: the matching branch fills a header, an echo of the command
 * and any payload, then a common step replaces the final byte with an XOR checksum. A write must
 * come before the read it selects, and repeated reads repeat the same answer, except the ESTATE
 * reply, where one byte cycles through four values.
 */
package com.renvenix.devicemanage;

import android.annotation.SuppressLint;
import android.hardware.usb.UsbManager;

import java.util.Arrays;

public class MockBatteryTestDeviceManage extends DeviceManage {
    static final String TAG = "Mock Battery Test Device Manage";

    private static final int WRITE_PACKAGE_LENGTH = 16;
    /**
     * Largest answer built below is 28 bytes, so 128 leaves room; read copies only the returned
     * length out of it.
     */
    private static final int READ_PACKAGE_LENGTH = 128;

    /**
     * Keeps its contents across writes: bytes past the length of the latest write still hold
     * earlier data, or zeros before any write.
     */
    private byte[] mSendPackage = new byte[WRITE_PACKAGE_LENGTH];
    private byte[] mReadPackage = new byte[READ_PACKAGE_LENGTH];
    /**
     * Counts ESTATE replies so consecutive ones differ. After Integer.MAX_VALUE it wraps negative,
     * and Java's remainder then gives 0..-3, so the byte runs 4 down to 1 instead.
     */
    private int mVoltageReads = 0;

    /**
     * Both arguments go only to the superclass; this class keeps neither and never touches the USB
     * manager.
     */
    public MockBatteryTestDeviceManage(UsbManager usbManager, int baudrate) {
        super(usbManager, baudrate);
    }

    @Override
    public boolean isOpen() {
        // Reports open even if openDevice was never called, so callers' open checks always pass.
        return true;
    }

    @Override
    public int openDevice() {
        // Zero is returned as the success result, with no device work.
        return 0;
    }

    @Override
    public void closeDevice() {

    }

    /**
     * Returns the answer to the most recent write; calling read twice without a write in between
     * gives the same bytes again.
     */
    @Override
    public int read(byte[] packageBuffer) {
        // The answer is regenerated on every call, not queued by write, so only the last write's
        // command counts.
        int bufferLength = generateReadData();
        for (int index = 0; index < bufferLength; ++index) {
            // packageBuffer must hold at least the returned length (up to 28), or this throws
            // ArrayIndexOutOfBoundsException.
            packageBuffer[index] = mReadPackage[index];
        }
        // Zero when the last command bytes matched no known value, meaning nothing was copied.
        return bufferLength;
    }

    @Override
    public int write(byte[] packageBuffer, int bufferLength) {
        // bufferLength must not exceed 16 or packageBuffer's length, or the copy throws; zero or
        // negative copies nothing and returns that value unchanged.
        for (int index = 0; index < bufferLength; ++index) {
            mSendPackage[index] = packageBuffer[index];
        }
        return bufferLength;
    }

    /**
     * Builds a canned response for the command bytes at offsets 6..7 of the last written
     * package and returns its length.
     */
    @SuppressLint("NewApi")
    private int generateReadData() {
        // Copies indices 6 and 7 (end index 8 is exclusive). If the last write was shorter than 8
        // bytes, these come from an earlier write, or are {0,0}, which matches no command and
        // yields an empty answer.
        byte[] xcmpCommand = Arrays.copyOfRange(mSendPackage, 6, 8);
        // Command table, rebuilt on each call; every entry is distinct, so at most one if-branch
        // below can match and their order does not matter.
        byte[] DCMD_START_MONITOR = {0x00,0x02};
        byte[] DCMD_OPEN_DCDROP = {0x00,0x03};
        byte[] DCMD_CLOSE_DCDROP = {0x00,0x04};
        byte[] DCMD_CHANGE_SYNC_MODE = {0x00,0x05};
        byte[] DCMD_IGNORE_FAULT_TIME = {0x00,0x06};
        byte[] DCMD_GET_BASE_INFO = {0x00,0x07};
        byte[] DCMD_START_STOP = {0x00,0x08};
        byte[] DCMD_STOP_STOP = {0x00,0x09};
        byte[] DCMD_CLOSE_ALL_SD = {0x00,0x0A};
        byte[] DCMD_OPEN_SD = {0x00,0x0B};
        byte[] DCMD_CLOSE_SD = {0x00,0x0C};
        // These are signed Java bytes: {-1,-3} equals the unsigned pair 0xFF,0xFD that the EREADY
        // branch echoes back.
        byte[] EREADY = {-1,-3};
        byte[] EBUSY = {-1,-2};
        byte[] ESTATE = {-1,-1};
        byte[] DCMD_GET_DEV_INFO = new byte[]{0x00,0x01};
        // Stays 0 when no branch matches, so read copies nothing and returns 0.
        int packageLength = 0;
        // XOR identity; starting anywhere else would shift every checksum.
        byte checkSum = 0;
        // Every branch shares one layout: 0x55 0xAA at 0..1, a big-endian value at 2..3 that the
        // checksum step reads as len, and the command echoed at 6..7. Example: 0x00,0x09 gives len
        // 9, so the checksum lands at index 10 and the answer is 11 bytes.
        if (Arrays.equals(xcmpCommand, DCMD_START_MONITOR)) {
            // The & 0xFF mask has no effect on these constants; the byte cast wraps values above
            // 0x7F, so 0xAA is stored as -86.
            mReadPackage[0] = (byte) (0x55 & 0xFF);
            mReadPackage[1] = (byte) (0xAA & 0xFF);
            mReadPackage[2] = (byte) (0x00 & 0xFF);
            mReadPackage[3] = (byte) (0x09 & 0xFF);
            mReadPackage[4] = (byte) (0xFF & 0xFF);
            mReadPackage[5] = (byte) (0xF6 & 0xFF);
            mReadPackage[6] = (byte) (0x00 & 0XFF);
            mReadPackage[7] = (byte) (0x02 & 0xFF);
            mReadPackage[8] = (byte) (0x00 & 0xFF);
            mReadPackage[9] = (byte) (0x00 & 0xFF);
            // This 0x66 sits at index len+1 and is overwritten by the checksum before read copies
            // it out.
            mReadPackage[10] = (byte) (0x66 & 0xFF);
            packageLength = 11;
        }
        if (Arrays.equals(xcmpCommand, DCMD_OPEN_DCDROP)) {
            mReadPackage[0] = (byte) (0x55 & 0xFF);
            mReadPackage[1] = (byte) (0xAA & 0xFF);
            mReadPackage[2] = (byte) (0x00 & 0xFF);
            mReadPackage[3] = (byte) (0x08 & 0xFF);
            mReadPackage[4] = (byte) (0xFF & 0xFF);
            mReadPackage[5] = (byte) (0xF7 & 0xFF);
            mReadPackage[6] = (byte) (0x00 & 0xFF);
            mReadPackage[7] = (byte) (0x03 & 0xFF);
            mReadPackage[8] = (byte) (0x00 & 0xFF);
            mReadPackage[9] = (byte) (0x66 & 0xFF);
            packageLength = 10;
        }
        if (Arrays.equals(xcmpCommand, DCMD_CLOSE_DCDROP)) {
            mReadPackage[0] = (byte) (0x55 & 0xFF);
            mReadPackage[1] = (byte) (0xAA & 0xFF);
            mReadPackage[2] = (byte) (0x00 & 0xFF);
            mReadPackage[3] = (byte) (0x09 & 0xFF);
            mReadPackage[4] = (byte) (0xFF & 0xFF);
            mReadPackage[5] = (byte) (0xF6 & 0xFF);
            mReadPackage[6] = (byte) (0x00 & 0xFF);
            mReadPackage[7] = (byte) (0x04 & 0xFF);
            mReadPackage[8] = (byte) (0x00 & 0xFF);
            mReadPackage[9] = (byte) (0x00 & 0xFF);
            mReadPackage[10] = (byte) (0x66 & 0xFF);
            packageLength = 11;
        }
        if (Arrays.equals(xcmpCommand, DCMD_CHANGE_SYNC_MODE)) {
            mReadPackage[0] = (byte) (0x55 & 0xFF);
            mReadPackage[1] = (byte) (0xAA & 0xFF);
            mReadPackage[2] = (byte) (0x00 & 0xFF);
            mReadPackage[3] = (byte) (0x09 & 0xFF);
            mReadPackage[4] = (byte) (0xFF & 0xFF);
            mReadPackage[5] = (byte) (0xF6 & 0xFF);
            mReadPackage[6] = (byte) (0x00 & 0XFF);
            mReadPackage[7] = (byte) (0x05 & 0xFF);
            mReadPackage[8] = (byte) (0x00 & 0xFF);
            mReadPackage[9] = (byte) (0x00 & 0xFF);
            mReadPackage[10] = (byte) (0x66 & 0xFF);
            packageLength = 11;
        }
        if (Arrays.equals(xcmpCommand, DCMD_IGNORE_FAULT_TIME)) {
            mReadPackage[0] = (byte) (0x55 & 0xFF);
            mReadPackage[1] = (byte) (0xAA & 0xFF);
            mReadPackage[2] = (byte) (0x00 & 0xFF);
            mReadPackage[3] = (byte) (0x09 & 0xFF);
            mReadPackage[4] = (byte) (0xFF & 0xFF);
            mReadPackage[5] = (byte) (0xF6 & 0xFF);
            mReadPackage[6] = (byte) (0x00 & 0xFF);
            mReadPackage[7] = (byte) (0x06 & 0xFF);
            mReadPackage[8] = (byte) (0x00 & 0xFF);
            mReadPackage[9] = (byte) (0x00 & 0xFF);
            mReadPackage[10] = (byte) (0x66 & 0xFF);
            packageLength = 11;
        }
        if (Arrays.equals(xcmpCommand, DCMD_GET_BASE_INFO)) {
            mReadPackage[0] = (byte) (0x55 & 0xFF);
            mReadPackage[1] = (byte) (0xAA & 0xFF);
            mReadPackage[2] = (byte) (0x00 & 0xFF);
            mReadPackage[3] = (byte) (0x08 & 0xFF);
            mReadPackage[4] = (byte) (0xFF & 0xFF);
            mReadPackage[5] = (byte) (0xF7 & 0xFF);
            mReadPackage[6] = (byte) (0x00 & 0xFF);
            mReadPackage[7] = (byte) (0x07 & 0XFF);
            mReadPackage[8] = (byte) (0x00 & 0xFF);
            mReadPackage[9] = (byte) (0x66 & 0xFF);
            packageLength = 10;
        }
        // Longer answer: bytes 8..21 are a fixed payload between the command echo and the checksum
        // slot at index 22.
        if (Arrays.equals(xcmpCommand, DCMD_START_STOP)) {
            mReadPackage[0] = (byte) (0x55 & 0xFF);
            mReadPackage[1] = (byte) (0xAA & 0xFF);
            mReadPackage[2] = (byte) (0x00 & 0xFF);
            mReadPackage[3] = (byte) (0x15 & 0xFF);
            mReadPackage[4] = (byte) (0xFF & 0xFF);
            mReadPackage[5] = (byte) (0xEE & 0xFF);
            mReadPackage[6] = (byte) (0x00 & 0xFF);
            mReadPackage[7] = (byte) (0x08 & 0xFF);
            mReadPackage[8] = (byte) (0x00 & 0xFF);
            mReadPackage[9] = (byte) (0x01 & 0xFF);
            mReadPackage[10] = (byte) (0x01 & 0xFF);
            mReadPackage[11] = (byte) (0x02 & 0xFF);
            mReadPackage[12] = (byte) (0x06 & 0xFF);
            mReadPackage[13] = (byte) (0x04 & 0xFF);
            mReadPackage[14] = (byte) (0x00 & 0XFF);
            mReadPackage[15] = (byte) (0x05 & 0xFF);
            mReadPackage[16] = (byte) (0x01 & 0xFF);
            mReadPackage[17] = (byte) (0x05 & 0xFF);
            mReadPackage[18] = (byte) (0x00 & 0xFF);
            mReadPackage[19] = (byte) (0x05 & 0xFF);
            mReadPackage[20] = (byte) (0x03 & 0xFF);
            mReadPackage[21] = (byte) (0x07 & 0xFF);
            mReadPackage[22] = (byte) (0x66 & 0xFF);
            packageLength = 23;
        }
        if (Arrays.equals(xcmpCommand, DCMD_STOP_STOP)) {
            mReadPackage[0] = (byte) (0x55 & 0xFF);
            mReadPackage[1] = (byte) (0xAA & 0xFF);
            mReadPackage[2] = (byte) (0x00 & 0xFF);
            mReadPackage[3] = (byte) (0x08 & 0xFF);
            mReadPackage[4] = (byte) (0xFF & 0xFF);
            mReadPackage[5] = (byte) (0xF7 & 0xFF);
            mReadPackage[6] = (byte) (0x00 & 0XFF);
            mReadPackage[7] = (byte) (0x09 & 0xFF);
            mReadPackage[8] = (byte) (0x00 & 0xFF);
            mReadPackage[9] = (byte) (0x66 & 0xFF);
            packageLength = 10;
        }
        if (Arrays.equals(xcmpCommand, DCMD_CLOSE_ALL_SD)) {
            mReadPackage[0] = (byte) (0x55 & 0xFF);
            mReadPackage[1] = (byte) (0xAA & 0xFF);
            mReadPackage[2] = (byte) (0x00 & 0xFF);
            mReadPackage[3] = (byte) (0x08 & 0xFF);
            mReadPackage[4] = (byte) (0xFF & 0xFF);
            mReadPackage[5] = (byte) (0xF7 & 0xFF);
            mReadPackage[6] = (byte) (0x00 & 0XFF);
            mReadPackage[7] = (byte) (0x0A & 0xFF);
            mReadPackage[8] = (byte) (0x00 & 0xFF);
            mReadPackage[9] = (byte) (0x66 & 0xFF);
            packageLength = 10;
        }
        if (Arrays.equals(xcmpCommand, DCMD_OPEN_SD)) {
            mReadPackage[0] = (byte) (0x55 & 0xFF);
            mReadPackage[1] = (byte) (0xAA & 0xFF);
            mReadPackage[2] = (byte) (0x00 & 0xFF);
            mReadPackage[3] = (byte) (0x08 & 0xFF);
            mReadPackage[4] = (byte) (0xFF & 0xFF);
            mReadPackage[5] = (byte) (0xF7 & 0xFF);
            mReadPackage[6] = (byte) (0x00 & 0XFF);
            mReadPackage[7] = (byte) (0x0B & 0xFF);
            mReadPackage[8] = (byte) (0x00 & 0xFF);
            mReadPackage[9] = (byte) (0x66 & 0xFF);
            packageLength = 10;
        }
        // The longest answer (28 bytes); bytes 2..3 give len 26, so the checksum replaces index
        // 27.
        if (Arrays.equals(xcmpCommand, DCMD_CLOSE_SD)) {
            mReadPackage[0] = (byte) (0x55 & 0xFF);
            mReadPackage[1] = (byte) (0xAA & 0xFF);
            mReadPackage[2] = (byte) (0x00 & 0xFF);
            mReadPackage[3] = (byte) (0x1A & 0xFF);
            mReadPackage[4] = (byte) (0xFF & 0xFF);
            mReadPackage[5] = (byte) (0xE9 & 0xFF);
            mReadPackage[6] = (byte) (0x00 & 0XFF);
            mReadPackage[7] = (byte) (0x0C & 0xFF);
            mReadPackage[8] = (byte) (0x00 & 0xFF);
            mReadPackage[9] = (byte) (0x10 & 0xFF);
            mReadPackage[10] = (byte) (0x01 & 0xFF);
            mReadPackage[11] = (byte) (0x04 & 0xFF);
            mReadPackage[12] = (byte) (0x04 & 0XFF);
            mReadPackage[13] = (byte) (0x02 & 0xFF);
            mReadPackage[14] = (byte) (0x00 & 0XFF);
            mReadPackage[15] = (byte) (0x01 & 0xFF);
            mReadPackage[16] = (byte) (0x00 & 0XFF);
            mReadPackage[17] = (byte) (0x02 & 0xFF);
            mReadPackage[18] = (byte) (0x03 & 0XFF);
            mReadPackage[19] = (byte) (0x00 & 0xFF);
            mReadPackage[20] = (byte) (0x04 & 0xFF);
            mReadPackage[21] = (byte) (0x05 & 0xFF);
            mReadPackage[22] = (byte) (0x07 & 0xFF);
            mReadPackage[23] = (byte) (0x01 & 0xFF);
            mReadPackage[24] = (byte) (0x02 & 0xFF);
            mReadPackage[25] = (byte) (0x00 & 0XFF);
            mReadPackage[26] = (byte) (0x03 & 0XFF);
            mReadPackage[27] = (byte) (0x66 & 0xFF);
            packageLength = 28;
        }
        if (Arrays.equals(xcmpCommand, EREADY)) {
            mReadPackage[0] = (byte) (0x55 & 0xFF);
            mReadPackage[1] = (byte) (0xAA & 0xFF);
            mReadPackage[2] = (byte) (0x00 & 0xFF);
            mReadPackage[3] = (byte) (0x08 & 0xFF);
            mReadPackage[4] = (byte) (0xFF & 0xFF);
            mReadPackage[5] = (byte) (0xF7 & 0xFF);
            mReadPackage[6] = (byte) (0xFF & 0XFF);
            mReadPackage[7] = (byte) (0xFD & 0xFF);
            mReadPackage[8] = (byte) (0x00 & 0xFF);
            mReadPackage[9] = (byte) (0x66 & 0xFF);
            packageLength = 10;
        }
        if (Arrays.equals(xcmpCommand, EBUSY)) {
            mReadPackage[0] = (byte) (0x55 & 0xFF);
            mReadPackage[1] = (byte) (0xAA & 0xFF);
            mReadPackage[2] = (byte) (0x00 & 0xFF);
            mReadPackage[3] = (byte) (0x08 & 0xFF);
            mReadPackage[4] = (byte) (0xFF & 0xFF);
            mReadPackage[5] = (byte) (0xF7 & 0xFF);
            mReadPackage[6] = (byte) (0xFF & 0XFF);
            mReadPackage[7] = (byte) (0xFE & 0xFF);
            mReadPackage[8] = (byte) (0x00 & 0xFF);
            mReadPackage[9] = (byte) (0x66 & 0xFF);
            packageLength = 10;
        }
        // The only answer whose content changes between calls, through the counter at index 11.
        if (Arrays.equals(xcmpCommand, ESTATE)) {
            mReadPackage[0] = (byte) (0x55 & 0xFF);
            mReadPackage[1] = (byte) (0xAA & 0xFF);
            mReadPackage[2] = (byte) (0x00 & 0xFF);
            mReadPackage[3] = (byte) (0x0C & 0xFF);
            mReadPackage[4] = (byte) (0xFF & 0xFF);
            mReadPackage[5] = (byte) (0xF4 & 0xFF);
            mReadPackage[6] = (byte) (0xFF & 0XFF);
            mReadPackage[7] = (byte) (0xFF & 0xFF);
            mReadPackage[8] = (byte) (0x00 & 0xFF);
            mReadPackage[9] = (byte) (0x11 & 0xFF);
            mReadPackage[10] = (byte) (0x04 & 0XFF);
            // The hundredths digit steps through 4..7, so readings vary as on a running engine.
            mReadPackage[11] = (byte) ((0x04 + mVoltageReads++ % 4) & 0XFF);
            mReadPackage[12] = (byte) (0x02 & 0XFF);
            mReadPackage[13] = (byte) (0x66 & 0xFF);
            packageLength = 14;
        }
        // Bytes 9..20 are a fixed payload; bytes 2..3 give len 20, so the checksum replaces index
        // 21 and 22 bytes are returned.
        if (Arrays.equals(xcmpCommand, DCMD_GET_DEV_INFO)) {
            mReadPackage[0] = (byte) (0x55 & 0xFF);
            mReadPackage[1] = (byte) (0xAA & 0xFF);
            mReadPackage[2] = (byte) (0x00 & 0xFF);
            mReadPackage[3] = (byte) (0x14 & 0xFF);
            mReadPackage[4] = (byte) (0xFF & 0xFF);
            mReadPackage[5] = (byte) (0xEB & 0xFF);
            mReadPackage[6] = (byte) (0x00 & 0XFF);
            mReadPackage[7] = (byte) (0x01 & 0xFF);
            mReadPackage[8] = (byte) (0x00 & 0xFF);
            mReadPackage[9] = (byte) (0x4C & 0xFF);
            mReadPackage[10] = (byte) (0x41 & 0xFF);
            mReadPackage[11] = (byte) (0x55 & 0xFF);
            mReadPackage[12] = (byte) (0x4E & 0XFF);
            mReadPackage[13] = (byte) (0x43 & 0XFF);
            mReadPackage[14] = (byte) (0x48 & 0XFF);
            mReadPackage[15] = (byte) (0x32 & 0xFF);
            mReadPackage[16] = (byte) (0x30 & 0XFF);
            mReadPackage[17] = (byte) (0x31 & 0XFF);
            mReadPackage[18] = (byte) (0x38 & 0XFF);
            mReadPackage[19] = (byte) (0x30 & 0XFF);
            mReadPackage[20] = (byte) (0x31 & 0XFF);
            mReadPackage[21] = (byte) (0x66 & 0xFF);
            packageLength = 22;
        }

        // XOR checksum over bytes 2..len, stored right after them
        final int len = (mReadPackage[2] & 0xFF) * 256 + (mReadPackage[3] & 0xFF);
        // Loop covers indices 2 through len inclusive. Example for DCMD_OPEN_DCDROP:
        // 0x00^0x08^0xFF^0xF7^0x00^0x03^0x00 = 0x03, stored at index 9.
        for (int i = 2; i < len + 1; i++) {
            checkSum ^= mReadPackage[i];
        }
        // Index len+1 equals packageLength-1 in every branch, so the checksum always replaces the
        // trailing 0x66. With no match, len comes from the previous answer (or 0 before any), so
        // the same bytes are rechecksummed to the same value.
        mReadPackage[len + 1] = checkSum;
        // For each branch this is len+2: two head bytes plus indices 2..len plus the checksum.
        return packageLength;

    }
}
