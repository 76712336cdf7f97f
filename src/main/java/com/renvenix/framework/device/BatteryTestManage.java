/*
 * Drives a battery-tester device over a serial link: it builds framed binary commands, sends them,
 * reads each reply into a fixed buffer and decodes it into per-command status fields that public
 * getters expose. A caller opens the device with Init, then for each step calls SendCMD and
 * afterwards Recv_And_Parser_CMD with the command whose reply is expected. SendCMD builds the
 * frame in mSendPackage and records the command; the receive path fills mReadPackage, checks
 * header, length and checksum, then dispatches on the command to a decoder. Two static flags link
 * these steps across calls and across all instances. A test switch replaces the serial read with
 * canned replies and skips the checksum comparison.
 */
package com.renvenix.framework.device;

import android.hardware.usb.UsbManager;

import com.renvenix.framework.util.MyCarLog;

import java.util.Arrays;

public class BatteryTestManage extends AbstractDeviceManage {
    /**
     * Static, so shared by every instance: set by CombPakage when a frame is ready, cleared by
     * RecvPackage, and sendPackage refuses to write while it is false.
     */
    private static boolean m_hasGeneratedCmd;
    boolean is_Test_CarIn = true;
    /**
     * Extra byte sent with the TESTSTATE command; SetCheckType keeps it at 0x11 or 0x22 only.
     */
    byte m_checkstatus = 0x11;
    /**
     * These five bytes are copied in this order into the SETSTANDAR message after its two-byte
     * code, so they take effect on the next SETSTANDAR frame built.
     */
    byte m_checkstandar = 0x00;
    byte m_checkstandaparam1 = 0x00;
    byte m_checkstandaparam2 = 0x00;
    byte m_checkstandaparam3 = 0x00;
    byte m_checkstandaparam4 = 0x00;

    /**
     * Static and shared across instances: set after any receive attempt that RecvPackage accepts,
     * cleared only when IsPackageOk rejects the buffer, and required by ParserRecvPackage.
     */
    private static boolean m_hasReadPackage;
    /**
     * Last command passed to SendCMD; in test mode RecvPackage uses it to pick which canned reply
     * to write.
     */
    private E_BATTERYTEST_COMMAND_TYPE m_cmdType;
    /**
     * When true, replies are canned instead of read, a zero read count is accepted and the
     * checksum comparison is skipped; the constructor sets it false.
     */
    private boolean b_test;
    private boolean b_writelog;
    private boolean b_lighton;

    /**
     * The largest frame built is 14 bytes (SETSTANDAR), so 16 leaves room; reads use the whole
     * 128-byte buffer.
     */
    final static int WRITE_PACKAGE_LENGTH = 16;
    final static int READ_PACKAGE_LENGTH = 128;
    final static int TRY_FAILED_TIMES = 10;

    /**
     * Holds the version bytes copied from a GETVERSION reply followed by a zero byte;
     * m_versionlength counts only the copied bytes.
     */
    private byte m_version[] = new byte[128];
    private int m_versionlength;

    /**
     * The -1 starting values mean each boolean getter below returns false until a reply of its
     * kind has stored a 0 here.
     */
    private byte work_status = -1;
    private byte m_connect_status = -1;
    private byte m_test_type = -1;
    private byte m_virElc = -1;
    private byte m_spotlight = -1;
    private byte m_removevirElc = -1;
    private byte m_set_standar = -1;
    private byte m_testresult_status = -1;
    private byte m_testresult_voltage[] = new byte[4];
    private byte m_testresult_ampere[] = new byte[4];
    private byte m_launch_charge = -1;
    /**
     * These two status bytes start at 0, not -1, so their getters return 0 before any
     * CHARGEANDLAUNCHRESULT reply is decoded.
     */
    private byte m_chargeresult_status;
    private byte m_chargeresult_voltage[] = new byte[4];
    private byte m_launchresult_status;
    private byte m_launchresult_voltage[] = new byte[4];
    private byte m_has_launch = -1;
    private byte m_has_launch_increase_speed = -1;
    private byte m_updown_connect = -1;
    private byte m_reset = -1;
    /**
     * Unlike the other status bytes this starts at 0, so GetWaitResult returns true before any
     * WAIT reply has been decoded.
     */
    private byte m_wait;

    /**
     * Both buffers are reused for every exchange; each new frame or reply overwrites the previous
     * one in place.
     */
    byte[] mSendPackage = new byte[WRITE_PACKAGE_LENGTH];
    byte[] mReadPackage = new byte[READ_PACKAGE_LENGTH];

    /**
     * Starts with logging on and test mode off, so replies come from the serial port; the read
     * buffer starts filled with 0xFF.
     */
    public BatteryTestManage(UsbManager manager, int baudrate) {
        super(manager, baudrate);

        b_test = false;
        b_writelog = true;
        b_lighton = true;

        // An all-0xFF buffer reads as length -257 in IsPackageOk, so it never passes validation
        // before a real reply arrives.
        for (int i = 0; i < READ_PACKAGE_LENGTH; i++) mReadPackage[i] = (byte) (0xFF);
    }

