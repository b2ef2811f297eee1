/*
 * Bridges a Flutter app to the OSN messaging SDK: Dart calls arrive on the "jlp_dim" channel,
 * onMethodCall dispatches each by name to a private method that calls OSNManager or the local
 * SqliteUtils cache, and the answer goes back through that call's Result. SDK events reach the
 * single OSNListener registered in initSDK, which updates the SQLite tables for conversations,
 * friends, users and requests and pushes events to Dart on the "message_callback" channel.
 * registerWith must run first, because it sets the static channel, context, activity and
 * SharedPreferences that everything else reads. After that comes initSDK, then a login;
 * loginWithName is the login path that opens the per-user database and sets mUserID. Asynchronous
 * answers and events are posted to the UI thread through mActivity.
 */
package com.welterel.jlp_dim;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.ospn.osnsdk.OSNManager;
import com.ospn.osnsdk.callback.OSNGeneralCallback;
import com.ospn.osnsdk.callback.OSNGeneralCallbackT;
import com.ospn.osnsdk.callback.OSNListener;
import com.ospn.osnsdk.data.OsnFriendInfo;
import com.ospn.osnsdk.data.OsnGroupInfo;
import com.ospn.osnsdk.data.OsnMemberInfo;
import com.ospn.osnsdk.data.OsnMessageInfo;
import com.ospn.osnsdk.data.OsnRequestInfo;
import com.ospn.osnsdk.data.OsnUserInfo;
import com.ospn.osnsdk.data.serviceInfo.OsnLitappInfo;
import com.ospn.osnsdk.utils.OsnUtils;

import io.flutter.Log;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry.Registrar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/** JlpDimPlugin */
public class JlpDimPlugin implements MethodCallHandler {

  /**
   * Account id of the logged-in user, assigned only in initDB after a name login and null before
   * that; locally built conversation rows and events use it as the sender or target.
   */
  public String mUserID;
  /**
   * Static so the listener callbacks and every OnCallBack(String, Object) push reach Dart through
   * the one channel created in registerWith; it is null until registerWith runs.
   */
  private static MethodChannel _callbackChannel;
  /**
   * Gates most Log.i calls in the listener and the login and modify callbacks; the litapp login
   * log, the updateConversation log and OsnUtils.logInfo ignore it.
   */
  private boolean isShowLog = true;

  /**
   * Taken from the "nick_name" argument of initSDK and read later when a group is joined, to build
   * the join tip message sent to that group.
   */
  public String nickName;

  
  /**
   * Registration entry point for the Registrar-based plugin API: creates the event channel and the
   * call channel, attaches a new handler instance, and caches the context, activity and
   * preferences in static fields. mContext must be assigned before the SharedPreferences lookup
   * that uses it.
   */
  public static void registerWith(Registrar registrar) {
    _callbackChannel = new MethodChannel(registrar.messenger(), "message_callback");
    MethodChannel channel = new MethodChannel(registrar.messenger(), "jlp_dim");
    channel.setMethodCallHandler(new JlpDimPlugin());
    // These statics are shared by every instance; OnCallBack dereferences mActivity, and getConfig
    // and setConfig go through mSp.
    mContext = registrar.context();
    mActivity = registrar.activity();
    mSp = mContext.getSharedPreferences("osnp.config", Context.MODE_PRIVATE);
  }

