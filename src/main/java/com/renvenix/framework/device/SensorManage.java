/*
 * Builds framed commands that set a voltage level, a square wave or a sampled waveform on a
 * device, and writes them through the inherited mSerial port. Each package method fills
 * mSendPackage from index 0 in three steps: setHeadIntoPackage, then the byte and 16-bit setters,
 * then setVerifyAndEndFlagIntoPackage. It returns the frame length, which the public method passes
 * to mSerial.write. verifyHaveStartTest and startTest also read a reply into mReadPackage after a
 * 10 ms pause. Every command reuses the same two buffers, so calls must not overlap.
 */
package com.renvenix.framework.device;

import android.hardware.usb.UsbManager;

public class SensorManage extends AbstractDeviceManage {
    static final byte COMMAND_START_FLAG = (byte) 0x55;
    static final byte COMMAND_END_FLAG = (byte) 0xAA;
    static final int PACKAGE_LENGTH = 2048;
    static final int TRY_FAILED_TIMES = 10;

    /**
     * Every outgoing frame is built here from index 0, so a frame longer than 2048 bytes throws
     * ArrayIndexOutOfBoundsException.
     */
    byte[] mSendPackage = new byte[PACKAGE_LENGTH];
    byte[] mReadPackage = new byte[PACKAGE_LENGTH];
    int mFailedTimes = 0;

    private static final byte EMU_DIR_VOL = (byte) 0x11;
    private static final byte EMU_FRE_EQUALHIGHER = (byte) 0x12;
    private static final byte EMU_WAVE = (byte) 0x13;
    private static final byte EMU_FRE_LOWER = (byte) 0x14;
    private static final byte EMU_DRAW = (byte) 0x15;

    public SensorManage(UsbManager manager, int baudrate) {
        super(manager, baudrate);
        // These are set after super() returns, so they replace whatever the base constructor set,
        // and the read buffer is reallocated to match the 4096 size.
        MAX_SAVE_READ_PACKAGE_LENGTH = 4096;
        mTotalReadPackage = new byte[MAX_SAVE_READ_PACKAGE_LENGTH];
        // Five equals this protocol's framing overhead: start flag, two length bytes, checksum and
        // end flag.
        FIXED_LENGTH = 5;
        START_CODE = new byte[]{COMMAND_START_FLAG};
    }

    /**
     * 设置帧头
     *
     * @param w_index 写入的起始位置
     * @return 写入后的位置
     */
    private int setHeadIntoPackage(int w_index) {
        w_index = setValueIntoPackage(w_index, COMMAND_START_FLAG);
        // Bytes 1 and 2 are skipped here and filled by setVerifyAndEndFlagIntoPackage once the
        // command length is known.
        w_index += 2; //保留两个字节存放长度
        return w_index;
    }

    /**
     * 将8位数存入通信包
     *
     * @param w_index 写入的起始位置
     * @param value   8位数字
     * @return 写入后的位置
     */
    private int setValueIntoPackage(int w_index, byte value) {
        mSendPackage[w_index++] = value;
        return w_index;
    }

    /**
     * 将16位数存入通信包
     *
     * @param w_index 写入的起始位置
     * @param value   16位数字
     * @return 写入后的位置
     */
    private int setValueIntoPackage(int w_index, int value) {
        // The value is written big-endian, so 2047 becomes 0x07 then 0xFF; only values 0..65535
        // map onto the two bytes this way.
        mSendPackage[w_index++] = (byte) (value / 256);
        mSendPackage[w_index++] = (byte) (value % 256);
        return w_index;
    }

    /**
     * 添加校验值和结束标志
     *
     * @param w_index 写入的起始位置
     * @return 写入后的位置
     */
    private int setVerifyAndEndFlagIntoPackage(int w_index) {
        int total_length = w_index;
        // The length excludes the start flag and both length bytes; the verify-start frame reaches
        // w_index 6, giving length 3.
        int command_length = total_length - 3;
        mSendPackage[1] = (byte) (command_length / 256); // 长度
        mSendPackage[2] = (byte) (command_length % 256); // 长度

        byte sumVerity = 0x00;
        // The checksum is a wrapping byte sum from index 1, so it covers the length bytes as well
        // as the command; for 00 03 11 07 FF the sum 0x11A keeps 0x1A.
        for (int i = 1; i < total_length; i++) {
            sumVerity += mSendPackage[i];
        }
        mSendPackage[w_index] = sumVerity; //校验和
        mSendPackage[++w_index] = COMMAND_END_FLAG; //结束标记
        // Returns the full frame length, two more than the index passed in.
        return ++w_index;
    }

