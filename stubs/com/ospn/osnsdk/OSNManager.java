// Stand-in for the OSN IM SDK's OSNManager, the client of an IM server (the SDK is served by no
// registry). It talks to the in-process OsnServer at the address it is given, answers on a
// background thread as a network SDK does, and keeps the logged-in user through the listener's
// setConfig/getConfig. Where a null callback is passed, a call returns its value directly.
package com.ospn.osnsdk;

import com.ospn.osnsdk.callback.OSNGeneralCallback;
import com.ospn.osnsdk.callback.OSNGeneralCallbackT;
import com.ospn.osnsdk.callback.OSNListener;
import com.ospn.osnsdk.data.OsnFriendInfo;
import com.ospn.osnsdk.data.OsnGroupInfo;
import com.ospn.osnsdk.data.OsnMemberInfo;
import com.ospn.osnsdk.data.OsnMessageInfo;
import com.ospn.osnsdk.data.OsnUserInfo;
import com.ospn.osnsdk.data.serviceInfo.OsnLitappInfo;
import com.ospn.osnsdk.utils.OsnUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Function;

public class OSNManager {
    private static final String USER_KEY = "userID";
    private static OSNManager instance;

    private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "osn-sdk");
        t.setDaemon(true);
        return t;
    });
    private volatile OSNListener listener;
    private volatile OsnServer server;

    public static synchronized OSNManager Instance() {
        if (instance == null) {
            instance = new OSNManager();
        }
        return instance;
    }

    /** Runs an event on the SDK's thread. */
    void post(Consumer<OSNListener> event) {
        thread.execute(() -> event.accept(listener));
    }

    public void initSDK(String ip, OSNListener listener) {
        this.listener = listener;
        resetHost(ip);
    }

    public void resetHost(String ip) {
        if (server != null) {
            server.disconnect(this);
            server = null;
        }
        if (ip == null || ip.isEmpty()) {
            post(l -> l.onConnectFailed("no server address"));
            return;
        }
        server = OsnServer.at(ip);
        server.connect(this);
        OsnUtils.logInfo("connected to " + ip);
        post(l -> l.onConnectSuccess(ip));
    }

    public String getUserID() {
        OSNListener l = listener;
        return l == null ? null : l.getConfig(USER_KEY);
    }

    private String me() {
        String me = getUserID();
        if (me == null) {
            throw new IllegalStateException("not logged in");
        }
        return me;
    }

    private OsnServer server() {
        if (server == null) {
            throw new IllegalStateException("not connected");
        }
        return server;
    }

    /** Runs a request on the SDK's thread and answers its value, or its refusal. */
    private <T> void request(Function<OsnServer, T> op, Consumer<T> onSuccess, Consumer<String> onFailure) {
        thread.execute(() -> {
            T value;
            try {
                value = op.apply(server());
            } catch (RuntimeException e) {
                OsnUtils.logInfo("refused: " + e);
                onFailure.accept(String.valueOf(e.getMessage()));
                return;
            }
            onSuccess.accept(value);
        });
    }

    private void request(Function<OsnServer, String> op, OSNGeneralCallback cb) {
        request(op, cb::onSuccess, cb::onFailure);
    }

    private <T> void requestT(Function<OsnServer, T> op, OSNGeneralCallbackT<T> cb) {
        request(op, cb::onSuccess, cb::onFailure);
    }

    private void login(Function<OsnServer, String> op, OSNGeneralCallback cb) {
        request(s -> {
            String id = op.apply(s);
            listener.setConfig(USER_KEY, id);
            return id;
        }, id -> {
            cb.onSuccess(id);
            server.deliverWaiting(id, this);
        }, cb::onFailure);
    }

    public void loginWithName(String name, String password, OSNGeneralCallback cb) {
        login(s -> s.loginWithName(name, password), cb);
    }

    public void loginWithOsnID(String userID, OSNGeneralCallback cb) {
        login(s -> s.loginWithOsnID(userID), cb);
    }

    public void logout(OSNGeneralCallback cb) {
        request(s -> {
            String me = me();
            listener.setConfig(USER_KEY, null);
            return me;
        }, cb);
    }

    public void getUserInfo(String userID, OSNGeneralCallbackT<OsnUserInfo> cb) {
        requestT(s -> s.getUserInfo(userID), cb);
    }

    public void modifyUserInfo(List<String> keys, OsnUserInfo userInfo, OSNGeneralCallback cb) {
        request(s -> s.modifyUserInfo(me(), keys, userInfo), cb);
    }

    public OsnFriendInfo getFriendInfo(String friendID, OSNGeneralCallbackT<OsnFriendInfo> cb) {
        if (cb == null) {
            return server().getFriendInfo(me(), friendID);
        }
        requestT(s -> {
            OsnFriendInfo info = s.getFriendInfo(me(), friendID);
            if (info == null) {
                throw new IllegalStateException("not a friend: " + friendID);
            }
            return info;
        }, cb);
        return null;
    }

    public void modifyFriendInfo(List<String> keys, OsnFriendInfo friendInfo, OSNGeneralCallback cb) {
        request(s -> s.modifyFriendInfo(me(), keys, friendInfo), cb);
    }

    public List<String> getFriendList(OSNGeneralCallbackT<List<String>> cb) {
        if (cb == null) {
            return server().getFriendList(me());
        }
        requestT(s -> s.getFriendList(me()), cb);
        return null;
    }

    public void inviteFriend(String userID, String reason, OSNGeneralCallback cb) {
        request(s -> s.inviteFriend(me(), userID, reason), cb);
    }

    public void acceptFriend(String userID, OSNGeneralCallback cb) {
        request(s -> s.acceptFriend(me(), userID), cb);
    }

    public void rejectFriend(String userID, OSNGeneralCallback cb) {
        request(s -> s.rejectFriend(me(), userID), cb);
    }

    public void deleteFriend(String userID, OSNGeneralCallback cb) {
        request(s -> s.deleteFriend(me(), userID), cb);
    }

    public void sendMessage(String text, String target, OSNGeneralCallback cb) {
        request(s -> s.sendMessage(me(), text, target), cb);
    }

    public void loadMessage(String target, long timestamp, int count, boolean before,
            OSNGeneralCallbackT<List<OsnMessageInfo>> cb) {
        requestT(s -> s.loadMessage(me(), target, timestamp, count, before), cb);
    }

    public void createGroup(String name, List<String> members, int type, String portrait, OSNGeneralCallback cb) {
        request(s -> s.createGroup(me(), name, members, type, portrait), cb);
    }

    public void addMember(String groupID, List<String> members, OSNGeneralCallback cb) {
        request(s -> s.addMember(me(), groupID, members), cb);
    }

    public void delMember(String groupID, List<String> members, OSNGeneralCallback cb) {
        request(s -> s.delMember(me(), groupID, members), cb);
    }

    public void quitGroup(String groupID, OSNGeneralCallback cb) {
        request(s -> s.quitGroup(me(), groupID), cb);
    }

    public void dismissGroup(String groupID, OSNGeneralCallback cb) {
        request(s -> s.dismissGroup(me(), groupID), cb);
    }

    public void joinGroup(String groupID, String reason, OSNGeneralCallback cb) {
        request(s -> s.joinGroup(me(), groupID, reason), cb);
    }

    public void rejectGroup(String groupID, OSNGeneralCallback cb) {
        request(s -> s.rejectGroup(me(), groupID), cb);
    }

    public void acceptMember(String userID, String groupID, OSNGeneralCallback cb) {
        request(s -> s.acceptMember(me(), userID, groupID), cb);
    }

    public void rejectMember(String userID, String groupID, OSNGeneralCallback cb) {
        request(s -> s.rejectMember(me(), userID, groupID), cb);
    }

    public void getGroupInfo(String groupID, OSNGeneralCallbackT<OsnGroupInfo> cb) {
        requestT(s -> s.getGroupInfo(groupID), cb);
    }

    public void getMemberInfo(String groupID, OSNGeneralCallbackT<List<OsnMemberInfo>> cb) {
        requestT(s -> s.getMemberInfo(groupID), cb);
    }

    public void getGroupList(OSNGeneralCallbackT<List<String>> cb) {
        requestT(s -> s.getGroupList(me()), cb);
    }

    public void modifyGroupInfo(List<String> keys, OsnGroupInfo groupInfo, OSNGeneralCallback cb) {
        request(s -> s.modifyGroupInfo(me(), keys, groupInfo), cb);
    }

    public void modifyMemberInfo(List<String> keys, OsnMemberInfo memberInfo, OSNGeneralCallback cb) {
        request(s -> s.modifyMemberInfo(me(), keys, memberInfo), cb);
    }

    /** Logs the user in to a light app: needs a logged-in user, the app's target and its url. */
    public void lpLogin(OsnLitappInfo appInfo, String url, OSNGeneralCallback cb) {
        request(s -> {
            String me = me();
            if (url == null || url.isEmpty() || appInfo.target == null || appInfo.target.isEmpty()) {
                throw new IllegalStateException("a light app needs a target and a url");
            }
            return me + "@" + appInfo.target;
        }, cb);
    }
}
