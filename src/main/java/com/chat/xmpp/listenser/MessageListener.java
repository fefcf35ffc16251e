/*
 * Handles packets from the XMPP connection, keeping only Message packets that have a body.
 * Received carbon copies are unwrapped to their forwarded message, and sent carbon copies end
 * processing early. Each kept message becomes a MessageInfo seen from the local user's side, with
 * the remote party in the To fields and the local identity from preferences in the From fields. It
 * is then saved through MessageDao, its session is upserted through SessionDao, an ACTION_NEW_MSG
 * broadcast is sent, and a Notice is passed to the hosting XXService.
 */
package com.chat.xmpp.listenser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.chat.entity.MessageInfo;
import com.chat.entity.Notice;
import com.chat.xmpp.dao.MessageDao;
import com.chat.xmpp.dao.SessionDao;
import com.chat.xmpp.service.XXService;
import com.config.XMPPConstant;
import com.utils.FastJsonUtil;
import com.utils.L;
import com.utils.PreferenceUtils;
import com.utils.XMPPHelper;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.carbons.Carbon;
import org.jivesoftware.smackx.carbons.CarbonManager;
import org.jivesoftware.smackx.packet.DelayInfo;

/**
 * MessageListener
 * <p/>
 * 消息监听器, 用于监听服务器发来的消息
 */
public class MessageListener implements PacketListener {

    /**
     * Appended to the sender's id and alias for friend-request and friend-added messages, so these
     * get a session key separate from the normal chat with that sender.
     */
    private final String AddFriendRequest = "请求添加你为好友";
    private final String AddFriendSuccess = "添加好友成功";
    Context context = null;
    XXService service = null;
    MessageDao messageDao;
    SessionDao sessionDao;

    /**
     * The context must be the XXService itself, because it is cast to that type and construction
     * fails with a ClassCastException otherwise.
     */
    public MessageListener(Context context) {
        this.context = context;
        service = (XXService) context;
        messageDao = new MessageDao(context);
        sessionDao = new SessionDao(context);
    }

