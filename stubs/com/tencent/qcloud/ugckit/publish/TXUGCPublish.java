// Stand-in for the VOD upload service's TXUGCPublish, whose cloud cannot be had here. The "upload"
// copies the video and its cover on a thread of its own into the app's vod/<video id>/ folder,
// reports the bytes copied, and completes with the copies' file: URLs. Callbacks come on the main
// thread, to the listener set by then.
package com.tencent.qcloud.ugckit.publish;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class TXUGCPublish {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile TXUGCPublishTypeDef.ITXVideoPublishListener listener;

    public TXUGCPublish(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setListener(TXUGCPublishTypeDef.ITXVideoPublishListener listener) {
        this.listener = listener;
    }

    private void toListener(java.util.function.Consumer<TXUGCPublishTypeDef.ITXVideoPublishListener> event) {
        main.post(() -> {
            if (listener != null) {
                event.accept(listener);
            }
        });
    }

    /** Starts the upload and returns at once: 0 where it started. */
    public int publishVideo(TXUGCPublishTypeDef.TXPublishParam param) {
        new Thread(() -> {
            TXUGCPublishTypeDef.TXPublishResult result = upload(param);
            Log.i("TXUGCPublish", "publish " + param.videoPath + ": " + result.retCode + " " + result.descMsg);
            toListener(l -> l.onPublishComplete(result));
        }, "vod-upload").start();
        return 0;
    }

    private TXUGCPublishTypeDef.TXPublishResult upload(TXUGCPublishTypeDef.TXPublishParam param) {
        TXUGCPublishTypeDef.TXPublishResult result = new TXUGCPublishTypeDef.TXPublishResult();
        if (param.signature == null || param.signature.isEmpty()) {
            result.retCode = TXUGCPublishTypeDef.PUBLISH_RESULT_INVALID_PARAM;
            result.descMsg = "the signature is empty";
            return result;
        }
        File video = param.videoPath == null ? null : new File(param.videoPath);
        if (video == null || !video.canRead()) {
            result.retCode = TXUGCPublishTypeDef.PUBLISH_RESULT_FILE_ERROR;
            result.descMsg = "cannot read the video " + param.videoPath;
            return result;
        }
        boolean hasCover = param.coverPath != null && !param.coverPath.isEmpty();
        String videoId = UUID.randomUUID().toString().replace("-", "");
        File folder = new File(context.getFilesDir(), "vod/" + videoId);
        try {
            folder.mkdirs();
            File cover = hasCover ? new File(param.coverPath) : null;
            long total = video.length() + (hasCover ? cover.length() : 0);
            long done = copy(video, new File(folder, video.getName()), 0, total);
            if (hasCover) {
                copy(cover, new File(folder, cover.getName()), done, total);
                result.coverURL = Uri.fromFile(new File(folder, cover.getName())).toString();
            }
        } catch (IOException e) {
            result.retCode = TXUGCPublishTypeDef.PUBLISH_RESULT_FILE_ERROR;
            result.descMsg = e.toString();
            return result;
        }
        result.retCode = TXUGCPublishTypeDef.PUBLISH_RESULT_OK;
        result.descMsg = "published";
        result.videoId = videoId;
        result.videoURL = Uri.fromFile(new File(folder, video.getName())).toString();
        return result;
    }

    /** Copies a file, reporting the bytes done of the whole upload; the bytes done after it. */
    private long copy(File from, File to, long done, long total) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                done += n;
                final long sofar = done;
                toListener(l -> l.onPublishProgress(sofar, total));
            }
        }
        return done;
    }
}
