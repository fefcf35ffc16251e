/*
 * Receives the WeChat SDK callback after a payment and sends the user to the order screen. The API
 * is created with the app id kept in preferences. The launching intent is passed to handleIntent
 * in onCreate, and any later intent is passed in onNewIntent; the SDK then calls onResp. On a pay
 * response with code 0, the order id kept in preferences is passed to OrderActivity; any other
 * code only shows a failure toast, and both cases finish.
 */
package com.cinema.activity.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cinema.activity.OrderActivity;
import com.cinema.activity.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.utils.PreferenceUtils;
import com.utils.T;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private IWXAPI api;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_wxpay_result);
        
        api = WXAPIFactory.createWXAPI(this, PreferenceUtils.getPrefString(this, "app_id", ""));
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newest intent instead of the one that
		// first launched the activity.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}
    

	@Override
	public void onResp(BaseResp resp) {
		// 5: pay command
		if (resp.getType() == 5) {
			Intent intent  = new Intent(WXPayEntryActivity.this,OrderActivity.class);
			// errCode 0 is the SDK's success code; the order id is read from the preferences key
			// order_id, with an empty string if it is absent.
			if(resp.errCode == 0){
				String orderId = PreferenceUtils.getPrefString(WXPayEntryActivity.this, "order_id", "");
				intent.putExtra("orderId", orderId);
				intent.putExtra("fromPay", true);
				startActivity(intent);
				
				T.showShort(WXPayEntryActivity.this, "微信支付成功");
			}else{
				T.showShort(WXPayEntryActivity.this, "微信支付失败");
			}
			// Responses of any other type skip this block, so the activity stays open.
			this.finish();
		}
	}
	
}
