/*
 * The "My" tab screen: it shows the signed-in user's profile, points and balance, or register and
 * login buttons when no one is signed in, and opens the personal pages. The layout calls
 * initialize, setLayoutView and bindChildren, which wire every button to onClick and register one
 * result listener on the host activity. dataBind runs each time the fragment becomes active or is
 * shown again, and on logout. It toggles the views and fills the profile from stored identity and
 * the bank-info request. Protected buttons first call validateLogined with a request code; when
 * login succeeds, the result listener uses that code to open the page the user asked for.
 */
package com.cinema.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.results.BankInfoResult;
import com.base.ActivityFinishEvent;
import com.base.ActivityFinishListener;
import com.base.BaseFragment;
import com.cinema.activity.MainActivity;
import com.cinema.activity.PersonCollectActivity;
import com.cinema.activity.PersonCommodityActivity;
import com.cinema.activity.PersonCouponActivity;
import com.cinema.activity.PersonOrderActivity;
import com.cinema.activity.PersonSettingActivity;
import com.cinema.activity.R;
import com.cinema.activity.UserInfoActivity;
import com.cinema.activity.VipCardActivity;
import com.cinema.entity.Cinema;
import com.cinema.enums.CouponKindType;
import com.cinema.enums.OrderStatus;
import com.cinema.enums.PlanOrderSourceType;
import com.cinema.services.CinemaService;
import com.cinema.services.UserService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.utils.ImageHelper;
import com.utils.T;
import com.widget.controls.FontTextView;
import com.widget.controls.IconButton;
import com.widget.controls.LineButton;
import com.widget.controls.SolidButton;

import org.apache.http.util.TextUtils;

/**
 * 
 * 功 能： 我的相关信息
 * 
 */
public class FragmentMy extends BaseFragment implements View.OnClickListener {
	/**
	 * The same object as the inherited activity field, held under this type so validateUserLogin,
	 * AddFinishEvent and sendBroadcast can be called on it.
	 */
	private MainActivity mainActivity;
	private UserService userService;
	private DisplayImageOptions displayAvatarOptions;
	/**
	 * Format strings read once from resources in initialize; the bank-info callback passes
	 * Integral and Money into them through String.format.
	 */
	private String formatterUserIntegral;
	private String formatterUserMoney;

	@Override
	protected void initialize() {
		mainActivity = this.activity;
		// 获取用户服务实例对象
		userService = new UserService(activity);
		// 用户头像加载选项
		displayAvatarOptions = ImageHelper
				.getDisplayImageOptions(R.drawable.ic_default_head);
		// 我的积分的格式字符串
		formatterUserIntegral = activity.getResources().getString(
				R.string.text_user_info_integral);
		// 我的余额的格式字符串
		formatterUserMoney = activity.getResources().getString(
				R.string.text_user_info_money);
	}

	@Override
	protected int setLayoutView() {
		return R.layout.fragment_my;
	}

	/**
	 * View references set in bindChildren; dataBind and bindUserInfo read them, so those methods
	 * depend on bindChildren having run first.
	 */
	private LinearLayout layoutUserInfoContainer;
	private LinearLayout layoutIdentityContainer;
	private ImageView userInfoCover;
	private LineButton buttonRegist;
	private SolidButton buttonLogin;
	private ImageView userInfoAvatar;
	private FontTextView userInfoNickName;
	private FontTextView userInfoSignature;
	private FontTextView userInfoIntegral;
	private FontTextView userInfoMoney;
	private LinearLayout layoutLoginOutContainer;
	private LineButton buttonLoginOut;
	private Button buttonPersonOrderWaitPay;
	private Button buttonPersonOrderHasPaid;
	private IconButton buttonPersonTicket;
	private IconButton buttonPersonCoupon;
	private IconButton buttonPersonGroupon;
	private IconButton buttonPersonVIP;
	private IconButton buttonPersonPrize;
	private IconButton buttonPersonCommodity;
	private IconButton buttonPersonCollect;
	private IconButton buttonPersonSettings;