  @Override
  public void onMethodCall(MethodCall call, final Result result) {
    if (call.method.equals("setSDKIsShowLog")) {
      try{
        // call.argument returns a Boolean; a missing "isShow" unboxes null and throws
        // NullPointerException, which is caught so the flag keeps its previous value and the call
        // still succeeds.
        isShowLog = call.argument("isShow");
      }catch (NullPointerException e){

      }
      result.success(null);
    }else if (call.method.equals("initSDK")) {
      String ip = call.argument("ip");
      // Stored before connecting so that the NewlyGroup handler in the listener has a name to put
      // in its tip.
      nickName = call.argument("nick_name");
      initSDK(ip,result);
    }else if (call.method.equals("resetHost")) {
      String ip = call.argument("ip");
      // Answers at once without waiting for the reconnect; the outcome of that reconnect only
      // reaches the initSDK listener, which logs it.
      OSNManager.Instance().resetHost(ip);
      result.success(null);
    }else if (call.method.equals("loginWithOsnID")) {
      String userID = call.argument("userID");
      // Answered later from the login thread started in loginWithOsnID.
      loginWithOsnID(userID,result);
    }else if (call.method.equals("loginWithName")) {
      String name = call.argument("name");
      String password = call.argument("password");
      // On success this path also builds the local database before answering.
      loginWithName(name,password,result);
    }else if (call.method.equals("logout")) {
      logout(result);
    }else if (call.method.equals("getUserID")) {
      // Read straight from the SDK, not from mUserID, so it does not depend on initDB having run.
      result.success(OSNManager.Instance().getUserID());
    }else if (call.method.equals("getUserInfo")) {
      getUserInfo(call,result);
    }else if (call.method.equals("modifyUserInfo")) {
      modifyUserInfo(call,result);
    }else if (call.method.equals("getFriendInfo")) {
      getFriendInfo(call,result);
    }else if (call.method.equals("modifyFriendInfo")) {
      modifyFriendInfo(call,result);
    }else if (call.method.equals("getFriendList")) {
      getFriendList(call,result);
    }else if (call.method.equals("inviteFriend")) {
      inviteFriend(call,result);
    }else if (call.method.equals("acceptFriend")) {
      acceptFriend(call,result);
    }else if (call.method.equals("rejectFriend")) {
      rejectFriend(call,result);
    }else if (call.method.equals("deleteFriend")) {
      deleteFriend(call,result);
    }else if (call.method.equals("sendMessage")) {
      sendMessage(call,result);
    }else if (call.method.equals("loadMessage")) {
      loadMessage(call,result);
    }else if(call.method.equals("getConversations")) {
      getConversations(result);
    }else if(call.method.equals("uploadData")) {
      uploadData(call,result);
    }else if(call.method.equals("updateConversation")) {
      updateConversation(call,result);
    }else if(call.method.equals("deleteConversation")) {
      deleteConversation(call,result);
    }else if(call.method.equals("getFriendRequestList")) {
      getFriendRequestList(result);
    }else if(call.method.equals("deleteFriendRequest")) {
      deleteFriendRequest(call,result);
    }else if (call.method.equals("createGroup")) {
      createGroup(call,result);
    }else if (call.method.equals("addMember")) {
      addMember(call,result);
    }else if (call.method.equals("delMember")) {
      delMember(call,result);
    }else if (call.method.equals("quitGroup")) {
      quitGroup(call,result);
    }else if (call.method.equals("dismissGroup")) {
      dismissGroup(call,result);
    }else if (call.method.equals("joinGroup")) {
      joinGroup(call,result);
    }else if (call.method.equals("rejectGroup")) {
      rejectGroup(call,result);
    }else if (call.method.equals("acceptMember")) {
      acceptMember(call,result);
    }else if (call.method.equals("rejectMember")) {
      rejectMember(call,result);
    }else if (call.method.equals("getGroupInfo")) {
      getGroupInfo(call,result);
    }else if (call.method.equals("modifyGroupInfo")) {
      modifyGroupInfo(call,result);
    }else if (call.method.equals("getMemberInfo")) {
      getMemberInfo(call,result);
    }else if (call.method.equals("modifyMemberInfo")) {
      modifyMemberInfo(call,result);
    }else if (call.method.equals("getGroupList")) {
      getGroupList(call,result);
    }else if (call.method.equals("loginlitapp")) {
      // Litapp login: only the target field of the OsnLitappInfo is filled, the url is passed
      // beside it, and Dart receives true or false from the SDK callback.
      OsnLitappInfo appInfo = new OsnLitappInfo();
      appInfo.target = call.argument("target");
      String url = call.argument("url");
      OSNManager.Instance().lpLogin(appInfo, url, new OSNGeneralCallback() {
              @Override
              public void onSuccess(String s) {
                  Log.i("--------------------OSN:","lpLogin succes " + s);
                  OnCallBack(result,true);
              }

              @Override
              public void onFailure(String s) {
                  Log.i("--------------------OSN:","lpLogin fail " + s);
                  OnCallBack(result,false);
              }
      });
    } else {
      // Tells the Dart caller that no branch above matched its method name.
      result.notImplemented();
    }
  }

  /**
   * Application context from registerWith, used by initDB to locate the files directory for the
   * database file.
   */
  public static Context mContext;

  /**
   * Activity from registerWith, whose runOnUiThread is used by both OnCallBack overloads.
   */
  public static Activity mActivity;

  /**
   * Preferences file "osnp.config" in private mode, the store behind the listener's getConfig and
   * setConfig.
   */
  private static SharedPreferences mSp;

