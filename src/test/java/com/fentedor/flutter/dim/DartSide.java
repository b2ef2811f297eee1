/*
 * Stands in for the Dart side of a Flutter app under Robolectric. The constructor builds and sets
 * up MainActivity and hooks its messenger, so each platform-to-Dart call is recorded in sent and
 * passed to a listener. Calls to the platform go through handleMessageFromDart with a Reply; call
 * then pumps the main looper via idle until the Reply is filled or time runs out. media seeds
 * MediaStore, the shadow decoder and the shadow player with a file of given facts, and decode
 * turns JSON text into the plain types Flutter's codec would hand over.
 */
package com.fentedor.flutter.dim;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Plays the Dart side of the app: starts MainActivity and talks to its channels and views. */
public class DartSide {
    public final MainActivity activity;
    /** Every platform-to-Dart call, as "channel method". */
    public final List<Sent> sent = Collections.synchronizedList(new ArrayList<>());

    public record Sent(String channel, String method, Object arguments) {
    }

    public DartSide(Consumer<Sent> onSent) {
        // setup() takes the activity through create, start and resume, so it is live before its
        // messenger's Dart receiver is replaced below.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Calls to Dart get no answer here; they are recorded, then handed to onSent on whichever
        // thread made them, which is why sent is a synchronized list.
        activity.getMessenger().setDartReceiver((channel, call) -> {
            Sent s = new Sent(channel, call.method, call.arguments);
            sent.add(s);
            onSent.accept(s);
        });
    }

    public DartSide() {
        // Records calls without printing them.
        this(s -> { });
    }

    /** One answer to a Dart call. */
    public static class Reply implements MethodChannel.Result {
        /**
         * These fields are volatile because an answer may come from another thread while call
         * polls kind; each method writes kind last, so once kind is seen, value and code are
         * already in place.
         */
        public volatile String kind;
        public volatile Object value;
        public volatile String code;

        @Override
        public void success(Object result) {
            value = result;
            kind = "success";
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            code = errorCode;
            value = errorMessage;
            kind = "error";
        }

        @Override
        public void notImplemented() {
            kind = "notImplemented";
        }

        @Override
        public String toString() {
            // A null kind means the wait ended with no answer.
            if (kind == null) {
                return "no answer";
            }
            return kind.equals("success") ? "success " + show(value)
                    : kind.equals("error") ? "error " + code + " " + value : kind;
        }
    }

    /** Sends a call and runs the main looper until it is answered or timeoutMs have passed. */
    public Reply call(String channel, String method, Object arguments, long timeoutMs) {
        Reply reply = new Reply();
        activity.getMessenger().handleMessageFromDart(channel, new MethodCall(method, arguments), reply);
        // The deadline uses wall-clock time; each idle(10) runs at least one looper pass, so the
        // reply is rechecked about every 10 ms.
        long end = System.currentTimeMillis() + timeoutMs;
        while (reply.kind == null && System.currentTimeMillis() < end) {
            idle(10);
        }
        return reply;
    }

    public Reply call(String channel, String method, Object arguments) {
        // Uses a default timeout of five seconds.
        return call(channel, method, arguments, 5000);
    }

    /** Runs the main looper for ms, so that posted work and events come through. */
    public void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        // The do-while gives at least one looper pass even for 0 ms; the 5 ms sleep lets
        // background threads post their results between passes.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    public PlatformView view(String viewType, int id, Object arguments) {
        // Creates the view through the activity's controller, as Flutter would for viewType and
        // id; the arguments go to the factory as given.
        return activity.getPlatformViewsController().createView(activity, viewType, id, arguments);
    }

    /**
     * Saves a file of facts' size to MediaStore, as an app saving to the gallery would: a video where
     * facts give a width, else a song. The decoder then reports the facts for it (duration, width,
     * height, a plain frame of that size at every ms). Answers the saved path.
     */
    public String media(String displayName, Map<?, ?> facts) throws IOException {
        // Only the width key decides the kind: with it, the row goes to the video table under
        // Movies/, without it to the audio table under Music/. duration and size must be Numbers,
        // since they are unboxed with no null check; artist may be absent and is then stored as
        // null.
        boolean video = facts.containsKey("width");
        long duration = ((Number) facts.get("duration")).longValue();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, video ? "video/mp4" : "audio/mpeg");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, video ? "Movies/" : "Music/");
        values.put(MediaStore.MediaColumns.DURATION, duration);
        values.put(MediaStore.MediaColumns.SIZE, ((Number) facts.get("size")).longValue());
        values.put(MediaStore.MediaColumns.ARTIST, (String) facts.get("artist"));
        ContentResolver resolver = activity.getContentResolver();
        Uri row = resolver.insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        String path;
        // MediaStore chooses the file path; it is read back from the new row's DATA column, and
        // the file is then created there.
        try (Cursor cursor = resolver.query(row, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            path = cursor.getString(0);
        }
        new File(path).getParentFile().mkdirs();
        // setLength makes the file exactly size bytes long, for example 4000, so length checks see
        // the stated size.
        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            file.setLength(((Number) facts.get("size")).longValue());
        }
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
        // Gives the shadow player the same duration, with a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) duration, 0));
        if (video) {
            // width and height must be Integers, which decode yields for small whole numbers.
            int width = (Integer) facts.get("width"), height = (Integer) facts.get("height");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
            Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.rgb(40, 90, 160));
            // Adds one frame per millisecond, keyed in microseconds (ms * 1000), so a lookup at
            // any whole ms from 0 to duration finds a frame; 3000 ms adds 3001 entries sharing one
            // bitmap.
            for (long ms = 0; ms <= duration; ms++) {
                ShadowMediaMetadataRetriever.addFrame(path, ms * 1000, frame);
            }
        }
        return path;
    }

    /** JSON as Flutter's codec delivers it: Map, List, Integer or Long, Double, Boolean. */
    public static Object decode(String json) {
        // fastjson parses into JSONObject, JSONArray and BigDecimal for fractions; plain rewrites
        // these recursively into plain maps, lists and doubles.
        return plain(JSON.parse(json));
    }

    private static Object plain(Object o) {
        if (o instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            ((JSONObject) o).forEach((k, v) -> map.put(k, plain(v)));
            return map;
        }
        if (o instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            ((JSONArray) o).forEach(v -> list.add(plain(v)));
            return list;
        }
        // In {"v": 0.8} the value parses as a BigDecimal and comes out as the Double 0.8; other
        // values pass through as parsed.
        return o instanceof BigDecimal ? ((BigDecimal) o).doubleValue() : o;
    }

    public static String show(Object value) {
        // A byte array prints as its length, such as byte[1234], instead of an object reference.
        return value instanceof byte[] ? "byte[" + ((byte[]) value).length + "]" : String.valueOf(value);
    }
}
