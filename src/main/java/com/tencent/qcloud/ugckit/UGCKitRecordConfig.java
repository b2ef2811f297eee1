package com.tencent.qcloud.ugckit;

/** Recording settings. */
public class UGCKitRecordConfig {
    /** The longest recording, in ms. */
    public int mMaxDuration;
}