	/**
	 * All clickable views share this fragment as their listener, so onClick tells them apart by
	 * view id.
	 */
	@Override
	protected void bindChildren(View view) {
		// 用户信息视图区
		this.layoutUserInfoContainer = (LinearLayout) view
				.findViewById(R.id.user_info_container);
		// 背景图片
		this.userInfoCover = (ImageView) view
				.findViewById(R.id.user_info_cover);
		// 身份区域布局
		this.layoutIdentityContainer = (LinearLayout) view
				.findViewById(R.id.identity_container);
		// 注册按钮
		this.buttonRegist = (LineButton) view
				.findViewById(R.id.button_regist);
		this.buttonRegist.setOnClickListener(this);
		// 登录按钮
		this.buttonLogin = (SolidButton) view
				.findViewById(R.id.button_login);
		this.buttonLogin.setOnClickListener(this);
		// 用户头像
		this.userInfoAvatar = (ImageView) view
				.findViewById(R.id.user_info_avatar);
		this.userInfoAvatar.setOnClickListener(this);
		// 用户昵称
		this.userInfoNickName = (FontTextView) view
				.findViewById(R.id.user_info_nickname);
		// 用户签名
		this.userInfoSignature = (FontTextView) view
				.findViewById(R.id.user_info_signature);
		// 用户积分
		this.userInfoIntegral = (FontTextView) view
				.findViewById(R.id.user_info_integral);
		// 用户余额
		this.userInfoMoney = (FontTextView) view
				.findViewById(R.id.user_info_money);
		// 退出按钮布局
		this.layoutLoginOutContainer = (LinearLayout) view
				.findViewById(R.id.loginout_container);
		this.buttonLoginOut = (LineButton) view
				.findViewById(R.id.button_loginout);
		this.buttonLoginOut.setOnClickListener(this);
		// 我的订单(待支付)
		this.buttonPersonOrderWaitPay = (Button) view
				.findViewById(R.id.button_person_order_wait_pay);
		this.buttonPersonOrderWaitPay.setOnClickListener(this);
		// 我的订单(已支付)
		this.buttonPersonOrderHasPaid = (Button) view
				.findViewById(R.id.button_person_order_has_paid);
		this.buttonPersonOrderHasPaid.setOnClickListener(this);
		// 我的票券
		this.buttonPersonTicket = (IconButton) view
				.findViewById(R.id.button_person_ticket);
		this.buttonPersonTicket.setOnClickListener(this);
		// 我的抵值卷
		this.buttonPersonCoupon = (IconButton) view
				.findViewById(R.id.button_person_coupon);
		this.buttonPersonCoupon.setOnClickListener(this);
		// 我的团购卷
		this.buttonPersonGroupon = (IconButton) view
				.findViewById(R.id.button_person_groupon);
		this.buttonPersonGroupon.setOnClickListener(this);
		// 我的会员卡
		this.buttonPersonVIP = (IconButton) view
				.findViewById(R.id.button_person_vip);
		this.buttonPersonVIP.setOnClickListener(this);
		// 我的奖品
		this.buttonPersonPrize = (IconButton) view
				.findViewById(R.id.button_person_prize);
		this.buttonPersonPrize.setOnClickListener(this);
		// 我的积分商品
		this.buttonPersonCommodity = (IconButton) view
				.findViewById(R.id.button_person_commodity);
		this.buttonPersonCommodity.setOnClickListener(this);
		// 我的收藏
		this.buttonPersonCollect = (IconButton) view
				.findViewById(R.id.button_person_collection);
		this.buttonPersonCollect.setOnClickListener(this);
		// 账号设置
		this.buttonPersonSettings = (IconButton) view
				.findViewById(R.id.button_person_setting);
		this.buttonPersonSettings.setOnClickListener(this);
		// 绑定结果事件
		this.bindFinish();
	}

