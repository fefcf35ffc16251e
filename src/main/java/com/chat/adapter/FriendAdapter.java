/*
 * Turns a contact list into a flat list that places a header item before each run of contacts
 * sharing an uppercase first letter, and records in letterMap where each header sits so getIndex
 * can jump to a letter. setContainerList rebuilds contactList and letterMap together on each call,
 * from the constructor or again later with new data. A new header starts only when the letter
 * changes, so input grouped by letter gives one header per letter; a letter that appears in two
 * separate runs gets two headers, and letterMap keeps the later one. getView draws header rows as
 * a catalog text and contact rows as an avatar with a name.
 */
package com.chat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cinema.activity.R;
import com.cinema.model.UserFriendModel;
import com.evnodor.AsyncImageLoader;
import com.evnodor.BitmapLoadCallback;
import com.letterlistview.LetterBaseAdapter;
import com.letterlistview.LetterUtil;
import com.utils.StringUtil;
import com.view.ImageCircleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：通信录列表界面ListView的数据邦定类
 */
@SuppressLint("InflateParams")
public class FriendAdapter extends LetterBaseAdapter {

    /**
     * Header rows and contact rows share one layout; getView toggles which part is visible.
     */
    static class ViewHolder {
        TextView mCatalog;
        LinearLayout mLayout;
        ImageCircleView mAvatar;
        TextView mNick;
    }

    private Context context;
    private AsyncImageLoader imageLoader;
    protected List<UserFriendModel> contactList;
    /**
     * The source list exactly as passed in; getContacts and getList return contactList, which
     * includes the header items.
     */
    private List<UserFriendModel> contacts;
    private static final String TAG = "LetterBaseListAdapter";
    /**
     * A space means no letter: contacts whose Indexing holds it get a letter derived from their
     * name, and this value never opens a header.
     */
    private static final char ERROR_LETTER = ' ';//紊乱字符
    private static final String LETTER_KEY = "letter";
    private static final int TYPE_LETTER = 0;
    private static final int TYPE_CONTAINER = 1;
    private static final int TYPE_COUNT = 2;
    /**
     * Maps each header letter to its position in contactList, for example 'B' maps to 3 when the
     * list is A-header, Amy, Ann, B-header, Bob.
     */
    private final Map<Character, Integer> letterMap;
    private ViewHolder viewHolder;

    public FriendAdapter(Context context, List<UserFriendModel> list) {
        this.context = context;
        this.imageLoader = new AsyncImageLoader();
        this.contacts = list;
        this.contactList = new ArrayList<UserFriendModel>();
        this.letterMap = new HashMap<Character, Integer>();

        // setContainerList clears and refills contactList and returns that same list, so the list
        // created above must exist before this call.
        this.contactList = setContainerList(list);
    }

    public List<UserFriendModel> setContainerList(List<UserFriendModel> dataList) {
        this.contactList.clear();
        this.letterMap.clear();
        //得到首字母并转成大写
        int position = 0;
        // The letter of the current run; it starts as the no-letter value so the first real letter
        // always opens a header.
        char letter = ERROR_LETTER;
        for (int i = 0; i < dataList.size(); i++) {
            UserFriendModel contact = dataList.get(i);
            //插入首字母
            char l;
            if (contact.Indexing == ERROR_LETTER) {
                l = getHeaderLetter(contact);
            } else {
                l = contact.Indexing;
            }
            //如果存在小写字母，转大写
            if (l >= 'a') {
                l -= 32;
            }
            // Tracing Amy, Ann, Bob: A opens a header at 0, Amy and Ann take 1 and 2, then B opens
            // a header at 3 and Bob takes 4.
            if (l != letter && l != ERROR_LETTER) {
                letter = l;
                UserFriendModel letterItem = createContact(letter);
                if (letterItem != null) {
                    contactList.add(letterItem);
                }
                letterMap.put(letter, position);
                // position always equals contactList.size() here, because createContact never
                // returns null.
                position++;
            }
            // Contacts without a letter are still listed, either under the previous header or
            // before any header.
            contactList.add(contact);
            position++;
        }
        return contactList;
    }

    public List<UserFriendModel> getList() {
        return contactList;
    }

    /**
     * 创建字母item
     */
    public UserFriendModel createContact(char letter) {
        UserFriendModel contact = new UserFriendModel();
        contact.NickName = String.valueOf(letter);
        contact.IsLetter = true;
        return contact;
    }