    /**
     * 组织是否开始测试电流命令
     */
    private int packageVerifyHaveStartTest() {
        int w_index = 0;
        w_index = setHeadIntoPackage(w_index);

        //组织指令
        w_index = setValueIntoPackage(w_index, EMU_DIR_VOL);
        // 0x07FF is the encoding of 0 V in packageSimulateVoltageCommand, so this probe is byte
        // for byte the frame that quitTest sends.
        w_index = setValueIntoPackage(w_index, (byte) 0x07);
        w_index = setValueIntoPackage(w_index, (byte) 0xFF); //标识

        w_index = setVerifyAndEndFlagIntoPackage(w_index);
        return w_index;
    }

    /**
     * 组织模拟电压命令
     */
    private int packageSimulateVoltageCommand(float voltage) {
        int w_index = 0;
        w_index = setHeadIntoPackage(w_index);

        //组织指令
        w_index = setValueIntoPackage(w_index, EMU_DIR_VOL);
        //计算电压值
        int valueVol = (int) (4095 * (voltage + 12) / 24);
        // Maps -12..+12 V linearly onto 0..4095: 0 V gives (int)2047.5 = 2047 and +12 V gives
        // 4095; inputs outside that range fall outside 0..4095.
        w_index = setValueIntoPackage(w_index, valueVol);

        w_index = setVerifyAndEndFlagIntoPackage(w_index);
        return w_index;
    }

    /**
     * 组织模拟频率命令
     */
    private int packageSimulateFrequencyCommand(float frequency, int Dutycycle, float Vhigh, float Vlow) {
        int w_index = 0;
        w_index = setHeadIntoPackage(w_index);

        // 1、组织指令
        if (frequency >= 25) { // 0x12:等占空比;0x14:等边沿
            // 25 Hz is the split. At or above it, command 0x12 carries two timer reload values;
            // below it, command 0x14 carries a divider and a one-byte pulse width.
            w_index = setValueIntoPackage(w_index, EMU_FRE_EQUALHIGHER);
        } else {
            w_index = setValueIntoPackage(w_index, EMU_FRE_LOWER);
        }

        // 2、计算，得到高、低电平的相应频率值
        if (frequency >= 25) { // 等占空比
            // One hundredth of the period in microseconds, so each duty-cycle percent is one unit;
            // 1000 Hz gives 10.
            float singlePeriod = (1E6f / frequency) / 100f;
            // The high time is built from 100 - Dutycycle and the low time from Dutycycle; at 1000
            // Hz and 30 these are 700 and 300.
            float highTimeQu = (int) ((100 - Dutycycle) * singlePeriod);
            float lowTimeQu = (int) (Dutycycle * singlePeriod);

            // 换算为定时器初值
            double highTime = highTimeQu;
            // Converted to a value counted down from 65535: 500 gives 65535 - 500 * 1.536 = 64767.
            highTime = 65535 - highTime * 18.432 / 12;             //内部高电压时间
            double lowTime = lowTimeQu;
            lowTime = 65535 - lowTime * 18.432 / 12;             // 内部低电平时间

            // 得到VHigh, VLow
            float valueVhigh = (4095 * (Vhigh + 12)) / 24.0f;
            float valueVlow = (4095 * (Vlow + 12)) / 24.0f;


            // 3、写入需要发送的参数值
            w_index = setValueIntoPackage(w_index, (int) highTime);
            w_index = setValueIntoPackage(w_index, (int) valueVlow);
            w_index = setValueIntoPackage(w_index, (int) lowTime);
            w_index = setValueIntoPackage(w_index, (int) valueVhigh);
        } else {
            // 10 Hz gives 1E6 / 10 / 250 = 400, then (int)(65535 - 614.4) = 64920.
            int div = (int) (1E6f / frequency / 250f);
            div = (int) (65535 - div * 18.432 / 12);

            //高电平脉宽
            int highPeriod = (int) (2.5f * Dutycycle);

            int valueVhigh = (int) ((Vhigh + 12) * 4095 / 24);
            int valueVlow = (int) ((Vlow + 12) * 4095 / 24);

            // 3、写入需要发送的参数值
            w_index = setValueIntoPackage(w_index, div);
            w_index = setValueIntoPackage(w_index, valueVlow);
            // A zero byte precedes the pulse width, so this payload reads divider, Vlow, 0, width,
            // Vhigh.
            w_index = setValueIntoPackage(w_index, (byte) 0);
            // The width is 2.5 per duty unit, so 50 gives 125; the byte cast keeps only the low 8
            // bits, so duty above 102 wraps.
            w_index = setValueIntoPackage(w_index, (byte) highPeriod);
            w_index = setValueIntoPackage(w_index, valueVhigh);
        }

        w_index = setVerifyAndEndFlagIntoPackage(w_index);
        return w_index;
    }