    /**
     * Frame layout: header 0x55 0xAA, length (high, low), inverted length (high, low),
     * message bytes, then an XOR checksum over everything after the header.
     */
    private void CombPakage(byte[] message, int message_lenth) {
        // The checksum is an XOR of bytes 2 through 5+message_lenth; each length byte XOR its
        // complement is 0xFF and the two pairs cancel, so the result equals the XOR of the message
        // bytes alone, e.g. 0x00^0x01 = 0x01 for GETVERSION.
        byte sum = 0;
        // Zeroing first keeps bytes from a longer earlier frame from trailing a shorter one, which
        // matters because the send log prints all 16 bytes.
        Arrays.fill(mSendPackage, (byte) 0);
        mSendPackage[0] = (byte) 0x55;
        mSendPackage[1] = (byte) 0xAA;
        // The length field counts the message plus five, so a two-byte message gives 7, written as
        // 0x00 0x07 with complements 0xFF 0xF8.
        mSendPackage[2] = (byte) ((message_lenth + 5) / 256);
        mSendPackage[3] = (byte) ((message_lenth + 5) % 256);
        mSendPackage[4] = (byte) (~mSendPackage[2]);
        mSendPackage[5] = (byte) (~mSendPackage[3]);
        for (int i = 0; i < message_lenth; i++) mSendPackage[6 + i] = message[i];
        for (int i = 2; i < 6 + message_lenth; i++)
            sum = (byte) (sum ^ mSendPackage[i]);
        // The checksum lands right after the message, making the frame message_lenth + 7 bytes
        // long, which is the value GenerateSendCmd returns.
        mSendPackage[6 + message_lenth] = (byte) (sum);
        m_hasGeneratedCmd = true;
    }

    /**
     * Maps each command to its message bytes, builds the frame through CombPakage and returns the
     * total frame length con + 7 (2 header, 4 length, con message, 1 checksum); e.g. SETSTANDAR
     * has con 7 and yields 14 bytes.
     */
    private int GenerateSendCmd(E_BATTERYTEST_COMMAND_TYPE command) {
        byte message[] = new byte[WRITE_PACKAGE_LENGTH];
        int con;
        switch (command) {
            case E_BATTERYTEST_COMMAND_READYWORK: {
                con = 2;
                message[0] = (byte) 0xFF;
                message[1] = (byte) 0x00;
                CombPakage(message, con);
            }
            break;
            case E_BATTERYTEST_COMMAND_GETVERSION: {
                con = 2;
                message[0] = (byte) 0x00;
                message[1] = (byte) 0x01;
                CombPakage(message, con);
            }
            break;
            case E_BATTERYTEST_COMMAND_CHECKCONNECT: {
                con = 2;
                message[0] = (byte) 0x00;
                message[1] = (byte) 0x02;
                CombPakage(message, con);
            }
            break;
            case E_BATTERYTEST_COMMAND_TESTSTATE: {
                // TESTSTATE is the only three-byte message; its third byte is whatever
                // SetCheckType last stored, 0x11 by default.
                con = 3;
                message[0] = (byte) 0x00;
                message[1] = (byte) 0x03;
                message[2] = m_checkstatus;
                CombPakage(message, con);
            }
            break;
            case E_BATTERYTEST_COMMAND_TESTVIRTUALELC: {
                con = 2;
                message[0] = (byte) 0x00;
                message[1] = (byte) 0x04;
                CombPakage(message, con);
            }
            break;
            case E_BATTERYTEST_COMMAND_TESTLIGHT: {
                con = 2;
                message[0] = (byte) 0x00;
                message[1] = (byte) 0x05;
                CombPakage(message, con);
            }
            break;
            case E_BATTERYTEST_COMMAND_REMOVEVIRTUALELC: {
                con = 2;
                message[0] = (byte) 0x00;
                message[1] = (byte) 0x06;
                CombPakage(message, con);
            }
            break;
            case E_BATTERYTEST_COMMAND_SETSTANDAR: {
                // Seven-byte message: code 0x00 0x07 then the standard type and four parameters
                // set through SetCheckStandarType and SetCheckStandarparams.
                con = 7;
                message[0] = (byte) 0x00;
                message[1] = (byte) 0x07;
                message[2] = m_checkstandar;
                message[3] = m_checkstandaparam1;
                message[4] = m_checkstandaparam2;
                message[5] = m_checkstandaparam3;
                message[6] = m_checkstandaparam4;
                CombPakage(message, con);
            }
            break;
            case E_BATTERYTEST_COMMAND_TESTRESULT: {
                con = 2;
                message[0] = (byte) 0x00;
                message[1] = (byte) 0x08;
                CombPakage(message, con);
            }
            break;
            case E_BATTERYTEST_COMMAND_TESTLAUNCHANDCHARGE: {
                con = 2;
                message[0] = (byte) 0x00;
                message[1] = (byte) 0x09;
                CombPakage(message, con);
            }
            break;
            case E_BATTERYTEST_COMMAND_ENGINEHASLAUNCH: {
                con = 2;
                message[0] = (byte) 0x00;
                message[1] = (byte) 0x0A;
                CombPakage(message, con);
            }
            break;
            case E_BATTERYTEST_COMMAND_ENGINEHASINCREASESPEED: {
                con = 2;
                message[0] = (byte) 0x00;
                message[1] = (byte) 0x0B;
                CombPakage(message, con);
            }
            break;
            case E_BATTERYTEST_COMMAND_CHARGEANDLAUNCHRESULT: {
                con = 2;
                message[0] = (byte) 0x00;
                message[1] = (byte) 0x0C;
                CombPakage(message, con);
            }
            break;
            case E_BATTERYTEST_COMMAND_UPDOWNCONECT: {
                con = 2;
                message[0] = (byte) 0xFF;
                message[1] = (byte) 0xFD;
                CombPakage(message, con);
            }
            break;
            case E_BATTERYTEST_COMMAND_RESET: {
                con = 2;
                message[0] = (byte) 0xFF;
                message[1] = (byte) 0xFE;
                CombPakage(message, con);
            }
            break;
            case E_BATTERYTEST_COMMAND_WAIT: {
                con = 2;
                message[0] = (byte) 0xFF;
                message[1] = (byte) 0xFF;
                CombPakage(message, con);
            }
            break;
            // No frame is built here, so mSendPackage and m_hasGeneratedCmd keep whatever the
            // previous call left, and the returned length is 9.
            default:
                con = 2;
                break;
        }
        ;
        return con + 7;
    }