  /**
   * Starts the SDK with the given host and installs one listener that stays in place for the
   * session. Besides answering this call, the listener persists incoming data into SqliteUtils and
   * forwards events to Dart, and it serves the SDK's key-value configuration from
   * SharedPreferences.
   */
  private void initSDK(String ip,final Result result){
    // Only the first connect outcome answers initSDK; later reconnects, as after resetHost, are
    // only logged.
    final AtomicBoolean answered = new AtomicBoolean();
    OSNManager.Instance().initSDK(ip, new OSNListener() {
      @Override
      public void onConnectSuccess(String s) {
        if (isShowLog) Log.i("--------------------OSN:","init sdk succes" + s);
        if (answered.compareAndSet(false, true)) OnCallBack(result,true);
      }
    
      @Override
      public void onConnectFailed(String s) {
        if (isShowLog) Log.i("--------------------OSN:","init sdk failed" + s);
        if (answered.compareAndSet(false, true)) OnCallBack(result,false);
      }

      @Override
      public void onRecvMessage(List<OsnMessageInfo> list) {
        if (isShowLog) Log.i("--------------------OSN:","");
        if (list != null && list.size() > 0){
          List messageData = new ArrayList();
          for (OsnMessageInfo messageInfo : list) {
            updateConversation(messageInfo);
            Map<String, Object> map = new HashMap<>();
            map.put("userID", messageInfo.userID);
            map.put("target", messageInfo.target);
            map.put("originalUser", messageInfo.originalUser);
            map.put("isGroup", messageInfo.isGroup);
            map.put("content", messageInfo.content);
            map.put("timeStamp", messageInfo.timeStamp);
            messageData.add(map);
            updateConversation(messageInfo);
          }
          OnCallBack("onNewMessage", messageData);
        }
      }

      @Override
      public void onRecvRequest(OsnRequestInfo requestInfo) {
        if (isShowLog) Log.i("--------------------OSN:","onRecvRequest");
        Map<String, Object> map = new HashMap<>();
        map.put("friendID",requestInfo.friendID);
        map.put("targetUser",requestInfo.targetUser);
        map.put("reason",requestInfo.reason);
        map.put("userID",requestInfo.userID);
        map.put("originalUser",requestInfo.originalUser);
        map.put("timeStamp",requestInfo.timeStamp);
        map.put("isApply",requestInfo.isApply);
        map.put("isGroup",requestInfo.isGroup);
        SqliteUtils.insertFriendRequest(requestInfo);
        if (isShowLog) Log.i("--------------------OSN:","onRecvRequest: " + requestInfo.isGroup + "db: " + SqliteUtils.queryFriendRequestList().get(0).isGroup );
        OnCallBack("newFriendRequest",map);
      }

      @Override
      public void onFriendUpdate(List<OsnFriendInfo> list) {
        if(isShowLog) Log.i("--------------------OSN:", "onFriendUpdate");
        for(OsnFriendInfo info : list){
          if(isShowLog) Log.i("--------------------OSN:", "friend test / " + info.state);
          OsnFriendInfo friendInfo = SqliteUtils.queryFriend(info.friendID);
          if(friendInfo != null){
            // state 2: deleted, state 3: blacked
            if(info.state == 2){
              OsnUtils.logInfo("delete friend - " +"userID:"+ info.userID + ", friendID: "+info.friendID);
              SqliteUtils.deleteFriend(info.friendID);
            }else if(info.state == 3){
              OsnUtils.logInfo("blacked friend - " + "friendID: "+info.friendID);
              SqliteUtils.updateFriend(info);
            }else if(info.state == 1){
              // accepted from wait (0), which greets as a new friend does, or unblocked or edited
              SqliteUtils.updateFriend(info);
              if(friendInfo.state == 0) addFriend(info);
            }
          }else {
            // state 1: new friend, state 4: needs a sync from the server
            if(info.state == 1){
              SqliteUtils.insertFriend(info);
              addFriend(info);
            } else if(info.state == 4) {
              // Called with a null callback and the returned value used directly; a null return is
              // logged and nothing is inserted.
              OsnFriendInfo fetchedInfo = OSNManager.Instance().getFriendInfo(info.friendID, null);
              if (fetchedInfo == null) {
                OsnUtils.logInfo("get friendInfo failed: " + info.friendID);
              } else {
                OsnUtils.logInfo("syncst friend: " + fetchedInfo);
                SqliteUtils.insertFriend(fetchedInfo);
              }
            } else if(info.state != 2 && info.state != 3) {
              OsnUtils.logInfo("friend state is wait: " + info.friendID);
              SqliteUtils.insertFriend(info);
            }
          }
        }
        // Sent once per batch with a null payload, so Dart learns that something changed and must
        // re-read getFriendList for details.
        OnCallBack("updateFriend",null);
      }

      @Override
      public void onUserUpdate(OsnUserInfo userInfo, List<String> list) {
        if (isShowLog) Log.i("--------------------OSN:",""); 
        SqliteUtils.updateUser(userInfo);
      }

      @Override
      public void onGroupUpdate(String s, OsnGroupInfo groupInfo, List<String> list) {
        if (isShowLog) Log.i("--------------------OSN:","onGroupUpdate : " + s + " / " + (list != null ? list.get(0) : "ddd"));
        if(s.equals("NewlyGroup")){
          // nickName is escaped as a JSON string. With nickName "Ann" the content is
          // {"type":"tip","data":"Ann加入群聊"}.
          final String tipJson = "{\"type\":\"tip\",\"data\":"+ JSON.toJSONString(nickName  + "加入群聊") + "}";
          // The tip is sent to the group over the network; only after the SDK reports success is
          // it mirrored into a local conversation row keyed by the group id and pushed to Dart as
          // "onNewMessage".
          OSNManager.Instance().sendMessage(tipJson, groupInfo.groupID, new OSNGeneralCallback() {
            @Override
            public void onSuccess(String s) {
              final ConversationInfo conversationInfo = new ConversationInfo();
              conversationInfo.isGroup =true;
              conversationInfo.content = tipJson;
              conversationInfo.originalUser = mUserID;
              conversationInfo.userID = groupInfo.groupID;
              // The row and the event each read the clock separately, so their timestamps can
              // differ by a few milliseconds.
              conversationInfo.timeStamp = System.currentTimeMillis();
              SqliteUtils.updateConversationInfo(conversationInfo);
              List messageData = new ArrayList();
              Map<String, Object> map = new HashMap<>();
              map.put("userID", groupInfo.groupID);
              map.put("originalUser", mUserID);
              map.put("isGroup", true);
              map.put("content", tipJson);
              map.put("timeStamp", System.currentTimeMillis());
              messageData.add(map);
              OnCallBack("onNewMessage", messageData);
            }

            @Override
            public void onFailure(String s) {
              // A failed tip leaves no local row and pushes no event.
              if (isShowLog) Log.i("--------------------OSN:","join tip failed: " + s);
            }
          });
        }else if(s.equals("DelGroup")) {
          // Local conversations of the dissolved group are removed first, then Dart gets the group
          // id as the event payload.
          SqliteUtils.deleteConversationFromGroup(groupInfo.groupID);
          OnCallBack("deleteConversationFromGroup",groupInfo.groupID);
        }
      }

      @Override
      public String getConfig(String key) {
        String value = null;
        try{
           value = mSp.getString(key, null);
        } catch(Exception e) {
            value = null;
        }
        return value;
      }

      @Override
      public void setConfig(String key, String value) {
        if (value == null){
           mSp.edit().remove(key).apply();
        }else{
            mSp.edit().putString(key, value).apply();
        }
          if (isShowLog) Log.i("--------------------OSN:","");
      }
    });
  }

