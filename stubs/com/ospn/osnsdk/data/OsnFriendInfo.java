// Stand-in for the OSN IM SDK's OsnFriendInfo (the SDK is served by no registry): one side of a friendship; state 1 friend, 2 deleted, 3 blacked, 4 to sync.
package com.ospn.osnsdk.data;

public class OsnFriendInfo {
    public String userID;
    public String friendID;
    public String remarks;
    public int state;
}
