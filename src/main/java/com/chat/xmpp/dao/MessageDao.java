/*
 * Stores and reads chat messages in the message table, mostly through the ContentResolver at
 * MessageProvider.CONTENT_URI. One paged history query instead goes as raw SQL straight to a
 * MessageProvider instance built in the constructor. Writes copy MessageInfo fields into
 * column-named ContentValues, and reads walk a Cursor and copy the same columns back, so every
 * column name here must match the provider's schema. Rows are addressed either by _id, through a
 * row URI ending in that id, or by packet_id for delivery-status changes. Unread figures are count
 * queries over incoming rows whose delivery_status is 0.
 */
package com.chat.xmpp.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.chat.entity.MessageInfo;
import com.chat.xmpp.db.MessageProvider;
import com.config.XMPPConstant;
import com.utils.L;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息表数据操作
 **/
public class MessageDao {
    Context context;
    ContentResolver mContentResolver;
    /**
     * A provider object created and held by this DAO, separate from the instance the system serves
     * through the ContentResolver; findChatMessage sends its raw SQL here.
     */
    MessageProvider messageProvider;
    MessageProvider.MessageDatabaseHelper messageDatabaseHelper;

    public MessageDao(Context context){
        this.context=context;
        this.mContentResolver = context.getContentResolver();
        this.messageProvider=new MessageProvider(context);
        // The cast to the concrete helper type throws ClassCastException if mOpenHelper holds any
        // other helper class.
        messageDatabaseHelper=(MessageProvider.MessageDatabaseHelper)messageProvider.mOpenHelper;
    }
    /**
     * Inserts msg as a new row and writes the new row id back into msg.MsgId, changing the
     * caller's object in place so later updates can address the row by id.
     */
    public void addMessage(MessageInfo msg) {
        ContentValues values = new ContentValues();
        // Friend-request messages get their delivery status forced before the values are built,
        // which also changes msg itself.
        if(msg.getMsgType()==XMPPConstant.MESSAGE_TYPE_ADD_FRIEND)
            msg.setDeliveryStatus(XMPPConstant.DS_SENT_OR_READ);
        values.put("msg_from", msg.FromId);
        values.put("msg_toid", msg.ToId);
        values.put("msg_toname", msg.ToName);
        values.put("msg_toalias", msg.ToAlias);
        values.put("msg_toavatar", msg.ToAvatar);
        values.put("msg_content", msg.Content);
        values.put("msg_type", msg.MsgType);
        values.put("msg_issend", msg.IsSend);
        values.put("msg_date", msg.CreateTime);
        values.put("load_status", msg.LoadStatus);
        values.put("delivery_status", msg.DeliveryStatus);
        values.put("file_url", msg.FileUrl);
        values.put("file_path", msg.FilePath);
        values.put("thum_url", msg.ThumUrl);
        values.put("thum_path", msg.ThumPath);
        values.put("audio_content", msg.AudioContent);
        values.put("play_time", msg.PlayTime);
        values.put("packet_id", msg.PacketId);
        Uri uri= mContentResolver.insert(MessageProvider.CONTENT_URI, values);
        // The text after the last slash of the returned row URI is taken as the id; for example,
        // path /message/42 gives "42" and MsgId 42. A non-numeric tail makes Long.valueOf throw
        // NumberFormatException.
        String id = uri.getPath().substring(uri.getPath().lastIndexOf("/") + 1, uri.getPath().length());
        msg.MsgId = Long.valueOf(id);
    }
    /**
     * Reads every row from the cursor's current position onward into a new list in cursor order,
     * then closes the cursor, so the caller gives up the cursor and must not reuse it. A fresh
     * cursor sits before the first row, so all of its rows are visited, and an empty cursor gives
     * an empty list.
     */
    public List<MessageInfo> findMessages(Cursor cursor){
        List<MessageInfo> list=new ArrayList<MessageInfo>();
        while (cursor.moveToNext()){
            MessageInfo message=new MessageInfo();
            // getColumnIndexOrThrow makes a missing column fail at once with
            // IllegalArgumentException instead of reading index -1.
            message.MsgId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            message.FromId = cursor.getString(cursor.getColumnIndexOrThrow("msg_from"));
            message.ToId = cursor.getString(cursor.getColumnIndexOrThrow("msg_toid"));
            message.ToAlias = cursor.getString(cursor.getColumnIndexOrThrow("msg_toalias"));
            message.ToAvatar = cursor.getString(cursor.getColumnIndexOrThrow("msg_toavatar"));
            message.PacketId = cursor.getString(cursor.getColumnIndexOrThrow("packet_id"));
            message.MsgType = cursor.getInt(cursor.getColumnIndexOrThrow("msg_type"));
            message.Content = cursor.getString(cursor.getColumnIndexOrThrow("msg_content"));
            message.FileUrl = cursor.getString(cursor.getColumnIndexOrThrow("file_url"));
            message.ThumUrl = cursor.getString(cursor.getColumnIndexOrThrow("thum_url"));
            message.ThumPath = cursor.getString(cursor.getColumnIndexOrThrow("thum_path"));
            message.DeliveryStatus = cursor.getInt(cursor.getColumnIndexOrThrow("delivery_status"));
            message.LoadStatus = cursor.getInt(cursor.getColumnIndexOrThrow("load_status"));
            message.AudioContent = cursor.getString(cursor.getColumnIndexOrThrow("audio_content"));
            message.PlayTime = cursor.getInt(cursor.getColumnIndexOrThrow("play_time"));
            message.CreateTime = cursor.getLong(cursor.getColumnIndexOrThrow("msg_date"));
            list.add(message);
        }
        cursor.close();
        return list;
    }
    /**
     * Selects outgoing rows (msg_issend = 1) of one sender whose delivery_status is 0 and
     * load_status is 2; the single ? binds the sender account.
     */
    private static final String SEND_OFFLINE_SELECTION = "msg_issend = 1 AND delivery_status = 0 AND load_status = 2 AND msg_from = ? ";