  private void loginWithOsnID(final String userID,final Result result){
    // The SDK login runs on a fresh background thread; its callback answers through OnCallBack,
    // which moves the reply to the UI thread. This path does not call initDB, so mUserID and the
    // database are left as they were.
    new Thread(new Runnable() {
      @Override
      public void run() {
        OSNManager.Instance().loginWithOsnID(userID, new OSNGeneralCallback() {
          @Override
          public void onSuccess(String s) {
            OnCallBack(result,true);
            if (isShowLog) Log.i("--------------------OSN:","loginWithOsnID succes" + s);
          }

          @Override
          public void onFailure(String s) {
            OnCallBack(result,false);
            if (isShowLog) Log.i("--------------------OSN:","loginWithOsnID failed" + s);
          }
        });
      }
    }).start();

  }

  private void loginWithName(final String name,final String password, final Result result){
    new Thread(new Runnable() {
      @Override
      public void run() {
        OSNManager.Instance().loginWithName(name, password, new OSNGeneralCallback() {
          @Override
          public void onSuccess(String s) {
            // initDB runs on the SDK callback's thread and is the step that answers result with
            // true, so the Dart caller waits until the database is open and seeded.
            initDB(result);
            if (isShowLog) Log.i("--------------------OSN:","loginWithName succes" + s);
          }

          @Override
          public void onFailure(String s) {
            OnCallBack(result,false);
            if (isShowLog) Log.i("--------------------OSN:","loginWithName failed" + s);
          }
        });
      }
    }).start();
  }

  /**
   * Answers result directly from the SDK callback instead of going through OnCallBack, so the
   * reply is sent on whatever thread the SDK calls back on.
   */
  private void logout(final Result result){
    OSNManager.Instance().logout(new OSNGeneralCallback() {
      @Override
      public void onSuccess(String s) {
        result.success(true);
        if (isShowLog) Log.i("--------------------OSN:","logout succes" + s);
      }

      @Override
      public void onFailure(String s) {
        result.success(false);
        if (isShowLog) Log.i("--------------------OSN:","logout failed" + s);
      }
    });
  }

  /**
   * Cache-first lookup: a local hit answers synchronously, while a miss asks the SDK, stores the
   * user it gets and answers through OnCallBack. Both paths build a map with the same five keys; a
   * failure or a null user answers null.
   */
  private void getUserInfo(MethodCall call, final Result result){
    String userID = call.argument("userID");
    OsnUserInfo info = SqliteUtils.queryUser(userID);
    if(info == null) {
      OSNManager.Instance().getUserInfo(userID, new OSNGeneralCallbackT<OsnUserInfo>() {
        @Override
        public void onSuccess(OsnUserInfo userInfo) {
          if(userInfo != null) {
            SqliteUtils.insertUser(userInfo);
            final Map<String, Object> map = new HashMap<>();
            map.put("userID", userInfo.userID);
            map.put("displayName", userInfo.displayName);
            map.put("name", userInfo.name);
            map.put("portrait", userInfo.portrait);
            map.put("urlSpace", userInfo.urlSpace);
            OnCallBack(result, map);
          }else{
            OnCallBack(result, null);
          }
        }

        @Override
        public void onFailure(String s) {
          OnCallBack(result, null);
        }
      });
    }else{
      final Map<String, Object> map = new HashMap<>();
      map.put("userID", info.userID);
      map.put("displayName", info.displayName);
      map.put("name", info.name);
      map.put("portrait", info.portrait);
      map.put("urlSpace", info.urlSpace);
      result.success(map);
    }
  }

  private void modifyUserInfo(MethodCall call,final Result result){
    // All five fields are named as changed, so any argument Dart leaves out is still sent as a
    // named field holding null.
    List<String> changeInfo = new ArrayList<>();
    changeInfo.add("displayName");
    changeInfo.add("name");
    changeInfo.add("portrait");
    changeInfo.add("urlSpace");
    changeInfo.add("userID");
    OsnUserInfo userInfo = new OsnUserInfo();
    userInfo.displayName = call.argument("displayName");
    userInfo.name = call.argument("name");
    userInfo.portrait = call.argument("portrait");
    userInfo.urlSpace = call.argument("urlSpace");
    userInfo.userID = call.argument("userID");
    OSNManager.Instance().modifyUserInfo(changeInfo, userInfo, new OSNGeneralCallback() {
      @Override
      public void onSuccess(String s) {
        OnCallBack(result,true);
        if (isShowLog) Log.i("--------------------OSN:","modifyUserInfo success");
      }

      @Override
      public void onFailure(String s) {
        OnCallBack(result,false);
        if (isShowLog) Log.i("--------------------OSN:","modifyUserInfo failed");
      }
    });
  }

