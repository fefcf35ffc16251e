/*
 * Lists the signed-in account's recent chat sessions. Although it extends SimpleCursorAdapter, it
 * is built with no cursor and overrides count, item and view to read a list of Session. requery()
 * fills that list from SessionDao, using the IdentityUserId preference; until it is called, the
 * list is empty. Each row shows an avatar (a system head for add-friend messages or the system id,
 * otherwise an asynchronous load checked against the view tag), the alias, a formatted time, a
 * message preview and an unread badge. Chat history is deleted through the content resolver after
 * a confirmation dialog.
 */
package com.chat.adapter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.chat.entity.Session;
import com.chat.xmpp.dao.SessionDao;
import com.chat.xmpp.db.MessageProvider;
import com.cinema.activity.R;
import com.config.XMPPConstant;
import com.evnodor.AsyncDataLoader;
import com.evnodor.AsyncImageLoader;
import com.evnodor.BitmapLoadCallback;
import com.utils.DateUtils;
import com.utils.PreferenceUtils;
import com.utils.StringUtil;
import com.utils.XMPPHelper;
import com.view.CustomDialog;
import com.view.EmoticonsTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 类说明：就是会话界面List的适配器
 */
public class SessionAdapter extends SimpleCursorAdapter {

    private Activity context;
    private List<Session> recentChats;
    private SessionDao sessionDao;
    private String account = null;
    private ContentResolver mContentResolver;
    private AsyncImageLoader imageLoader;
    /**
     * 访问网络的异步任务对象
     */
    private AsyncDataLoader dataLoader;
    /**
     * 访问网络的结果对象
     */
    private AsyncDataLoader.RequestResult infoResult;
    private ViewHolder viewHolder;

    String requestUrl;
    Map<String, Object> params;

    public SessionAdapter(Activity context) {
        // Layout 0 and a null cursor, from and to are passed because the cursor binding is never
        // used; getCount, getItem and getView are all overridden.
        super(context, 0, null, null, null);
        this.context = context;
        sessionDao = new SessionDao(context);
        dataLoader = new AsyncDataLoader();
        imageLoader = new AsyncImageLoader();
        recentChats = new ArrayList<Session>();
        mContentResolver = context.getContentResolver();
    }

    /**
     * The old list is cleared before it is replaced, so a reference taken earlier through getList
     * sees an empty list. The account falls back to "" when the preference is missing.
     */
    public void requery() {
        if (null != recentChats && recentChats.size() > 0)
            recentChats.clear();
        account = PreferenceUtils.getPrefString(context, "IdentityUserId", "");// 从SP中读取账号
        recentChats = sessionDao.findSessions(account);
    }

    @Override
    public int getCount() {
        return recentChats.size();
    }

    @Override
    public Object getItem(int position) {
        return recentChats.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public final int getItemViewType(int position) {
        return recentChats.get(position).getMsgType();
    }

    public List<Session> getList() {
        return this.recentChats;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 会话对象
        final Session recentChat = recentChats.get(position);
        // 更新时间
        long dateMilliseconds = recentChat.getCreateTime();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.chat_session_listview_item, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_recent_avatar = (ImageView) convertView.findViewById(R.id.iv_recent_avatar);
            viewHolder.tv_recent_name = (TextView) convertView.findViewById(R.id.tv_recent_name);
            viewHolder.tv_recent_msg = (EmoticonsTextView) convertView.findViewById(R.id.tv_recent_msg);
            viewHolder.tv_recent_time = (TextView) convertView.findViewById(R.id.tv_recent_time);
            viewHolder.tv_recent_unread = (TextView) convertView.findViewById(R.id.tv_recent_unread);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 如果是系统信息
        if (recentChat.getMsgType() == XMPPConstant.MESSAGE_TYPE_ADD_FRIEND || recentChat.getToId().equals("chat.example")) {
            viewHolder.iv_recent_avatar.setImageResource(R.drawable.ic_system_head);
            viewHolder.iv_recent_avatar.setTag(null);
        } else {
            // 加载对方的头像, 先还原默认头像, 以免复用的行显示上一个会话的头像;
            // 头像地址记在视图上, 以免复用前发出的加载晚到时盖住这一行
            viewHolder.iv_recent_avatar.setImageResource(R.drawable.ic_default_head);
            viewHolder.iv_recent_avatar.setTag(recentChat.getToAvatar());
            // With no avatar path, no load starts and the default head stays visible.
            if (!StringUtil.isNullOrEmpty(recentChat.getToAvatar())) {
                // 获取头像
                imageLoader.loadBitmap(viewHolder.iv_recent_avatar, recentChat.getToAvatar(), new BitmapLoadCallback() {
                    @Override
                    public void onObtainBitmap(Bitmap bitmap, ImageView imageView, String imageUrl) {
                        if (bitmap != null && imageUrl.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }
        // 好友名称
        viewHolder.tv_recent_name.setText(recentChat.getToAlias());
        // 聊天时间
        viewHolder.tv_recent_time.setText(DateUtils.getChatTime(dateMilliseconds));
        // Text messages pass through XMPPHelper to build a spannable for the EmoticonsTextView;
        // other types show their content as plain text.
        if (recentChat.getMsgType() == XMPPConstant.MESSAGE_TYPE_TEXT) {
            if (StringUtil.isNullOrEmpty(recentChat.getContent())) {
                viewHolder.tv_recent_msg.setText("");
            } else {
                viewHolder.tv_recent_msg.setText(XMPPHelper.convertNormalStringToSpannableString(context, recentChat.getContent(), true));
            }
        } else {
            viewHolder.tv_recent_msg.setText(recentChat.getContent());
        }
        // 未读消息数量
        if (recentChat.getUnReaded() > 0) {
            viewHolder.tv_recent_unread.setText(String.valueOf(recentChat.getUnReaded()));
        }
        viewHolder.tv_recent_unread.setVisibility(recentChat.getUnReaded() > 0 ? View.VISIBLE : View.GONE);
        // Raises the badge above its siblings so the other views do not cover it.
        viewHolder.tv_recent_unread.bringToFront();// 将view置于当前Z序列的顶部
        return convertView;
    }

    /**
     * 删除与该联系人的聊天记录
     */
    void removeChatHistory(String JID) {
        // Deletes every message row whose msg_toid equals JID; the session list is not reloaded
        // here.
        mContentResolver.delete(MessageProvider.CONTENT_URI, "msg_toid = ?", new String[]{JID});
    }

    /**
     * 删除聊天记录的提示对话框
     */
    void removeChatHistoryDialog(final String JID, String userName) {
        // The message is formatted with userName and JID; only the positive button deletes
        // anything, and the negative one just closes the dialog.
        new CustomDialog.Builder(context).setTitle(R.string.deleteChatHistory_title).setMessage(context.getString(R.string.deleteChatHistory_text, userName, JID)).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                removeChatHistory(JID);
            }
        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create().show();
    }

    static class ViewHolder {
        ImageView iv_recent_avatar;
        TextView tv_recent_name, tv_recent_unread, tv_recent_time;
        EmoticonsTextView tv_recent_msg;
    }
}