	/**
	 * The initialized flag is ignored, so data is reloaded on every activation, not only the
	 * first.
	 */
	@Override
	protected void onActive(boolean initialized) {
		// 加载数据
		this.dataBind();
	}

	// 当Fragment显示出来的时候
	@Override
	public void onFragmentResume() {
		// 加载数据
		this.dataBind();
	}

	// 加载数据
	private void dataBind() {
		// 判断用是否登录
		boolean isLogin = this.mainActivity.validateUserLogin();
		// The identity area becomes INVISIBLE rather than GONE, so it still takes its space in the
		// layout. When logged out, the profile and logout areas are GONE and take none.
		if (isLogin) {
			this.layoutUserInfoContainer.setVisibility(View.VISIBLE);
			this.layoutIdentityContainer.setVisibility(View.INVISIBLE);
			this.layoutLoginOutContainer.setVisibility(View.VISIBLE);
		} else {
			this.layoutUserInfoContainer.setVisibility(View.GONE);
			this.layoutIdentityContainer.setVisibility(View.VISIBLE);
			this.layoutLoginOutContainer.setVisibility(View.GONE);
		}
		// Runs in both branches so a logout also resets the name, signature and images.
		this.bindUserInfo(isLogin);
	}

	// 绑定Activity返回结果事件
	private void bindFinish() {
		// Login screens are started with startActivityForResult on the activity, so their results
		// come back to the activity and reach this fragment only through this listener. Example:
		// tapping the coupon button while logged out starts login with 10003; a RESULT_OK finish
		// with 10003 then calls gotoPersonCoupon.
		this.mainActivity.AddFinishEvent(new ActivityFinishListener() {
			@Override
			public void onFinish(ActivityFinishEvent finishEvent) {
				// A cancelled or failed login ends here, so the page the user tapped is never
				// opened.
				if (finishEvent.resultCode != android.app.Activity.RESULT_OK) {
					return;
				}
				// Each code is the one passed to validateLogined for a button. On success, the
				// page that button would have opened is opened now. 10001 comes from the register
				// and login buttons and only refreshes this page. 0 (avatar) has no case, so
				// nothing follows it here.
				switch (finishEvent.requestCode) {
				case 10001: // 登录/注册后重新加载数据
					dataBind();
					break;
				// The wait-pay, has-paid and ticket buttons all pass 10002, so after a login
				// through any of them this case opens the NoPay order list.
				case 10002: // 跳转我的订单
					gotoPersonOrder(OrderStatus.NoPay);
					break;
				case 10005: // 跳转VIP页面
					gotoVipCard();
					break;
				case 10003: // 跳转我的抵值券
					gotoPersonCoupon();
					break;
				case 10004: // 跳转我的团购券
					gotoPersonGroupon();
					break;
				case 10006:
					gotoPersonPrize();
					break;
				case 10007:
					gotoPersonCommodity();
					break;
				case 10008:
					gotoPersonCollect();
					break;
				}
			}
		});
	}

