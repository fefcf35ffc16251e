/*
 * Android bound service that owns one XMPP connection. Login builds a fresh connection on a
 * background thread, attaches a close listener and a message-packet listener, authenticates, then
 * publishes the connection in mXMPPConnection and BaseApplication.xmppConnection. sendMessage
 * stores each outgoing message and its session through the DAOs and tries sendPacket; a message
 * that could not go out keeps status DS_NEW and is retried by sendOfflineMessages right after the
 * next successful login. Status changes reach the single registered callback on the main thread,
 * and mSentPacketIds, cleared at each login, makes sendPacket skip a packet id already sent on the
 * current connection.
 */
package com.chat.xmpp.service;

import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.base.BaseApplication;
import com.chat.entity.MessageInfo;
import com.chat.entity.Notice;
import com.chat.xmpp.dao.MessageDao;
import com.chat.xmpp.dao.SessionDao;
import com.chat.xmpp.listenser.MessageListener;
import com.config.XMPPConstant;
import com.utils.FastJsonUtil;
import com.utils.L;
import com.utils.PreferenceUtils;
import com.utils.StringUtil;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * XMPP聊天服务: 登录, 连接状态回调, 发送消息(未连接时存入离线队列, 登录后补发), 新消息通知
 */
public class XXService extends BaseService {
	public static final String XMPP_DOMAIN = "chat.example";
	public static final int DISCONNECTED = -1;
	public static final int CONNECTED = 0;
	public static final int CONNECTING = 1;

	private IBinder mBinder = new XXBinder();
	private Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Only one callback is kept; registering another replaces it.
	 */
	private IConnectionStatusCallback mConnectionStatusCallback;
	/**
	 * Written by the login thread and read from callers' threads, hence volatile; readers copy it
	 * to a local first because disconnect may set it to null meanwhile.
	 */
	private volatile XMPPConnection mXMPPConnection;
	private Thread mLoginThread;
	private MessageDao messageDao;
	private SessionDao sessionDao;
	// 本次连接已发出的消息, 避免离线补发与界面重发重复
	private Set<String> mSentPacketIds = Collections.synchronizedSet(new HashSet<String>());

	public class XXBinder extends Binder {
		public XXService getService() {
			return XXService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		super.onBind(intent);
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		messageDao = new MessageDao(this);
		sessionDao = new SessionDao(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		disconnect();
	}

	public void registerConnectionStatusCallback(IConnectionStatusCallback cb) {
		mConnectionStatusCallback = cb;
	}

	public void unRegisterConnectionStatusCallback() {
		mConnectionStatusCallback = null;
	}

	public boolean isAuthenticated() {
		XMPPConnection conn = mXMPPConnection;
		return conn != null && conn.isConnected() && conn.isAuthenticated();
	}

	/**
	 * 在后台线程登录, 结果通过连接状态回调通知(主线程)
	 */
	public synchronized void Login(final String account, final String password) {
		// A call made while a login is still running is ignored, credentials included.
		if (mLoginThread != null && mLoginThread.isAlive())
			return;
		postConnectionStatus(CONNECTING, "");
		mLoginThread = new Thread("XXService-login") {
			@Override
			public void run() {
				// Drops any previous connection first so only one is live; this runs off the main
				// thread, so disconnect closes it inline before the new one connects.
				disconnect();
				final XMPPConnection conn = createConnection();
				try {
					conn.connect();
					conn.addConnectionListener(new AbstractConnectionListener() {
						@Override
						public void connectionClosedOnError(Exception e) {
							// Errors from a connection that has since been replaced or dropped are
							// ignored; only the published connection reports DISCONNECTED.
							if (conn == mXMPPConnection)
								postConnectionStatus(DISCONNECTED, e.getMessage());
						}
					});
					conn.addPacketListener(new MessageListener(XXService.this), new PacketTypeFilter(Message.class));
					conn.login(account, password);
					// Published after login succeeds and before sendOfflineMessages, because
					// sendPacket reads mXMPPConnection and would treat every queued message as
					// unsendable otherwise.
					mXMPPConnection = conn;
					BaseApplication.xmppConnection = conn;
					// Ids recorded on an earlier connection must not suppress sends on this one.
					mSentPacketIds.clear();
					sendOfflineMessages(account);
					postConnectionStatus(CONNECTED, "");
				} catch (Exception e) {
					L.e("login failed: " + e.getMessage());
					// The half-open connection was never published, so it is closed here directly.
					conn.disconnect();
					postConnectionStatus(DISCONNECTED, e.getMessage());
				}
			}
		};
		mLoginThread.start();
	}

	private XMPPConnection createConnection() {
		ConnectionConfiguration config = new ConnectionConfiguration(XMPPConstant.XMPP_HOST, XMPPConstant.XMPP_PORT,
				XMPP_DOMAIN);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setSASLAuthenticationEnabled(true);
		// Automatic reconnection is off; after a dropped connection another Login call is needed.
		config.setReconnectionAllowed(false);
		config.setSendPresence(true);
		SASLAuthentication.supportSASLMechanism("PLAIN", 0);
		return new XMPPConnection(config);
	}

	private void disconnect() {
		final XMPPConnection conn = mXMPPConnection;
		mXMPPConnection = null;
		if (conn == null)
			return;
		// Clears the shared reference only if it still points at this connection.
		if (BaseApplication.xmppConnection == conn)
			BaseApplication.xmppConnection = null;
		// On the main thread the blocking close runs on a separate thread; on any other thread it
		// runs inline.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			new Thread() {
				@Override
				public void run() {
					conn.disconnect();
				}
			}.start();
		} else {
			conn.disconnect();
		}
	}

