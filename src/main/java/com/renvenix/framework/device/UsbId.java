/*
 * Stores the five constructor arguments (vid, pid, bcdDevice, channel count and FTDICHIPTYPE) in
 * package-visible fields, with no behavior of its own.
 */
package com.renvenix.framework.device;

class UsbId {
    int mVid;
    int mPid;
    int mBcdDevice;
    int mNumOfChannels;
    FTDICHIPTYPE mType;

    UsbId(int vid, int pid, int bcdDevice, int numOfChannels, FTDICHIPTYPE type) {
        mVid = vid;
        mPid = pid;
        mBcdDevice = bcdDevice;
        mNumOfChannels = numOfChannels;
        mType = type;
    }
}
