/*
 * Keeps the conversation list as rows keyed by the (session_from, session_to) pair in the table
 * behind SessionProvider, each holding the last written content, type, date and the peer's name,
 * alias and avatar. Rows are written from a MessageInfo through an update-or-insert path, or
 * rewritten from a Session object, and every write first requires an alias, falling back to the
 * name. findSessions lists one account's rows newest first and takes each unread count from its
 * own MessageDao rather than from the stored session_unread column.
 */
package com.chat.xmpp.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.chat.entity.MessageInfo;
import com.chat.entity.Session;
import com.chat.xmpp.db.SessionProvider;
import com.config.XMPPConstant;
import com.utils.L;
import com.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SessionDao {
    Context context;
    ContentResolver mContentResolver;
    /**
     * Projection of all columns, used by both queries here.
     */
    private static final String[] FROM = {"*"};

    /**
     * Binds the session owner first, then the peer.
     */
    private static final String SESSION_SELECTION = "session_from = ?  AND session_to = ? ";


    private static final String SESSION_SELECTION_ALL = "session_from = ? ";
    private static final String SORT_ORDER = "session_date DESC";
    /**
     * Created in the constructor and used only by findSessions, for unread counts per session.
     */
    MessageDao messageDao;
    public SessionDao(Context context){
        this.context=context;
        this.mContentResolver = context.getContentResolver();
        messageDao=new MessageDao(context);
    }

    /**
     * Returns true when at least one row matches the pair; the loop only drains the cursor, so
     * duplicate rows still give true.
     */
    public boolean isSessionInDB(String from,String to){
        boolean isHave=false;
        Cursor cursor = mContentResolver.query(SessionProvider.CONTENT_URI, FROM, SESSION_SELECTION,
                new String[]{from,to},
                null);
        while (cursor.moveToNext()) {
            isHave=true;
        }
        cursor.close();
        return isHave;
    }

    public ContentValues getContentValues(MessageInfo msg){
        final ContentValues values = new ContentValues();
            values.put("session_from", msg.FromId);
            values.put("session_to", msg.ToId);
            values.put("session_toname", msg.ToName);
            values.put("session_toalias", msg.ToAlias);
            values.put("session_toavatar", msg.ToAvatar);
            values.put("session_content",msg.Content);
            values.put("session_type", msg.MsgType);
            values.put("session_date", msg.CreateTime);
            // Every message-driven write resets session_isdispose to MESSAGE_UNDISPOSE and stores
            // 0 as the unread value.
            values.put("session_isdispose", XMPPConstant.MESSAGE_UNDISPOSE);
            //清除未读数
            values.put("session_unread", 0);
        return values;
    }

    /**
     * Needs ToAlias or, failing that, ToName: with both null or empty nothing is written;
     * otherwise a missing alias is filled from ToName on msg itself.
     */
    public void updateSession(MessageInfo msg){
        if (StringUtil.isNullOrEmpty(msg.ToAlias)) {
            if(StringUtil.isNullOrEmpty(msg.ToName))
            {
                return;
            }
            msg.ToAlias = msg.ToName;
        }
        final ContentValues values = getContentValues(msg);
        String from =msg.getFromId();
        String to=msg.getToId();
        // When no row exists for the pair, update returns 0 and the message opens a new session
        // through addSession.
        if (mContentResolver.update(SessionProvider.CONTENT_URI, values,SESSION_SELECTION, new String[] { from,to }) == 0)
            addSession(msg);
    }

    /**
     * Uses the same alias rule, then copies every column from session, including its own dispose
     * flag and unread count. It only updates, so when no row matches the pair nothing is inserted.
     */
    public void updateSession(Session session){
        if (StringUtil.isNullOrEmpty(session.getToAlias())) {
            if(StringUtil.isNullOrEmpty(session.getToName()))
            {
                return;
            }
            session.setToAlias(session.getToName());
        }
        final ContentValues values = new ContentValues();
        String from =session.getFromId();
        String to=session.getToId();
        values.put("session_from", session.getFromId());
        values.put("session_to", session.getToId());
        values.put("session_toname", session.getToName());
        values.put("session_toalias", session.getToAlias());
        values.put("session_toavatar", session.getToAvatar());
        values.put("session_content",session.getContent());
        values.put("session_type", session.getMsgType());
        values.put("session_date", session.getCreateTime());
        values.put("session_isdispose", session.getIsDispose());
        values.put("session_unread",session.getUnReaded());
        mContentResolver.update(SessionProvider.CONTENT_URI, values, SESSION_SELECTION,
                new String[]{from,to});
    }

    /**
     * Inserts directly without checking for an existing row; under the same alias rule, a message
     * with neither alias nor name is dropped.
     */
    public void addSession(MessageInfo msg) {
        if (StringUtil.isNullOrEmpty(msg.ToAlias)) {
            if(StringUtil.isNullOrEmpty(msg.ToName))
            {
                return;
            }
            msg.ToAlias = msg.ToName;
        }
        final ContentValues values = getContentValues(msg);
        Uri rowuri=mContentResolver.insert(SessionProvider.CONTENT_URI, values);
        L.i("addRosterEntryToDB: Inserted " + rowuri);
    }

    /**
     * Removes every row for the pair; count is 0 when none existed.
     */
    public void deleteSession(String from,String to) {
        int count = mContentResolver.delete(SessionProvider.CONTENT_URI, SESSION_SELECTION,
                new String[]{ from,to });
        L.i("deleteRosterEntryFromDB: Deleted " + count + " entries");
    }

    /**
     * Lists the account's sessions ordered by session_date, newest first. On an empty cursor
     * moveToFirst leaves isAfterLast true, giving an empty list.
     */
    public List<Session> findSessions(String account) {
        List<Session> list = new ArrayList<Session>();
        Cursor cursor = mContentResolver.query(SessionProvider.CONTENT_URI, FROM, SESSION_SELECTION_ALL,
                new String[]{account},
                SORT_ORDER);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Session session=new Session();
            session.setFromId(cursor.getString(cursor.getColumnIndex("session_from")));
            session.setToId(cursor.getString(cursor.getColumnIndex("session_to")));
            session.setToName(cursor.getString(cursor.getColumnIndex("session_toname")));
            session.setToAlias(cursor.getString(cursor.getColumnIndex("session_toalias")));
            session.setToAvatar(cursor.getString(cursor.getColumnIndex("session_toavatar")));
            session.setCreateTime(cursor.getLong(cursor.getColumnIndex("session_date")));
            session.setContent(cursor.getString(cursor.getColumnIndex("session_content")));
            session.setMsgType(cursor.getInt(cursor.getColumnIndex("session_type")));
            session.setIsDispose(cursor.getInt(cursor.getColumnIndex("session_isdispose")));
            //获取未读消息数
            int unReadSum=messageDao.getMessageUnReaded(session.getFromId(),session.getToId());
            // A zero count leaves the Session's default unread value in place.
            if(unReadSum>0)
            {
                session.setUnReaded(unReadSum);
            }
            list.add(session);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

}
