/*
 * Client-side access to the cinema app's user account endpoints: login, single sign-on,
 * registration, verification codes, password recovery, profile edits, avatar upload, bank info and
 * membership-card binding. Most request methods build a form parameter map, post it through the
 * instance's DataLoader and, in the IDataLoadCallback, turn the RequestResult into a typed result.
 * They put a local failure result in its place when the HTTP status is not 200, then hand it to
 * one of the listener interfaces declared at the bottom. The logged-in identity lives in
 * preferences: writeLoginIdentity and some success paths write it, getUserIdentity reads and signs
 * it, removeUserIdentity clears it and validateLogined tests it. Static helpers launch the login
 * or registration activity with a request code from IdentityRequestCode.
 */
package com.cinema.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.text.TextUtils;

import com.app.results.AppResultBase;
import com.app.results.BankInfoResult;
import com.app.results.LoginResult;
import com.app.results.UserAvatarUploadResult;
import com.app.results.UserInfoGetResult;
import com.app.results.UserInfoModifyResult;
import com.app.results.UserLeaguerGetResult;
import com.base.BaseApplication;
import com.cinema.activity.LoginActivity;
import com.cinema.activity.R;
import com.cinema.activity.RegistActivity;
import com.cinema.entity.Cinema;
import com.evnodor.DataLoader;
import com.evnodor.IDataLoadCallback;
import com.evnodor.RequestResult;
import com.utils.CommonUtil;
import com.utils.FastJsonUtil;
import com.utils.FileUtil;
import com.utils.ImageHelper;
import com.utils.MD5Util;
import com.utils.PreferenceUtils;
import com.utils.T;
import com.utils.VerificateUtil;

import org.apache.http.HttpStatus;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

/**
 * Request methods return before their listener runs; the only synchronous listener calls are the
 * local validation failures in the profile modify methods.
 */
public class UserService {
	/**
	 * Base address; each endpoint constant below is concatenated onto it to form a request URL.
	 */
	private final static String SiteUrl = "http://cinema.example:2333/";
	/**
	 * Endpoint paths, each used as a suffix of SiteUrl by the request method of matching name.
	 */
	private final static String UrlLoginValidate = "/User/LoginValidate";
	private final static String UrlUserLogin = "/User/Login";
	private final static String UrlUserLoginSSO = "/User/LoginSSO";
	private final static String UrlSendRegistVerifyCode = "/User/SendRegistVerifyCode";
	private final static String UrlSendPasswordRecoveryVerifyCode = "/User/SendPasswordRecoveryVerifyCode";
	private final static String UrlPasswordRecovery = "/User/PasswordRecovery";
	private final static String UrlBankInfoGet = "/User/BankInfoGet";
	private final static String UrlUserInfoGet = "/User/UserInfoGet";
	private final static String UrlRegist = "/User/Regist";
	private final static String UrlRegistSSO = "/User/RegistSSO";
	private final static String UrlUserAvatarUpload = "/User/UserAvatarUpload";
	private final static String UrlUserNickNameModify = "/User/UserNickNameModify";
	private final static String UrlUserSignatureModify = "/User/UserSignatureModify";
	private final static String UrlUserGenderModify = "/User/UserGenderModify";
	private final static String UrlUserBirthdayModify = "/User/UserBirthdayModify";
	private final static String UrlUserEmailModify = "/User/UserEmailModify";
	private final static String UrlUserPasswordModify = "/User/UserPasswordModify";
	private final static String UrlUserMobileModify = "/User/UserMobileModify";	
	private final static String UrlUserLeaguerGet = "/User/UserLeaguerGet";
	private final static String UrlUserLeaguerBind = "/User/UserLeaguerBind";
	private final static String UrlUserLeaguerUnbind = "/User/UserLeaguerUnbind";

	/**
	 * Used for the device IMEI, preference reads and writes, toasts, string resources and the
	 * login broadcast, and handed to the DataLoader.
	 */
	private Context context;
	private DataLoader dataLoader;

	/**
	 * Creates a DataLoader bound to the same context, so every request made by this instance goes
	 * through it.
	 */
	public UserService(Context context) {
		this.context = context;
		this.dataLoader = new DataLoader(this.context);
	}

	/**
	 * Posts with no parameters and reports the parsed AppResultBase; a non-200 status becomes a
	 * result with ResultStatus false and no message.
	 */
	public void loginValidate(final OnLoginValidateListener listener) {
		String url = SiteUrl + UrlLoginValidate;
		dataLoader.formPost(url, null, new IDataLoadCallback() {
			@Override
			public void onLoadComplete(RequestResult result) {
				AppResultBase ret = null;
				if (result.HttpStatus == HttpStatus.SC_OK) {
					ret = FastJsonUtil.parseObject(result.Content,
							AppResultBase.class);
				} else {
					ret = new AppResultBase();
					ret.ResultStatus = false;
				}
				listener.onLoiginValidateComplete(ret);
			}
		});
	}

