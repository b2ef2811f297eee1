// Stand-in for the OSN IM server, which cannot be had here: a small working server in this process,
// one per address, that keeps accounts, friends, requests, messages and groups for the life of the
// process. Each request names the user who makes it; a refused request throws IllegalStateException
// with the reason. A user's id is "OSNU" and the name, a group's "OSNG" and its number. Events go
// to the clients where their user is logged in, or wait for that user's next login.
package com.ospn.osnsdk;

import com.ospn.osnsdk.callback.OSNListener;
import com.ospn.osnsdk.data.OsnFriendInfo;
import com.ospn.osnsdk.data.OsnGroupInfo;
import com.ospn.osnsdk.data.OsnMemberInfo;
import com.ospn.osnsdk.data.OsnMessageInfo;
import com.ospn.osnsdk.data.OsnRequestInfo;
import com.ospn.osnsdk.data.OsnUserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

class OsnServer {
    private static final Map<String, OsnServer> SERVERS = new HashMap<>();

    private final List<OSNManager> clients = new ArrayList<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> idsByName = new HashMap<>();
    /** user -> friend -> that user's record of the friend. */
    private final Map<String, Map<String, OsnFriendInfo>> friends = new HashMap<>();
    /** invitee -> inviter -> reason. */
    private final Map<String, Map<String, String>> invitations = new HashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, List<Consumer<OSNListener>>> waiting = new HashMap<>();
    private long clock;
    private int groupSerial;

    private static class Account {
        String id, name, password, displayName, portrait = "", urlSpace = "";
    }

    private static class Group {
        String id, name, portrait, owner;
        int type;
        final Map<String, OsnMemberInfo> members = new LinkedHashMap<>();
        final Map<String, String> applications = new HashMap<>();
    }

    private static class Message {
        String from, to, content;
        boolean isGroup;
        long time;
    }

    static synchronized OsnServer at(String address) {
        return SERVERS.computeIfAbsent(address, a -> new OsnServer());
    }

    synchronized void connect(OSNManager client) {
        clients.add(client);
    }

    synchronized void disconnect(OSNManager client) {
        clients.remove(client);
    }

    private static void check(boolean ok, String reason) {
        if (!ok) {
            throw new IllegalStateException(reason);
        }
    }

    private long now() {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        return clock;
    }


    private Account account(String id) {
        Account account = accounts.get(id);
        check(account != null, "no such user: " + id);
        return account;
    }

    private Group group(String id) {
        Group group = groups.get(id);
        check(group != null, "no such group: " + id);
        return group;
    }

    private Group groupOf(String me, String groupID) {
        Group group = group(groupID);
        check(group.members.containsKey(me), "not a member of " + groupID);
        return group;
    }

    private Group ownedGroup(String me, String groupID) {
        Group group = group(groupID);
        check(me.equals(group.owner), "not the owner of " + groupID);
        return group;
    }

    private Map<String, OsnFriendInfo> friendsOf(String user) {
        return friends.computeIfAbsent(user, u -> new LinkedHashMap<>());
    }

    /** Sends an event to the user's clients, or keeps it for that user's next login. */
    private void send(String user, Consumer<OSNListener> event) {
        boolean sent = false;
        for (OSNManager client : clients) {
            if (user.equals(client.getUserID())) {
                client.post(event);
                sent = true;
            }
        }
        if (!sent) {
            waiting.computeIfAbsent(user, u -> new ArrayList<>()).add(event);
        }
    }

    /** Hands the events that waited for the user to the client where the user logged in. */
    synchronized void deliverWaiting(String user, OSNManager client) {
        List<Consumer<OSNListener>> events = waiting.remove(user);
        if (events != null) {
            events.forEach(client::post);
        }
    }

    synchronized String loginWithName(String name, String password) {
        check(name != null && !name.isEmpty() && password != null && !password.isEmpty(), "a login needs a name and a password");
        String id = idsByName.get(name);
        if (id == null) {
            Account account = new Account();
            account.id = "OSNU" + name;
            account.name = account.displayName = name;
            account.password = password;
            accounts.put(account.id, account);
            idsByName.put(name, account.id);
            return account.id;
        }
        check(accounts.get(id).password.equals(password), "wrong password for " + name);
        return id;
    }

