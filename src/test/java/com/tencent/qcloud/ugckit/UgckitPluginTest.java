/*
 * Exercises the ugckit method channel and the recording platform view through DartSide, with files
 * seeded by DartSide.media. Each test gets its own activity, calls methods by name, and checks
 * either the answered values or the recorder singleton behind the view. The recording test follows
 * the view's life: creating it hooks the preview to the recorder, calls on the ugckit_video1
 * channel change the recorder, and disposing the view clears it.
 */
package com.tencent.qcloud.ugckit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fentedor.flutter.dim.DartSide;
import com.tencent.ugc.TXUGCRecord;

import io.flutter.plugin.platform.PlatformView;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UgckitPluginTest {
    private final DartSide dart = new DartSide();

    /**
     * Returns only the answer value, so an error, a missing handler and a 3000 ms timeout all come
     * back as null; tests that must tell these apart use dart.call and toString.
     */
    private Object ugckit(String method, Object arguments) {
        return dart.call("ugckit", method, arguments, 3000).value;
    }

    private String video(String name) throws Exception {
        // Seeds a 4000-byte, 3000 ms, 32x18 video; the width key makes media store it as a video.
        return dart.media(name, Map.of("size", 4000, "duration", 3000, "width", 32, "height", 18));
    }

    @Test
    public void initVideoSdkAsksTheLicenceAndSetsLogging() {
        // With a licence URL the call is expected to answer true; with only a key it answers
        // false.
        assertEquals(true, ugckit("initVideoSDK", Map.of("isShowLog", true, "key", "k", "licence_url", "http://localhost/l")));
        assertEquals(false, ugckit("initVideoSDK", Map.of("key", "k")));
    }

    @Test
    public void localVideosLeaveOutRecordedOnes() throws Exception {
        String hike = video("hike.mp4");
        // This file is saved but expected to be left out of the listing, and the song goes to the
        // audio table, so one video remains.
        video("TXVideo_1.mp4");
        dart.media("song.mp3", Map.of("size", 900000, "duration", 3000));
        // The answer is a JSON string rather than a list, so it is parsed here.
        JSONArray videos = JSON.parseArray((String) ugckit("getLocalVideoInfo", null));
        assertEquals(1, videos.size());
        assertEquals(hike, videos.getJSONObject(0).getString("filePath"));
        assertEquals(3000, videos.getJSONObject(0).getIntValue("duration"));
    }

    @Test
    public void localSongsAreLargeAndSplitIntoSingerAndTitle() throws Exception {
        // A hyphen in the display name is expected to yield singer and song: the part before it
        // becomes the singer and the rest the song, in place of the artist column.
        dart.media("Queen-Bohemian.mp3", Map.of("size", 900000, "duration", 5000, "artist", "x"));
        dart.media("Plain.mp3", Map.of("size", 850000, "duration", 5000, "artist", "Band"));
        // This third file is expected to be left out, leaving two songs.
        dart.media("jingle.mp3", Map.of("size", 800000, "duration", 1000));
        JSONArray songs = JSON.parseArray((String) ugckit("getLocalAudioInfo", null));
        assertEquals(2, songs.size());
        // The two songs come in no fixed order, so the split one is found by its song name.
        JSONObject split = songs.getJSONObject(0).getString("song").equals("Bohemian.mp3") ? songs.getJSONObject(0) : songs.getJSONObject(1);
        assertEquals("Queen", split.getString("singer"));
        JSONObject plain = songs.getJSONObject(split == songs.getJSONObject(0) ? 1 : 0);
        assertEquals("Band", plain.getString("singer"));
        assertEquals("Plain.mp3", plain.getString("song"));
    }

    @Test
    public void videoThumbnailIsAPictureOrNull() throws Exception {
        byte[] jpeg = (byte[]) ugckit("getVideoThumbData", Map.of("video_path", video("hike.mp4")));
        // Every JPEG stream starts with the bytes 0xFF 0xD8, so these two checks confirm the
        // thumbnail is JPEG data.
        assertEquals(0xFF, jpeg[0] & 0xFF);
        assertEquals(0xD8, jpeg[1] & 0xFF);
        // A file that does not exist answers success with a null value, not an error.
        assertEquals("success null", dart.call("ugckit", "getVideoThumbData", Map.of("video_path", "/none.mp4"), 3000).toString());
    }

    @Test
    public void publishCopiesTheVideoOrFails() throws Exception {
        String path = video("hike.mp4");
        // An empty cover path is accepted, and the answer is a JSON string.
        JSONObject published = JSON.parseObject((String) ugckit("publishVideo", Map.of("video_path", path, "cover_path", "", "sig", "s")));
        String url = published.getString("video_url");
        assertTrue(url, url.startsWith("file:") && url.contains(published.getString("video_id")));
        // The copy is checked by its length against the 4000 bytes that media set.
        assertEquals(4000, new File(url.substring("file:".length())).length());
        // An empty sig and a missing file each answer success null.
        assertEquals("success null", dart.call("ugckit", "publishVideo", Map.of("video_path", path, "cover_path", "", "sig", ""), 3000).toString());
        assertEquals("success null", dart.call("ugckit", "publishVideo", Map.of("video_path", "/none.mp4", "sig", "s"), 3000).toString());
    }

    @Test
    public void recordViewPreviewsButRecordingIsRefusedByTheLicence() {
        PlatformView view = dart.view("ugckit/ugckit_video", 1, Map.of());
        // Taken before any call, so later checks can still reach this instance after it is dropped
        // from the singleton.
        TXUGCRecord recorder = VideoRecordSDK.getInstance().getRecorder();
        // Without max_time, initRecordInfo answers false.
        assertEquals(false, dart.call("ugckit_video1", "initRecordInfo", Map.of()).value);
        assertEquals(true, dart.call("ugckit_video1", "initRecordInfo", Map.of("max_time", 15)).value);
        assertSame(view.getView(), recorder.getPreviewView());
        // startRecordVideo is expected to answer false and leave TXUGC empty.
        assertEquals(false, dart.call("ugckit_video1", "startRecordVideo", null).value);
        File folder = new File(dart.activity.getExternalFilesDir(null), "TXUGC");
        assertEquals(0, folder.list().length);

        // Each control answers true even with nothing recording; switchCamera moves off the front
        // camera.
        for (String method : new String[] {"pauseRecordVideo", "stopRecordVideo", "restartRecord", "switchCamera"}) {
            assertEquals(method, true, dart.call("ugckit_video1", method, null).value);
        }
        assertFalse(recorder.isFrontCamera());
        assertEquals(true, dart.call("ugckit_video1", "setScreenRatio", Map.of("ratio", 2)).value);
        assertEquals(2, recorder.getAspectRatio());
        // A call without a ratio answers false, and an unknown method reaches notImplemented.
        assertEquals(false, dart.call("ugckit_video1", "setScreenRatio", Map.of()).value);
        assertEquals("notImplemented", dart.call("ugckit_video1", "torch", null).toString());

        // Disposing view 1 is expected to detach the preview, drop the recorder from the singleton
        // and delete the TXUGC folder.
        dart.activity.getPlatformViewsController().disposeView(1);
        assertNull(recorder.getPreviewView());
        assertNull(VideoRecordSDK.getInstance().getRecorder());
        assertFalse(folder.exists());
    }
}
