/*
 * Drives the edit and cut platform views through their per-view channels, ugckit_edit1 and
 * ugckit_cut2, and checks the editor singleton from VideoEditerSDK after each call. Thumbnails and
 * generation results reach Dart later, so the helpers pump the looper and then count the
 * getThumbDatas and onSaveComplete calls recorded in dart.sent. Each video is an 8000 ms, 32x18
 * file seeded through DartSide.media, and disposing a view is expected to clear the editor.
 */
package com.tencent.qcloud.ugckit.edit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fentedor.flutter.dim.DartSide;
import com.tencent.ugc.TXVideoEditer;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditViewsTest {
    private final DartSide dart = new DartSide();

    private String video() throws Exception {
        return dart.media("hike.mp4", Map.of("size", 4000, "duration", 8000, "width", 32, "height", 18));
    }

    private DartSide.Reply edit(String method, Object arguments) {
        // Uses a short 300 ms timeout, since these methods are expected to answer at once; a slow
        // one shows up as a null value.
        return dart.call("ugckit_edit1", method, arguments, 300);
    }

    private TXVideoEditer editer() {
        // Read fresh on each use, since disposing a view is expected to set it to null.
        return VideoEditerSDK.getInstance().getEditer();
    }

    /** The thumbnails sent to Dart, once expected have come or 5 s have passed. */
    private long thumbnails(long expected) {
        // Polls up to 100 times at 50 ms each, about 5 s, then idles 100 ms more, so thumbnails
        // beyond expected would also be counted.
        for (int i = 0; i < 100 && count() < expected; i++) {
            dart.idle(50);
        }
        dart.idle(100);
        return count();
    }

    /** The generations that Dart was told the licence refused. */
    private long refusals() {
        // Each onSaveComplete argument is a JSON string; an err_code of -5 is counted, and
        // equals(-5) matches because decode keeps small integers as Integer.
        return dart.sent.stream().filter(s -> s.method().equals("onSaveComplete"))
                .filter(s -> ((Map<?, ?>) DartSide.decode((String) s.arguments())).get("err_code").equals(-5)).count();
    }

    private long count() {
        return dart.sent.stream().filter(s -> s.method().equals("getThumbDatas")).count();
    }

    @Test
    public void editViewCutsMixesAndRotates() throws Exception {
        dart.view("ugckit/ugckit_edit", 1, Map.of());
        // A missing file answers -99; a real one answers its duration as the Long 8000 and sets
        // both the cut range and the play range to the whole video.
        assertEquals(-99, edit("initEditInfo", Map.of("video_path", "/none.mp4", "max_time", 15000)).value);
        assertEquals(8000L, edit("initEditInfo", Map.of("video_path", video(), "max_time", 15000)).value);
        assertArrayEquals(new long[] {0, 8000}, editer().getCutRange());
        assertArrayEquals(new long[] {0, 8000}, editer().getPlayRange());

        String song = dart.media("song.mp3", Map.of("size", 900000, "duration", 12000));
        // Background music answers its own duration, 12000, and is expected to set the video
        // volume to 0.5; a bad path answers -1 and keeps the earlier song.
        assertEquals(12000, edit("setAudioPath", Map.of("audio_path", song)).value);
        assertEquals(song, editer().getBGM());
        assertEquals(0.5f, editer().getVideoVolume(), 0);
        assertEquals(-1, edit("setAudioPath", Map.of("audio_path", "/none.mp3")).value);
        assertEquals(song, editer().getBGM());
        edit("changeBGMVolume", Map.of("b_volume", 0.8));
        edit("changeVideoVolume", Map.of("v_volume", 0.2));
        // A position of 1000 and a duration of 4000 are expected to become the BGM range {1000,
        // 4000}.
        edit("changeBGMStartPosition", Map.of("position", 1000, "duration", 4000));
        assertEquals(0.8f, editer().getBGMVolume(), 1e-6);
        assertEquals(0.2f, editer().getVideoVolume(), 1e-6);
        assertArrayEquals(new long[] {1000, 4000}, editer().getBGMRange());
        edit("deleteMusic", null);
        assertNull(editer().getBGM());

        // Each call without arguments turns the video by 90 degrees and wraps after 270: 90, 180,
        // 270, 0, 90.
        int[] rotations = new int[5];
        for (int i = 0; i < 5; i++) {
            assertEquals(true, edit("setVideoRotation", null).value);
            rotations[i] = editer().getRenderRotation();
        }
        assertArrayEquals(new int[] {90, 180, 270, 0, 90}, rotations);

        assertEquals(true, edit("setVideoCutTime", Map.of("startTime", 1000, "endTime", 6000)).value);
        assertArrayEquals(new long[] {1000, 6000}, editer().getPlayRange());
        // Pausing is expected to clear the play range.
        assertEquals(true, edit("pauseVideo", null).value);
        assertNull(editer().getPlayRange());
    }

    @Test
    public void editViewThumbnailsFollowItsIntervalRule() throws Exception {
        dart.view("ugckit/ugckit_edit", 1, Map.of());
        edit("initEditInfo", Map.of("video_path", video(), "max_time", 15000));
        // For the 8000 ms video, a max_time of 15 is expected to give 10 thumbnails and a max_time
        // of 2 to give 40; sent is cleared in between, so the second count starts at zero.
        edit("getThumbnail", Map.of("max_time", 15));
        assertEquals(10, thumbnails(10));
        dart.sent.clear();
        edit("getThumbnail", Map.of("max_time", 2));
        assertEquals(40, thumbnails(40));
    }

    @Test
    public void generationIsRefusedBehindTheLicence() throws Exception {
        dart.view("ugckit/ugckit_edit", 1, Map.of());
        edit("initEditInfo", Map.of("video_path", video(), "max_time", 15000));
        // Both calls answer true at once; the refusals arrive later as onSaveComplete calls, hence
        // the idle before counting two.
        assertEquals(true, edit("generateVideo", null).value);
        assertEquals(true, edit("saveToAlbum", null).value);
        dart.idle(200);
        assertEquals(2, refusals());
        File folder = new File(dart.activity.getExternalFilesDir(null), "TXUGC");
        // Nothing is expected in TXUGC after the refused generations.
        assertEquals(0, folder.list().length);
        dart.activity.getPlatformViewsController().disposeView(1);
        assertNull(editer());
    }

    @Test
    public void cutViewClampsTheRangeAndTakesAThumbnailEveryThreeSeconds() throws Exception {
        dart.view("ugckit/ugckit_cut", 2, Map.of());
        // On the cut view a missing file answers 0 rather than -99, and the cut range is clamped
        // to the max_time of 5000 even though the video runs 8000 ms.
        assertEquals(0, dart.call("ugckit_cut2", "initEditInfo", Map.of("video_path", "/none.mp4", "max_time", 5000)).value);
        assertEquals(8000L, dart.call("ugckit_cut2", "initEditInfo", Map.of("video_path", video(), "max_time", 5000)).value);
        assertArrayEquals(new long[] {0, 5000}, editer().getCutRange());
        // getThumbnail answers the count it will send, 2 for this video, and then sends that many.
        assertEquals(2, dart.call("ugckit_cut2", "getThumbnail", null).value);
        assertEquals(2, thumbnails(2));
        assertEquals(true, dart.call("ugckit_cut2", "setVideoCutTime", Map.of("startTime", 2000, "endTime", 7000)).value);
        assertArrayEquals(new long[] {2000, 7000}, editer().getPlayRange());
        assertEquals(true, dart.call("ugckit_cut2", "pauseVideo", null).value);
        assertNull(editer().getPlayRange());
        // Unlike the edit view, rotation here is taken from the argument, 180, rather than stepped
        // by 90.
        assertEquals(true, dart.call("ugckit_cut2", "setVideoRotation", Map.of("rotation", 180)).value);
        assertEquals(180, editer().getRenderRotation());
        // One generation gives one refusal.
        assertEquals(true, dart.call("ugckit_cut2", "generateVideo", null).value);
        dart.idle(200);
        assertEquals(1, refusals());
        dart.activity.getPlatformViewsController().disposeView(2);
        assertNull(editer());
    }
}