  /**
   * Flutter requires replies on the platform thread, so the answer is posted through the activity;
   * mActivity must be non-null whenever an SDK callback answers.
   */
  private void OnCallBack(final Result result, final Object object) {
    mActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        result.success(object);
      }
    });
  }

  /**
   * Pushes an event to Dart on the "message_callback" channel, using the same UI-thread hop as the
   * Result overload.
   */
  private void OnCallBack(final String callBack, final Object object) {
    mActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        _callbackChannel.invokeMethod(callBack, object);
      }
    });
  }

  /**
   * Asks the SDK each time rather than the local table; a failure or a null friend answers null,
   * otherwise a map of friendID, remarks, state and userID.
   */
  private void getFriendInfo(MethodCall call, final Result result){
    String friendID = call.argument("friendID");
    OSNManager.Instance().getFriendInfo(friendID, new OSNGeneralCallbackT<OsnFriendInfo>() {
      @Override
      public void onFailure(String s) {
        OnCallBack(result,null);
        if (isShowLog) Log.i("--------------------OSN:","getFriendInfo failed");
      }

      @Override
      public void onSuccess(OsnFriendInfo friendInfo) {
        if (isShowLog) Log.i("--------------------OSN:","getFriendInfo success");
        if (friendInfo == null){
          OnCallBack(result,null);
        }else {
          final Map<String, Object> map = new HashMap<>();
          map.put("friendID",friendInfo.friendID);
          map.put("remarks",friendInfo.remarks);
          map.put("state",friendInfo.state);
          map.put("userID",friendInfo.userID);
          OnCallBack(result,map);
        }
      }
    });
  }

  /**
   * All four fields are named as changed, mirroring modifyUserInfo; the local friend row is not
   * touched here.
   */
  private void modifyFriendInfo(MethodCall call, final Result result){
    List<String> changeInfo = new ArrayList<>();
    changeInfo.add("friendID");
    changeInfo.add("remarks");
    changeInfo.add("state");
    changeInfo.add("userID");
    OsnFriendInfo friendInfo = new OsnFriendInfo();
    friendInfo.friendID = call.argument("friendID");
    friendInfo.remarks = call.argument("remarks");
    // "state" must be present; unboxing a missing argument throws NullPointerException.
    friendInfo.state = call.argument("state");
    friendInfo.userID = call.argument("userID");
    OSNManager.Instance().modifyFriendInfo(changeInfo, friendInfo, new OSNGeneralCallback() {
      @Override
      public void onSuccess(String s) {
        OnCallBack(result,true);
        if (isShowLog) Log.i("--------------------OSN:","modifyFriendInfo success");
      }

      @Override
      public void onFailure(String s) {
        OnCallBack(result,false);
        if (isShowLog) Log.i("--------------------OSN:","modifyFriendInfo failed");
      }
    });
  }

  private void getFriendList(MethodCall call, final Result result){
    // A missing "state" argument unboxes null and throws NullPointerException.
    int state = call.argument("state");
    List<OsnFriendInfo> list = SqliteUtils.queryFriendList(state);
    if(list != null && list.size() > 0) {
      List friendList = new ArrayList();
      for (OsnFriendInfo info : list) {
        Map<String, Object> map = new HashMap<>();
        map.put("userID", info.userID);
        map.put("state", info.state);
        map.put("friendID", info.friendID);
        map.put("remarks", info.remarks);
        // For state 4 rows, each friend triggers an SDK lookup with a null callback whose return
        // value is discarded; the map added for it still holds the local values.
        if(state == 4){
          OSNManager.Instance().getFriendInfo(info.friendID, null);
        }
        friendList.add(map);
      }
      result.success(friendList);
    }else{
      // An empty or null local list answers null rather than an empty list.
      result.success(null);
    }
  }

  private void inviteFriend(MethodCall call,final Result result){
    // The "userID" argument is the friend's id. The local friend table is not changed here; it
    // changes only in onFriendUpdate, and the same holds for acceptFriend, rejectFriend and
    // deleteFriend.
    String friendID = call.argument("userID");
    String reason = call.argument("reason");
    OSNManager.Instance().inviteFriend(friendID,reason, new OSNGeneralCallback() {
      @Override
      public void onSuccess(String s) {
        OnCallBack(result,true);
      }

      @Override
      public void onFailure(String s) {
        OnCallBack(result,false);
      }
    });
  }

  private void acceptFriend(MethodCall call, final Result result){
    String friendID = call.argument("userID");
    OSNManager.Instance().acceptFriend(friendID, new OSNGeneralCallback() {
      @Override
      public void onSuccess(String s) {
        OnCallBack(result,true);
      }

      @Override
      public void onFailure(String s) {
        OnCallBack(result,false);
      }
    });
  }

  private void rejectFriend(MethodCall call, final Result result){
    String friendID = call.argument("userID");
    OSNManager.Instance().rejectFriend(friendID, new OSNGeneralCallback() {
      @Override
      public void onSuccess(String s) {
        OnCallBack(result,true);
      }

      @Override
      public void onFailure(String s) {
        OnCallBack(result,false);
      }
    });
  }

  private void deleteFriend(MethodCall call, final Result result){
    String friendID = call.argument("userID");
    OSNManager.Instance().deleteFriend(friendID, new OSNGeneralCallback() {
      @Override
      public void onSuccess(String s) {
        OnCallBack(result,true);
      }

      @Override
      public void onFailure(String s) {
        OnCallBack(result,false);
      }
    });
  }

  private void sendMessage(MethodCall call, final Result result){
    final String target = call.argument("userID");
    final String text = call.argument("text");
    // A missing "isGroup" unboxes null and throws before anything is sent.
    final boolean isGroup = call.argument("isGroup");
    OSNManager.Instance().sendMessage(text, target, new OSNGeneralCallback() {
      @Override
      public void onSuccess(String s) {
        // Only one-to-one sends update the local conversation row, with mUserID as userID and the
        // recipient as target.
        if(!isGroup){
          final ConversationInfo conversationInfo = new ConversationInfo();
          conversationInfo.isGroup =isGroup;
          conversationInfo.content = text;
          conversationInfo.target = target;
          conversationInfo.userID = mUserID;
          conversationInfo.timeStamp = System.currentTimeMillis();
          SqliteUtils.updateConversationInfo(conversationInfo);
        }
        OnCallBack(result,true);
      }

      @Override
      public void onFailure(String s) {
        OnCallBack(result,false);
      }
    });
  }

  private void loadMessage(MethodCall call, final Result result){
    String userID = call.argument("userID");
    // "timestamp" must arrive as a Long and "count" as an Integer; a null for either throws on
    // unboxing.
    long timestamp = call.argument("timestamp");
    int count = call.argument("count");
    OSNManager.Instance().loadMessage(userID, timestamp, count, true, new OSNGeneralCallbackT<List<OsnMessageInfo>>() {
      @Override
      public void onFailure(String s) {

          OnCallBack(result,null);

      }

      @Override
      public void onSuccess(List<OsnMessageInfo> messageList) {
        // Messages come back as maps with the same six keys as "onNewMessage"; a failure or an
        // empty result answers null.
        if(messageList != null && messageList.size() > 0){
          List messageData = new ArrayList();
          for(OsnMessageInfo messageInfo : messageList){
            Map<String, Object> map = new HashMap<>();
            map.put("userID", messageInfo.userID);
            map.put("target", messageInfo.target);
            map.put("timeStamp", messageInfo.timeStamp);
            map.put("content", messageInfo.content);
            map.put("isGroup", messageInfo.isGroup);
            map.put("originalUser", messageInfo.originalUser);
            messageData.add(map);
          }
          OnCallBack(result,messageData);
        }else{
          OnCallBack(result,null);
        }

      }
    });
  }
  /**
   * Reads local conversation rows only; an empty or null list answers null rather than an empty
   * list.
   */
  private void getConversations(final Result result){
    List<ConversationInfo> list = SqliteUtils.queryConversationList();
    if(list != null && list.size() > 0){
      List conversationList = new ArrayList();
      for(ConversationInfo info : list){
        Map<String, Object> map = new HashMap<>();
        map.put("userID", info.userID);
        map.put("target", info.target);
        map.put("originalUser", info.originalUser);
        map.put("isGroup", info.isGroup);
        map.put("content", info.content);
        map.put("timeStamp", info.timeStamp);
        conversationList.add(map);
      }
      result.success(conversationList);
    }else {
      result.success(null);

    }
  }

  /**
   * Reads the locally stored requests into maps with the same eight keys as the "newFriendRequest"
   * event.
   */
  private void getFriendRequestList(final Result result){
    List<OsnRequestInfo> list = SqliteUtils.queryFriendRequestList();
    List friendRequestList = new ArrayList();
    for(OsnRequestInfo requestInfo : list){
      Map<String, Object> map = new HashMap<>();
      map.put("friendID", requestInfo.friendID);
      map.put("targetUser", requestInfo.targetUser);
      map.put("reason", requestInfo.reason);
      map.put("userID", requestInfo.userID);
      map.put("originalUser", requestInfo.originalUser);
      map.put("timeStamp", requestInfo.timeStamp);
      map.put("isApply", requestInfo.isApply);
      map.put("isGroup", requestInfo.isGroup);
      friendRequestList.add(map);
    }
    result.success(friendRequestList);
  }

  private void uploadData(MethodCall call,final Result result){ 

  }

  /**
   * Removes a local request row only; the request is matched by the userID, friendID and isGroup
   * arguments and nothing is sent to the server.
   */
  private void deleteFriendRequest(MethodCall call,final Result result){
    String userID = call.argument("userID"); 
    String friendID = call.argument("friendID");
    boolean isGroup = call.argument("isGroup");
    SqliteUtils.deleteFriendRequest(userID,friendID,isGroup);
    result.success(true);
  }

  /**
   * Builds a full ConversationInfo from the five arguments and passes it to SqliteUtils to delete;
   * the call answers true.
   */
  private void deleteConversation(MethodCall call,final Result result){
    ConversationInfo conversationInfo = new ConversationInfo();
    conversationInfo.userID = call.argument("userID");
    conversationInfo.target = call.argument("target");
    conversationInfo.content = call.argument("content");
    conversationInfo.isGroup = call.argument("isGroup");
    conversationInfo.timeStamp = call.argument("timeStamp");
    SqliteUtils.deleteConversationInfo(conversationInfo);
    result.success(true);
  }

  /**
   * Lets Dart write a conversation row directly, with the same five fields as deleteConversation;
   * its log line is printed whatever isShowLog is set to.
   */
  private void updateConversation(MethodCall call,final Result result){
    ConversationInfo conversationInfo = new ConversationInfo();
    conversationInfo.userID = call.argument("userID");
    conversationInfo.target = call.argument("target");
    conversationInfo.content = call.argument("content");
    conversationInfo.isGroup = call.argument("isGroup");
    conversationInfo.timeStamp = call.argument("timeStamp");
    Log.i("--------------------OSN:","userID : " + conversationInfo.userID + "\ntarget : " + conversationInfo.target + "\nisGroup : " + conversationInfo.isGroup);
    SqliteUtils.updateConversationInfo(conversationInfo);
    result.success(true);
  }

  /**
   * Creates a local conversation row for a new friend, with the friend as userID, mUserID as
   * target and a fixed greeting as JSON text content, then pushes the same data as an
   * "onNewMessage" event. Nothing is sent over the network and originalUser is left unset.
   */
  private void addFriend(OsnFriendInfo friendInfo){
    final ConversationInfo conversationInfo = new ConversationInfo();
    conversationInfo.userID = friendInfo.friendID;
    conversationInfo.target = mUserID;
    conversationInfo.timeStamp = System.currentTimeMillis();
    conversationInfo.isGroup = false;
    conversationInfo.content = "{\"type\":\"text\",\"data\":\"您好！我们已成为好友，现在可以开始聊天。\"}";
    SqliteUtils.updateConversationInfo(conversationInfo);
    List messageData = new ArrayList();
    Map<String, Object> map = new HashMap<>();
    map.put("userID", friendInfo.friendID);
    map.put("target", mUserID);
    map.put("isGroup", false);
    map.put("content", "{\"type\":\"text\",\"data\":\"您好！我们已成为好友，现在可以开始聊天。\"}");
    map.put("timeStamp", System.currentTimeMillis());
    messageData.add(map);
    OnCallBack("onNewMessage", messageData);
  }

  /**
   * Opens one database per account, named after the user id; for user "u1" the file is
   * "<filesDir>/u1.db". When that database has no friends yet, it is seeded from the SDK's friend
   * list with blocking lookups that use null callbacks, skipping ids whose info comes back null,
   * and only then is result answered true.
   */
  private void initDB(final Result result) {
    mUserID = OSNManager.Instance().getUserID();
    SqliteUtils.initDB(mContext.getFilesDir().getAbsolutePath() + "/" + mUserID  +".db");
    List<String> list = SqliteUtils.listFriends();
    if(list == null || list.size() == 0){
      List<String> userIds = OSNManager.Instance().getFriendList(null);
      for(String userID : userIds){
        OsnFriendInfo friendInfo = OSNManager.Instance().getFriendInfo(userID, null);
        if(friendInfo == null)
          continue;
        SqliteUtils.insertFriend(friendInfo);
      }
    }
    OnCallBack(result, true);
  }

  /**
   * Copies a received message into a conversation row. For a group message whose originalUser
   * equals its userID, userID and target are swapped: userID "A", target "B", originalUser "A" is
   * stored as userID "B", target "A". Other messages are stored as received. originalUser must be
   * non-null for group messages, since equals is called on it.
   */
  private void updateConversation(OsnMessageInfo info){
    ConversationInfo conversationInfo = new ConversationInfo();
    conversationInfo.userID = info.userID;
    conversationInfo.target = info.target;
    conversationInfo.timeStamp = info.timeStamp;
    conversationInfo.isGroup = info.isGroup;
    conversationInfo.content = info.content;
    conversationInfo.originalUser = info.originalUser;
    if(info.isGroup){
      if(conversationInfo.originalUser.equals(conversationInfo.userID)){
        String temp = conversationInfo.target;
        conversationInfo.target = conversationInfo.userID;
        conversationInfo.userID = temp;
      }
    }
    SqliteUtils.updateConversationInfo(conversationInfo);
  }

  /**
   * "ids" are the initial member ids; the third SDK argument is a fixed 0. Dart receives true or
   * false only and gets no group id back.
   */
  private void createGroup(MethodCall call, final Result result){
    String name = call.argument("name");
    List<String> members = call.argument("ids");
    String portrait = call.argument("portrait");
    OSNManager.Instance().createGroup(name, members, 0, portrait, new OSNGeneralCallback() {
      @Override
      public void onSuccess(String s) {
        OnCallBack(result,true);
      }

      @Override
      public void onFailure(String s) {
        OnCallBack(result,false);
      }
    });
  }

  /**
   * Adds the "ids" members to groupID; the answer is the SDK's success flag.
   */
  private void addMember(MethodCall call, final Result result){
    String groupID = call.argument("groupID");
    List<String> members = call.argument("ids");
    OSNManager.Instance().addMember(groupID, members, new OSNGeneralCallback() {
      @Override
      public void onSuccess(String s) {
        OnCallBack(result,true);
      }

      @Override
      public void onFailure(String s) {
        OnCallBack(result,false);
      }
    });
  }

  /**
   * Removes the "ids" members from groupID; the answer is the SDK's success flag.
   */
  private void delMember(MethodCall call, final Result result){
    String groupID = call.argument("groupID");
    List<String> members = call.argument("ids");
    OSNManager.Instance().delMember(groupID, members, new OSNGeneralCallback() {
      @Override
      public void onSuccess(String s) {
        OnCallBack(result,true);
      }

      @Override
      public void onFailure(String s) {
        OnCallBack(result,false);
      }
    });
  }

  /**
   * Leaves groupID; any local cleanup comes later through the listener's "DelGroup" path.
   */
  private void quitGroup(MethodCall call, final Result result){
    String groupID = call.argument("groupID");
    OSNManager.Instance().quitGroup(groupID, new OSNGeneralCallback() {
      @Override
      public void onSuccess(String s) {
        OnCallBack(result,true);
      }

      @Override
      public void onFailure(String s) {
        OnCallBack(result,false);
      }
    });
  }

  private void dismissGroup(MethodCall call, final Result result){
    // Dissolves groupID; Dart receives only the SDK's success flag.
    String groupID = call.argument("groupID");
    OSNManager.Instance().dismissGroup(groupID, new OSNGeneralCallback() {
      @Override
      public void onSuccess(String s) {
        OnCallBack(result,true);
      }

      @Override
      public void onFailure(String s) {
        OnCallBack(result,false);
      }
    });
  }

  /**
   * Asks to join groupID with a reason; the join tip is sent later by the listener's "NewlyGroup"
   * handler, not here.
   */
  private void joinGroup(MethodCall call, final Result result){
    String groupID = call.argument("groupID");
    String reason = call.argument("reason");
    OSNManager.Instance().joinGroup(groupID, reason, new OSNGeneralCallback() {
      @Override
      public void onSuccess(String s) {
        OnCallBack(result,true);
      }

      @Override
      public void onFailure(String s) {
        OnCallBack(result,false);
      }
    });
  }

  /**
   * Declines groupID; the answer is the SDK's success flag.
   */
  private void rejectGroup(MethodCall call, final Result result){
    String groupID = call.argument("groupID");
    OSNManager.Instance().rejectGroup(groupID, new OSNGeneralCallback() {
      @Override
      public void onSuccess(String s) {
        OnCallBack(result,true);
      }

      @Override
      public void onFailure(String s) {
        OnCallBack(result,false);
      }
    });
  }

  /**
   * The "userID" argument is the member whose join request to groupID is accepted; rejectMember
   * below takes the same arguments.
   */
  private void acceptMember(MethodCall call, final Result result){
    String memberID = call.argument("userID");
    String groupID = call.argument("groupID");
    OSNManager.Instance().acceptMember(memberID, groupID, new OSNGeneralCallback() {
      @Override
      public void onSuccess(String s) {
        OnCallBack(result,true);
      }

      @Override
      public void onFailure(String s) {
        OnCallBack(result,false);
      }
    });
  }

  private void rejectMember(MethodCall call, final Result result){
    String memberID = call.argument("userID");
    String groupID = call.argument("groupID");
    OSNManager.Instance().rejectMember(memberID, groupID, new OSNGeneralCallback() {
      @Override
      public void onSuccess(String s) {
        OnCallBack(result,true);
      }

      @Override
      public void onFailure(String s) {
        OnCallBack(result,false);
      }
    });
  }

  /**
   * Flattens the group and its members into nested maps. userList is an empty list when the group
   * has no members, and a failure or a null group answers null.
   */
  private void getGroupInfo(MethodCall call, final Result result){
    String groupID = call.argument("groupID");
    OSNManager.Instance().getGroupInfo(groupID, new OSNGeneralCallbackT<OsnGroupInfo>() {
      @Override
      public void onFailure(String s) {
        OnCallBack(result,null);
      }

      @Override
      public void onSuccess(OsnGroupInfo info) {
        if(info != null){
          Map<String, Object> map = new HashMap<>();
          map.put("groupID", info.groupID);
          map.put("joinType", info.joinType);
          map.put("memberCount", info.memberCount);
          map.put("mute", info.mute);
          map.put("name", info.name);
          map.put("owner", info.owner);
          map.put("passType", info.passType);
          map.put("portrait", info.portrait);
          map.put("privateKey", info.privateKey);
          map.put("type", info.type);
          List<Map<String, Object>> ulist = new ArrayList<>();
          if(info.userList != null && info.userList.size() != 0){
            for(OsnMemberInfo memberInfo : info.userList){
              Map<String, Object> umap = new HashMap<>();
              umap.put("groupID", memberInfo.groupID);
              umap.put("mute", memberInfo.mute);
              umap.put("nickName", memberInfo.nickName);
              umap.put("osnID", memberInfo.osnID);
              umap.put("remarks", memberInfo.remarks);
              umap.put("type", memberInfo.type);
              ulist.add(umap);
            }
          }
          map.put("userList", ulist);
          OnCallBack(result,map);
        }else{
          OnCallBack(result,null);
        }
      }
    });
  }

  /**
   * An empty or null member list answers null rather than an empty list, unlike the userList built
   * in getGroupInfo.
   */
  private void getMemberInfo(MethodCall call, final Result result){
    String groupID = call.argument("groupID");
    OSNManager.Instance().getMemberInfo(groupID, new OSNGeneralCallbackT<List<OsnMemberInfo>>() {
      @Override
      public void onFailure(String s) {
        OnCallBack(result,null);
      }

      @Override
      public void onSuccess(List<OsnMemberInfo> memberInfos) {
        List<Map<String, Object>> memberlist = new ArrayList<>();
        if( memberInfos != null && memberInfos.size() != 0){
          for(OsnMemberInfo memberInfo : memberInfos){
            Map<String, Object> umap = new HashMap<>();
            umap.put("groupID", memberInfo.groupID);
            umap.put("mute", memberInfo.mute);
            umap.put("nickName", memberInfo.nickName);
            umap.put("osnID", memberInfo.osnID);
            umap.put("remarks", memberInfo.remarks);
            umap.put("type", memberInfo.type);
            memberlist.add(umap);
          }
          OnCallBack(result,memberlist);
        }else{
          OnCallBack(result,null);
        }
      }
    });
  }

  /**
   * Forwards the SDK's list of group ids as is; a failure answers null.
   */
  private void getGroupList(MethodCall call, final Result result){
    OSNManager.Instance().getGroupList(new OSNGeneralCallbackT<List<String>>() {
      @Override
      public void onFailure(String s) {
        OnCallBack(result,null);
      }

      @Override
      public void onSuccess(List<String> strings) {
        OnCallBack(result,strings);
      }
    });
  }

  /**
   * Only name and portrait are named as changed; groupID identifies the group.
   */
  private void modifyGroupInfo(MethodCall call, final Result result){
    List<String> changeInfo = new ArrayList<>();
    changeInfo.add("name");
    changeInfo.add("portrait");
    OsnGroupInfo groupInfo = new OsnGroupInfo();
    groupInfo.groupID = call.argument("groupID");
    groupInfo.name = call.argument("name");
    groupInfo.portrait = call.argument("portrait");
    OSNManager.Instance().modifyGroupInfo(changeInfo, groupInfo, new OSNGeneralCallback() {
      @Override
      public void onSuccess(String s) {
        OnCallBack(result,true);
      }

      @Override
      public void onFailure(String s) {
        OnCallBack(result,false);
      }
    });
  }

  /**
   * Only nickName and remarks are named as changed; groupID and osnID identify the member.
   */
  private void modifyMemberInfo(MethodCall call, final Result result){
    List<String> changeInfo = new ArrayList<>();
    changeInfo.add("nickName");
    changeInfo.add("remarks");
    OsnMemberInfo memberInfo = new OsnMemberInfo();
    memberInfo.groupID = call.argument("groupID");
    memberInfo.osnID = call.argument("osnID");
    memberInfo.nickName = call.argument("nickName");
    memberInfo.remarks = call.argument("remarks");
    OSNManager.Instance().modifyMemberInfo(changeInfo, memberInfo, new OSNGeneralCallback() {
      @Override
      public void onSuccess(String s) {
        OnCallBack(result,true);
      }

      @Override
      public void onFailure(String s) {
        OnCallBack(result,false);
      }
    });
  }
}