    /**
     * Writes the first length bytes of mSendPackage through mSerial, which comes from the base
     * class, and returns true only when a frame was ready and the write reported more than zero
     * bytes.
     */
    private boolean sendPackage(int length) {
        if (!m_hasGeneratedCmd) {
            return false;
        }
        int sendlength = mSerial.write(mSendPackage, length);
        // The log always prints 16 bytes whatever the frame length; %x on a Byte prints its
        // unsigned value, so 0xAA appears as aa.
        if (b_writelog) {
            MyCarLog.d("Device Manage",
                    String
                            .format("sendPackage %1$x %2$x %3$x %4$x %5$x %6$x %7$x %8$x %9$x %10$x %11$x %12$x %13$x %14$x %15$x %16$x",
                                    mSendPackage[0], mSendPackage[1], mSendPackage[2],
                                    mSendPackage[3], mSendPackage[4], mSendPackage[5],
                                    mSendPackage[6], mSendPackage[7], mSendPackage[8],
                                    mSendPackage[9], mSendPackage[10], mSendPackage[11],
                                    mSendPackage[12], mSendPackage[13], mSendPackage[14],
                                    mSendPackage[15]));
            MyCarLog.d("Device Manage", "sendPackage length is" + sendlength);
        }
        if (sendlength <= 0) {
            return false;
        }
        try {
            // Every successful send blocks the calling thread for 10 ms; an interrupt is printed
            // and ignored, and true is still returned.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Fills mReadPackage either from the serial port or, in test mode, with a canned reply for
     * m_cmdType, and marks a package as read; it does not validate the bytes.
     */
    private boolean RecvPackage() {
        // Cleared on every receive attempt, so another send needs a freshly generated frame from
        // SendCMD.
        m_hasGeneratedCmd = false;
        int readcount = 0;
        // Canned replies follow the real layout: length at bytes 2 and 3, complements at 4 and 5,
        // the echoed command code at 6 and 7, data from 8, and 0x66 where the checksum would sit
        // at length + 1.
        if (b_test) {
            switch (m_cmdType) {
                case E_BATTERYTEST_COMMAND_READYWORK:
                    mReadPackage[0] = (byte) 0x55;
                    mReadPackage[1] = (byte) 0xAA;
                    mReadPackage[2] = (byte) 0x00;
                    mReadPackage[3] = (byte) 0x08;
                    mReadPackage[4] = (byte) 0xFF;
                    mReadPackage[5] = (byte) 0xF7;
                    mReadPackage[6] = (byte) 0xFF;
                    mReadPackage[7] = (byte) 0x00;
                    mReadPackage[8] = (byte) 0x00;
                    mReadPackage[9] = (byte) 0x66;
                    break;
                case E_BATTERYTEST_COMMAND_GETVERSION:
                    mReadPackage[0] = (byte) 0x55;
                    mReadPackage[1] = (byte) 0xAA;
                    mReadPackage[2] = (byte) 0x00;
                    mReadPackage[3] = (byte) 0x08;
                    mReadPackage[4] = (byte) 0xFF;
                    mReadPackage[5] = (byte) 0xF7;
                    mReadPackage[6] = (byte) 0xFF;
                    mReadPackage[7] = (byte) 0x00;
                    mReadPackage[8] = (byte) 0x00;
                    mReadPackage[9] = (byte) 0x66;
                    break;
                case E_BATTERYTEST_COMMAND_CHECKCONNECT:
                    mReadPackage[0] = (byte) 0x55;
                    mReadPackage[1] = (byte) 0xAA;
                    mReadPackage[2] = (byte) 0x00;
                    mReadPackage[3] = (byte) 0x09;
                    mReadPackage[4] = (byte) 0xFF;
                    mReadPackage[5] = (byte) 0xF6;
                    mReadPackage[6] = (byte) 0x00;
                    mReadPackage[7] = (byte) 0x02;
                    mReadPackage[8] = (byte) 0x00;
                    mReadPackage[9] = (byte) 0x00;
                    mReadPackage[10] = (byte) 0x66;
                    break;
                case E_BATTERYTEST_COMMAND_TESTSTATE:
                    mReadPackage[0] = (byte) 0x55;
                    mReadPackage[1] = (byte) 0xAA;
                    mReadPackage[2] = (byte) 0x00;
                    mReadPackage[3] = (byte) 0x08;
                    mReadPackage[4] = (byte) 0xFF;
                    mReadPackage[5] = (byte) 0xF7;
                    mReadPackage[6] = (byte) 0x00;
                    mReadPackage[7] = (byte) 0x03;
                    mReadPackage[8] = (byte) 0x00;
                    mReadPackage[9] = (byte) 0x66;
                    break;
                case E_BATTERYTEST_COMMAND_TESTVIRTUALELC:
                    mReadPackage[0] = (byte) 0x55;
                    mReadPackage[1] = (byte) 0xAA;
                    mReadPackage[2] = (byte) 0x00;
                    mReadPackage[3] = (byte) 0x09;
                    mReadPackage[4] = (byte) 0xFF;
                    mReadPackage[5] = (byte) 0xF6;
                    mReadPackage[6] = (byte) 0x00;
                    mReadPackage[7] = (byte) 0x04;
                    mReadPackage[8] = (byte) 0x00;
                    mReadPackage[9] = (byte) 0x00;
                    mReadPackage[10] = (byte) 0x66;
                    break;
                case E_BATTERYTEST_COMMAND_TESTLIGHT:

                    // The canned spotlight reply alternates on each call, putting 0x00 and then
                    // 0x01 in byte 9, so GetSpotLightResult flips between true and false.
                    if (b_lighton) {
                        mReadPackage[0] = (byte) 0x55;
                        mReadPackage[1] = (byte) 0xAA;
                        mReadPackage[2] = (byte) 0x00;
                        mReadPackage[3] = (byte) 0x09;
                        mReadPackage[4] = (byte) 0xFF;
                        mReadPackage[5] = (byte) 0xF6;
                        mReadPackage[6] = (byte) 0x00;
                        mReadPackage[7] = (byte) 0x05;
                        mReadPackage[8] = (byte) 0x00;
                        mReadPackage[9] = (byte) 0x00;
                        mReadPackage[10] = (byte) 0x66;
                        b_lighton = false;
                    } else {
                        mReadPackage[0] = (byte) 0x55;
                        mReadPackage[1] = (byte) 0xAA;
                        mReadPackage[2] = (byte) 0x00;
                        mReadPackage[3] = (byte) 0x09;
                        mReadPackage[4] = (byte) 0xFF;
                        mReadPackage[5] = (byte) 0xF6;
                        mReadPackage[6] = (byte) 0x00;
                        mReadPackage[7] = (byte) 0x05;
                        mReadPackage[8] = (byte) 0x00;
                        mReadPackage[9] = (byte) 0x01;
                        mReadPackage[10] = (byte) 0x66;
                        b_lighton = true;
                    }
                    break;
                case E_BATTERYTEST_COMMAND_REMOVEVIRTUALELC:
                    mReadPackage[0] = (byte) 0x55;
                    mReadPackage[1] = (byte) 0xAA;
                    mReadPackage[2] = (byte) 0x00;
                    mReadPackage[3] = (byte) 0x09;
                    mReadPackage[4] = (byte) 0xFF;
                    mReadPackage[5] = (byte) 0xF6;
                    mReadPackage[6] = (byte) 0x00;
                    mReadPackage[7] = (byte) 0x06;
                    mReadPackage[8] = (byte) 0x00;
                    mReadPackage[9] = (byte) 0x00;
                    mReadPackage[10] = (byte) 0x66;
                    break;
                case E_BATTERYTEST_COMMAND_SETSTANDAR:
                    mReadPackage[0] = (byte) 0x55;
                    mReadPackage[1] = (byte) 0xAA;
                    mReadPackage[2] = (byte) 0x00;
                    mReadPackage[3] = (byte) 0x08;
                    mReadPackage[4] = (byte) 0xFF;
                    mReadPackage[5] = (byte) 0xF7;
                    mReadPackage[6] = (byte) 0x00;
                    mReadPackage[7] = (byte) 0x07;
                    mReadPackage[8] = (byte) 0x00;
                    mReadPackage[9] = (byte) 0x66;
                    break;
                case E_BATTERYTEST_COMMAND_TESTRESULT:
                    mReadPackage[0] = (byte) 0x55;
                    mReadPackage[1] = (byte) 0xAA;
                    mReadPackage[2] = (byte) 0x00;
                    // Length 0x11 = 17 gives data bytes 8 to 17 and the 0x66 at byte 18; decoded,
                    // this is status 0x01, voltage 12.64 and current 515.
                    mReadPackage[3] = (byte) 0x11;
                    mReadPackage[4] = (byte) 0xFF;
                    mReadPackage[5] = (byte) 0xEE;
                    mReadPackage[6] = (byte) 0x00;
                    mReadPackage[7] = (byte) 0x08;
                    mReadPackage[8] = (byte) 0x00;
                    mReadPackage[9] = (byte) 0x01;
                    mReadPackage[10] = (byte) 0x01;
                    mReadPackage[11] = (byte) 0x02;
                    mReadPackage[12] = (byte) 0x06;
                    mReadPackage[13] = (byte) 0x04;
                    mReadPackage[14] = (byte) 0x00;
                    mReadPackage[15] = (byte) 0x05;
                    mReadPackage[16] = (byte) 0x01;
                    mReadPackage[17] = (byte) 0x05;
                    mReadPackage[18] = (byte) 0x66;
                    break;
                case E_BATTERYTEST_COMMAND_TESTLAUNCHANDCHARGE:
                    mReadPackage[0] = (byte) 0x55;
                    mReadPackage[1] = (byte) 0xAA;
                    mReadPackage[2] = (byte) 0x00;
                    mReadPackage[3] = (byte) 0x08;
                    mReadPackage[4] = (byte) 0xFF;
                    mReadPackage[5] = (byte) 0xF7;
                    mReadPackage[6] = (byte) 0x00;
                    mReadPackage[7] = (byte) 0x09;
                    mReadPackage[8] = (byte) 0x00;
                    mReadPackage[9] = (byte) 0x66;
                    break;
                case E_BATTERYTEST_COMMAND_ENGINEHASLAUNCH:
                    mReadPackage[0] = (byte) 0x55;
                    mReadPackage[1] = (byte) 0xAA;
                    mReadPackage[2] = (byte) 0x00;
                    mReadPackage[3] = (byte) 0x08;
                    mReadPackage[4] = (byte) 0xFF;
                    mReadPackage[5] = (byte) 0xF7;
                    mReadPackage[6] = (byte) 0x00;
                    mReadPackage[7] = (byte) 0x0A;
                    mReadPackage[8] = (byte) 0x00;
                    mReadPackage[9] = (byte) 0x66;
                    break;
                case E_BATTERYTEST_COMMAND_ENGINEHASINCREASESPEED:
                    mReadPackage[0] = (byte) 0x55;
                    mReadPackage[1] = (byte) 0xAA;
                    mReadPackage[2] = (byte) 0x00;
                    mReadPackage[3] = (byte) 0x08;
                    mReadPackage[4] = (byte) 0xFF;
                    mReadPackage[5] = (byte) 0xF7;
                    mReadPackage[6] = (byte) 0x00;
                    mReadPackage[7] = (byte) 0x0B;
                    mReadPackage[8] = (byte) 0x00;
                    mReadPackage[9] = (byte) 0x66;
                    break;
                case E_BATTERYTEST_COMMAND_CHARGEANDLAUNCHRESULT:
                    mReadPackage[0] = (byte) 0x55;
                    mReadPackage[1] = (byte) 0xAA;
                    mReadPackage[2] = (byte) 0x00;
                    // Length 0x12 = 18 puts the 0x66 at byte 19; decoded, this is charge status
                    // 0x01 at 44.2 and launch status 0x00 at 10.23.
                    mReadPackage[3] = (byte) 0x12;
                    mReadPackage[4] = (byte) 0xFF;
                    mReadPackage[5] = (byte) 0xED;
                    mReadPackage[6] = (byte) 0x00;
                    mReadPackage[7] = (byte) 0x0C;

                    mReadPackage[8] = (byte) 0x00;
                    mReadPackage[9] = (byte) 0x01;
                    mReadPackage[10] = (byte) 0x04;
                    mReadPackage[11] = (byte) 0x04;
                    mReadPackage[12] = (byte) 0x02;
                    mReadPackage[13] = (byte) 0x00;
                    mReadPackage[14] = (byte) 0x00;
                    mReadPackage[15] = (byte) 0x01;
                    mReadPackage[16] = (byte) 0x00;
                    mReadPackage[17] = (byte) 0x02;
                    mReadPackage[18] = (byte) 0x03;
                    mReadPackage[19] = (byte) 0x66;
                    break;
                case E_BATTERYTEST_COMMAND_UPDOWNCONECT:
                    mReadPackage[0] = (byte) 0x55;
                    mReadPackage[1] = (byte) 0xAA;
                    mReadPackage[2] = (byte) 0x00;
                    mReadPackage[3] = (byte) 0x08;
                    mReadPackage[4] = (byte) 0xFF;
                    mReadPackage[5] = (byte) 0xF7;
                    mReadPackage[6] = (byte) 0xFF;
                    mReadPackage[7] = (byte) 0xFD;
                    mReadPackage[8] = (byte) 0x00;
                    mReadPackage[9] = (byte) 0x66;
                    break;
                case E_BATTERYTEST_COMMAND_RESET:
                    mReadPackage[0] = (byte) 0x55;
                    mReadPackage[1] = (byte) 0xAA;
                    mReadPackage[2] = (byte) 0x00;
                    mReadPackage[3] = (byte) 0x08;
                    mReadPackage[4] = (byte) 0xFF;
                    mReadPackage[5] = (byte) 0xF7;
                    mReadPackage[6] = (byte) 0xFF;
                    mReadPackage[7] = (byte) 0xFE;
                    mReadPackage[8] = (byte) 0x00;
                    mReadPackage[9] = (byte) 0x66;
                    break;
            }
        } else
            readcount = mSerial.read(mReadPackage);

        // In test mode readcount stays 0 and the canned reply is accepted; a real read of zero or
        // fewer bytes fails here without setting m_hasReadPackage.
        if (readcount <= 0) {
            if (b_test) {
            } else return false;
        }

        // Always logs the first 20 bytes, even when fewer were read; the rest still hold whatever
        // was there before, 0xFF after Recv_And_Parser_CMD.
        if (b_writelog) {
            MyCarLog
                    .d("Device Manage",
                            String
                                    .format("RecvPackage %1$x %2$x %3$x %4$x %5$x %6$x %7$x %8$x %9$x %10$x %11$x %12$x %13$x %14$x %15$x %16$x %17$x %18$x %19$x %20$x",
                                            mReadPackage[0], mReadPackage[1],
                                            mReadPackage[2], mReadPackage[3],
                                            mReadPackage[4], mReadPackage[5],
                                            mReadPackage[6], mReadPackage[7],
                                            mReadPackage[8], mReadPackage[9],
                                            mReadPackage[10], mReadPackage[11],
                                            mReadPackage[12], mReadPackage[13],
                                            mReadPackage[14], mReadPackage[15],
                                            mReadPackage[16], mReadPackage[17],
                                            mReadPackage[18], mReadPackage[19]));
            MyCarLog.d("Device Manage", "RecvPackage length is" + readcount);
        }

        m_hasReadPackage = true;
        return true;
    }

    /**
     * Requires a package marked as read and a frame that passes IsPackageOk, then lets the command
     * argument, not the echoed code in bytes 6 and 7, choose how the reply is decoded.
     */
    private boolean ParserRecvPackage(E_BATTERYTEST_COMMAND_TYPE command) {
        if (!m_hasReadPackage) {
            return false;
        }

        //check if read package is  datagram
        if (!IsPackageOk()) {
            // Clearing the flag stops the same rejected buffer from being parsed again until
            // another receive succeeds; an accepted buffer stays marked and can be parsed again.
            m_hasReadPackage = false;
            return false;
        }

        switch (command) {
            case E_BATTERYTEST_COMMAND_READYWORK:
                // Simple commands store the single data byte at index 8; the getters treat 0 as
                // success.
                work_status = mReadPackage[8];
                return true;
            case E_BATTERYTEST_COMMAND_GETVERSION:
                return GetVersion();
            case E_BATTERYTEST_COMMAND_CHECKCONNECT:
                return GetConnectStatus();
            case E_BATTERYTEST_COMMAND_TESTSTATE:
                m_test_type = mReadPackage[8];
                return true;
            case E_BATTERYTEST_COMMAND_TESTVIRTUALELC:
                return GetVirElc();
            case E_BATTERYTEST_COMMAND_TESTLIGHT:
                return GetSpotLight();
            case E_BATTERYTEST_COMMAND_REMOVEVIRTUALELC:
                return GetRemoveVirElc();
            case E_BATTERYTEST_COMMAND_SETSTANDAR:
                m_set_standar = mReadPackage[8];
                return true;
            case E_BATTERYTEST_COMMAND_TESTRESULT:
                return GetTestResult();
            case E_BATTERYTEST_COMMAND_TESTLAUNCHANDCHARGE:
                m_launch_charge = mReadPackage[8];
                return true;
            case E_BATTERYTEST_COMMAND_ENGINEHASLAUNCH:
                m_has_launch = mReadPackage[8];
                return true;
            case E_BATTERYTEST_COMMAND_ENGINEHASINCREASESPEED:
                m_has_launch_increase_speed = mReadPackage[8];
                return true;
            case E_BATTERYTEST_COMMAND_CHARGEANDLAUNCHRESULT:
                return GetChargeAndLaunchRet();
            case E_BATTERYTEST_COMMAND_UPDOWNCONECT:
                m_updown_connect = mReadPackage[8];
                return true;
            case E_BATTERYTEST_COMMAND_RESET:
                m_reset = mReadPackage[8];
                return true;
            case E_BATTERYTEST_COMMAND_WAIT:
                m_wait = mReadPackage[8];
                return true;
        }

        // Reached only for a command value with no case above.
        return false;
    }

    /**
     * Checks the length range, the XOR checksum at index len + 1 (skipped in test mode) and the
     * 0x55 0xAA header.
     */
    private boolean IsPackageOk() {
        // Bytes are signed, so a length byte of 0x80 or more counts as negative; the untouched
        // 0xFF filler gives -1 * 256 + -1 = -257, which the next check rejects.
        int len = mReadPackage[2] * 256 + mReadPackage[3];
        // Lengths of 127 or more are rejected so that index len + 1 stays inside the 128-byte
        // buffer.
        if (len < 0 || len + 1 >= READ_PACKAGE_LENGTH)
            return false;
        byte sum = 0;
        // XORs bytes 2 through len, the same span CombPakage covers when sending; e.g. len 8
        // covers bytes 2 to 8 and the checksum is at byte 9.
        for (int i = 0; i < len - 1; i++)
            sum = (byte) (sum ^ mReadPackage[i + 2]);
        if (b_test)
        {
        } else {
            if (sum != mReadPackage[len + 1]) return false;
        }

        if (mReadPackage[0] != (byte) 0x55)
            return false;
        if ((byte) 0xAA != mReadPackage[1])
            return false;
        return true;
    }

    /**
     * Byte 8 must be 0x00; the version text runs from byte 9 to byte len, so len 12 yields four
     * version bytes, with the checksum at byte 13.
     */
    private boolean GetVersion() {
        byte adress = 0x00;
        int len = mReadPackage[2] * 256 + mReadPackage[3];
        // A length under 8 or out of range, or a nonzero byte 8, resets m_versionlength to 0 so
        // GetVersionResult returns an empty string.
        if (mReadPackage[8] != adress || len < 8 || len + 1 >= READ_PACKAGE_LENGTH) {
            m_versionlength = 0;
            return false;
        }

        // Clears the whole buffer so no bytes from a longer earlier version remain past the new
        // one.
        for (int i = 0; i < READ_PACKAGE_LENGTH; i++) {
            m_version[i] = 0;
        }

        for (int i = 0; i < len - 8; i++) {
            m_version[i] = mReadPackage[i + 9];
        }

        m_versionlength = len - 8;
        // The zero byte after the text stays inside the buffer, since len is at most 126 here and
        // so len - 8 is at most 118.
        m_version[len - 8] = 0;

        return true;
    }

    /**
     * Accepts the reply only when byte 8 is 0x00 and then keeps byte 9 as the connect status,
     * which GetConnectResult reports as true only when it is 0.
     */
    private boolean GetConnectStatus() {
        byte adress = 0x00;
        if (mReadPackage[8] != adress) {
            return false;
        }

        m_connect_status = mReadPackage[9];

        return true;
    }

    /**
     * Same pattern as the connect check: byte 8 must be 0x00, byte 9 is stored and read back by
     * GetHasVirElcResult.
     */
    private boolean GetVirElc() {
        byte adress = 0x00;
        if (mReadPackage[8] != adress) {
            return false;
        }

        m_virElc = mReadPackage[9];

        return true;
    }

    /**
     * Byte 8 must be 0x00; byte 9 is stored for GetSpotLightResult, which is true only for 0.
     */
    private boolean GetSpotLight() {
        byte adress = 0x00;
        if (mReadPackage[8] != adress) {
            return false;
        }

        m_spotlight = mReadPackage[9];

        return true;
    }

    /**
     * Byte 8 must be 0x00; byte 9 is stored for GetRemoveVirElcResult.
     */
    private boolean GetRemoveVirElc() {
        byte adress = 0x00;
        if (mReadPackage[8] != adress) {
            return false;
        }

        m_removevirElc = mReadPackage[9];

        return true;
    }

    /**
     * Byte 8 must be 0x00; byte 9 is the status, bytes 10 to 13 the four voltage digits and bytes
     * 14 to 17 the four current digits, each combined later by its getter.
     */
    private boolean GetTestResult() {
        byte adress = 0x00;
        if (mReadPackage[8] != adress) {
            return false;
        }

        m_testresult_status = mReadPackage[9];
        m_testresult_voltage[0] = mReadPackage[10];
        m_testresult_voltage[1] = mReadPackage[11];
        m_testresult_voltage[2] = mReadPackage[12];
        m_testresult_voltage[3] = mReadPackage[13];
        m_testresult_ampere[0] = mReadPackage[14];
        m_testresult_ampere[1] = mReadPackage[15];
        m_testresult_ampere[2] = mReadPackage[16];
        m_testresult_ampere[3] = mReadPackage[17];

        return true;
    }

    /**
     * Byte 8 must be 0x00; bytes 9 to 13 are the charge status and voltage digits, bytes 14 to 18
     * the launch status and voltage digits, so the reply needs length 18 or more to place its
     * checksum after them.
     */
    private boolean GetChargeAndLaunchRet() {
        byte adress = 0x00;
        if (mReadPackage[8] != adress) {
            return false;
        }

        m_chargeresult_status = mReadPackage[9];
        m_chargeresult_voltage[0] = mReadPackage[10];
        m_chargeresult_voltage[1] = mReadPackage[11];
        m_chargeresult_voltage[2] = mReadPackage[12];
        m_chargeresult_voltage[3] = mReadPackage[13];

        m_launchresult_status = mReadPackage[14];
        m_launchresult_voltage[0] = mReadPackage[15];
        m_launchresult_voltage[1] = mReadPackage[16];
        m_launchresult_voltage[2] = mReadPackage[17];
        m_launchresult_voltage[3] = mReadPackage[18];

        return true;
    }

    /**
     * Delegates to the base class openDevice and returns its result; it must succeed before
     * SendCMD can reach the device.
     */
    public boolean Init() {
        return openDevice();
    }

    /**
     * Any value other than 0x11 or 0x22, e.g. 0x33, falls back to 0x11, so TESTSTATE only ever
     * sends one of those two.
     */
    public void SetCheckType(byte type) {
        boolean bresult = false;

        bresult = bresult | (type == (byte) 0x11);

        bresult = bresult | (type == (byte) 0x22);

        if (bresult)
            m_checkstatus = type;
        else
            m_checkstatus = 0x11;
    }

    /**
     * Stored only; it is sent the next time a SETSTANDAR frame is generated.
     */
    public void SetCheckStandarType(byte standar) {
        m_checkstandar = standar;
    }

    public void SetCheckStandarparams(byte ParamA, byte ParamB,
                                      byte ParamC, byte ParamD) {
        m_checkstandaparam1 = ParamA;
        m_checkstandaparam2 = ParamB;
        m_checkstandaparam3 = ParamC;
        m_checkstandaparam4 = ParamD;
    }

    /**
     * Reads the byte kept from the last READYWORK reply; the starting -1 makes this false until
     * such a reply arrives.
     */
    public boolean GetworkstatusResult() {
        if (work_status == 0)
            return true;
        else
            return false;
    }

    /**
     * Builds the string from exactly m_versionlength bytes with the platform default charset,
     * leaving out the trailing zero byte.
     */
    public String GetVersionResult() {
        if (m_versionlength == 0)
            return "";
        else
            return new String(m_version, 0, m_versionlength);
    }

    public boolean GetConnectResult() {
        if (m_connect_status == 0)
            return true;
        else
            return false;
    }

    public boolean GetTestTypeResult() {
        if (m_test_type == 0)
            return true;
        else
            return false;
    }

    public boolean GetHasVirElcResult() {
        if (m_virElc == 0)
            return true;
        else
            return false;
    }

    public boolean GetSpotLightResult() {
        if (m_spotlight == 0)
            return true;
        else
            return false;
    }

    public boolean GetRemoveVirElcResult() {
        if (m_removevirElc == 0)
            return true;
        else
            return false;
    }

    public boolean GetSetStandarResult() {
        if (m_set_standar == 0)
            return true;
        else
            return false;
    }

    public byte GetBatteryTestStatusResult() {
        return m_testresult_status;
    }

    /**
     * Treats the four bytes as digits weighted 10, 1, 0.1 and 0.01, so bytes 1, 2, 6, 4 give
     * 12.64; bytes are signed and not range-checked, and untouched arrays give 0.0.
     */
    public float GetBatteryVoltageResult() {
        return (float) (m_testresult_voltage[0] * 10.0F + m_testresult_voltage[1]
                + m_testresult_voltage[2] * 0.1
                + m_testresult_voltage[3] * 0.01);
    }

    /**
     * Treats the four bytes as decimal digits weighted 1000, 100, 10 and 1, so bytes 0, 5, 1, 5
     * give 515.
     */
    public int GetBatteryAmpereResult() {
        return m_testresult_ampere[0] * 1000 + m_testresult_ampere[1] * 100
                + m_testresult_ampere[2] * 10 + m_testresult_ampere[3];
    }

    public boolean GetChargeAndLaunchResult() {
        if (m_launch_charge == 0)
            return true;
        else
            return false;
    }

    public boolean GetHasEngineLaunchResult() {
        if (m_has_launch == 0)
            return true;
        else
            return false;
    }

    /**
     * Returns 0 before any charge-and-launch reply is decoded, since this field has no -1 start
     * value.
     */
    public byte GetChargeStatusResult() {
        return m_chargeresult_status;
    }

    public byte GetLaunchStatusResult() {
        return m_launchresult_status;
    }

    /**
     * Same digit weighting as the battery voltage; bytes 4, 4, 2, 0 give 44.2.
     */
    public float GetChargeVoltageResult() {
        return (float) (m_chargeresult_voltage[0] * 10.0F + m_chargeresult_voltage[1]
                + m_chargeresult_voltage[2] * 0.1
                + m_chargeresult_voltage[3] * 0.01);
    }

    /**
     * Same digit weighting; bytes 1, 0, 2, 3 give 10.23.
     */
    public float GetLaunchVoltageResult() {
        return (float) (m_launchresult_voltage[0] * 10.0F + m_launchresult_voltage[1]
                + m_launchresult_voltage[2] * 0.1
                + m_launchresult_voltage[3] * 0.01);
    }

    public boolean GetHasLaunchIncreaseSpeedResult() {
        if (m_has_launch_increase_speed == 0)
            return true;
        else
            return false;
    }

    public boolean GetUpDownConnectResult() {
        if (m_updown_connect == 0)
            return true;
        else
            return false;
    }

    public boolean GetResetResult() {
        if (m_reset == 0)
            return true;
        else
            return false;
    }

    public boolean GetWaitResult() {
        if (m_wait == 0)
            return true;
        else
            return false;
    }

    /**
     * Builds the frame, records the command for test-mode replies, logs its name and sends it; the
     * result reflects only the write, not any reply.
     */
    public boolean SendCMD(E_BATTERYTEST_COMMAND_TYPE command) {
        int length = GenerateSendCmd(command);
        m_cmdType = command;
        String writemess = "";
        switch (command) {
            case E_BATTERYTEST_COMMAND_READYWORK:
                writemess = "E_BATTERYTEST_COMMAND_READYWORK";
                break;
            case E_BATTERYTEST_COMMAND_GETVERSION:
                writemess = "E_BATTERYTEST_COMMAND_GETVERSION";
                break;
            case E_BATTERYTEST_COMMAND_CHECKCONNECT:
                writemess = "E_BATTERYTEST_COMMAND_CHECKCONNECT";
                break;
            case E_BATTERYTEST_COMMAND_TESTSTATE:
                writemess = "E_BATTERYTEST_COMMAND_TESTSTATE";
                break;
            case E_BATTERYTEST_COMMAND_TESTVIRTUALELC:
                writemess = "E_BATTERYTEST_COMMAND_TESTVIRTUALELC";
                break;
            case E_BATTERYTEST_COMMAND_TESTLIGHT:
                writemess = "E_BATTERYTEST_COMMAND_TESTLIGHT";
                break;
            case E_BATTERYTEST_COMMAND_REMOVEVIRTUALELC:
                writemess = "E_BATTERYTEST_COMMAND_REMOVEVIRTUALELC";
                break;
            case E_BATTERYTEST_COMMAND_SETSTANDAR:
                writemess = "E_BATTERYTEST_COMMAND_SETSTANDAR";
                break;
            case E_BATTERYTEST_COMMAND_TESTRESULT:
                writemess = "E_BATTERYTEST_COMMAND_TESTRESULT";
                break;
            case E_BATTERYTEST_COMMAND_TESTLAUNCHANDCHARGE:
                writemess = "E_BATTERYTEST_COMMAND_TESTLAUNCHANDCHARGE";
                break;
            case E_BATTERYTEST_COMMAND_ENGINEHASLAUNCH:
                writemess = "E_BATTERYTEST_COMMAND_ENGINEHASLAUNCH";
                break;
            case E_BATTERYTEST_COMMAND_ENGINEHASINCREASESPEED:
                writemess = "E_BATTERYTEST_COMMAND_ENGINEHASINCREASESPEED";
                break;
            case E_BATTERYTEST_COMMAND_CHARGEANDLAUNCHRESULT:
                writemess = "E_BATTERYTEST_COMMAND_CHARGEANDLAUNCHRESULT";
                break;
            case E_BATTERYTEST_COMMAND_UPDOWNCONECT:
                writemess = "E_BATTERYTEST_COMMAND_UPDOWNCONECT";
                break;
            case E_BATTERYTEST_COMMAND_RESET:
                writemess = "E_BATTERYTEST_COMMAND_RESET";
                break;
            // WAIT and any unmatched value reach here, so their log line carries an empty name.
            default:
                break;
        }
        MyCarLog
                .d("Device Manage",
                        String.format("E_BATTERYTEST_COMMAND_TYPE = " + writemess));
        return sendPackage(length);
    }

    /**
     * Refills the buffer with 0xFF before reading so that bytes the new reply does not reach hold
     * a known value, then parses only when the receive step accepted the read.
     */
    public boolean Recv_And_Parser_CMD(E_BATTERYTEST_COMMAND_TYPE command) {
        Arrays.fill(mReadPackage, (byte) 0xFF);
        if (RecvPackage())
            return ParserRecvPackage(command);
        return false;
    }

    /**
     * Validates whatever the buffer holds now without reading or parsing, and leaves
     * m_hasReadPackage unchanged.
     */
    public boolean hasReadPackage() {
        return IsPackageOk();
    }

    /**
     * Performs a receive without the 0xFF refill or parsing, and clears m_hasGeneratedCmd just
     * like the full receive path.
     */
    public boolean hasRecvPackage() {
        return RecvPackage();
    }

    /**
     * 电池检测命令
     */
    public enum E_BATTERYTEST_COMMAND_TYPE {
        /**
         * GenerateSendCmd assigns each constant its two-byte code by name, not by position: 0x00
         * 0x01 to 0x00 0x0C run from GETVERSION through CHARGEANDLAUNCHRESULT, while READYWORK,
         * UPDOWNCONECT, RESET and WAIT use 0xFF 0x00, 0xFF 0xFD, 0xFF 0xFE and 0xFF 0xFF.
         */
        E_BATTERYTEST_COMMAND_READYWORK,
        E_BATTERYTEST_COMMAND_GETVERSION,
        E_BATTERYTEST_COMMAND_CHECKCONNECT,
        E_BATTERYTEST_COMMAND_TESTSTATE,
        E_BATTERYTEST_COMMAND_TESTVIRTUALELC,
        E_BATTERYTEST_COMMAND_TESTLIGHT,
        E_BATTERYTEST_COMMAND_REMOVEVIRTUALELC,
        E_BATTERYTEST_COMMAND_SETSTANDAR,
        E_BATTERYTEST_COMMAND_TESTRESULT,
        E_BATTERYTEST_COMMAND_TESTLAUNCHANDCHARGE,
        E_BATTERYTEST_COMMAND_ENGINEHASLAUNCH,
        E_BATTERYTEST_COMMAND_ENGINEHASINCREASESPEED,
        E_BATTERYTEST_COMMAND_CHARGEANDLAUNCHRESULT,

        E_BATTERYTEST_COMMAND_UPDOWNCONECT,

        E_BATTERYTEST_COMMAND_RESET,

        E_BATTERYTEST_COMMAND_WAIT,
    }
}