    synchronized String loginWithOsnID(String id) {
        return account(id).id;
    }

    private static OsnUserInfo userInfo(Account account) {
        OsnUserInfo info = new OsnUserInfo();
        info.userID = account.id;
        info.name = account.name;
        info.displayName = account.displayName;
        info.portrait = account.portrait;
        info.urlSpace = account.urlSpace;
        return info;
    }

    synchronized OsnUserInfo getUserInfo(String id) {
        return userInfo(account(id));
    }

    synchronized String modifyUserInfo(String me, List<String> keys, OsnUserInfo info) {
        Account account = account(me);
        for (String key : keys) {
            switch (key) {
                case "name": account.name = info.name; break;
                case "displayName": account.displayName = info.displayName; break;
                case "portrait": account.portrait = info.portrait; break;
                case "urlSpace": account.urlSpace = info.urlSpace; break;
                default: break;
            }
        }
        for (String friend : friendsOf(me).keySet()) {
            OsnUserInfo update = userInfo(account);
            send(friend, l -> l.onUserUpdate(update, keys));
        }
        return me;
    }

    private static OsnFriendInfo copy(OsnFriendInfo record, int state) {
        OsnFriendInfo info = new OsnFriendInfo();
        info.userID = record.userID;
        info.friendID = record.friendID;
        info.remarks = record.remarks;
        info.state = state;
        return info;
    }

    synchronized OsnFriendInfo getFriendInfo(String me, String friendID) {
        OsnFriendInfo record = friendsOf(me).get(friendID);
        return record == null ? null : copy(record, record.state);
    }

    synchronized List<String> getFriendList(String me) {
        return new ArrayList<>(friendsOf(me).keySet());
    }

    synchronized String inviteFriend(String me, String friendID, String reason) {
        account(friendID);
        check(!me.equals(friendID), "cannot befriend oneself");
        check(!friendsOf(me).containsKey(friendID), "already friends with " + friendID);
        invitations.computeIfAbsent(friendID, u -> new HashMap<>()).put(me, reason);
        OsnRequestInfo request = new OsnRequestInfo();
        request.userID = request.targetUser = friendID;
        request.friendID = request.originalUser = me;
        request.reason = reason;
        request.isApply = true;
        request.timeStamp = now();
        send(friendID, l -> l.onRecvRequest(request));
        return friendID;
    }

    private String dropInvitation(String me, String inviter) {
        Map<String, String> mine = invitations.getOrDefault(me, Collections.emptyMap());
        check(mine.containsKey(inviter), "no request from " + inviter);
        return mine.remove(inviter);
    }

    synchronized String acceptFriend(String me, String inviter) {
        dropInvitation(me, inviter);
        befriend(me, inviter);
        befriend(inviter, me);
        return inviter;
    }

    private void befriend(String user, String friend) {
        OsnFriendInfo record = new OsnFriendInfo();
        record.userID = user;
        record.friendID = friend;
        record.state = 1;
        friendsOf(user).put(friend, record);
        OsnFriendInfo update = copy(record, 1);
        send(user, l -> l.onFriendUpdate(List.of(update)));
    }

    synchronized String rejectFriend(String me, String inviter) {
        dropInvitation(me, inviter);
        return inviter;
    }

    synchronized String deleteFriend(String me, String friendID) {
        check(friendsOf(me).containsKey(friendID), "not a friend: " + friendID);
        for (String[] pair : new String[][] {{me, friendID}, {friendID, me}}) {
            OsnFriendInfo update = copy(friendsOf(pair[0]).remove(pair[1]), 2);
            send(pair[0], l -> l.onFriendUpdate(List.of(update)));
        }
        return friendID;
    }

