/*
 * Keeps the app's chat data in one SQLite database file: users, friends, friend requests,
 * conversations, messages, groups, group members and lit apps. initDB opens the file, creates
 * every table if it is missing and sets the next message id from t_message. initDB must run first,
 * because every other method uses the shared static mDB handle. Most methods bind values through
 * String.valueOf, then catch and print any exception instead of throwing it. Conversation and
 * friend request writes delete the matching row before inserting, which keeps one row per pair or
 * per group key.
 */
package com.welterel.jlp_dim;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ospn.osnsdk.data.OsnFriendInfo;
import com.ospn.osnsdk.data.OsnRequestInfo;
import com.ospn.osnsdk.data.OsnUserInfo;
import com.ospn.osnsdk.utils.OsnUtils;

import io.flutter.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static, so every caller shares the one database handle and the one message
 * counter.
 */
public class SqliteUtils {

    /**
     * Set only by initDB. If opening fails it stays null, and the queries that wrap their work in
     * try then return null or an empty list.
     */
    private static SQLiteDatabase mDB;
    /**
     * Next local message id. It starts at 1, and initDB raises it to one past the largest stored
     * mid.
     */
    private static long tMessageID = 1;

    public static void initDB(String path) {

        try {

            // Creates the file at path when it is absent. The null factory gives the default
            // cursor type.
            mDB = SQLiteDatabase.openOrCreateDatabase(path,null);

            // queryUser reads this table by column position (_id 0, userID 1, name 2, displayName
            // 3, portrait 4, urlSpace 5), so any new column must go after urlSpace.
            String sqlUser = "create table if not exists m_t_user(_id integer primary key autoincrement, userID char(128) UNIQUE, name nvarchar(20), displayName nvarchar(20), portrait text, urlSpace text)";
            mDB.execSQL(sqlUser);

            sqlUser = "create table if not exists t_user(_id integer primary key autoincrement, osnID char(128) UNIQUE, name nvarchar(20), portrait text, displayName nvarchar(20), urlSpace text)";
            mDB.execSQL(sqlUser);

            // friendID alone is UNIQUE, so there is one row per friend id whatever osnID it
            // belongs to. insertFriend's insert or replace overwrites the row by friendID.
            String sqlFriend = "create table if not exists t_friend(_id integer primary key autoincrement, osnID char(128) , friendID char(128) UNIQUE, remarks char(128) , state tinyint default 0)";
            mDB.execSQL(sqlFriend);

            String sqlFriendRequest = "create table if not exists m_friendRequest(_id integer primary key autoincrement, friendID char(128) , targetUser char(128) , originalUser text , userID char(128) , reason text , isApply tinyint , isGroup tinyint , timestamp long)";
            mDB.execSQL(sqlFriendRequest);

            String sqlMessage = "create table if not exists t_message(_id integer primary key autoincrement, mid integer, osnID char(128), cType tinyint, target char(128), dir tinyint, state tinyint default 0,uid integer, timestamp integer, msgType tinyint default 0,msgText text)";
            mDB.execSQL(sqlMessage);

            // Only _id is unique here, so insert or replace never replaces a row.
            // updateConversationInfo keeps one row per conversation by deleting the old row first.
            String sqlConversation = "create table if not exists m_conversation(_id integer primary key autoincrement, target char(128), userID char(128),content text,timeStamp integer,isGroup tinyint,originalUser text)";

            mDB.execSQL(sqlConversation);


            String sqlGroup = "create table if not exists t_group(_id integer primary key autoincrement, groupID char(128) unique, name char(20), portrait char(128), owner char(128), type tinyint, memberCount int, extra text, updateDt long, fav int default 0, mute tinyint default 0, joinType tinyint default 0, passType tinyint default 0, privateChat tinyint default 0, maxMemberCount long default 200, showAlias tinyint default 0)";
            mDB.execSQL(sqlGroup);

            // ON CONFLICT REPLACE makes a plain insert of an existing (groupID, memberID) pair
            // delete the old row and store the new one.
            sqlGroup = "create table if not exists t_groupMember(_id integer primary key autoincrement, groupID char(128), memberID char(128), alias char(20), type tinyint default 0, updateDt long, createDt long, UNIQUE(groupID, memberID) ON CONFLICT REPLACE)";
            mDB.execSQL(sqlGroup);

            String sqlLitapp = "create table if not exists t_litapp(_id integer primary key autoincrement, target char(128) UNIQUE, name char(64), displayName char(64), portrait varchar(512), theme varchar(512), url varchar(512), info text)";
            mDB.execSQL(sqlLitapp);

            // next local message id continues after the highest stored mid
            Cursor cursor = mDB.rawQuery("select mid from t_message order by mid DESC limit 1", null);
            // Example: if the highest mid is 41, tMessageID becomes 42. With an empty table
            // moveToNext returns false and the value stays 1.
            if (cursor.moveToNext()) {
                tMessageID = cursor.getInt(0) + 1;
            }
            cursor.close();

            OsnUtils.logInfo("tMessageID: " + tMessageID );
        } catch(Exception e) {
            // A failure at any step, including the open, is only printed, and every table creation
            // after the failing statement is skipped.
            e.printStackTrace();
        }

    }

