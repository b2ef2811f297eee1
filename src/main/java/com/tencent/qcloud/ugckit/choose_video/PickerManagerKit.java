/*
 * Lists the device's videos with one MediaStore query over external videos whose MIME type starts
 * with video/. Each row's path, name and duration go into a TCVideoFileInfo, in cursor order. Two
 * static helpers read a video's cover image through the SDK's info reader and encode a picture to
 * bytes. The shared instance keeps only the application's content resolver.
 */
package com.tencent.qcloud.ugckit.choose_video;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoInfoReader;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/** Reads the device's videos from MediaStore. */
public class PickerManagerKit {
    private static PickerManagerKit sInstance;
    private final ContentResolver mContentResolver;

    private PickerManagerKit(Context context) {
        // The application context is used, so the shared resolver holds no activity.
        mContentResolver = context.getApplicationContext().getContentResolver();
    }

    public static synchronized PickerManagerKit getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PickerManagerKit(context);
        }
        return sInstance;
    }

    public ArrayList<TCVideoFileInfo> getAllVideo() {
        ArrayList<TCVideoFileInfo> videos = new ArrayList<>();
        // The loop reads these columns by position: 0 is the path, 1 the name, 2 the duration.
        String[] columns = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DURATION};
        Cursor cursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns,
                MediaStore.Video.Media.MIME_TYPE + " like ?", new String[] {"video/%"}, null);
        // A null cursor leaves the list empty rather than failing.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                TCVideoFileInfo info = new TCVideoFileInfo();
                info.setFilePath(cursor.getString(0));
                info.setFileName(cursor.getString(1));
                info.setDuration(cursor.getLong(2));
                videos.add(info);
            }
            cursor.close();
        }
        return videos;
    }

    /** The video's first frame, null where none can be read. */
    public static Bitmap getVideoThumbnail(Context context, ContentResolver cr, String path) {
        TXVideoEditConstants.TXVideoInfo info = TXVideoInfoReader.getInstance(context).getVideoFileInfo(path);
        return info == null ? null : info.coverImage;
    }

    /** The picture as JPEG bytes. */
    public static byte[] Bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG quality is 90 of 100, and the returned bytes are the whole compressed image.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