	// 绑定用户信息
	private void bindUserInfo(boolean isLogin) {
		if (isLogin) {
			// Read each time, so changes to the stored identity or current cinema show up on the
			// next dataBind.
			Cinema cinema = CinemaService.getCurrentCinema(activity);
			UserService.UserIdentity identity = UserService.getUserIdentity(activity);
			this.userInfoNickName.setText(identity.NickName);
			this.userInfoSignature.setText(identity.Signature);
			// An empty avatar path shows the bundled default head instead of calling the image
			// loader.
			if (!TextUtils.isEmpty(identity.AvatarPath)) {
				ImageLoader.getInstance().displayImage(identity.AvatarPath,
						this.userInfoAvatar, displayAvatarOptions,
						new SimpleImageLoadingListener());
			} else {
				this.userInfoAvatar
						.setImageResource(R.drawable.ic_default_head);
			}
			// 背景图片
			if (!TextUtils.isEmpty(identity.CoverPath)) {
				// The cover is loaded with the same display options built for the avatar.
				ImageLoader.getInstance().displayImage(identity.CoverPath,
						this.userInfoCover, displayAvatarOptions,
						new SimpleImageLoadingListener());
			} else {
				this.userInfoCover.setImageResource(R.drawable.bg_my);
			}
			// Points and balance are requested only when the current cinema has an Id. Otherwise
			// the two text views keep whatever they last showed.
			if (!TextUtils.isEmpty(cinema.Id)) {
				this.userService.bankInfoGet(identity.UserId,
						new UserService.IBankInfoGetCallback() {
							@Override
							public void bankInfoGetComplete(
									BankInfoResult bankInfoResult) {
								// The request is asynchronous; the texts are filled when the
								// callback arrives, so they can appear after the rest of the
								// profile.
								if (bankInfoResult.ResultStatus) {
									// 显示积分
									String textIntegral = String.format(
											formatterUserIntegral,
											bankInfoResult.Integral);
									userInfoIntegral.setText(textIntegral);
									// 显示金额
									String textMoney = String.format(
											formatterUserMoney,
											bankInfoResult.Money);
									userInfoMoney.setText(textMoney);
								} else {
									// A failed bank-info result blanks both texts instead of
									// leaving values from an earlier user.
									userInfoIntegral.setText("");
									userInfoMoney.setText("");
								}
							}
						});
			}

		} else {
			// Logged out: text fields are cleared and both images go back to their bundled
			// defaults. Points and balance text are not cleared here; their container is hidden
			// instead.
			this.userInfoNickName.setText("");
			this.userInfoSignature.setText("");
			this.userInfoAvatar.setImageResource(R.drawable.ic_default_head);
			this.userInfoCover.setImageResource(R.drawable.bg_my);
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		// 注册按钮
		case R.id.button_regist:
			// Register and login both use 10001, whose finish case only reloads this page.
			UserService.startRegistActivity(activity, 10001);
			break;

		// 登录按钮
		case R.id.button_login:
			UserService.startLoginActivity(activity, 10001);
			break;
		// 用户信息变更按钮
		case R.id.user_info_avatar:
			// Not gated by validateLogined; request code 0 has no case in the finish listener, so
			// its result triggers nothing there.
			Intent intent = new Intent();
			intent.setClass(this.activity, UserInfoActivity.class);
			activity.startActivityForResult(intent, 0);
			break;
		// 我的订单（待支付）
		case R.id.button_person_order_wait_pay:
			if (this.validateLogined(10002)) {
				this.gotoPersonOrder(OrderStatus.NoPay);
			}
			break;
		// 我的订单（已支付）
		case R.id.button_person_order_has_paid:
			// Opens the paid list directly when already logged in. After a login prompt it shares
			// 10002, so the finish listener opens NoPay instead.
			if (this.validateLogined(10002)) {
				this.gotoPersonOrder(OrderStatus.HasPaid);
			}
			break;
		// 我的票券
		case R.id.button_person_ticket:
			// The ticket button opens the same unpaid order list as the wait-pay button.
			if (this.validateLogined(10002)) {
				this.gotoPersonOrder(OrderStatus.NoPay);
			}
			break;
		// 我的抵值券
		case R.id.button_person_coupon:
			if (this.validateLogined(10003)) {
				this.gotoPersonCoupon();
			}
			break;
		// 我的团购券
		case R.id.button_person_groupon:
			if (this.validateLogined(10004)) {
				this.gotoPersonGroupon();
			}
			break;
		// 我的会员卡
		case R.id.button_person_vip:
			if (this.validateLogined(10005)) {
				this.gotoVipCard();
			}
			break;
		// 我的奖品
		case R.id.button_person_prize:
			if (this.validateLogined(10006)) {
				this.gotoPersonPrize();
			}
			break;
		// 我的积分商品
		case R.id.button_person_commodity:
			if (this.validateLogined(10007)) {
				this.gotoPersonCommodity();
			}
			break;
		// 我的收藏
		case R.id.button_person_collection:
			if (this.validateLogined(10008)) {
				this.gotoPersonCollect();
			}
			break;
		// 账号设置
		case R.id.button_person_setting:
			// Settings opens without a login check.
			this.gotoPersonSetting();
			break;
		// “退出”登陆
		case R.id.button_loginout:
			// 退出登陆
			this.userService.loginOut();
			// 重新加载数据
			this.dataBind();
			
			//发送广播
			Intent broadcastIntent = new Intent("USER_LOGIN_OUT");
			// After loginOut and dataBind have switched this page to the logged-out state, the
			// "USER_LOGIN_OUT" broadcast lets other registered receivers in the app react.
			this.mainActivity.sendBroadcast(broadcastIntent);
			break;
		}
	}

