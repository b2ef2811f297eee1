/*
 * A plain holder that PickerManagerKit fills from one MediaStore row; its setters store values as
 * given, with no checks.
 */
package com.tencent.qcloud.ugckit.choose_video;

/** One video of the device: its path, name and duration in ms. */
public class TCVideoFileInfo {
    private String filePath;
    private String fileName;
    /**
     * Stays 0 until setDuration runs.
     */
    private long duration;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