    @Override
    public void processPacket(Packet packet) {
        try {
            if (packet instanceof Message) {
                Message msg = (Message) packet;
                String chatMessage = msg.getBody();

                Carbon cc = CarbonManager.getCarbon(msg);
                // 如果是收到的消息同步. 则交换取出转发信息
                if (cc != null && cc.getDirection() == Carbon.Direction.received) {
                    L.d("carbon: " + cc.toXML());
                    // From here on msg is the message wrapped in the carbon, so the timestamp,
                    // sender and packet id below come from it, not from the wrapper.
                    msg = (Message) cc.getForwarded().getForwardedPacket(); // 转发的消息
                    chatMessage = msg.getBody();
                } else if (cc != null && cc.getDirection() == Carbon.Direction.sent) {
                    // 如果是自己发送的消息同步. 则解析后直接返回
                    L.d("carbon: " + cc.toXML());
                    Message sentMsg = (Message) cc.getForwarded().getForwardedPacket(); // 转发的消息
                    String sentBody = sentMsg.getBody();
                    if (sentBody != null) {
                        String toID = XMPPHelper.splitJidAndServer(sentMsg.getTo());
                        String fromID = XMPPHelper.splitJidAndServer(sentMsg.getFrom());
                        MessageInfo msgInfo = FastJsonUtil.parseObject(sentBody, MessageInfo.class);
                        msgInfo.setFromId(fromID);
                        msgInfo.setToId(toID);
                        msgInfo.setIsSend(XMPPConstant.OUTGOING);
                        msgInfo.setDeliveryStatus(XMPPConstant.DS_SENT_OR_READ);
                        msgInfo.setCreateTime(System.currentTimeMillis());
                        msgInfo.setPacketId(sentMsg.getPacketID());
                    }
                    // Copies of the user's own outgoing messages stop here and are neither stored,
                    // broadcast nor notified.
                    return;
                }

                if (chatMessage != null) {
                    // This prefix reaches only system messages; the JSON path re-reads the raw
                    // body and prefixes its Content separately.
                    if (msg.getType() == Message.Type.error) {
                        chatMessage = "<Error> " + chatMessage;
                    }

                    // 解析延迟时间(延迟消息)
                    DelayInfo timestamp = (DelayInfo) msg.getExtension("delay", "urn:xmpp:delay");
                    // The newer delayed-delivery extension is tried first, then the legacy one;
                    // with neither, the local receive time is used, so offline messages keep their
                    // original send time.
                    if (timestamp == null)
                        timestamp = (DelayInfo) msg.getExtension("x", "jabber:x:delay");

                    long ts;
                    if (timestamp != null)
                        ts = timestamp.getStamp().getTime();
                    else
                        ts = System.currentTimeMillis();

                    String fromJID = msg.getFrom();
                    String fromID = XMPPHelper.splitJidAndServer(msg.getFrom());
                    MessageInfo msgInfo = new MessageInfo();
                    String toID;

                    // 首先特判系统消息
                    if (fromJID.equals(fromID)) {
                        toID = PreferenceUtils.getPrefString(context, "IdentityUserId", "");
                        msgInfo.FromId = toID;
                        msgInfo.ToId = fromID;
                        msgInfo.ToName = "系统消息";
                        msgInfo.ToAlias = "系统消息";
                        msgInfo.Content = chatMessage;
                        msgInfo.MsgType = XMPPConstant.MESSAGE_TYPE_TEXT;
                    } else {
                        toID = XMPPHelper.splitJidAndServer(msg.getTo());
                        // Other messages carry a JSON-encoded MessageInfo whose From fields
                        // describe the sender; they are copied into the To fields before the From
                        // fields are overwritten with local profile data, so that order must be
                        // kept.
                        msgInfo = FastJsonUtil.parseObject(msg.getBody(), MessageInfo.class);
                        if (msg.getType() == Message.Type.error)
                            msgInfo.Content = "<Error> " + msgInfo.Content;
                        // The record is flipped to the local user's view: FromId is this account
                        // and ToId is the remote sender.
                        msgInfo.FromId = toID;
                        msgInfo.ToId = fromID;
                        msgInfo.ToName = msgInfo.FromName;
                        msgInfo.ToAlias = msgInfo.FromAlias;
                        msgInfo.ToAvatar = msgInfo.FromAvatar;
                        msgInfo.DeliveryStatus = XMPPConstant.DS_NEW;
                        msgInfo.LoadStatus = XMPPConstant.MESSAGE_STATE_FINISH_SUCCESSED;

                        // 再次特判添加好友请求消息 添加好友成功消息
                        if (msgInfo.MsgType == XMPPConstant.MESSAGE_TYPE_ADD_FRIEND) {
                            // For example, sender id "alice" yields a ToId of "alice" plus
                            // AddFriendRequest, while ToName keeps the bare id, and
                            // DS_SENT_OR_READ replaces DS_NEW.
                            msgInfo.ToId = fromID + AddFriendRequest;
                            msgInfo.ToName = fromID;
                            msgInfo.ToAlias = msgInfo.FromAlias + AddFriendRequest;
                            msgInfo.DeliveryStatus = XMPPConstant.DS_SENT_OR_READ;
                        } else if (msgInfo.MsgType == XMPPConstant.MESSAGE_TYPE_ADD_FRIEND_SUCCESS) {
                            msgInfo.ToId = fromID + AddFriendSuccess;
                            msgInfo.ToName = fromID;
                            msgInfo.ToAlias = msgInfo.FromAlias + AddFriendSuccess;
                            msgInfo.DeliveryStatus = XMPPConstant.DS_SENT_OR_READ;
                        }
                    }

                    msgInfo.FromName = PreferenceUtils.getPrefString(context, "IdentityUserName", "");
                    msgInfo.FromAlias = PreferenceUtils.getPrefString(context, "UserNickName", "");
                    msgInfo.FromAvatar = PreferenceUtils.getPrefString(context, "UserAvatarPath", "");
                    msgInfo.IsSend = XMPPConstant.INCOMING;
                    msgInfo.CreateTime = ts;
                    msgInfo.PacketId = msg.getPacketID();
                    messageDao.addMessage(msgInfo);
                    // The message is stored first, then the session for this pair (its To id
                    // suffixed for friend requests) is updated or created from it.
                    if (sessionDao.isSessionInDB(msgInfo.FromId, msgInfo.ToId))
                        sessionDao.updateSession(msgInfo);
                    else
                        sessionDao.addSession(msgInfo);

                    // 发广播, 消息到来
                    Intent intent = new Intent(XMPPConstant.ACTION_NEW_MSG);
                    // Restricting the intent to this app's package keeps the broadcast from
                    // reaching other apps.
                    intent.setPackage(context.getPackageName());
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("msg", msgInfo);
                    // Receivers must unwrap twice: the "msg" extra is a Bundle whose "msg" entry
                    // is the serialized MessageInfo.
                    intent.putExtra("msg", bundle);
                    context.sendBroadcast(intent);

                    Notice notice = new Notice();
                    // The notice takes the To fields because after the flip they describe the
                    // remote sender, or the suffixed friend-request key.
                    notice.NoticeFromId = msgInfo.ToId;
                    notice.NoticeFromName = msgInfo.ToName;
                    notice.NoticeFromAlias = msgInfo.ToAlias;
                    notice.NoticeFromAvatar = msgInfo.ToAvatar;
                    notice.NoticeContent = msgInfo.Content;
                    notice.NoticeType = msgInfo.MsgType;
                    service.newMessage(notice);
                }
            }

        } catch (Exception e) {
            // Any exception thrown above is logged and swallowed, so the listener keeps receiving
            // later packets while the remaining steps for this one are skipped.
            L.e("failed to process packet:");
            e.printStackTrace();
        }
    }
}
