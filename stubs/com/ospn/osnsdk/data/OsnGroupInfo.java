// Stand-in for the OSN IM SDK's OsnGroupInfo (the SDK is served by no registry): a group, with its members where asked for.
package com.ospn.osnsdk.data;

import java.util.List;

public class OsnGroupInfo {
    public String groupID;
    public String name;
    public String portrait;
    public String owner;
    public String privateKey;
    public int type;
    public int joinType;
    public int passType;
    public int mute;
    public int memberCount;
    public List<OsnMemberInfo> userList;
}
