// Stand-in for Baidu's push SDK (com.baidu.android.pushservice.PushConstants): the login type BaiduPushService passes.
package com.baidu.android.pushservice;

public class PushConstants {

    public static final int LOGIN_TYPE_API_KEY = 0;
}
