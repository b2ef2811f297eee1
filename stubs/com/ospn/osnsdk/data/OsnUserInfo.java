// Stand-in for the OSN IM SDK's OsnUserInfo (the SDK is served by no registry): a user.
package com.ospn.osnsdk.data;

public class OsnUserInfo {
    public String userID;
    public String name;
    public String displayName;
    public String portrait;
    public String urlSpace;
}
