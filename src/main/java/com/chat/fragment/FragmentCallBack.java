/*
 * Lets fragments get the XMPP service and MainActivity from their host activity.
 */
package com.chat.fragment;

import com.chat.xmpp.service.XXService;
import com.cinema.activity.MainActivity;

public interface FragmentCallBack {  
	/**获取XMPP服务 */
    public XXService getService(); 
    public MainActivity getMainActivity();
   
}
