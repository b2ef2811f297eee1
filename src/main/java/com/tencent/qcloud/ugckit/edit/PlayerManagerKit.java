/*
 * Starts and stops playback on the editer shared by VideoEditerSDK, over the cut range kept there.
 * It remembers whether it last started or stopped, so stopPlay reaches the editer only after a
 * start.
 */
package com.tencent.qcloud.ugckit.edit;

import com.tencent.ugc.TXVideoEditer;

/** Plays the kept cut range of the editer's video. */
public class PlayerManagerKit {
    private static final PlayerManagerKit sInstance = new PlayerManagerKit();
    private int mCurrentState = PlayState.STATE_NONE;

    public static PlayerManagerKit getInstance() {
        return sInstance;
    }

    /**
     * Both modes play the same range; only the recorded state differs.
     */
    public void startPlayCutTime() {
        play(PlayState.STATE_CUT);
    }

    public void startPlay() {
        play(PlayState.STATE_PLAY);
    }

    private void play(int state) {
        TXVideoEditer editer = VideoEditerSDK.getInstance().getEditer();
        if (editer != null) {
            editer.startPlayFromTime(VideoEditerSDK.getInstance().getCutterStartTime(),
                    VideoEditerSDK.getInstance().getCutterEndTime());
            mCurrentState = state;
        }
    }

    public void stopPlay() {
        TXVideoEditer editer = VideoEditerSDK.getInstance().getEditer();
        // STATE_NONE means never started. Either way the state ends as STOP, so a second stopPlay
        // does nothing more.
        if (editer != null && mCurrentState != PlayState.STATE_NONE && mCurrentState != PlayState.STATE_STOP) {
            editer.stopPlay();
        }
        mCurrentState = PlayState.STATE_STOP;
    }
}