	// 跳转到会员卡页面
	private void gotoVipCard() {
		Intent intent = new Intent(activity, VipCardActivity.class);
		this.startActivity(intent);
	}

	// 跳转到我的订单页面
	private void gotoPersonOrder(int orderStatus) {
		Intent intent = new Intent(activity, PersonOrderActivity.class);
		// The receiving order page reads this int under the key "orderStatus".
		intent.putExtra("orderStatus", orderStatus);
		this.startActivity(intent);
	}

	// 跳转到账号设置页面
	private void gotoPersonSetting() {
		Intent intent = new Intent(activity, PersonSettingActivity.class);
		this.startActivity(intent);
	}

	// 跳转到我的收藏页面
	private void gotoPersonCollect() {
		Intent intent = new Intent(activity, PersonCollectActivity.class);
		this.startActivity(intent);
	}

	// 跳转到我的抵值券页面
	private void gotoPersonCoupon() {
		Intent intent = new Intent(activity, PersonCouponActivity.class);
		// Coupons and group-buy vouchers share PersonCouponActivity; only the "couponKindType"
		// extra and the title text differ.
		intent.putExtra("couponKindType", CouponKindType.WorthVolume);
		intent.putExtra("navTitle", "我的抵值卷");
		this.startActivity(intent);
	}

	// 跳转到我的团购券页面
	private void gotoPersonGroupon() {
		Intent intent = new Intent(activity, PersonCouponActivity.class);
		intent.putExtra("couponKindType", CouponKindType.GroupVolume);
		intent.putExtra("navTitle", "我的团购卷");
		this.startActivity(intent);
	}

	// 跳转到我的奖品页面
	private void gotoPersonPrize() {
		Intent intent = new Intent(activity, PersonCommodityActivity.class);
		// Prizes and points goods share PersonCommodityActivity, told apart by the "sourceType"
		// extra.
		intent.putExtra("sourceType", PlanOrderSourceType.ActivityPrize);
		intent.putExtra("navTitle", "我的奖品");
		this.startActivity(intent);
	}

	// 跳转到我的积分商品页面
	private void gotoPersonCommodity() {
		Intent intent = new Intent(activity, PersonCommodityActivity.class);
		intent.putExtra("sourceType", PlanOrderSourceType.CreditCommodity);
		intent.putExtra("navTitle", "我的积分商品");
		this.startActivity(intent);
	}

	// 验证是否已经登录，如果没登录的话则跳转到登陆页面
	private boolean validateLogined(int identityRequestCode) {
		// Uses the static UserService check, not mainActivity.validateUserLogin, which dataBind
		// uses.
		if (!UserService.validateLogined(activity)) {
			UserService.startLoginActivity(activity, identityRequestCode);
			T.showShort(activity, "请先登录");
			// False means a login screen was just started with identityRequestCode. The caller
			// then does nothing, and the finish listener finishes the navigation after a
			// successful login.
			return false;
		}
		return true;
	}
}
