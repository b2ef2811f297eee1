/*
 * Callbacks through which a video generator reports progress, completion and cancellation.
 */
package com.tencent.qcloud.ugckit.edit;

public interface OnUpdateUIListener{

  void onUIProgress(float progress);
  void onUIComplete(int errCode, String errMessage);
  void onUICancel();
}