    synchronized String modifyFriendInfo(String me, List<String> keys, OsnFriendInfo info) {
        OsnFriendInfo record = friendsOf(me).get(info.friendID);
        check(record != null, "not a friend: " + info.friendID);
        if (keys.contains("remarks")) {
            record.remarks = info.remarks;
        }
        if (keys.contains("state")) {
            record.state = info.state;
        }
        OsnFriendInfo update = copy(record, record.state);
        send(me, l -> l.onFriendUpdate(List.of(update)));
        return info.friendID;
    }

    private static OsnMessageInfo messageInfo(Message m, String receiver) {
        OsnMessageInfo info = new OsnMessageInfo();
        info.userID = m.isGroup ? m.to : m.from;
        info.target = m.isGroup ? receiver : m.to;
        info.originalUser = m.from;
        info.content = m.content;
        info.isGroup = m.isGroup;
        info.timeStamp = m.time;
        return info;
    }

    synchronized String sendMessage(String me, String text, String target) {
        Message m = new Message();
        m.from = me;
        m.to = target;
        m.content = text;
        m.isGroup = groups.containsKey(target);
        List<String> receivers;
        if (m.isGroup) {
            receivers = new ArrayList<>(groupOf(me, target).members.keySet());
        } else {
            OsnFriendInfo record = friendsOf(me).get(target);
            check(record != null && record.state == 1, "not a friend or group: " + target);
            receivers = List.of(target);
        }
        m.time = now();
        messages.add(m);
        for (String receiver : receivers) {
            OsnMessageInfo info = messageInfo(m, receiver);
            send(receiver, l -> l.onRecvMessage(List.of(info)));
        }
        return String.valueOf(m.time);
    }

    /** The caller's messages with a friend or group before (or after) timestamp, in time order. */
    synchronized List<OsnMessageInfo> loadMessage(String me, String target, long timestamp, int count, boolean before) {
        List<OsnMessageInfo> found = new ArrayList<>();
        boolean group = groups.containsKey(target);
        for (Message m : messages) {
            boolean ours = group ? m.isGroup && m.to.equals(target)
                    : !m.isGroup && (m.from.equals(me) && m.to.equals(target) || m.from.equals(target) && m.to.equals(me));
            if (ours && (before ? m.time < timestamp : m.time > timestamp)) {
                found.add(messageInfo(m, me));
            }
        }
        int size = found.size();
        return new ArrayList<>(before ? found.subList(Math.max(0, size - count), size) : found.subList(0, Math.min(count, size)));
    }

    private OsnGroupInfo groupInfo(Group group, boolean withMembers) {
        OsnGroupInfo info = new OsnGroupInfo();
        info.groupID = group.id;
        info.name = group.name;
        info.portrait = group.portrait;
        info.owner = group.owner;
        info.type = group.type;
        info.memberCount = group.members.size();
        info.userList = withMembers ? members(group) : null;
        return info;
    }

    private static List<OsnMemberInfo> members(Group group) {
        List<OsnMemberInfo> list = new ArrayList<>();
        for (OsnMemberInfo m : group.members.values()) {
            OsnMemberInfo info = new OsnMemberInfo();
            info.groupID = m.groupID;
            info.osnID = m.osnID;
            info.nickName = m.nickName;
            info.remarks = m.remarks;
            info.type = m.type;
            info.mute = m.mute;
            list.add(info);
        }
        return list;
    }

    private void tellGroup(Group group, String state, List<String> keys, Iterable<String> users) {
        OsnGroupInfo info = groupInfo(group, false);
        for (String user : users) {
            send(user, l -> l.onGroupUpdate(state, info, keys));
        }
    }

    /** Adds accounts to a group and tells each of them that they are in it. */
    private void join(Group group, List<String> users) {
        List<String> added = new ArrayList<>();
        for (String user : users) {
            if (!group.members.containsKey(user)) {
                OsnMemberInfo member = new OsnMemberInfo();
                member.groupID = group.id;
                member.osnID = user;
                member.nickName = account(user).displayName;
                member.remarks = "";
                member.type = user.equals(group.owner) ? 1 : 0;
                group.members.put(user, member);
                added.add(user);
            }
        }
        tellGroup(group, "NewlyGroup", List.of("memberCount"), added);
    }

