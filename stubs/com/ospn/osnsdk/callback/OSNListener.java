// Stand-in for the OSN IM SDK's OSNListener (the SDK is served by no registry): the server's events, and the store where the SDK keeps its settings.
package com.ospn.osnsdk.callback;

import com.ospn.osnsdk.data.OsnFriendInfo;
import com.ospn.osnsdk.data.OsnGroupInfo;
import com.ospn.osnsdk.data.OsnMessageInfo;
import com.ospn.osnsdk.data.OsnRequestInfo;
import com.ospn.osnsdk.data.OsnUserInfo;

import java.util.List;

public interface OSNListener {
    void onConnectSuccess(String s);

    void onConnectFailed(String s);

    void onRecvMessage(List<OsnMessageInfo> list);

    void onRecvRequest(OsnRequestInfo requestInfo);

    void onFriendUpdate(List<OsnFriendInfo> list);

    void onUserUpdate(OsnUserInfo userInfo, List<String> keys);

    void onGroupUpdate(String state, OsnGroupInfo groupInfo, List<String> keys);

    String getConfig(String key);

    void setConfig(String key, String value);
}