    /**
     * 组织模拟电压波形命令
     */
    private int packageSimulatePredefineWaveCommand(float[] singleCycleWaveFormPoints, float lowVol, float highVol,
                                                    int frequencyHz) {
        int w_index = 0;
        w_index = setHeadIntoPackage(w_index);

        //组织指令
        w_index = setValueIntoPackage(w_index, EMU_WAVE);

        /*********公式转换**********/
        //一个周期的点数
        int perSinglePoints = 500;
        //计算每个点的延时大小
        float mSingleDelay = 1E6f / frequencyHz / perSinglePoints;
        // The per-point delay assumes 500 points per cycle: 50 Hz gives 40, then 65535 - 40 *
        // 1.536 truncates to 65473.
        double WaveTime = mSingleDelay;
        //粗略计算每个点的延时时间
        WaveTime = 65535 - WaveTime * 18.432 / 12;
        w_index = setValueIntoPackage(w_index, (int) WaveTime);
        //写入波形点
        w_index = scaleWaveToPackage(w_index, singleCycleWaveFormPoints);

        w_index = setVerifyAndEndFlagIntoPackage(w_index);
        return w_index;
    }

    private int scaleWaveToPackage(int w_index, float[] singleCycleWaveFormPoints) {
        for (int i = 0; i < singleCycleWaveFormPoints.length; i++) {
            // Each point uses the voltage command's -12..+12 to 0..4095 scale and takes two bytes;
            // with the 8 other frame bytes, at most 1020 points fit in 2048.
            float temp = ((singleCycleWaveFormPoints[i] + 12) * 4095) / 24;
            w_index = setValueIntoPackage(w_index, (int) temp);
        }
        return w_index;
    }

    /**
     * 组织模拟波形命令
     */
    private int packageSimulateDrawWaveCommand(float[] singleCycleWaveFormPoints, float lowVol, float highVol,
                                               int frequencyHz) {
        // Builds the same frame as packageSimulatePredefineWaveCommand except that the command
        // byte is 0x15 instead of 0x13.
        int w_index = 0;
        w_index = setHeadIntoPackage(w_index);

        //组织指令
        w_index = setValueIntoPackage(w_index, EMU_DRAW);

        //组织CMU的延时值
        /*********公式转换**********/
        //一个周期的点数
        int perSinglePoints = 500;
        //计算每个点的延时大小
        float mSingleDelay = 1E6f / frequencyHz / perSinglePoints;
        double WaveTime = mSingleDelay;
        //粗略计算每个点的延时时间
        WaveTime = 65535 - WaveTime * 18.432 / 12;
        w_index = setValueIntoPackage(w_index, (int) WaveTime);

        //写入波形点
        w_index = scaleWaveToPackage(w_index, singleCycleWaveFormPoints);

        w_index = setVerifyAndEndFlagIntoPackage(w_index);
        return w_index;
    }

    private int packagestartTestCommand() {
        int w_index = 0;
        w_index = setHeadIntoPackage(w_index);

        // 组织指令
        w_index = setValueIntoPackage(w_index, (byte) 0x55);
        // The frame is 55 00 01 55 56 AA: six bytes with length field 1.
        w_index = setVerifyAndEndFlagIntoPackage(w_index);
        return w_index;
    }

    private boolean validateStartTestReturnPackage() {
        if (mReadPackage[0] != COMMAND_START_FLAG) return false;
        // The length is decoded as byte1 * 100 + byte2; any result above 2043 makes the end-flag
        // read below index past the 2048-byte buffer and throw.
        int length = (mReadPackage[1] & 0xff) * 100 + (mReadPackage[2] & 0xff);
        // -86 is 0xAA as a signed byte; the first payload byte must equal it, and so must the byte
        // at length + 4.
        if (mReadPackage[3] != -86) {
            return false;
        }
        if (-86 != mReadPackage[length + 4]) {
            return false;
        }
        byte sumVerity = 0x00;
        int index = 1;
        // Sums bytes 1 through length + 2 and compares the result with the byte at length + 3;
        // reply 55 00 01 AA AB AA passes because 0x00 + 0x01 + 0xAA = 0xAB.
        while (index < length + 3) {
            sumVerity += mReadPackage[index];
            index++;
        }
        if (sumVerity != mReadPackage[index]) {
            return false;
        }
        return true;
    }