    // schema migrations; statements that fail (e.g. column already present) are skipped
    public static void updateTable() {
        // Must run after initDB, because mDB has to be open.
        String[] lSQL = {
                "alter table m_t_user add column urlSpace text null",
                "alter table t_user add column urlSpace text null",
                "alter table t_groupMember add column type tinyint default 0",
                "alter table t_groupMember add column mute tinyint default 0",
                "alter table t_friendRequest add column type tinyint default 0",
                "alter table t_friendRequest add column originalUser char(128) not null",
                "alter table t_friendRequest add column userID char(128) not null",
                "alter table t_group add column passType tinyint default 0",
        };

        for (String sql : lSQL) {
            // Each statement has its own try, so one that throws does not stop the statements
            // after it.
            try {
                mDB.execSQL(sql);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * userID is UNIQUE, so inserting an existing userID deletes the old row and writes a new one
     * with a new _id. Because each value passes through String.valueOf, a null field is stored as
     * the text "null" rather than SQL NULL.
     */
    public static void insertUser(OsnUserInfo userInfo) {
        try {
            String sql = "insert or replace into m_t_user(userID,name,displayName,portrait,urlSpace) values(?,?,?,?,?)";
            mDB.execSQL(sql, new Object[]{String.valueOf(userInfo.userID), String.valueOf(userInfo.name),
                    String.valueOf(userInfo.displayName), String.valueOf(userInfo.portrait),
                    String.valueOf(userInfo.urlSpace)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes only displayName and portrait; name and urlSpace keep their stored values. An
     * unknown userID updates no rows and raises no error.
     */
    public static void updateUser(OsnUserInfo userInfo) {
        try {
            String sql = "update m_t_user set displayName=?,portrait=? where userID=?";
            mDB.execSQL(sql, new Object[]{String.valueOf(userInfo.displayName), String.valueOf(userInfo.portrait),
                    String.valueOf(userInfo.userID)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads by column position in m_t_user's create order. Returns null when no row matches or the
     * query throws.
     */
    public static OsnUserInfo queryUser(String userID) {
        OsnUserInfo userInfo = null;
        try {
            String sql = "select * from m_t_user where userID=?";
            Cursor cursor = mDB.rawQuery(sql,new String[]{userID});
            if (cursor.moveToFirst()) {
                userInfo = new OsnUserInfo();
                userInfo.userID = cursor.getString(1);
                userInfo.name = cursor.getString(2);
                userInfo.displayName = cursor.getString(3);
                userInfo.portrait = cursor.getString(4);
                userInfo.urlSpace = cursor.getString(5);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return userInfo;
    }

    /**
     * state is written into the SQL text as a number, while the two ids are bound. Replacing an
     * existing friendID row also sets remarks to NULL, since remarks is not in the insert.
     */
    public static void insertFriend(OsnFriendInfo friendInfo) {
        try {
            String sql = "insert or replace into t_friend(osnID,friendID,state) values(?,?,"
                    + friendInfo.state + ")";
            mDB.execSQL(sql, new Object[]{String.valueOf(friendInfo.userID), String.valueOf(friendInfo.friendID)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches on friendID only, whatever osnID the row holds.
     */
    public static void deleteFriend(String friendID) {
        try {
            String sql = "delete from t_friend where friendID=?";
            mDB.execSQL(sql, new Object[]{String.valueOf(friendID)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets state and remarks in one statement. To change only one of them, use the overload that
     * takes a field list.
     */
    public static void updateFriend(OsnFriendInfo friendInfo) {
        try {
            String sql = "update t_friend set state=" + friendInfo.state
                    + ",remarks=?"
                    + " where friendID=?";
            mDB.execSQL(sql, new Object[]{String.valueOf(friendInfo.remarks), String.valueOf(friendInfo.friendID)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each recognized field name runs its own update against the same friendID; other names are
     * skipped.
     */
    public static void updateFriend(OsnFriendInfo friendInfo, List<String> fields) {
        // The try wraps the whole loop, so an exception skips the remaining fields while earlier
        // updates stay applied.
        try {
            String sql = null;
            Object[] args = null;
            // An empty list runs nothing, and a repeated name runs its update again.
            for (String field : fields) {
                switch (field) {
                    case "state":
                        sql = "update t_friend set state=" + friendInfo.state + " where friendID=?";
                        args = new Object[]{String.valueOf(friendInfo.friendID)};
                        break;
                    case "remarks":
                        sql = "update t_friend set remarks=?" + " where friendID=?";
                        args = new Object[]{String.valueOf(friendInfo.remarks), String.valueOf(friendInfo.friendID)};
                        break;
                    default:
                        // continue skips execSQL, so an unrecognized name never reruns the sql
                        // left over from an earlier iteration.
                        continue;
                }

                mDB.execSQL(sql, args);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the friend id of every row in any state. The list is empty when there are no rows or
     * the query throws.
     */
    public static List<String> listFriends() {
        List<String> list = new ArrayList<String>();

        try {
            String sql = "select friendID from t_friend";
            Cursor cursor = mDB.rawQuery(sql, null);
            while(cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    public static List<String> listFriends(int state) {
        List<String> list = new ArrayList<String>();
        try {
            String sql = "select friendID from t_friend where state=?";
            // state is bound as text. The column's INTEGER affinity converts it for the
            // comparison, so state 1 binds as "1" and matches rows holding 1.
            Cursor cursor = mDB.rawQuery(sql, new String[] {String.valueOf(state)});
            while(cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    public static OsnFriendInfo queryFriend(String friendID) {
        OsnFriendInfo friendInfo = null;
        try {
            String sql = "select * from t_friend where friendID=?";
            // Columns are read here by name, so the order of t_friend columns does not matter to
            // this method.
            Cursor cursor = mDB.rawQuery(sql, new String[]{friendID});

            if (cursor.moveToNext()) {
                friendInfo = new OsnFriendInfo();
                friendInfo.userID = cursor.getString(cursor.getColumnIndex("osnID"));
                // friendID is copied from the argument rather than read from the row.
                friendInfo.friendID = friendID;
                friendInfo.remarks = cursor.getString(cursor.getColumnIndex("remarks"));
                friendInfo.state = cursor.getInt(cursor.getColumnIndex("state"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return friendInfo;
    }

    /**
     * Same name-based column mapping as queryFriend, repeated for every row with the given state.
     * Returns an empty list when nothing matches.
     */
    public static List<OsnFriendInfo> queryFriendList(int state) {
        List<OsnFriendInfo> list = new ArrayList<>();
        try {
            String sql = "select * from t_friend where state=?";
            Cursor cursor = mDB.rawQuery(sql, new String[] {String.valueOf(state)});
            while(cursor.moveToNext()) {
                OsnFriendInfo friendInfo = new OsnFriendInfo();
                friendInfo.userID = cursor.getString(cursor.getColumnIndex("osnID"));
                friendInfo.friendID = cursor.getString(cursor.getColumnIndex("friendID"));
                friendInfo.remarks = cursor.getString(cursor.getColumnIndex("remarks"));
                friendInfo.state = cursor.getInt(cursor.getColumnIndex("state"));
                list.add(friendInfo);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }









    /**
     * Replaces the stored row for a conversation. For a one-to-one chat between A and B, a stored
     * row (A,B) or (B,A) is deleted and then (userID, target) is inserted, so swapping sides still
     * leaves one row. For a group only userID and isGroup=1 are matched, so target plays no part
     * in finding the old row.
     */
    public static void updateConversationInfo(ConversationInfo converInfo) {
        try {
            // 1 for a group and 0 otherwise. It is bound in the selects and spliced into the
            // delete text.
            int flag = converInfo.isGroup?1:0;

            // drop the existing conversation row before inserting the latest one
            if (!converInfo.isGroup) {
                String sql = "select * from m_conversation where ((userID=? and target=?) or (userID=? and target=?)) and isGroup=?";
                Cursor cursor = mDB.rawQuery(sql,new String[]{converInfo.userID,converInfo.target,converInfo.target,converInfo.userID,String.valueOf(flag)});
                // The select only decides whether to run the delete. The delete uses the same
                // four-way match as the select.
                if (cursor.moveToFirst()) {
                    sql = "delete from m_conversation where ((userID=? and target=?) or (userID=? and target=?)) and isGroup=" + flag;
                    mDB.execSQL(sql, new Object[]{String.valueOf(converInfo.userID), String.valueOf(converInfo.target),
                            String.valueOf(converInfo.target), String.valueOf(converInfo.userID)});
                }
                cursor.close();
            } else {
                String sql = "select * from m_conversation where userID=? and isGroup=?";
                Cursor cursor = mDB.rawQuery(sql,new String[]{converInfo.userID,String.valueOf(flag)});
                if (cursor.moveToFirst()) {
                    sql = "delete from m_conversation where userID = ? and isGroup= " + flag;
                    mDB.execSQL(sql, new Object[]{String.valueOf(converInfo.userID)});
                }
                cursor.close();
            }

            // Because of the delete above, this insert adds the single current row. timeStamp and
            // flag are bound as strings and stored under the integer affinity of their columns.
            String sql = "insert or replace into m_conversation(userID,target,content,timeStamp,isGroup,originalUser) values(?,?,?,?,?,?)";

            mDB.execSQL(sql, new Object[]{String.valueOf(converInfo.userID), String.valueOf(converInfo.target),
                    String.valueOf(converInfo.content), String.valueOf(converInfo.timeStamp), String.valueOf(flag),
                    String.valueOf(converInfo.originalUser)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same matching rules as updateConversationInfo, but inserts nothing afterwards.
     */
    public static void deleteConversationInfo(ConversationInfo converInfo) {
        try {
            int flag = converInfo.isGroup?1:0;
            if (!converInfo.isGroup) {
                String sql = "select * from m_conversation where ((userID=? and target=?) or (userID=? and target=?)) and isGroup=?";
                Cursor cursor = mDB.rawQuery(sql,new String[]{converInfo.userID,converInfo.target,converInfo.target,converInfo.userID,String.valueOf(flag)});
                if (cursor.moveToFirst()) {
                    sql = "delete from m_conversation where ((userID=? and target=?) or (userID=? and target=?)) and isGroup=" + flag;
                    mDB.execSQL(sql, new Object[]{String.valueOf(converInfo.userID), String.valueOf(converInfo.target),
                            String.valueOf(converInfo.target), String.valueOf(converInfo.userID)});
                }
                cursor.close();
            } else {
                String sql = "select * from m_conversation where userID=? and isGroup=?";
                Cursor cursor = mDB.rawQuery(sql,new String[]{converInfo.userID,String.valueOf(flag)});
                if (cursor.moveToFirst()) {
                    sql = "delete from m_conversation where userID = ? and isGroup= " + flag;
                    mDB.execSQL(sql, new Object[]{String.valueOf(converInfo.userID)});
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes group conversation rows whose userID equals groupID. This method has no try, so an
     * SQL error reaches the caller.
     */
    public static void deleteConversationFromGroup(String groupID) {
        String sql = "delete from m_conversation where userID = ? and isGroup= 1";
        mDB.execSQL(sql, new Object[]{String.valueOf(groupID)});
    }



    /**
     * Returns every conversation in the order the table returns rows. isGroup becomes true for any
     * nonzero value, and timeStamp is read back as a long.
     */
    public static List<ConversationInfo> queryConversationList() {
        List<ConversationInfo> list = new ArrayList<>();
        try {
            String sql = "select * from m_conversation";
            Cursor cursor = mDB.rawQuery(sql, null);
            while(cursor.moveToNext()) {
                ConversationInfo converInfo = new ConversationInfo();
                converInfo.userID = cursor.getString(cursor.getColumnIndex("userID"));
                converInfo.target = cursor.getString(cursor.getColumnIndex("target"));

                converInfo.content = cursor.getString(cursor.getColumnIndex("content"));
                converInfo.isGroup = cursor.getInt(cursor.getColumnIndex("isGroup")) != 0;
                converInfo.originalUser = cursor.getString(cursor.getColumnIndex("originalUser"));
                converInfo.timeStamp = cursor.getLong(cursor.getColumnIndex("timeStamp"));

                list.add(converInfo);
                // Logs the raw isGroup value once per row.
                Log.i("--------------------OSN:", "VVVVVVVVVVVVVVVVVVVVVVVVVVVV"+cursor.getInt(cursor.getColumnIndex("isGroup")) );
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Returns every request row. isGroup and isApply become true for any nonzero value, and the
     * time comes from the lowercase timestamp column.
     */
    public static List<OsnRequestInfo> queryFriendRequestList() {
        List<OsnRequestInfo> list = new ArrayList<>();
        try {
            String sql = "select * from m_friendRequest";
            Cursor cursor = mDB.rawQuery(sql, null);
            while(cursor.moveToNext()) {
                OsnRequestInfo requestInfo = new OsnRequestInfo();
                requestInfo.friendID = cursor.getString(cursor.getColumnIndex("friendID"));
                requestInfo.userID = cursor.getString(cursor.getColumnIndex("userID"));
                requestInfo.targetUser = cursor.getString(cursor.getColumnIndex("targetUser"));
                requestInfo.isGroup = cursor.getInt(cursor.getColumnIndex("isGroup")) != 0;
                requestInfo.isApply = cursor.getInt(cursor.getColumnIndex("isApply")) != 0;
                requestInfo.originalUser = cursor.getString(cursor.getColumnIndex("originalUser"));
                requestInfo.timeStamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                requestInfo.reason = cursor.getString(cursor.getColumnIndex("reason"));

                list.add(requestInfo);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }


    /**
     * Keeps one request row per key. A user request is keyed by friendID and userID, for example
     * ("f1","u1") replaces only that pair. A group request is keyed by userID alone, so friendID
     * is ignored when removing the old row.
     */
    public static void insertFriendRequest(OsnRequestInfo requestInfo) {
        try {
            int flag = requestInfo.isGroup?1:0;

            // drop the existing request row before inserting the latest one
            if (!requestInfo.isGroup) {
                String sql = "select * from m_friendRequest where friendID=? and userID=? and isGroup=?";
                Cursor cursor = mDB.rawQuery(sql,new String[]{requestInfo.friendID,requestInfo.userID,String.valueOf(flag)});
                if (cursor.moveToFirst()) {
                    sql = "delete from m_friendRequest where friendID=? and userID=? and isGroup=" + flag;
                    mDB.execSQL(sql, new Object[]{String.valueOf(requestInfo.friendID), String.valueOf(requestInfo.userID)});
                }
                cursor.close();
            } else {
                String sql = "select * from m_friendRequest where userID=? and isGroup=?";
                Cursor cursor = mDB.rawQuery(sql,new String[]{requestInfo.userID,String.valueOf(flag)});
                if (cursor.moveToFirst()) {
                    sql = "delete from m_friendRequest where userID = ? and isGroup= " + flag;
                    mDB.execSQL(sql, new Object[]{String.valueOf(requestInfo.userID)});
                }
                cursor.close();
            }

            // isApply and isGroup are stored as "1" or "0", and a null text field is stored as
            // "null".
            String sql = "insert or replace into m_friendRequest(friendID,targetUser,originalUser,userID,reason,isApply,isGroup,timestamp) values(?,?,?,?,?,?,?,?)";
            mDB.execSQL(sql, new Object[]{String.valueOf(requestInfo.friendID), String.valueOf(requestInfo.targetUser),
                    String.valueOf(requestInfo.originalUser), String.valueOf(requestInfo.userID),
                    String.valueOf(requestInfo.reason),
                    String.valueOf(requestInfo.isApply ? 1 : 0),
                    String.valueOf(flag),
                    String.valueOf(requestInfo.timeStamp)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With filterUser true, every request for userID is deleted whatever its friendID; otherwise
     * only the friendID and userID pair is deleted. There is no try here, so SQL errors reach the
     * caller.
     */
    public static void deleteFriendRequest(String userID, String friendID, boolean filterUser) {
        if (filterUser) {
            mDB.execSQL("delete from m_friendRequest where userID=?", new Object[]{String.valueOf(userID)});
        } else {
            mDB.execSQL("delete from m_friendRequest where friendID=? and userID=?",
                    new Object[]{String.valueOf(friendID), String.valueOf(userID)});
        }
    }
}
