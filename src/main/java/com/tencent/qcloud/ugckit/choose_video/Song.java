/*
 * Plain holder for one audio file's title, artist, path, duration and byte size.
 */
package com.tencent.qcloud.ugckit.choose_video;

public class Song {
    public String song;
    public String singer;
    public String path;
    public int duration;
    public long size;
}
