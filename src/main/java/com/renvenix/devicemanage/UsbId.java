/*
 * Bundles the five values its constructor receives, from vid and pid through an FTDICHIPTYPE, as
 * mutable package-private fields.
 */
package com.renvenix.devicemanage;

import com.renvenix.framework.device.FTDICHIPTYPE;

class UsbId {
    int mVid;
    int mPid;
    int mBcdDevice;
    int mNumOfChannels;
    FTDICHIPTYPE mType;

    UsbId(int vid, int pid, int bcdDevice, int numOfChannels, FTDICHIPTYPE type) {
        this.mVid = vid;
        this.mPid = pid;
        this.mBcdDevice = bcdDevice;
        this.mNumOfChannels = numOfChannels;
        this.mType = type;
    }
}
