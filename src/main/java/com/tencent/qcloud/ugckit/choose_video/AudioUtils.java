/*
 * Reads audio rows from the device's external MediaStore into Song objects, keeping only files
 * larger than 800000 bytes and splitting "artist-title" display names. Every row overwrites the
 * shared static song field before it may be added to the result. formatTime turns milliseconds
 * into a minutes:seconds label.
 */
package com.tencent.qcloud.ugckit.choose_video;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

public class AudioUtils {
    /**
     * Reassigned on every cursor row, so after getmusic it holds the last row read, whether or not
     * that row was kept.
     */
    public static Song song;

    public static List<Song> getmusic(Context context) {
        List<Song> res = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        // No projection or selection, so every audio row comes back with all columns; IS_MUSIC is
        // passed as the sort order, not as a filter.
        Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.IS_MUSIC);

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    song = new Song();
                    song.song = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                    song.singer = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                    song.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    song.duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                    song.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                    if (song.size > 800000L) {
                        // A name like "Artist-Title.mp3" gives singer "Artist" and song
                        // "Title.mp3"; with more dashes only the first two pieces are kept.
                        if (song.song.contains("-")) {
                            String[] str = song.song.split("-");
                            song.singer = str[0];
                            song.song = str[1];
                        }
                        res.add(song);
                    }
                }
            } finally {
                // Runs even when a column lookup throws, so the cursor is always closed.
                cursor.close();
            }
        }

        return res;
    }

    public static String formatTime(int time) {
        // Example: 65432 ms becomes 65 s, giving "1:05"; minutes are not capped, so 3700000 ms
        // gives "61:40".
        time /= 1000;
        int minute = time / 60;
        int second = time % 60;
        if (second < 10) {
            return minute + ":0" + second;
        } else {
            return minute + ":" + second;
        }
    }
}