    /**
     * 首字母item标记
     */
    public boolean isLetter(UserFriendModel contact) {
        return contact.IsLetter;
    }

    @Override
    public Object getItem(int position) {
        return contactList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public final int getItemViewType(int position) {
        return isLetter(contactList.get(position)) ? TYPE_LETTER : TYPE_CONTAINER;
    }

    @Override
    public final int getViewTypeCount() {
        // Two view types let the ListView recycle header rows and contact rows separately.
        return TYPE_COUNT;
    }

    @Override
    public final int getCount() {
        return contactList.size();
    }

    /**
     * 得到首字母
     */
    private char getHeaderLetter(UserFriendModel t) {
        char ch = ERROR_LETTER;
        String str = t.NickName;
        if (TextUtils.isEmpty(str)) {
            Log.e(TAG, "item string empty in " + t.toString());
        } else {
            ch = str.charAt(0);
            if (ch != '+' && ch != '#' && !LetterUtil.isLetter(ch)) {
                String[] letters = LetterUtil.getFirstPinyin(ch);
                if (letters != null && letters.length > 0) {
                    ch = letters[0].charAt(0);
                } else {
                    Log.e(TAG, ch + " turn to letter fail, " + t.toString());
                    return ch;
                }
            }
            if (ch >= 'a') {
                ch -= 32;
            }
        }
        return ch;
    }

    @Override
    public final int getIndex(char letter) {
        // Letters that have no header return -1.
        Integer v = letterMap.get(letter);
        if (v == null) {
            return -1;
        }
        return v;
    }

    /**
     * 判断搜索框吧内容能否与下面列表的匹配
     */
    @Override
    public boolean hideLetterNotMatch() {
        return false;
    }

    public List<UserFriendModel> getContacts() {
        return contactList;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final UserFriendModel contact = contactList.get(position);

        //判断convertView是否被实例化，没有则重写用模板填充
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.letter_contact_item, null);
            viewHolder = new ViewHolder();
            viewHolder.mCatalog = (TextView) convertView.findViewById(R.id.contactitem_catalog);
            viewHolder.mLayout = (LinearLayout) convertView.findViewById(R.id.contactitem_layout);
            viewHolder.mAvatar = (ImageCircleView) convertView.findViewById(R.id.contactitem_avatar);
            viewHolder.mNick = (TextView) convertView.findViewById(R.id.contactitem_nick);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();//得到缓冲的ViewHolder对象
        }
        //设置模板数据
        int type = getItemViewType(position);
        // Both parts' visibility is set in each branch because the holder may last have shown the
        // other kind of row.
        if (type == TYPE_LETTER) {
            viewHolder.mCatalog.setVisibility(View.VISIBLE);
            viewHolder.mCatalog.setText(contact.NickName);
            viewHolder.mLayout.setVisibility(View.GONE);
        } else {
            viewHolder.mCatalog.setVisibility(View.GONE);
            viewHolder.mLayout.setVisibility(View.VISIBLE);
            //备注名称
            if (!StringUtil.isNullOrEmpty(contact.Remarks)) {
                viewHolder.mNick.setText(contact.Remarks);
            } else if (!StringUtil.isNullOrEmpty(contact.NickName)) {
                viewHolder.mNick.setText(contact.NickName);
            } else {
                viewHolder.mNick.setText(contact.UserName);
            }
            // 加载头像, 先还原默认头像, 以免复用的行显示上一个联系人的头像
            // 头像地址记在视图上, 以免复用前发出的加载晚到时盖住这一行
            viewHolder.mAvatar.setImageResource(R.drawable.ic_default_head);
            viewHolder.mAvatar.setTag(contact.AvatarPath);
            // With an empty path, no load starts and the default head stays. The tag still changed
            // above, so a pending load for the row's previous contact is discarded.
            if (!TextUtils.isEmpty(contact.AvatarPath)) {
                this.imageLoader.loadBitmap(viewHolder.mAvatar, contact.AvatarPath, new BitmapLoadCallback() {
                    @Override
                    public void onObtainBitmap(Bitmap bitmap, ImageView imageView, String imageUrl) {
                        if (bitmap != null && imageUrl.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }
        return convertView;
    }
}