    synchronized String createGroup(String me, String name, List<String> members, int type, String portrait) {
        for (String member : members) {
            account(member);
        }
        Group group = new Group();
        group.id = "OSNG" + ++groupSerial;
        group.name = name;
        group.portrait = portrait;
        group.owner = me;
        group.type = type;
        groups.put(group.id, group);
        List<String> all = new ArrayList<>();
        all.add(me);
        all.addAll(members);
        join(group, all);
        return group.id;
    }

    synchronized String addMember(String me, String groupID, List<String> members) {
        Group group = groupOf(me, groupID);
        for (String member : members) {
            account(member);
        }
        join(group, members);
        return groupID;
    }

    private void leave(Group group, List<String> users) {
        List<String> gone = new ArrayList<>();
        for (String user : users) {
            if (group.members.remove(user) != null) {
                gone.add(user);
            }
        }
        tellGroup(group, "DelGroup", List.of("memberCount"), gone);
    }

    synchronized String delMember(String me, String groupID, List<String> members) {
        Group group = ownedGroup(me, groupID);
        check(!members.contains(me), "the owner cannot be removed");
        leave(group, members);
        return groupID;
    }

    synchronized String quitGroup(String me, String groupID) {
        Group group = groupOf(me, groupID);
        check(!me.equals(group.owner), "the owner dismisses the group instead");
        leave(group, List.of(me));
        return groupID;
    }

    synchronized String dismissGroup(String me, String groupID) {
        Group group = ownedGroup(me, groupID);
        leave(group, new ArrayList<>(group.members.keySet()));
        groups.remove(groupID);
        return groupID;
    }

    synchronized String joinGroup(String me, String groupID, String reason) {
        Group group = group(groupID);
        check(!group.members.containsKey(me), "already a member of " + groupID);
        group.applications.put(me, reason);
        OsnRequestInfo request = new OsnRequestInfo();
        request.userID = groupID;
        request.friendID = request.originalUser = me;
        request.targetUser = group.owner;
        request.reason = reason;
        request.isApply = request.isGroup = true;
        request.timeStamp = now();
        send(group.owner, l -> l.onRecvRequest(request));
        return groupID;
    }

    synchronized String rejectGroup(String me, String groupID) {
        check(group(groupID).applications.remove(me) != null, "no request to " + groupID);
        return groupID;
    }

    private void dropApplication(Group group, String applicant) {
        check(group.applications.remove(applicant) != null, "no request from " + applicant);
    }

    synchronized String acceptMember(String me, String applicant, String groupID) {
        Group group = ownedGroup(me, groupID);
        dropApplication(group, applicant);
        join(group, List.of(applicant));
        return applicant;
    }

    synchronized String rejectMember(String me, String applicant, String groupID) {
        dropApplication(ownedGroup(me, groupID), applicant);
        return applicant;
    }

    synchronized OsnGroupInfo getGroupInfo(String groupID) {
        return groupInfo(group(groupID), true);
    }

    synchronized List<OsnMemberInfo> getMemberInfo(String groupID) {
        return members(group(groupID));
    }

    synchronized List<String> getGroupList(String me) {
        List<String> list = new ArrayList<>();
        for (Group group : groups.values()) {
            if (group.members.containsKey(me)) {
                list.add(group.id);
            }
        }
        return list;
    }

    synchronized String modifyGroupInfo(String me, List<String> keys, OsnGroupInfo info) {
        Group group = groupOf(me, info.groupID);
        if (keys.contains("name")) {
            group.name = info.name;
        }
        if (keys.contains("portrait")) {
            group.portrait = info.portrait;
        }
        tellGroup(group, "UpdateGroup", keys, group.members.keySet());
        return info.groupID;
    }

    synchronized String modifyMemberInfo(String me, List<String> keys, OsnMemberInfo info) {
        OsnMemberInfo member = groupOf(me, info.groupID).members.get(info.osnID);
        check(member != null, "not a member: " + info.osnID);
        if (keys.contains("nickName")) {
            member.nickName = info.nickName;
        }
        if (keys.contains("remarks")) {
            member.remarks = info.remarks;
        }
        return info.osnID;
    }
}
