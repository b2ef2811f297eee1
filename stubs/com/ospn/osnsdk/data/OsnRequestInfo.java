// Stand-in for the OSN IM SDK's OsnRequestInfo (the SDK is served by no registry): a friend request or an application to join a group.
package com.ospn.osnsdk.data;

public class OsnRequestInfo {
    public String userID;
    public String friendID;
    public String targetUser;
    public String originalUser;
    public String reason;
    public boolean isApply;
    public boolean isGroup;
    public long timeStamp;
}