    /**
     * Returns the account's rows matching SEND_OFFLINE_SELECTION in the provider's default order,
     * mapped column by column, and closes its cursor before returning.
     */
    public List<MessageInfo> findOfflineMessages(String account) {
        List<MessageInfo> list = new ArrayList<MessageInfo>();
        Cursor cursor = mContentResolver.query(MessageProvider.CONTENT_URI, new String[]{"*"},
                SEND_OFFLINE_SELECTION, new String[]{account}, null);
        while (cursor.moveToNext()){
            MessageInfo message=new MessageInfo();
            message.MsgId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            message.FromId = cursor.getString(cursor.getColumnIndexOrThrow("msg_from"));
            message.ToId = cursor.getString(cursor.getColumnIndexOrThrow("msg_toid"));
            message.ToAlias = cursor.getString(cursor.getColumnIndexOrThrow("msg_toalias"));
            message.ToAvatar = cursor.getString(cursor.getColumnIndexOrThrow("msg_toavatar"));
            message.PacketId = cursor.getString(cursor.getColumnIndexOrThrow("packet_id"));
            message.MsgType = cursor.getInt(cursor.getColumnIndexOrThrow("msg_type"));
            message.Content = cursor.getString(cursor.getColumnIndexOrThrow("msg_content"));
            message.FileUrl = cursor.getString(cursor.getColumnIndexOrThrow("file_url"));
            message.FilePath = cursor.getString(cursor.getColumnIndexOrThrow("file_path"));
            message.ThumUrl = cursor.getString(cursor.getColumnIndexOrThrow("thum_url"));
            message.ThumPath = cursor.getString(cursor.getColumnIndexOrThrow("thum_path"));
            message.DeliveryStatus = cursor.getInt(cursor.getColumnIndexOrThrow("delivery_status"));
            message.LoadStatus = cursor.getInt(cursor.getColumnIndexOrThrow("load_status"));
            message.AudioContent = cursor.getString(cursor.getColumnIndexOrThrow("audio_content"));
            message.PlayTime = cursor.getInt(cursor.getColumnIndexOrThrow("play_time"));
            message.CreateTime = cursor.getLong(cursor.getColumnIndexOrThrow("msg_date"));
            list.add(message);
        }
        cursor.close();
        return list;
    }