	private void postConnectionStatus(final int status, final String reason) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Checked when the post runs rather than when queued, so a callback unregistered
				// in between receives nothing.
				if (mConnectionStatusCallback != null)
					mConnectionStatusCallback.connectionStatusChanged(status, reason);
			}
		});
	}

	/**
	 * 保存消息及会话; 已连接则发送(状态2), 未连接则留在离线队列(状态0), 登录后补发
	 */
	public void sendMessage(MessageInfo msg) {
		// A packet id is assigned once and kept, so a resend of the same MessageInfo is recognized
		// by mSentPacketIds.
		if (StringUtil.isNullOrEmpty(msg.PacketId))
			msg.PacketId = Packet.nextID();
		if (msg.CreateTime == 0)
			msg.CreateTime = System.currentTimeMillis();
		msg.IsSend = XMPPConstant.OUTGOING;
		// Only a message not yet stored (MsgId 0) is added, so resending a stored message updates
		// its row instead of adding another.
		if (msg.MsgId == 0)
			messageDao.addMessage(msg);
		// DS_SENT_OR_READ when the packet went out or was already sent on this connection; DS_NEW
		// otherwise, which leaves it for sendOfflineMessages.
		msg.DeliveryStatus = sendPacket(msg) ? XMPPConstant.DS_SENT_OR_READ : XMPPConstant.DS_NEW;
		messageDao.updateMessage(msg);
		sessionDao.updateSession(msg);
	}

	/** 补发离线队列中的消息 */
	private void sendOfflineMessages(String account) {
		// A message that still fails keeps its status and is tried again at the next login;
		// session rows are not touched here.
		for (MessageInfo msg : messageDao.findOfflineMessages(account)) {
			msg.IsSend = XMPPConstant.OUTGOING;
			if (sendPacket(msg))
				messageDao.changeMessageDeliveryStatus(msg.PacketId, XMPPConstant.DS_SENT_OR_READ);
		}
	}

	/** 以JSON消息体发出, 未登录或发送失败返回false */
	private boolean sendPacket(MessageInfo msg) {
		XMPPConnection conn = mXMPPConnection;
		if (conn == null || !conn.isAuthenticated())
			return false;
		// Reports success without sending again, so a message sent once on this connection is not
		// delivered twice when resent.
		if (mSentPacketIds.contains(msg.PacketId))
			return true;
		// Blank sender details are filled from preferences and written into msg, so sendMessage's
		// following updateMessage stores them too.
		if (StringUtil.isNullOrEmpty(msg.FromName))
			msg.FromName = PreferenceUtils.getPrefString(this, "IdentityUserName", "");
		if (StringUtil.isNullOrEmpty(msg.FromAlias))
			msg.FromAlias = PreferenceUtils.getPrefString(this, "UserNickName", "");
		if (StringUtil.isNullOrEmpty(msg.FromAvatar))
			msg.FromAvatar = PreferenceUtils.getPrefString(this, "UserAvatarPath", "");
		// 本地文件路径不随消息发出
		String filePath = msg.FilePath, thumPath = msg.ThumPath;
		msg.FilePath = null;
		msg.ThumPath = null;
		// The recipient address is ToId plus the fixed domain; the body is the whole MessageInfo
		// serialized as JSON.
		Message message = new Message(msg.ToId + "@" + XMPP_DOMAIN, Message.Type.chat);
		message.setPacketID(msg.PacketId);
		message.setBody(FastJsonUtil.toJSONString(msg));
		// Restored right after serialization so the caller's object, and the row saved from it,
		// keep the local paths.
		msg.FilePath = filePath;
		msg.ThumPath = thumPath;
		try {
			conn.sendPacket(message);
		} catch (IllegalStateException e) {
			L.e("send failed: " + e.getMessage());
			return false;
		}
		mSentPacketIds.add(msg.PacketId);
		return true;
	}

	/** 收到新消息, 发出通知 */
	public void newMessage(Notice notice) {
		notifyClient(notice, true);
	}
}
