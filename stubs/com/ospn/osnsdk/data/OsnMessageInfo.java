// Stand-in for the OSN IM SDK's OsnMessageInfo (the SDK is served by no registry): a message as one user receives it.
package com.ospn.osnsdk.data;

public class OsnMessageInfo {
    public String userID;
    public String target;
    public String originalUser;
    public String content;
    public boolean isGroup;
    public long timeStamp;
}