    /**
     * Returns one page of at most 10 messages from one sender to one recipient, oldest first,
     * skipping the offset newest matching rows.
     */
    public ArrayList<MessageInfo> findChatMessage(String from,String to,int offset) {
        ArrayList<MessageInfo> list = new ArrayList<MessageInfo>();
        // 排除消息类型 4 和 5
        String selection="msg_toid=? AND msg_from=? AND msg_type!=4 AND msg_type!=5";
        // Descending _id order makes LIMIT offset,10 count from the newest row; for example, with
        // ids 1 to 25 and offset 10, the query yields ids 15 down to 6.
        String orderBy = " order by _id desc limit ?,? ";
        String sql="select * from message where "+selection+orderBy;
        // Bind order follows the placeholders: to fills msg_toid, from fills msg_from, then come
        // the offset and the fixed page size of 10.
        String[] args={String.valueOf(to),String.valueOf(from),String.valueOf(offset),"10"};
        // The table name message is written into the SQL string, so it must match the provider's
        // table.
        Cursor cursor = messageProvider.query(sql,args);
        while (cursor.moveToNext()) {
            MessageInfo message=new MessageInfo();
            message.MsgId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            message.FromId = cursor.getString(cursor.getColumnIndexOrThrow("msg_from"));
            message.ToId = cursor.getString(cursor.getColumnIndexOrThrow("msg_toid"));
            message.ToAlias = cursor.getString(cursor.getColumnIndexOrThrow("msg_toalias"));
            message.ToAvatar = cursor.getString(cursor.getColumnIndexOrThrow("msg_toavatar"));
            message.PacketId = cursor.getString(cursor.getColumnIndexOrThrow("packet_id"));
            message.MsgType = cursor.getInt(cursor.getColumnIndexOrThrow("msg_type"));
            message.Content = cursor.getString(cursor.getColumnIndexOrThrow("msg_content"));
            message.FileUrl = cursor.getString(cursor.getColumnIndexOrThrow("file_url"));
            message.FilePath = cursor.getString(cursor.getColumnIndexOrThrow("file_path"));
            message.ThumUrl = cursor.getString(cursor.getColumnIndexOrThrow("thum_url"));
            message.ThumPath = cursor.getString(cursor.getColumnIndexOrThrow("thum_path"));
            message.PlayTime = cursor.getInt(cursor.getColumnIndexOrThrow("play_time"));
            message.IsSend = cursor.getInt(cursor.getColumnIndexOrThrow("msg_issend"));
            message.DeliveryStatus = cursor.getInt(cursor.getColumnIndexOrThrow("delivery_status"));
            message.LoadStatus = cursor.getInt(cursor.getColumnIndexOrThrow("load_status"));
            message.PlayTime = cursor.getInt(cursor.getColumnIndexOrThrow("play_time"));
            message.AudioContent = cursor.getString(cursor.getColumnIndexOrThrow("audio_content"));
            message.CreateTime = cursor.getLong(cursor.getColumnIndexOrThrow("msg_date"));
            // Inserting each row at index 0 reverses the descending result into ascending _id
            // order, so ids 15 down to 6 from the example end up as 6 through 15.
            list.add(0,message);
        }
        cursor.close();
        return list;
    }

    /**
     * Maps only the row the cursor points at now and neither moves nor closes it, so the caller
     * positions the cursor first and keeps ownership of it.
     */
    public MessageInfo getMessageFromCursor(Cursor cursor){
        MessageInfo message=new MessageInfo();
        message.MsgId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        message.FromId = cursor.getString(cursor.getColumnIndexOrThrow("msg_from"));
        message.ToId = cursor.getString(cursor.getColumnIndexOrThrow("msg_toid"));
        message.ToAlias = cursor.getString(cursor.getColumnIndexOrThrow("msg_toalias"));
        message.ToAvatar = cursor.getString(cursor.getColumnIndexOrThrow("msg_toavatar"));
        message.PacketId = cursor.getString(cursor.getColumnIndexOrThrow("packet_id"));
        message.MsgType = cursor.getInt(cursor.getColumnIndexOrThrow("msg_type"));
        message.Content = cursor.getString(cursor.getColumnIndexOrThrow("msg_content"));
        message.FileUrl = cursor.getString(cursor.getColumnIndexOrThrow("file_url"));
        message.FilePath = cursor.getString(cursor.getColumnIndexOrThrow("file_path"));
        message.ThumUrl = cursor.getString(cursor.getColumnIndexOrThrow("thum_url"));
        message.ThumPath = cursor.getString(cursor.getColumnIndexOrThrow("thum_path"));
        message.DeliveryStatus = cursor.getInt(cursor.getColumnIndexOrThrow("delivery_status"));
        message.LoadStatus = cursor.getInt(cursor.getColumnIndexOrThrow("load_status"));
        message.PlayTime = cursor.getInt(cursor.getColumnIndexOrThrow("play_time"));
        message.AudioContent = cursor.getString(cursor.getColumnIndexOrThrow("audio_content"));
        message.CreateTime = cursor.getLong(cursor.getColumnIndexOrThrow("msg_date"));
        return message;
    }