	/**
	 * Sends user name, password and device IMEI; success and failure are both funnelled through
	 * loginProcess, like the SSO and registration calls.
	 */
	public void login(String userName, String password,
			final IUserLogin userLogin) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("username", userName);
		params.put("password", password);
		// The device code key is spelled devicecode here and in loginSSO and the modify methods,
		// but deviceCode in regist and registSSO.
		params.put("devicecode", CommonUtil.getIMEI(this.context));

		String url = SiteUrl + UrlUserLogin;
		dataLoader.formPost(url, params, new IDataLoadCallback() {
			@Override
			public void onLoadComplete(RequestResult result) {
				loginProcess(result, userLogin);
			}
		});
	}

	/**
	 * Logs in with only an external openId plus the device code; no password is sent.
	 */
	public void loginSSO(String openId, final IUserLogin userLogin) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("openId", openId);
		params.put("devicecode", CommonUtil.getIMEI(this.context));

		String url = SiteUrl + UrlUserLoginSSO;
		dataLoader.formPost(url, params, new IDataLoadCallback() {
			@Override
			public void onLoadComplete(RequestResult result) {
				loginProcess(result, userLogin);
			}
		});
	}

	/**
	 * Three outcomes: a 200 whose body has ResultStatus true calls VerifyCodeSentSuccess with the
	 * parsed result; a 200 with ResultStatus false toasts the server's Message and calls
	 * VerifyCodeSentFailure; any other status toasts a fixed string resource and also calls
	 * VerifyCodeSentFailure.
	 */
	public void sendRegistVerifyCode(String mobile,
			final IVerifyCodeSent verifyCodeSent) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", mobile);
		String url = SiteUrl + UrlSendRegistVerifyCode;
		dataLoader.formPost(url, params, new IDataLoadCallback() {
			@Override
			public void onLoadComplete(RequestResult result) {
				if (result.HttpStatus == HttpStatus.SC_OK) {
					AppResultBase appResult = FastJsonUtil.parseObject(
							result.Content, AppResultBase.class);
					if (appResult.ResultStatus) {
						verifyCodeSent.VerifyCodeSentSuccess(appResult);
					} else {
						T.showShort(context, appResult.Message);
						verifyCodeSent.VerifyCodeSentFailure();
					}
				} else {
					T.showShort(context, R.string.text_verifycode_sent_error);
					verifyCodeSent.VerifyCodeSentFailure();
				}
			}
		});
	}

	/**
	 * Same flow and three outcomes as sendRegistVerifyCode, differing only in the endpoint, so one
	 * IVerifyCodeSent implementation can serve both screens.
	 */
	public void sendPasswordRecoveryVerifyCode(String mobile,
			final IVerifyCodeSent verifyCodeSent) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", mobile);
		String url = SiteUrl
				+ UrlSendPasswordRecoveryVerifyCode;
		dataLoader.formPost(url, params, new IDataLoadCallback() {
			@Override
			public void onLoadComplete(RequestResult result) {
				if (result.HttpStatus == HttpStatus.SC_OK) {
					AppResultBase appResult = FastJsonUtil.parseObject(
							result.Content, AppResultBase.class);
					if (appResult.ResultStatus) {
						verifyCodeSent.VerifyCodeSentSuccess(appResult);
					} else {
						T.showShort(context, appResult.Message);
						verifyCodeSent.VerifyCodeSentFailure();
					}
				} else {
					T.showShort(context, R.string.text_verifycode_sent_error);
					verifyCodeSent.VerifyCodeSentFailure();
				}
			}
		});
	}

	/**
	 * Both password fields are sent unchanged; nothing here compares them, so any mismatch check
	 * happens elsewhere.
	 */
	public void passwordRecovery(String mobile, String verifyCode,
			String password, String passwordConfirm,
			final IPasswordRecovery passwordRecovery) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", mobile);
		params.put("verifyCode", verifyCode);
		params.put("password", password);
		params.put("passwordConfirm", passwordConfirm);
		String url = SiteUrl + UrlPasswordRecovery;
		dataLoader.formPost(url, params, new IDataLoadCallback() {
			@Override
			public void onLoadComplete(RequestResult result) {
				AppResultBase appResult = null;
				// A failed request gets its message from the password-recovery error string
				// resource, so the listener receives text to show even without a server reply.
				if (result.HttpStatus != HttpStatus.SC_OK) {
					appResult = new AppResultBase();
					appResult.Message = context
							.getString(R.string.text_password_recovery_error);
					appResult.ResultStatus = false;
				} else {
					appResult = FastJsonUtil.parseObject(result.Content,
							AppResultBase.class);
				}
				passwordRecovery.passwordRecoveryComplete(appResult);
			}
		});
	}

	/**
	 * Fetches bank information for a user at the currently selected cinema.
	 */
	public void bankInfoGet(String userId,
			final IBankInfoGetCallback bankInfoGetCallback) {
		Cinema cinema = CinemaService.getCurrentCinema(this.context);
		// With no current cinema the request still goes out, carrying an empty cinemaId.
		String cinemaId = cinema == null ? "" : cinema.Id;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("cinemaId", cinemaId);

		String url = SiteUrl + UrlBankInfoGet;
		dataLoader.formPost(url, params, new IDataLoadCallback() {
			@Override
			public void onLoadComplete(RequestResult result) {
				BankInfoResult ret = null;
				if (result.HttpStatus != HttpStatus.SC_OK) {
					ret = new BankInfoResult();
					ret.ResultStatus = false;
				} else {
					ret = FastJsonUtil.parseObject(result.Content,
							BankInfoResult.class);
				}
				bankInfoGetCallback.bankInfoGetComplete(ret);
			}
		});
	}

	/**
	 * Loads profile data for the given userId; a non-200 response yields a UserInfoGetResult with
	 * ResultStatus false and no message.
	 */
	public void userInfoGet(String userId,
			final IUserInfoGetCallback userInfoGetCallback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);

		String url = SiteUrl + UrlUserInfoGet;
		dataLoader.formPost(url, params, new IDataLoadCallback() {
			@Override
			public void onLoadComplete(RequestResult result) {
				UserInfoGetResult ret = null;
				if (result.HttpStatus != HttpStatus.SC_OK) {
					ret = new UserInfoGetResult();
					ret.ResultStatus = false;
				} else {
					ret = FastJsonUtil.parseObject(result.Content,
							UserInfoGetResult.class);
				}
				userInfoGetCallback.userInfoGetComplete(ret);
			}
		});
	}

	/**
	 * Persists the identity fields of a login-shaped response under the keys that getUserIdentity
	 * reads and removeUserIdentity clears. Nothing is written when ResultStatus is false, so a
	 * rejected login or modification leaves the earlier identity in place.
	 */
	public void writeLoginIdentity(LoginResult loginResult) {
		if (loginResult.ResultStatus) {
			PreferenceUtils.setPrefString(this.context, "IdentityUserId",
					loginResult.UserId);
			PreferenceUtils.setPrefString(this.context, "IdentityUserName",
					loginResult.UserName);
			PreferenceUtils.setPrefString(this.context, "IdentityLoginToken",
					loginResult.LoginToken);
			PreferenceUtils.setPrefString(this.context, "IdentitySecurityKey",
					loginResult.SecurityKey);
			PreferenceUtils.setPrefString(this.context, "UserNickName",
					loginResult.NickName);
			PreferenceUtils.setPrefString(this.context, "UserAvatarPath",
					loginResult.AvatarPath);
			PreferenceUtils.setPrefString(this.context, "UserCoverPath",
					loginResult.CoverPath);
			PreferenceUtils.setPrefString(this.context, "Signature",
					loginResult.Signature);
			PreferenceUtils.setPrefString(this.context, "UserLevelName",
					loginResult.LevelName);
			
			// The chat password key is written alongside the identity and cleared in
			// removeUserIdentity, but getUserIdentity does not read it.
			PreferenceUtils.setPrefString(this.context, "ChatPassword",
					"123456");
		}
	}

	/**
	 * Shared completion step for login, loginSSO, regist and registSSO. It does not store the
	 * identity; a caller wanting it kept passes the result to writeLoginIdentity.
	 */
	private void loginProcess(RequestResult result, final IUserLogin userLogin) {
		LoginResult loginResult = null;
		// An empty body is handled like a network failure, and the HTTP status is copied into the
		// result so the caller can see which status came back.
		if (result.HttpStatus != HttpStatus.SC_OK
				|| TextUtils.isEmpty(result.Content)) {
			loginResult = new LoginResult();
			loginResult.ResultStatus = false;
			loginResult.HttpStatus = result.HttpStatus;
			loginResult.Message = "登陆失败，请检查网络";
		} else {
			loginResult = FastJsonUtil.parseObject(result.Content,
					LoginResult.class);
			// Both the application's login-validation listener and the USER_LOGIN broadcast are
			// started for any parsed body, before the caller's callback looks at ResultStatus.
			BaseApplication.getApplication().beginLoginValidateListener();

			// 启动跟登录后的操作
			Intent intent = new Intent("USER_LOGIN");
			context.sendBroadcast(intent);
		}
		// The caller's callback is invoked after the broadcast has been sent, on both branches.
		userLogin.userLoginCallback(loginResult);
	}

	/**
	 * Registers with a mobile number and verification code; the response is read as a login
	 * result, so a successful registration follows the same loginProcess path as a login.
	 */
	public void regist(String mobile, int gender, String password,
			String nickName, String verifyCode, final IUserLogin userLogin) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", mobile);
		params.put("password", password);
		params.put("nickName", nickName);
		// gender goes in as an Integer; the map is typed Object so numbers and strings share it.
		params.put("gender", gender);
		params.put("verifyCode", verifyCode);
		params.put("deviceCode", CommonUtil.getIMEI(this.context));

		String url = SiteUrl + UrlRegist;
		dataLoader.formPost(url, params, new IDataLoadCallback() {
			@Override
			public void onLoadComplete(RequestResult result) {
				loginProcess(result, userLogin);
			}
		});
	}

	/**
	 * Registers an account linked to an external openId; registType travels as a Byte and
	 * avatarPath as given, then the response is handled as a login.
	 */
	public void registSSO(String openId, int gender, String mobile,
			String password, byte registType, String nickName,
			String verifyCode, String avatarPath, final IUserLogin userLogin) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("openId", openId);
		params.put("gender", gender);
		params.put("mobile", mobile);
		params.put("password", password);
		params.put("registType", registType);
		params.put("nickName", nickName);
		params.put("verifyCode", verifyCode);
		params.put("avatarPath", avatarPath);
		params.put("deviceCode", CommonUtil.getIMEI(this.context));

		String url = SiteUrl + UrlRegistSSO;
		dataLoader.formPost(url, params, new IDataLoadCallback() {
			@Override
			public void onLoadComplete(RequestResult result) {
				loginProcess(result, userLogin);
			}
		});
	}

	/**
	 * Writes the bitmap as JPEG to a fixed file name in the avatar temp directory and uploads that
	 * file under the form field avatar. Each call overwrites the same file, so it holds the last
	 * avatar passed in.
	 */
	public void userAvatarUpload(Bitmap avatar,
			final IUserAvatarUploadCallback userAvatarUploadCallback) {
		String pathTemp = FileUtil.getAvatarTempPath();
		// The name is appended directly, so the temp path is expected to end with a separator.
		pathTemp += "userAvatar.jpg";
		ImageHelper.bitmapSave(pathTemp, avatar, CompressFormat.JPEG);

		String url = SiteUrl + UrlUserAvatarUpload;
		File file = new File(pathTemp);
		dataLoader.uploadSubmit(url, null, "avatar", file,
				new IDataLoadCallback() {
					@Override
					public void onLoadComplete(RequestResult result) {
						UserAvatarUploadResult uploadResult = null;
						if (result.HttpStatus == HttpStatus.SC_OK
								&& !TextUtils.isEmpty(result.Content)) {
							uploadResult = FastJsonUtil.parseObject(
									result.Content,
									UserAvatarUploadResult.class);
							// The stored avatar path is whatever the response reports, so
							// getUserIdentity picks up the new image without another user-info
							// request.
							PreferenceUtils.setPrefString(context,
									"UserAvatarPath", uploadResult.AvatarPath);
						} else {
							uploadResult = new UserAvatarUploadResult();
							uploadResult.Message = "上传失败，请检查网络";
							uploadResult.ResultStatus = false;
						}
						userAvatarUploadCallback.onUploadComplete(uploadResult);
					}
				});
	}

	/**
	 * Validates the nickname locally first; an invalid one produces a failure result passed
	 * straight to the callback, with no request made.
	 */
	public void userNickNameModify(final String nickName,
			final IUserInfoModifyCallback userInfoModifyCallback) {
		if (!VerificateUtil.isNickName(nickName, false)) {
			UserInfoModifyResult result = new UserInfoModifyResult();
			result.ResultStatus = false;
			result.Message = "昵称格式错误";
			userInfoModifyCallback.userInfoModifyComplete(result);
			return;
		}

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("nickName", nickName);

		String url = SiteUrl + UrlUserNickNameModify;
		dataLoader.formPost(url, params, new IDataLoadCallback() {
			@Override
			public void onLoadComplete(RequestResult result) {
				UserInfoModifyResult modifyResult = null;
				if (result.HttpStatus == HttpStatus.SC_OK
						&& !TextUtils.isEmpty(result.Content)) {
					modifyResult = FastJsonUtil.parseObject(result.Content,
							UserInfoModifyResult.class);
					// On a non-empty 200 response the locally supplied nickname is stored, not a
					// value from the response; nickName is final so the callback can capture it.
					PreferenceUtils.setPrefString(context, "UserNickName",
							nickName);
				} else {
					modifyResult = new UserInfoModifyResult();
					modifyResult.ResultStatus = false;
					modifyResult.Message = "昵称修改失败，请检查网络";
				}
				userInfoModifyCallback.userInfoModifyComplete(modifyResult);
			}
		});
	}

	/**
	 * Same validate-then-post pattern as userNickNameModify, storing the new signature under the
	 * Signature key on a non-empty 200 response.
	 */
	public void userSignatureModify(final String signature,
			final IUserInfoModifyCallback userInfoModifyCallback) {
		if (!VerificateUtil.isUserSignature(signature)) {
			UserInfoModifyResult result = new UserInfoModifyResult();
			result.ResultStatus = false;
			result.Message = "签名格式错误";
			userInfoModifyCallback.userInfoModifyComplete(result);
			return;
		}

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("signature", signature);

		String url = SiteUrl + UrlUserSignatureModify;
		dataLoader.formPost(url, params, new IDataLoadCallback() {
			@Override
			public void onLoadComplete(RequestResult result) {
				UserInfoModifyResult modifyResult = null;
				if (result.HttpStatus == HttpStatus.SC_OK
						&& !TextUtils.isEmpty(result.Content)) {
					modifyResult = FastJsonUtil.parseObject(result.Content,
							UserInfoModifyResult.class);
					PreferenceUtils.setPrefString(context, "Signature",
							signature);
				} else {
					modifyResult = new UserInfoModifyResult();
					modifyResult.ResultStatus = false;
					modifyResult.Message = "签名修改失败，请检查网络";
				}
				userInfoModifyCallback.userInfoModifyComplete(modifyResult);
			}
		});
	}

	/**
	 * No local validation and no preference update; the gender value is sent as an Integer and
	 * only the server result is reported.
	 */
	public void userGenderModify(final int gender,
			final IUserInfoModifyCallback userInfoModifyCallback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("gender", gender);

		String url = SiteUrl + UrlUserGenderModify;
		dataLoader.formPost(url, params, new IDataLoadCallback() {
			@Override
			public void onLoadComplete(RequestResult result) {
				UserInfoModifyResult modifyResult = null;
				if (result.HttpStatus == HttpStatus.SC_OK
						&& !TextUtils.isEmpty(result.Content)) {
					modifyResult = FastJsonUtil.parseObject(result.Content,
							UserInfoModifyResult.class);
				} else {
					modifyResult = new UserInfoModifyResult();
					modifyResult.ResultStatus = false;
					modifyResult.Message = "性别修改失败，请检查网络";
				}
				userInfoModifyCallback.userInfoModifyComplete(modifyResult);
			}
		});
	}

	/**
	 * Like userGenderModify: the birthday string is posted as given and nothing is cached locally.
	 */
	public void userBirthdayModify(String birthday,
			final IUserInfoModifyCallback userInfoModifyCallback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("birthday", birthday);

		String url = SiteUrl + UrlUserBirthdayModify;
		dataLoader.formPost(url, params, new IDataLoadCallback() {
			@Override
			public void onLoadComplete(RequestResult result) {
				UserInfoModifyResult modifyResult = null;
				if (result.HttpStatus == HttpStatus.SC_OK
						&& !TextUtils.isEmpty(result.Content)) {
					modifyResult = FastJsonUtil.parseObject(result.Content,
							UserInfoModifyResult.class);
				} else {
					modifyResult = new UserInfoModifyResult();
					modifyResult.ResultStatus = false;
					modifyResult.Message = "生日修改失败，请检查网络";
				}
				userInfoModifyCallback.userInfoModifyComplete(modifyResult);
			}
		});
	}

	/**
	 * Checks the address with VerificateUtil.isEmail before posting; the email is not cached in
	 * preferences after success.
	 */
	public void userEmailModify(final String email,
			final IUserInfoModifyCallback userInfoModifyCallback) {
		if (!VerificateUtil.isEmail(email)) {
			UserInfoModifyResult result = new UserInfoModifyResult();
			result.ResultStatus = false;
			result.Message = "邮箱格式错误";
			userInfoModifyCallback.userInfoModifyComplete(result);
			return;
		}

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("email", email);

		String url = SiteUrl + UrlUserEmailModify;
		dataLoader.formPost(url, params, new IDataLoadCallback() {
			@Override
			public void onLoadComplete(RequestResult result) {
				UserInfoModifyResult modifyResult = null;
				if (result.HttpStatus == HttpStatus.SC_OK
						&& !TextUtils.isEmpty(result.Content)) {
					modifyResult = FastJsonUtil.parseObject(result.Content,
							UserInfoModifyResult.class);
				} else {
					modifyResult = new UserInfoModifyResult();
					modifyResult.ResultStatus = false;
					modifyResult.Message = "邮箱修改失败，请检查网络";
				}
				userInfoModifyCallback.userInfoModifyComplete(modifyResult);
			}
		});
	}

	/**
	 * Checks run in order: format of the new password, then equality with the confirmation, and
	 * only then the request; a failing check calls the callback and skips the request. For
	 * example, a passwordNew that passes isPassword but a confirmation differing by one character
	 * gives the mismatch message with no network call.
	 */
	public void userPasswordModify(String passwordOld,
			final String passwordNew, final String passwordNewConfirm,
			final IUserInfoModifyCallback userInfoModifyCallback) {
		// One result object is created up front and reused by every branch, including the
		// asynchronous callback, which fills it in before reporting.
		final UserInfoModifyResult userInfoModifyResult = new UserInfoModifyResult();
		if (!VerificateUtil.isPassword(passwordNew)) {
			userInfoModifyResult.ResultStatus = false;
			userInfoModifyResult.Message = "密码格式错误";
			userInfoModifyCallback.userInfoModifyComplete(userInfoModifyResult);
		} else if (!passwordNew.equals(passwordNewConfirm)) {
			userInfoModifyResult.ResultStatus = false;
			userInfoModifyResult.Message = "两次密码输入不一致";
			userInfoModifyCallback.userInfoModifyComplete(userInfoModifyResult);
		} else {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("devicecode", CommonUtil.getIMEI(this.context));
			params.put("passwordOld", passwordOld);
			params.put("passwordNew", passwordNew);
			params.put("passwordNewConfirm", passwordNewConfirm);

			String url = SiteUrl
					+ UrlUserPasswordModify;
			dataLoader.formPost(url, params, new IDataLoadCallback() {
				@Override
				public void onLoadComplete(RequestResult result) {
					if (result.HttpStatus == HttpStatus.SC_OK
							&& !TextUtils.isEmpty(result.Content)) {
						// The response is parsed as a LoginResult because it carries identity
						// fields; writeLoginIdentity replaces the stored token and key only when
						// ResultStatus is true, so a rejected old password keeps the current
						// stored session.
						LoginResult loginresult = FastJsonUtil.parseObject(
								result.Content, LoginResult.class);
						writeLoginIdentity(loginresult);
						userInfoModifyResult.ResultStatus = loginresult.ResultStatus;
						userInfoModifyResult.Message = loginresult.Message;
					} else {
						userInfoModifyResult.ResultStatus = false;
						userInfoModifyResult.Message = "密码修改失败，请检查网络";
					}
					userInfoModifyCallback
							.userInfoModifyComplete(userInfoModifyResult);
				}
			});
		}
	}

	/**
	 * Rebinds the account's mobile number with a verification code and no local checks; like
	 * userPasswordModify it reads the response as a LoginResult and rewrites the stored identity
	 * when ResultStatus is true.
	 */
	public void userMobileModify(String mobile, String verifyCode,
			final IUserInfoModifyCallback userInfoModifyCallback) {
		
		final UserInfoModifyResult userInfoModifyResult = new UserInfoModifyResult();
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("devicecode", CommonUtil.getIMEI(this.context));
		params.put("mobile", mobile);
		params.put("verifyCode", verifyCode);

		String url = SiteUrl
				+ UserService.UrlUserMobileModify;
		dataLoader.formPost(url, params, new IDataLoadCallback() {
			@Override
			public void onLoadComplete(RequestResult result) {
				if (result.HttpStatus == HttpStatus.SC_OK
						&& !TextUtils.isEmpty(result.Content)) {
					LoginResult loginresult = FastJsonUtil.parseObject(
							result.Content, LoginResult.class);
					writeLoginIdentity(loginresult);
					userInfoModifyResult.ResultStatus = loginresult.ResultStatus;
					userInfoModifyResult.Message = loginresult.Message;
				} else {
					userInfoModifyResult.ResultStatus = false;
					userInfoModifyResult.Message = "手机绑定失败，请检查网络";
				}
				userInfoModifyCallback
						.userInfoModifyComplete(userInfoModifyResult);
			}
		});
	}

	/**
	 * Reads membership card data for the current cinema. The cinema's Id is read directly, so a
	 * current cinema must be selected before calling.
	 */
	public void userLeaguerGet(final OnUserLeaguerGetListener listener) {
		Cinema selectedCinema = CinemaService.getCurrentCinema(this.context);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("cinemaId", selectedCinema.Id);
		String url = SiteUrl + UserService.UrlUserLeaguerGet;
		dataLoader.formPost(url, params, new IDataLoadCallback() {
			@Override
			public void onLoadComplete(RequestResult result) {
				UserLeaguerGetResult ret = null;
				if (result.HttpStatus == HttpStatus.SC_OK) {
					ret = FastJsonUtil.parseObject(result.Content,
							UserLeaguerGetResult.class);
				} else {
					ret = new UserLeaguerGetResult();
					ret.ResultStatus = false;
					ret.Message = "会员信息读取失败，请检查网络";
				}
				listener.onUserLeaguerGetComplete(ret);
			}
		});
	}
	
	/**
	 * Binds a membership card at the current cinema, sending card number and password; the same
	 * current-cinema requirement as userLeaguerGet applies.
	 */
	public void userLeaguerBind(String cardNo, String cardPwd,
			final OnUserLeaguerBindListener listener) {
		Cinema selectedCinema = CinemaService.getCurrentCinema(this.context);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("cinemaId", selectedCinema.Id);
		params.put("cardNo", cardNo);
		params.put("cardPassword", cardPwd);
		
		String url = SiteUrl + UserService.UrlUserLeaguerBind;
		dataLoader.formPost(url, params, new IDataLoadCallback() {
			@Override
			public void onLoadComplete(RequestResult result) {
				AppResultBase ret = null;
				if (result.HttpStatus == HttpStatus.SC_OK) {
					ret = FastJsonUtil.parseObject(result.Content, AppResultBase.class);
				} else {
					ret = new AppResultBase();
					ret.ResultStatus = false;
					ret.Message = "会员绑定操作失败，请检查网络";
				}
				listener.onUserLeaguerBindComplete(ret);
			}
		});
	}
	
	/**
	 * Unbinds the card at the current cinema; only cinemaId is sent, and the current-cinema
	 * requirement of userLeaguerGet applies here too.
	 */
	public void userLeaguerUnbind(final OnUserLeaguerUnbindListener listener) {
		Cinema selectedCinema = CinemaService.getCurrentCinema(this.context);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("cinemaId", selectedCinema.Id);
		
		String url = SiteUrl + UserService.UrlUserLeaguerUnbind;
		dataLoader.formPost(url, params, new IDataLoadCallback() {
			@Override
			public void onLoadComplete(RequestResult result) {
				AppResultBase ret = null;
				if (result.HttpStatus == HttpStatus.SC_OK) {
					ret = FastJsonUtil.parseObject(result.Content, AppResultBase.class);
				} else {
					ret = new AppResultBase();
					ret.ResultStatus = false;
					ret.Message = "会员解绑操作失败，请检查网络";
				}
				listener.onUserLeaguerUnbindComplete(ret);
			}
		});
	}
	
	/**
	 * Request codes passed to startActivityForResult, letting the calling activity's
	 * onActivityResult tell which section asked for login, for example 10002 for PersonTicket.
	 * OnlyLogin is the code used by the launchers without a code argument and by
	 * validateGotoLogin.
	 */
	public static class IdentityRequestCode {
		public final static int OnlyLogin = 10001;
		public final static int PersonTicket = 10002;
		public final static int PersonCoupon = 10003;
		public final static int PersonGroupon = 10004;
		public final static int PersonVip = 10005;
		public final static int PersonPrize = 10006;
		public final static int PersonCommodity = 10007;
		public final static int PersonCollect = 10008;
	}

	/**
	 * Convenience overload that uses IdentityRequestCode.OnlyLogin.
	 */
	public static void startLoginActivity(Activity activity) {
		startLoginActivity(activity, IdentityRequestCode.OnlyLogin);
	}
	
	/**
	 * The result comes back to activity tagged with identityRequestCode, so the caller must check
	 * for the same code in onActivityResult.
	 */
	public static void startLoginActivity(Activity activity, int identityRequestCode) {
		Intent intent = new Intent(activity, LoginActivity.class);
		activity.startActivityForResult(intent, identityRequestCode);
	}

	/**
	 * Equivalent to the two-argument overload with OnlyLogin; the class is set on the Intent after
	 * construction, but both forms open RegistActivity.
	 */
	public static void startRegistActivity(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, RegistActivity.class);
		activity.startActivityForResult(intent, IdentityRequestCode.OnlyLogin);
	}
	
	public static void startRegistActivity(Activity activity, int identityRequestCode) {
		Intent intent = new Intent();
		intent.setClass(activity, RegistActivity.class);
		activity.startActivityForResult(intent, identityRequestCode);
	}

	/**
	 * Rebuilds the current identity from preferences and signs it. Each call draws a fresh random
	 * UUID as Content and sets Sign to the MD5 of Content followed by the stored security key, so
	 * two calls give different Content and Sign. The key is read but never copied into the
	 * returned object, leaving its SecurityKey field null; missing preferences come back as empty
	 * strings, so a logged-out user still yields an object.
	 */
	public static UserIdentity getUserIdentity(Context context) {
		UserIdentity identity = null;
		String securityKey = PreferenceUtils.getPrefString(context,
				"IdentitySecurityKey", "");
		identity = new UserIdentity();
		identity.UserId = PreferenceUtils.getPrefString(context,
				"IdentityUserId", "");
		identity.UserName = PreferenceUtils.getPrefString(context,
				"IdentityUserName", "");
		identity.NickName = PreferenceUtils.getPrefString(context,
				"UserNickName", "");
		identity.LevelName = PreferenceUtils.getPrefString(context,
				"UserLevelName", "");
		identity.AvatarPath = PreferenceUtils.getPrefString(context,
				"UserAvatarPath", "");
		identity.CoverPath = PreferenceUtils.getPrefString(context,
				"UserCoverPath", "");
		identity.Signature = PreferenceUtils.getPrefString(context, "Signature",
				"");
		identity.Token = PreferenceUtils.getPrefString(context,
				"IdentityLoginToken", "");
		identity.Content = UUID.randomUUID().toString();
		// Order matters: with Content "x" and key "k" the hashed string is "xk", so a verifier has
		// to concatenate the same way.
		String md5String = identity.Content + securityKey;
		identity.Sign = MD5Util.MD5(md5String);
		return identity;
	}
	
	/**
	 * Logging out only clears the stored identity; no request is sent to the server.
	 */
	public void loginOut() {
		UserService.removeUserIdentity();
	}

	/**
	 * Clears each key writeLoginIdentity sets by writing empty strings, using the application
	 * context so it works without a service instance.
	 */
	public static void removeUserIdentity() {
		Context context = BaseApplication.getApplication();
		// Resetting IdentityUserId to empty is what makes validateLogined report logged out.
		PreferenceUtils.setPrefString(context, "IdentityUserId", "");
		PreferenceUtils.setPrefString(context, "IdentityUserName", "");
		PreferenceUtils.setPrefString(context, "IdentityLoginToken", "");
		PreferenceUtils.setPrefString(context, "UserLevelName", "");
		PreferenceUtils.setPrefString(context, "IdentitySecurityKey", "");
		PreferenceUtils.setPrefString(context, "UserNickName", "");
		PreferenceUtils.setPrefString(context, "UserAvatarPath", "");
		PreferenceUtils.setPrefString(context, "UserCoverPath", "");
		PreferenceUtils.setPrefString(context, "Signature", "");
		
		PreferenceUtils.setPrefString(context, "ChatPassword", "");
	}
	
	/**
	 * Logged in means only that IdentityUserId is non-empty; token and key are not checked.
	 */
	public static boolean validateLogined(Context context) {
		String userId = PreferenceUtils.getPrefString(context,
				"IdentityUserId", "");
		return !TextUtils.isEmpty(userId);
	}
	
	/**
	 * Returns true when logged in. Otherwise it starts the login activity with OnlyLogin, shows a
	 * toast asking the user to log in first, and returns false so the caller can stop its action.
	 */
	public static boolean validateGotoLogin(Activity activity) {
		boolean isLogin = true;
		if (!UserService.validateLogined(activity)) {
			isLogin = false;
			UserService.startLoginActivity(activity, IdentityRequestCode.OnlyLogin);
			T.showShort(activity, "请先登录");
		}
		return isLogin;
	}
	
	/**
	 * Value holder filled by getUserIdentity; Content and Sign are per-call values, a random nonce
	 * and its MD5 signature with the security key.
	 */
	public static class UserIdentity {
		public String UserId;
		public String UserName;
		public String NickName;
		public String LevelName;
		public String SecurityKey;
		public String Token;
		public String AvatarPath;
		public String CoverPath;
		public String Signature;
		public String Content;
		public String Sign;
	}

	/**
	 * Receives the outcome of login, loginSSO, regist and registSSO via loginProcess.
	 */
	public interface IUserLogin {
		void userLoginCallback(LoginResult loginResult);
	}

	/**
	 * Success receives the parsed server result; failure carries no data because a message has
	 * already been toasted.
	 */
	public interface IVerifyCodeSent {
		void VerifyCodeSentSuccess(AppResultBase appResult);

		void VerifyCodeSentFailure();
	}

	/**
	 * Receives either the parsed recovery result or a local failure carrying the resource message.
	 */
	public interface IPasswordRecovery {
		void passwordRecoveryComplete(AppResultBase appResult);
	}

	/**
	 * Receives the result of loginValidate, parsed or a local failure with no message.
	 */
	public interface OnLoginValidateListener {
		void onLoiginValidateComplete(AppResultBase appResult);
	}

	/**
	 * Receives the bank info result, or a local failure when the status is not 200.
	 */
	public interface IBankInfoGetCallback {
		void bankInfoGetComplete(BankInfoResult bankInfoResult);
	}

	/**
	 * Receives the user info result, or a local failure when the status is not 200.
	 */
	public interface IUserInfoGetCallback {
		void userInfoGetComplete(UserInfoGetResult userInfoGetResult);
	}

	/**
	 * Called after the upload; on a non-empty 200 the avatar path is already stored in
	 * preferences.
	 */
	public interface IUserAvatarUploadCallback {
		void onUploadComplete(UserAvatarUploadResult uploadResult);
	}

	/**
	 * Shared by every profile modify method, including local validation failures delivered without
	 * a request.
	 */
	public interface IUserInfoModifyCallback {
		void userInfoModifyComplete(UserInfoModifyResult modifyResult);
	}

	/**
	 * Each membership listener receives either the parsed response or a local failure with a fixed
	 * message.
	 */
	public interface OnUserLeaguerGetListener {
		void onUserLeaguerGetComplete(UserLeaguerGetResult getResult);
	}

	public interface OnUserLeaguerBindListener {
		void onUserLeaguerBindComplete(AppResultBase bindResult);
	}

	public interface OnUserLeaguerUnbindListener {
		void onUserLeaguerUnbindComplete(AppResultBase unbindResult);
	}
}
