/*
 * Hosts three chat sub-fragments declared in the layout (friends, messages, search) and shows one
 * at a time as the top indicator changes. The host activity must implement FragmentCallBack, which
 * onAttach enforces. Each onResume fetches the XMPP service from the host and registers this
 * fragment for connection status, and onDestroy unregisters it. A static map translates presence
 * strings into status icon resources for the chat views.
 */
package com.cinema.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.base.BaseFragment;
import com.chat.adapter.ChatPagerAdapter;
import com.chat.fragment.FragmentCallBack;
import com.chat.fragment.FriendsFragment;
import com.chat.fragment.MessagesFragment;
import com.chat.fragment.SearchFragment;
import com.chat.xmpp.service.IConnectionStatusCallback;
import com.chat.xmpp.service.XXService;
import com.cinema.activity.R;
import com.cinema.services.UserService;
import com.view.CustomViewPager;
import com.view.TopIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class FragmentChat  extends BaseFragment implements TopIndicator.OnTopIndicatorListener,IConnectionStatusCallback{

    private ChatPagerAdapter pagerAdapter;
    private CustomViewPager viewPager;
    private TopIndicator topIndicator;

    /**
     * 好友状态对应的图标
     */
    public static HashMap<String, Integer> mStatusMap;
    /**
     * 根视图
     */
    private View curView = null;
    UUID userId;
    String account;

    private XXService mXxService;
/**
 * 回调接口类
 * */
    FragmentCallBack mFragmentCallBack;
    Context context;
    List<Fragment> fragmentList;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        //确保父容器实现的这个接口
        try{
            // The cast fails for any host that does not implement FragmentCallBack, and the
            // rethrow names the offending activity.
            mFragmentCallBack=(FragmentCallBack) activity;
        }catch(ClassCastException e){
            //如果没有 抛出异常信息
            throw new ClassCastException(activity.toString()+ " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    protected void initialize() {
        context = getActivity();
        fragmentList=new ArrayList<Fragment>();
        fragmentList.add(new FriendsFragment());
        fragmentList.add(new MessagesFragment());
        fragmentList.add(new SearchFragment());


    }

    @Override
    protected int setLayoutView() {
        return R.layout.fragment_chat;
    }

    @Override
    protected void bindChildren(View view) {
       curView=view;
       initView();
    }

    @Override
    protected void onActive(boolean initialized) {
        // Runs the login check each time the tab becomes active, regardless of the initialized
        // flag.
        UserService.validateLogined(activity);
    }
    @Override
    public void onResume() {
        super.onResume();

        //从回调接口获取服务并注册连接状态回调
        mXxService=mFragmentCallBack.getService();
        if(mXxService!=null){
            // Registration repeats on every resume, while unregistering happens only once, in
            // onDestroy.
            mXxService.registerConnectionStatusCallback(this);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mXxService!=null){
            mXxService.unRegisterConnectionStatusCallback();
        }

    }

    /**
     * 初始化fragment
     */
    private void initView() {
        viewPager = (CustomViewPager)curView.findViewById(R.id.chat_viewpager);
        topIndicator = (TopIndicator)curView.findViewById(R.id.top_indicator);
        topIndicator.setOnTopIndicatorListener(this);

        // Starts on index 1, the message fragment, so the initial view matches fragmentIdArray's
        // middle entry.
        fragmentChange(1);
    }

    /**
     * Index order must match the top indicator's tab indices: 0 friends, 1 messages, 2 search.
     */
    private static int[] fragmentIdArray = { R.id.fragment_friend, R.id.fragment_message, R.id.fragment_search};

    /**
     * 显示指定下标的fragment，隐藏其余fragment
     *
     * @param index 要显示的fragment下标
     */
    private void fragmentChange(int index){
        // Fragments are looked up by their layout ids, not taken from fragmentList. Each must be a
        // BaseFragment for the cast and the setActive call.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction f = fm.beginTransaction();
        for (int i = 0; i < fragmentIdArray.length; i++) {
            int id = fragmentIdArray[i];
            BaseFragment fragment = (BaseFragment) fm.findFragmentById(id);
            // Every fragment is shown or hidden in one transaction, so exactly the selected one
            // stays visible after commit.
            if (i == index) {
                f.show(fragment);
                // setActive is called when the fragment is shown, so the selected tab can run its
                // activation logic.
                fragment.setActive();
            } else {
                f.hide(fragment);
            }
        }
        f.commit();
    }

    static {
        mStatusMap = new HashMap<>();
        // Offline is stored as -1 rather than as a drawable id; the other statuses each map to a
        // status icon.
        mStatusMap.put("offline", -1);
        mStatusMap.put("dnd", R.drawable.status_shield);
        mStatusMap.put("xa", R.drawable.status_invisible);
        mStatusMap.put("away", R.drawable.status_leave);
        mStatusMap.put("available", R.drawable.status_online);
        mStatusMap.put("chat", R.drawable.status_qme);
    }

    @Override
    public void onIndicatorSelected(int index) {
        // Updates the tab highlight first, then swaps the visible fragment to the same index.
        topIndicator.setTabsDisplay(context, index);
        fragmentChange(index);
    }

    /**
     * 连接状态变化时不做处理
     *
     */
    @Override
    public void connectionStatusChanged(int connectedState, String reason) {

        switch (connectedState) {
            default:
                break;
        }
    }
}
