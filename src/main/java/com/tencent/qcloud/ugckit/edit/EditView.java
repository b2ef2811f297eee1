/*
 * Serves a Flutter platform view that previews and edits a video: it shows a TXCloudVideoView and
 * answers Dart calls on its own method channel, named "ugckit_edit" plus the view id. onMethodCall
 * dispatches each call by name to the shared VideoEditerSDK and PlayerManagerKit singletons, which
 * hold the video path, info, cut range and editor between calls. initEditInfo should run first,
 * since it loads the video and stores the duration that getThumbnail uses. Generation results come
 * back through the OnUpdateUIListener callbacks and are pushed to Dart as JSON strings on the same
 * channel.
 */
package com.tencent.qcloud.ugckit.edit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.tencent.qcloud.ugckit.VideoGenerateKit;
import com.tencent.qcloud.ugckit.choose_video.PickerManagerKit;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;
import com.tencent.ugc.TXVideoInfoReader;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class EditView implements PlatformView, MethodChannel.MethodCallHandler, OnUpdateUIListener {

  private final Context mContext;

  /**
   * Carries calls both ways: it receives Dart calls and sends back thumbnails, save progress and
   * completion.
   */
  private final MethodChannel mChannel;

  private final TXCloudVideoView mVideoView;

  /**
   * Render rotation in degrees, stepped by setVideoRotation through 0, 90, 180, 270 and back to 0.
   */
  private int rotation = 0;

  /**
   * Duration in ms of the loaded source video, set by initEditInfo and read by loadThumbnail.
   */
  private long duration = 0;

  EditView(Context context, BinaryMessenger messenger, int id, Map<String, Object> param) {
    this.mContext = context;
    // The id in the name keeps several views from sharing a channel.
    this.mChannel = new MethodChannel(messenger, "ugckit_edit" + id);
    this.mChannel.setMethodCallHandler(this);
    this.mVideoView = new TXCloudVideoView(mContext);

    //释放之前的资源后重新初始化
    VideoEditerSDK.getInstance().releaseSDK();
    VideoEditerSDK.getInstance().clear();
    VideoEditerSDK.getInstance().initSDK(mContext);
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    switch (call.method) {
      // Answers -99 when the file's info can't be read, 0 on any exception, and otherwise the
      // video duration.
      case "initEditInfo":
        try {
          String video_path = call.argument("video_path");
          // Unboxing a missing argument throws, which the catch reports as 0.
          int max_time = call.argument("max_time");
          VideoEditerSDK.getInstance().setVideoPath(video_path);
          TXVideoEditConstants.TXVideoInfo videoInfo =
            TXVideoInfoReader.getInstance(mContext).getVideoFileInfo(video_path);
          // The info is stored before the null check, so a null result is stored too.
          VideoEditerSDK.getInstance().setTXVideoInfo(videoInfo);
          if (videoInfo == null) { result.success(-99); return; }
          TXVideoEditConstants.TXPreviewParam param = new TXVideoEditConstants.TXPreviewParam();
          param.videoView = mVideoView;
          // 预览渲染模式
          param.renderMode = 2;
          TXVideoEditer editer = VideoEditerSDK.getInstance().getEditer();
          if (editer != null) editer.initWithPreview(param);
          // The default cut end is the smaller of max_time and the duration; for example, 15000
          // with a 10000 ms video gives 10000.
          long endTime = max_time;
          if (endTime > videoInfo.duration) endTime = videoInfo.duration;

          //设置默认裁剪时间
          VideoEditerSDK.getInstance().setCutterStartTime(0, endTime);
          PlayerManagerKit.getInstance().startPlayCutTime();
          // Without this, loadThumbnail would divide the wrong duration.
          duration = videoInfo.duration;
          result.success(videoInfo.duration);
        } catch (Exception e) {
          Log.d("RV:", e.toString());
          result.success(0);
        }
        break;
      // Playback is stopped while the music is swapped and restarted afterwards. The answer is the
      // music length in ms, 0 if MediaPlayer could not read it, or -1 if setBGM returned non-zero
      // or a step threw.
      case "setAudioPath":
        try {
          PlayerManagerKit.getInstance().stopPlay();
          String audio_path = call.argument("audio_path");
          int code = VideoEditerSDK.getInstance().getEditer().setBGM(audio_path);
          if (code == 0){
            // New music starts at half volume against half video volume, looping.
            VideoEditerSDK.getInstance().getEditer().setBGMVolume(0.5f);
            VideoEditerSDK.getInstance().getEditer().setVideoVolume(0.5f);
            VideoEditerSDK.getInstance().getEditer().setBGMLoop(true);
            int music_duration = 0;
            // A throwaway MediaPlayer is used only to measure the music length and is released in
            // finally.
            MediaPlayer mPlayer = new MediaPlayer();
            try {
              mPlayer.setDataSource(audio_path);
              mPlayer.prepare();
              music_duration = mPlayer.getDuration();
            } catch (IOException e) {
              e.printStackTrace();
            } finally {
              mPlayer.release();
            }
            result.success(music_duration);
          }else{
            result.success(-1);
          }
          PlayerManagerKit.getInstance().startPlay();
        } catch (Exception e) {
          result.success(-1);
        }
        break;
      case "changeBGMVolume":
        try {
          // Dart doubles arrive as Double and are narrowed to the float the editor takes.
          double b_volume = call.argument("b_volume");
          VideoEditerSDK.getInstance().getEditer().setBGMVolume(Double.valueOf(b_volume).floatValue());
          result.success(true);
        } catch (Exception ignored) { result.success(false); }
        break;
      case "changeVideoVolume":
        try {
          double v_volume = call.argument("v_volume");
          VideoEditerSDK.getInstance().getEditer().setVideoVolume(Double.valueOf(v_volume).floatValue());
          result.success(true);
        } catch (Exception ignored) { result.success(false); }
        break;
      case "changeBGMStartPosition":
        int position = call.argument("position");
        // This local shadows the duration field, so the field is left unchanged here.
        int duration = call.argument("duration");
        VideoEditerSDK.getInstance().getEditer().setBGMStartTime(
          Long.valueOf(position),
          Long.valueOf(duration)
        );
        result.success(true);
        break;
      case "deleteMusic":
        try {
          PlayerManagerKit.getInstance().stopPlay();
          // Passing null to setBGM removes the music, between a stop and a restart of playback.
          VideoEditerSDK.getInstance().getEditer().setBGM(null);
          PlayerManagerKit.getInstance().startPlay();
          result.success(true);
        } catch (Exception ignored) { result.success(false); }
        break;
      // Like generateVideo, but it first fixes the output at 720p. The true answer only means
      // generation started; the outcome arrives through onSaveProgress and onSaveComplete.
      case "saveToAlbum":
        PlayerManagerKit.getInstance().stopPlay();
        VideoGenerateKit.getInstance(mContext).setOnUpdateUIListener(this);
        VideoGenerateKit.getInstance(mContext).setVideoResolution(TXVideoEditConstants.VIDEO_COMPRESSED_720P);
        VideoGenerateKit.getInstance(mContext).startGenerate();
        result.success(true);
        break;
      case "getThumbnail":
        try {
          int max_time = call.argument("max_time");
          loadThumbnail(max_time, result);
        } catch (Exception e) {
          result.success(null);
        }
        break;
      case "setVideoRotation":
        // At 270 the next step wraps to 0 instead of 360.
        rotation = rotation >= 270 ? 0 : (rotation + 90);
        VideoEditerSDK.getInstance().getEditer().setRenderRotation(rotation);
        result.success(true);
        break;
      case "pauseVideo":
        PlayerManagerKit.getInstance().stopPlay();
        result.success(true);
        break;
      case "setVideoCutTime":
        try {
          // The new range is applied before playback restarts, so the preview plays the new cut.
          int startTime = call.argument("startTime");
          int endTime = call.argument("endTime");
          VideoEditerSDK.getInstance().setCutterStartTime(startTime, endTime);
          PlayerManagerKit.getInstance().startPlay();
          result.success(true);
        } catch (Exception ignored) { result.success(false); }
        break;
      case "generateVideo":
        PlayerManagerKit.getInstance().stopPlay();
        VideoGenerateKit.getInstance(mContext).setOnUpdateUIListener(this);
        // Unlike saveToAlbum, it sets no resolution and keeps whatever the generator already
        // holds.
        VideoGenerateKit.getInstance(mContext).startGenerate();
        result.success(true);
        break;
      default:
        result.notImplemented();
    }
  }

  /**
   * Does the same loading as initEditInfo without setting up the preview, and answers 0 instead of
   * -99 when the info can't be read.
   */
  private void loadVideoInfo(String path, int max_seconds, @NonNull MethodChannel.Result result) {
    TXVideoEditConstants.TXVideoInfo videoInfo =
      TXVideoInfoReader.getInstance(mContext).getVideoFileInfo(path);
    if (videoInfo == null) {
      result.success(0);
    } else {
      VideoEditerSDK.getInstance().setVideoPath(path);
      VideoEditerSDK.getInstance().setTXVideoInfo(videoInfo);
      long endTime = max_seconds;
      if (endTime > videoInfo.duration) {
        endTime = videoInfo.duration;
      }
      //设置默认裁剪时间
      VideoEditerSDK.getInstance().setCutterStartTime(0, endTime);
      PlayerManagerKit.getInstance().startPlayCutTime();
      duration = videoInfo.duration;
      result.success(videoInfo.duration);
    }
  }

  private void loadThumbnail(int max_seconds, MethodChannel.Result result) {
    // The interval between thumbnails, in ms, starts at max_seconds * 100 and switches to
    // duration / 10 once max_seconds * 1000 reaches duration. For example, 15 and 8000 give 800,
    // while 30 and 60000 give 3000.
    int interval = max_seconds * 100;
    if ((max_seconds * 1000) >= duration) {
      interval = (int) (duration / 10);
    }
    // Count is the stored duration over the interval: 8000 / 800 gives 10, and 60000 / 3000 gives
    // 20.
    long thumbCount = 0;
    TXVideoEditConstants.TXVideoInfo videoInfo = VideoEditerSDK.getInstance().getTXVideoInfo(mContext);
    if (videoInfo != null){
      thumbCount = videoInfo.duration / interval;
    }
    VideoEditerSDK.getInstance().initThumbnailList(
      mContext,
      new TXVideoEditer.TXThumbnailListener() {
        @Override
        public void onThumbnail(int index, long timeMs, Bitmap bitmap) {
          byte[] datas = PickerManagerKit.Bitmap2Bytes(bitmap);
          ((Activity) mContext).runOnUiThread(
            new Runnable() {
              @Override
              public void run () {
                mChannel.invokeMethod("getThumbDatas", datas);
              }
            }
          );
        }
      },
      interval
    );
    // Dart is told how many thumbnails to expect.
    result.success(thumbCount);
  }

  @Override
  public View getView() {
    return mVideoView;
  }

  @Override
  public void dispose() {
    // Unhooking the handler and the generator listener first keeps late calls and callbacks from
    // reaching a disposed view.
    mChannel.setMethodCallHandler(null);
    VideoGenerateKit.getInstance(mContext).setOnUpdateUIListener(null);
    PlayerManagerKit.getInstance().stopPlay();
    TXVideoEditer editer = VideoEditerSDK.getInstance().getEditer();
    if (editer != null) editer.release();
    // After the editor is released, the shared SDK is released and cleared so the next view starts
    // empty.
    VideoEditerSDK.getInstance().releaseSDK();
    VideoEditerSDK.getInstance().clear();
  }

  private void invokeListener(String key, Map params) {
    // Params are sent as a fastjson string, so Dart must decode JSON rather than receive a map.
    mChannel.invokeMethod(key, JSON.toJSONString(params));
  }

  @Override
  public void onUIProgress(float progress) {
    // The progress value goes to Dart under save_progress exactly as the generator gave it.
    Map<String, Object> progress_params = new HashMap<>(2, 1.0f);
    progress_params.put("save_progress", progress);
    invokeListener("onSaveProgress", progress_params);
  }

  @Override
  public void onUIComplete(int errCode, String errMessage) {
    // errCode is forwarded, errMessage is not. The width and height are those of the output as
    // the generator read it, when it could.
    String coverPath = VideoGenerateKit.getInstance(mContext).getCoverPath();
    String videoPath = VideoGenerateKit.getInstance(mContext).getVideoOutputPath();
    TXVideoEditConstants.TXVideoInfo videoInfo = VideoGenerateKit.getInstance(mContext).getVideoInfo();
    Map<String, Object> complete_params = new HashMap<>(2, 1.0f);
    complete_params.put("video_path", videoPath);
    complete_params.put("cover_path", coverPath);
    complete_params.put("err_code", errCode);
    if (videoInfo != null) {
      complete_params.put("width", videoInfo.width);
      complete_params.put("height", videoInfo.height);
    }
    invokeListener("onSaveComplete", complete_params);
  }

  @Override
  public void onUICancel() { }

}