    /**
     * 是否开始测试电流命令-----是否开始了电流测试
     */
    public boolean verifyHaveStartTest() {
        int WrLen = 0;
        WrLen = packageVerifyHaveStartTest();

        // Only a negative write result aborts here; a result of zero still goes on to the read.
        int ret = mSerial.write(mSendPackage, WrLen);
        if (ret < 0) {
            return false;
        }

        try {
            // An interrupt cuts the pause short and is only logged, and catching it clears the
            // thread's interrupt flag.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        int rdLen = mSerial.read(mReadPackage);
        if (rdLen > 0) {
            // A first byte of 0x06 or 0x92 (-110 signed) counts as started; the rest of the reply
            // is not checked.
            return (0x06 == mReadPackage[0]) || (-110 == mReadPackage[0]);
        } else {
            return false;
        }
    }

    public boolean startTest() {
        // Probes up to three times, sleeping 300 ms after each failed probe, before sending the
        // start command itself.
        for (int i = 0; i < 3; i++) {
            if (verifyHaveStartTest()) return true;
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        int WrLen = 0;
        WrLen = packagestartTestCommand();
        int ret = mSerial.write(mSendPackage, WrLen);
        if (ret > 0) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            int rdLen = mSerial.read(mReadPackage);
            if (rdLen > 0) {
                // Unlike the probe's reply, this reply must pass the full frame check.
                if (!validateStartTestReturnPackage()) {
                    //通讯异常返回
                    return false;
                } else {
                    return true;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 退出测试
     */
    public boolean quitTest() {
        int WrLen = 0;
        // Sets the output to 0 V, which produces the same frame as the probe in
        // verifyHaveStartTest.
        WrLen = packageSimulateVoltageCommand(0);
        int ret = mSerial.write(mSendPackage, WrLen);
        return ret > 0;
    }


    /*************************换源时的指令操作**********************************/
    /**
     * 模拟电压
     *
     * @param Vol 电压值
     */
    public boolean SimulateVoltage(float Vol) {
        int WrLen = 0;
        WrLen = packageSimulateVoltageCommand(Vol);
        // Success means only that write returned a positive count; no reply is read. The same
        // holds for the other Simulate methods.
        int ret = mSerial.write(mSendPackage, WrLen);
        return ret > 0;
    }

    /**
     * 模拟频率
     *
     * @param frequency 频率值
     * @param Dutycycle 占空比
     * @param Vhigh     高电压
     * @param Vlow      低电压
     */
    public boolean SimulateFrequency(float frequency, int Dutycycle, float Vhigh, float Vlow) {
        int WrLen = 0;
        WrLen = packageSimulateFrequencyCommand(frequency, Dutycycle, Vhigh, Vlow);
        int ret = mSerial.write(mSendPackage, WrLen);
        return ret > 0;
    }

    /**
     * 预置波形
     *
     * @param singleCycleWaveFormPoints 波形点
     * @param lowVol                    最小电压
     * @param highVol                   最大电压
     * @param frequencyHz               频率
     */
    public boolean SimulatePredefineWave(float[] singleCycleWaveFormPoints, float lowVol, float highVol,
                                         int frequencyHz) {
        int WrLen = 0;
        WrLen = packageSimulatePredefineWaveCommand(singleCycleWaveFormPoints, lowVol, highVol, frequencyHz);

        int ret = mSerial.write(mSendPackage, WrLen);
        return ret > 0;
    }

    /**
     * 画线
     *
     * @param singleCycleWaveFormPoints 波形点
     * @param lowVol                    最小电压
     * @param highVol                   最大电压
     * @param frequencyHz               频率
     */
    public boolean SimulateDrawWave(float[] singleCycleWaveFormPoints, float lowVol, float highVol, int frequencyHz) {
        int WrLen = 0;
        WrLen = packageSimulateDrawWaveCommand(singleCycleWaveFormPoints, lowVol, highVol, frequencyHz);

        int ret = mSerial.write(mSendPackage, WrLen);
        return ret > 0;
    }
}
