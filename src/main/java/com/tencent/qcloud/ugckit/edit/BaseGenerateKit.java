/*
 * Base class keeping one UI-update listener; setting it replaces any earlier listener.
 */
package com.tencent.qcloud.ugckit.edit;

public class BaseGenerateKit {
    protected OnUpdateUIListener mOnUpdateUIListener;

    public void setOnUpdateUIListener(OnUpdateUIListener onUpdateUIListener) {
        mOnUpdateUIListener = onUpdateUIListener;
    }
}
