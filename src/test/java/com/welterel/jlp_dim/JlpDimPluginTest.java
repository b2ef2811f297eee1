package com.welterel.jlp_dim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fentedor.flutter.dim.DartSide;
import com.ospn.osnsdk.data.OsnRequestInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JlpDimPluginTest {
    private final DartSide dart = new DartSide();
    /**
     * JUnit 4 builds a new instance for each test method, so every test gets its own suffix and
     * its own users.
     */
    private final String run = Long.toString(System.nanoTime(), 36);
    private final String ann = "ann" + run, bob = "bob" + run;
    /**
     * User IDs are expected to be OSNU followed by the login name.
     */
    private final String annID = "OSNU" + ann, bobID = "OSNU" + bob;

    private Object jlp(String method, Object... keyValues) {
        Map<String, Object> arguments = new HashMap<>();
        // keyValues alternate key, then value; with no pairs the method still gets an empty map,
        // not null.
        for (int i = 0; i < keyValues.length; i += 2) {
            arguments.put((String) keyValues[i], keyValues[i + 1]);
        }
        DartSide.Reply reply = dart.call("jlp_dim", method, arguments, 3000);
        // The extra 150 ms lets pushes set off by the call reach dart.sent before the next step.
        dart.idle(150);
        return reply.value;
    }

    private Object login(String name) {
        // The password is derived from the name, so every login of the same user sends the same
        // one.
        return jlp("loginWithName", "name", name, "password", "pw-" + name);
    }

    /** The events sent to Dart since the last look, by method. */
    private List<Object> events(String method) {
        List<Object> found = new ArrayList<>();
        for (DartSide.Sent s : dart.sent) {
            if (s.channel().equals("message_callback") && s.method().equals(method)) {
                found.add(s.arguments());
            }
        }
        // Clears events of every channel and method, not only the ones asked for, so each look
        // sees only what came after the previous one.
        dart.sent.clear();
        return found;
    }

    private List<?> list(Object value) {
        // Turns a null answer into an empty list, so get and size need no null check.
        return value == null ? List.of() : (List<?>) value;
    }

    @Before
    public void connect() {
        // Runs before each test; a false answer here fails every test.
        assertEquals(true, jlp("initSDK", "ip", "127.0.0.1", "nick_name", "Ann"));
    }

    /** bob and ann become friends: ann invites, bob accepts. ann is logged in at the end. */
    private void befriend() {
        // bob logs in once so that his account exists before ann invites him.
        login(bob);
        jlp("logout");
        login(ann);
        assertEquals(true, jlp("inviteFriend", "userID", bobID, "reason", "hi"));
        jlp("logout");
        login(bob);
        assertEquals(true, jlp("acceptFriend", "userID", annID));
        jlp("logout");
        login(ann);
        // Cleared so later event checks see only what follows the friendship.
        dart.sent.clear();
    }

    @Test
    public void accountsLogInAndOut() {
        assertEquals(true, login(ann));
        assertEquals(annID, jlp("getUserID"));
        // The ID is also kept in the osnp.config preferences under userID.
        assertEquals(annID, dart.activity.getSharedPreferences("osnp.config", Context.MODE_PRIVATE).getString("userID", null));
        assertEquals(true, jlp("modifyUserInfo", "userID", annID, "name", ann, "displayName", "Annie"));
        assertEquals(true, jlp("logout"));
        assertNull(jlp("getUserID"));
        // A wrong password, a call with no name, and a logout with nobody logged in each answer
        // false.
        assertEquals(false, jlp("loginWithName", "name", ann, "password", "wrong"));
        assertEquals(false, jlp("loginWithName"));
        assertEquals(false, jlp("logout"));
        assertEquals(true, jlp("loginWithOsnID", "userID", annID));
        assertEquals("Annie", ((Map<?, ?>) jlp("getUserInfo", "userID", annID)).get("displayName"));
        // An unknown user answers success with a null value rather than an error.
        assertEquals("success null", dart.call("jlp_dim", "getUserInfo", Map.of("userID", "OSNUnobody" + run)).toString());
        assertEquals(false, jlp("loginWithOsnID", "userID", "OSNUnobody" + run));
        assertEquals(true, jlp("loginlitapp", "target", "OSNAgame", "url", "http://localhost/app"));
        // loginlitapp needs a url; without one it answers false.
        assertEquals(false, jlp("loginlitapp", "target", "OSNAgame"));
    }

    @Test
    public void otherHostIsAnotherServer() {
        login(ann);
        // resetHost answers null; afterwards ann's ID no longer logs in, and initSDK without an ip
        // answers false.
        assertEquals("success null", dart.call("jlp_dim", "resetHost", Map.of("ip", "localhost")).toString());
        dart.idle(100);
        assertEquals(false, jlp("loginWithOsnID", "userID", annID));
        assertEquals("success null", dart.call("jlp_dim", "setSDKIsShowLog", Map.of("isShow", false)).toString());
        assertEquals(false, jlp("initSDK", "nick_name", "Ann"));
    }

    @Test
    public void friendRequestWaitsForLoginAndIsAccepted() {
        login(bob);
        jlp("logout");
        login(ann);
        // Inviting an unknown ID answers false.
        assertEquals(false, jlp("inviteFriend", "userID", "OSNUnobody" + run, "reason", "hi"));
        assertEquals(true, jlp("inviteFriend", "userID", bobID, "reason", "hi"));
        jlp("logout");
        // The request is expected to reach bob on his next login as a newFriendRequest event and
        // stay in his request list as an application that is not for a group.
        dart.sent.clear();
        login(bob);
        Map<?, ?> request = (Map<?, ?>) events("newFriendRequest").get(0);
        assertEquals(annID, request.get("friendID"));
        Map<?, ?> stored = (Map<?, ?>) list(jlp("getFriendRequestList")).get(0);
        assertEquals(true, stored.get("isApply"));
        assertEquals(false, stored.get("isGroup"));

        assertEquals(true, jlp("acceptFriend", "userID", annID));
        // Accepting sends one updateFriend event; a second accept of the same request answers
        // false.
        assertEquals(1, events("updateFriend").size());
        assertEquals(annID, ((Map<?, ?>) list(jlp("getFriendList", "state", 1)).get(0)).get("friendID"));
        assertEquals(false, jlp("acceptFriend", "userID", annID));
        // The stored request is deleted with bob as userID and ann as friendID.
        assertEquals(true, jlp("deleteFriendRequest", "userID", bobID, "friendID", annID, "isGroup", false));
        assertEquals(List.of(), jlp("getFriendRequestList"));

        assertEquals(true, jlp("modifyFriendInfo", "friendID", annID, "userID", bobID, "remarks", "sis", "state", 1));
        assertEquals("sis", ((Map<?, ?>) jlp("getFriendInfo", "friendID", annID)).get("remarks"));
        assertEquals("sis", ((Map<?, ?>) list(jlp("getFriendList", "state", 1)).get(0)).get("remarks"));
        // State 3 takes ann off the state-1 list, which then answers null; setting state 1 again
        // brings her back.
        assertEquals(true, jlp("modifyFriendInfo", "friendID", annID, "userID", bobID, "remarks", "sis", "state", 3));
        assertNull(jlp("getFriendList", "state", 1));
        assertEquals(true, jlp("modifyFriendInfo", "friendID", annID, "userID", bobID, "remarks", "sis", "state", 1));
        assertEquals(1, list(jlp("getFriendList", "state", 1)).size());
        // None of these friend changes sends an onNewMessage.
        assertEquals(List.of(), events("onNewMessage"));
        assertEquals(true, jlp("deleteFriend", "userID", annID));
        assertNull(jlp("getFriendList", "state", 1));
        assertNull(jlp("getFriendInfo", "friendID", annID));
    }

    @Test
    public void rejectedRequestIsGone() {
        login(bob);
        jlp("logout");
        login(ann);
        jlp("inviteFriend", "userID", bobID, "reason", "hi");
        jlp("logout");
        login(bob);
        // Once the request is rejected, accepting it answers false.
        assertEquals(true, jlp("rejectFriend", "userID", annID));
        assertEquals(false, jlp("acceptFriend", "userID", annID));
    }

    @Test
    public void friendsChatAndStrangersCannot() {
        befriend();
        assertEquals(true, jlp("sendMessage", "userID", bobID, "text", "one", "isGroup", false));
        assertEquals(true, jlp("sendMessage", "userID", bobID, "text", "two", "isGroup", false));
        // Sending to a stranger answers false.
        assertEquals(false, jlp("sendMessage", "userID", "OSNUnobody" + run, "text", "x", "isGroup", false));
        jlp("logout");
        login(bob);
        // Both messages arrive as events when bob logs in, and they share one conversation that
        // shows the latest text.
        assertEquals(2, events("onNewMessage").size());
        List<?> conversations = list(jlp("getConversations"));
        assertEquals(1, conversations.size());
        assertEquals("two", ((Map<?, ?>) conversations.get(0)).get("content"));
        assertEquals(true, jlp("sendMessage", "userID", annID, "text", "three", "isGroup", false));
        conversations = list(jlp("getConversations"));
        assertEquals(1, conversations.size());
        // After bob's reply there is still one row for the pair, now with bob as userID.
        assertEquals(bobID, ((Map<?, ?>) conversations.get(0)).get("userID"));

        // A timestamp of Long.MAX_VALUE gets the newest two messages, oldest first: two, then
        // three.
        List<?> page = list(jlp("loadMessage", "userID", annID, "timestamp", Long.MAX_VALUE, "count", 2));
        assertEquals(List.of("two", "three"), List.of(((Map<?, ?>) page.get(0)).get("content"), ((Map<?, ?>) page.get(1)).get("content")));
        long third = (Long) ((Map<?, ?>) page.get(1)).get("timeStamp");
        // Paging back from the timestamp of three gives the two earlier messages, one first, so
        // the message at that timestamp is left out.
        page = list(jlp("loadMessage", "userID", annID, "timestamp", third, "count", 5));
        assertEquals(2, page.size());
        assertEquals("one", ((Map<?, ?>) page.get(0)).get("content"));

        Map<?, ?> row = (Map<?, ?>) conversations.get(0);
        // The row is found even though userID and target are given in the reverse order, and its
        // content is replaced.
        assertEquals(true, jlp("updateConversation", "userID", annID, "target", bobID, "content", "edited", "isGroup", false, "timeStamp", 5L));
        assertEquals("edited", ((Map<?, ?>) list(jlp("getConversations")).get(0)).get("content"));
        // Deleting with the row's own fields swapped removes the only conversation, after which
        // the list answers null.
        assertEquals(true, jlp("deleteConversation", "userID", row.get("target"), "target", row.get("userID"), "content", "", "isGroup", false, "timeStamp", 0L));
        assertNull(jlp("getConversations"));
    }

    @Test
    public void groupsAreMadeJoinedAndLeft() {
        befriend();
        // Creating a group needs ids, and it sends a join tip naming Ann as an onNewMessage.
        assertEquals(true, jlp("createGroup", "name", "hikers", "ids", List.of(bobID), "portrait", "p.png"));
        assertEquals(false, jlp("createGroup", "name", "no ids"));
        String group = (String) list(jlp("getGroupList")).get(0);
        List<?> tip = events("onNewMessage");
        assertTrue(tip.toString().contains("Ann加入群聊"));
        assertEquals(true, jlp("modifyGroupInfo", "groupID", group, "name", "walkers", "portrait", "w.png"));
        assertEquals(true, jlp("modifyMemberInfo", "groupID", group, "osnID", bobID, "nickName", "B", "remarks", "r"));
        Map<?, ?> info = (Map<?, ?>) jlp("getGroupInfo", "groupID", group);
        // After the rename, ann is owner, the member count is 2, and bob is listed second with his
        // new nickname.
        assertEquals(List.of("walkers", annID, 2), List.of(info.get("name"), info.get("owner"), info.get("memberCount")));
        assertEquals("B", ((Map<?, ?>) ((List<?>) info.get("userList")).get(1)).get("nickName"));
        assertEquals(2, list(jlp("getMemberInfo", "groupID", group)).size());
        assertEquals(false, jlp("modifyGroupInfo", "groupID", "OSNGnone", "name", "x", "portrait", "y"));
        assertEquals(true, jlp("sendMessage", "userID", group, "text", "hi all", "isGroup", true));
        assertEquals(1, events("onNewMessage").size());

        // Removing bob is expected to reach him on login as a deleteConversationFromGroup event
        // carrying the group ID.
        assertEquals(true, jlp("delMember", "groupID", group, "ids", List.of(bobID)));
        jlp("logout");
        login(bob);
        assertEquals(List.of(group), events("deleteConversationFromGroup"));
        // A member who is not the owner cannot dismiss the group; bob asks to join, withdraws with
        // rejectGroup, then asks again.
        assertEquals(false, jlp("dismissGroup", "groupID", group));
        assertEquals(true, jlp("joinGroup", "groupID", group, "reason", "back"));
        assertEquals(true, jlp("rejectGroup", "groupID", group));
        assertEquals(true, jlp("joinGroup", "groupID", group, "reason", "again"));
        jlp("logout");
        login(ann);
        // The application reaches ann as a newFriendRequest with the group as userID, bob as
        // friendID, and isGroup and isApply both true.
        Map<?, ?> application = (Map<?, ?>) events("newFriendRequest").get(0);
        assertEquals(List.of(group, bobID, true, true), List.of(application.get("userID"), application.get("friendID"),
                application.get("isGroup"), application.get("isApply")));
        assertEquals(true, jlp("rejectMember", "userID", bobID, "groupID", group));
        // A rejected application cannot be accepted, so bob applies again before ann accepts.
        assertEquals(false, jlp("acceptMember", "userID", bobID, "groupID", group));
        jlp("logout");
        login(bob);
        jlp("joinGroup", "groupID", group, "reason", "please");
        jlp("logout");
        login(ann);
        assertEquals(true, jlp("acceptMember", "userID", bobID, "groupID", group));
        // Adding an empty id list still answers true.
        assertEquals(true, jlp("addMember", "groupID", group, "ids", List.of()));
        jlp("logout");
        login(bob);
        assertEquals(List.of(group), jlp("getGroupList"));
        assertEquals(false, jlp("addMember", "groupID", "OSNGnone", "ids", List.of(annID)));
        assertEquals(true, jlp("quitGroup", "groupID", group));
        assertEquals(List.of(group), events("deleteConversationFromGroup"));
        assertEquals(List.of(), jlp("getGroupList"));
        jlp("logout");
        login(ann);
        // The owner cannot quit but can dismiss, which sends deleteConversationFromGroup and
        // leaves getGroupInfo answering null.
        assertEquals(false, jlp("quitGroup", "groupID", group));
        // Drops leftover events, so only the event from dismissGroup is checked.
        events("deleteConversationFromGroup");
        assertEquals(true, jlp("dismissGroup", "groupID", group));
        assertEquals(List.of(group), events("deleteConversationFromGroup"));
        assertNull(jlp("getGroupInfo", "groupID", group));
    }

    @Test
    public void storeKeepsOneRowPerConversationAndRequest() {
        login(ann);
        ConversationInfo there = new ConversationInfo();
        there.userID = annID;
        there.target = bobID;
        there.content = "a";
        SqliteUtils.updateConversationInfo(there);
        ConversationInfo back = new ConversationInfo();
        back.userID = bobID;
        back.target = annID;
        back.content = "b";
        // The reverse pair, bob to ann, replaces the ann-to-bob row instead of adding one.
        SqliteUtils.updateConversationInfo(back);
        ConversationInfo group = new ConversationInfo();
        group.userID = "OSNG9";
        group.isGroup = true;
        group.target = annID;
        // Group rows are keyed by the group ID, so the update with another target replaces this
        // one: two rows in all, with contents b and g in that order.
        SqliteUtils.updateConversationInfo(group);
        group.target = bobID;
        group.content = "g";
        SqliteUtils.updateConversationInfo(group);
        List<ConversationInfo> rows = SqliteUtils.queryConversationList();
        assertEquals(2, rows.size());
        assertEquals(List.of("b", "g"), List.of(rows.get(0).content, rows.get(1).content));

        OsnRequestInfo request = new OsnRequestInfo();
        request.userID = annID;
        request.friendID = bobID;
        request.isApply = true;
        SqliteUtils.insertFriendRequest(request);
        request.reason = "again";
        // The same pair and kind replaces the row with the new reason; switching to a group
        // request that is not an application adds a second row.
        SqliteUtils.insertFriendRequest(request);
        request.isGroup = true;
        request.isApply = false;
        SqliteUtils.insertFriendRequest(request);
        List<OsnRequestInfo> requests = SqliteUtils.queryFriendRequestList();
        assertEquals(2, requests.size());
        assertEquals(List.of("again", true, false), List.of(requests.get(0).reason, requests.get(0).isApply, requests.get(1).isApply));
    }
}
