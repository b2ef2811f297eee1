// Stand-in for the OSN IM SDK's OsnMemberInfo (the SDK is served by no registry): a member of a group.
package com.ospn.osnsdk.data;

public class OsnMemberInfo {
    public String groupID;
    public String osnID;
    public String nickName;
    public String remarks;
    public int type;
    public int mute;
}