    /**
     * 更新消息
     *
     * @param msg
     */
    public void updateMessage(MessageInfo msg) {
        // The row is addressed by msg.MsgId, so msg must already carry its row id, for example as
        // set by addMessage. Every listed column is then written from msg's current fields.
        Uri rowuri=Uri.parse("content://com.chat.xmpp.provider.Messages/message/"+msg.MsgId);
        ContentValues values = new ContentValues();
        values.put("msg_from", msg.FromId);
        values.put("msg_toid", msg.ToId);
        values.put("msg_toname", msg.ToName);
        values.put("msg_toalias", msg.ToAlias);
        values.put("msg_toavatar", msg.ToAvatar);
        values.put("msg_content", msg.Content);
        values.put("msg_type", msg.MsgType);
        values.put("msg_issend", msg.IsSend);
        values.put("msg_date", msg.CreateTime);
        values.put("load_status", msg.LoadStatus);
        values.put("delivery_status", msg.DeliveryStatus);
        values.put("file_url", msg.FileUrl);
        values.put("file_path", msg.FilePath);
        values.put("thum_url", msg.ThumUrl);
        values.put("thum_path", msg.ThumPath);
        values.put("play_time", msg.PlayTime);
        values.put("audio_content", msg.AudioContent);
        values.put("packet_id", msg.PacketId);
        context.getContentResolver().update(rowuri, values, null, null);
    }

    /**
     * 更新消息的发送状态
     *
     * @param packetID
     */
    public void changeMessageDeliveryStatus(String packetID, int new_status) {
        // Matches by packet_id rather than row id, and only among outgoing rows (msg_issend = 1),
        // so an incoming row with the same packet id is left alone. Every matching outgoing row is
        // changed, and when none match nothing changes.
        ContentValues cv = new ContentValues();
        cv.put("delivery_status", new_status);
        // The collection URI carries no id segment, so the where clause alone picks the rows.
        Uri rowuri=Uri.parse("content://com.chat.xmpp.provider.Messages/message");
        mContentResolver.update(rowuri, cv, "packet_id = ? AND msg_issend = 1", new String[]{packetID});
    }
    /**
     * 更新消息的加载状态
     *
     * @param id
     */
    public void updateMessageLoadStatus(int id, int loadStatus) {
        // Only load_status changes on the row whose _id is id; every other column keeps its value.
        Uri rowuri = Uri.parse("content://com.chat.xmpp.provider.Messages/message/" + id);
        L.d("markAsRead: "+ rowuri);
        ContentValues values = new ContentValues();
        values.put("load_status", loadStatus);
        context.getContentResolver().update(rowuri, values, null, null);
    }

    /**
     * 标记消息为已读状态
     *
     * @param id
     */
    public void updateMessageReaded(long id) {
        // Only delivery_status changes on row id, set to DS_SENT_OR_READ, the same value
        // addMessage forces on friend requests.
        Uri rowuri = Uri.parse("content://com.chat.xmpp.provider.Messages/message/" + id);
        L.d("markAsRead: "+ rowuri);
        ContentValues values = new ContentValues();
        values.put("delivery_status", XMPPConstant.DS_SENT_OR_READ);
        context.getContentResolver().update(rowuri, values, null, null);
    }

    /**
     * Counts incoming rows (msg_issend = 0) whose msg_from is account and whose delivery_status is
     * 0. The aggregate yields a single row, so the loop leaves count at that row's first column.
     * count(packet_id) skips rows whose packet_id is NULL, and msg_date and msg_content are
     * fetched but never read.
     */
    public int getMessageUnReaded(String account) {
        int count=0;
        String selection = "msg_from = ? AND msg_issend = 0 AND delivery_status = 0";
        Cursor msgcursor = mContentResolver.query(
                MessageProvider.CONTENT_URI, new String[] { "count(packet_id)",
                        "msg_date", "msg_content" }, selection,
                new String[] { String.valueOf(account) }, null);
        // On an empty cursor moveToFirst leaves isAfterLast true, so count stays 0.
        msgcursor.moveToFirst();
        while (!msgcursor.isAfterLast()) {
            count = msgcursor.getInt(0);
            msgcursor.moveToNext();
        }
        msgcursor.close();
        return count;
    }

    /**
     * The same count narrowed to one pair, with to binding msg_toid and from binding msg_from;
     * SessionDao.findSessions calls this once for each session row.
     */
    public int getMessageUnReaded(String from,String to) {
        int count=0;
        String selection = "msg_toid = ? AND msg_from = ? AND msg_issend = 0 AND delivery_status = 0";
        Cursor msgcursor = mContentResolver.query(
                MessageProvider.CONTENT_URI, new String[] { "count(packet_id)",
                        "msg_date", "msg_content" }, selection,
                new String[] { String.valueOf(to), String.valueOf(from) }, null);
        msgcursor.moveToFirst();
        while (!msgcursor.isAfterLast()) {
            count = msgcursor.getInt(0);
            msgcursor.moveToNext();
        }
        msgcursor.close();
        return count;
    }
}
