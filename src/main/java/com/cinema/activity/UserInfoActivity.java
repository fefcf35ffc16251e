/*
 * Shows the signed-in user's profile, which UserService fetches once in onCreate, and lets each
 * field be changed. Tapping a field starts UserInfoEditActivity with that field's key as request
 * code; onFinish matches the code, copies the returned extra into userInfo and refreshes the row.
 * Tapping the avatar opens a camera/album menu. Either source goes to a crop activity, whose
 * bitmap is uploaded and shown on success. userInfo is the shared state that the rows, edit
 * launches and upload results all read or update.
 */
package com.cinema.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.results.UserAvatarUploadResult;
import com.app.results.UserInfoGetResult;
import com.base.ActivityFinishEvent;
import com.base.ActivityFinishListener;
import com.base.BaseActivity;
import com.cinema.enums.Gender;
import com.cinema.services.UserService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.utils.DialogUtil;
import com.utils.ImageHelper;
import com.utils.T;
import com.widget.controls.ContentButton;
import com.widget.controls.LineButton;
import com.widget.controls.SolidButton;

import java.io.File;

import org.apache.http.util.TextUtils;

/**
 * Needed because bindChildren inflates the photo menu layout with a null parent.
 */
@SuppressLint("InflateParams")
public class UserInfoActivity extends BaseActivity implements View.OnClickListener,ActivityFinishListener {	
	
	/**
	 * Request codes for the avatar pipeline. They share the onFinish switch with the
	 * UserInfoEditActivity.UserInfoKey constants, which are also used as request codes, so these
	 * values must not repeat any of those.
	 */
	static class ReturnCode
	{
		final static int CAMERA = 91;
		final static int ALBUM = 92;
		
		/**
		 * Requested last: both the camera and the album results are forwarded to crop, which
		 * returns with this code.
		 */
		final static int CROP = 90;
	}

	private RelativeLayout buttonUserInfoAvatar;
	private ImageView imageViewUserInfoAvatar;
	private ContentButton buttonUserInfoNickName;
	private ContentButton buttonUserInfoSignature;
	private ContentButton buttonUserInfoGender;
	private ContentButton buttonUserInfoEmail;
	private ContentButton buttonUserInfoBirthday;
	private ContentButton buttonUserInfoMobile;
	private ContentButton buttonUserInfoPassword;
	
	/**
	 * Content of dialogPhotoSelect, holding the camera, album and cancel buttons.
	 */
	private View photoView;
	private Dialog dialogPhotoSelect;
	private Dialog dialogLoading;

	private SolidButton buttonPhotoCamera;
	private SolidButton buttonPhotoAlbum;
	private LineButton buttonPhotoCancel;

	/**
	 * Local copy of the profile. Edit and upload results write into it, so a later edit starts
	 * from the latest value without refetching.
	 */
	private UserInfoGetResult userInfo = new UserInfoGetResult();
	private UserService userService;
	private DisplayImageOptions displayAvatarOptions;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_user_info);
		// Registers this activity as the ActivityFinishListener whose onFinish handles the results
		// of the activities started below.
		AddFinishEvent(this);
		
		userService = new UserService(this);
		// Avatar loads use ic_default_head as their default image.
		displayAvatarOptions = ImageHelper.getDisplayImageOptions(R.drawable.ic_default_head, 0);
		
		bindChildren();
		// Must run after bindChildren, because the fetch callback writes into the views found
		// there.
		dataBind();
	}
	
	private void bindChildren(){
		// Inflated with no parent because DialogUtil turns the view into the menu dialog's
		// content.
		photoView = LayoutInflater.from(this).inflate(R.layout.dialog_photo_select, null);
		dialogLoading = DialogUtil.getProgressDialog(this, "正在上传...");
		dialogPhotoSelect = DialogUtil.getMenuDialog(UserInfoActivity.this, photoView);
		
		buttonPhotoCamera = (SolidButton) photoView.findViewById(R.id.button_camera_open);
		buttonPhotoCamera.setOnClickListener(this);
		buttonPhotoAlbum = (SolidButton) photoView.findViewById(R.id.button_album_open);
		buttonPhotoAlbum.setOnClickListener(this);
		buttonPhotoCancel = (LineButton) photoView.findViewById(R.id.button_photo_cancel);
		buttonPhotoCancel.setOnClickListener(this);
		
		buttonUserInfoAvatar = (RelativeLayout) findViewById(R.id.button_user_info_avatar);
		buttonUserInfoAvatar.setOnClickListener(this);
		imageViewUserInfoAvatar = (ImageView)findViewById(R.id.user_info_avatar);
		buttonUserInfoNickName = (ContentButton)findViewById(R.id.button_user_info_nickname);
		buttonUserInfoNickName.setClickable(true);
		buttonUserInfoNickName.setOnClickListener(this);
		buttonUserInfoSignature = (ContentButton)findViewById(R.id.button_user_info_signature);
		buttonUserInfoSignature.setOnClickListener(this);
		buttonUserInfoGender = (ContentButton)findViewById(R.id.button_user_info_gender);
		buttonUserInfoGender.setOnClickListener(this);
		buttonUserInfoEmail = (ContentButton)findViewById(R.id.button_user_info_email);
		buttonUserInfoEmail.setOnClickListener(this);
		buttonUserInfoBirthday = (ContentButton)findViewById(R.id.button_user_info_birthday);
		buttonUserInfoBirthday.setOnClickListener(this);
		buttonUserInfoMobile = (ContentButton)findViewById(R.id.button_user_info_mobile);
		buttonUserInfoMobile.setOnClickListener(this);
		buttonUserInfoPassword = (ContentButton)findViewById(R.id.button_user_info_password);
		buttonUserInfoPassword.setOnClickListener(this);
	}
	
	private void dataBind()
	{
		// Only the UserId of the stored identity is sent with the fetch.
		UserService.UserIdentity userIdentity = UserService.getUserIdentity(this);
		
		userService.userInfoGet(userIdentity.UserId, new UserService.IUserInfoGetCallback() {
			
			@Override
			public void userInfoGetComplete(UserInfoGetResult result) {
				// On failure nothing is updated: userInfo stays as it was and the rows keep
				// whatever they already showed.
				if (result.ResultStatus) {
					userInfo = result;
					ImageLoader.getInstance().displayImage(result.AvatarPath, imageViewUserInfoAvatar,
							displayAvatarOptions,  new SimpleImageLoadingListener());
					buttonUserInfoNickName.setContent(result.NickName);
					buttonUserInfoSignature.setContent(result.Signature);
					// Gender arrives as an int code and is displayed through Gender.getGenderName.
					buttonUserInfoGender.setContent(Gender.getGenderName(result.Gender));
					buttonUserInfoEmail.setContent(result.Email);
					buttonUserInfoBirthday.setContent(result.Birthday);
					buttonUserInfoMobile.setContent(result.Mobile);
				}
			}
		});
	}
	
	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		switch (viewId) {
		case R.id.button_user_info_avatar:
			dialogPhotoSelect.show();
			break;
		// The edit cases read userInfo, which stays empty until a successful fetch in dataBind
		// fills it.
		case R.id.button_user_info_nickname:
			openUserInfoEdit(UserInfoEditActivity.UserInfoKey.NickName, userInfo.NickName);
			break;
		case R.id.button_user_info_signature:
			openUserInfoEdit(UserInfoEditActivity.UserInfoKey.Signature, userInfo.Signature);
			break;
		case R.id.button_user_info_gender:
			// Gender is passed as the string form of its int code, and onFinish parses the
			// returned string back with Integer.parseInt.
			openUserInfoEdit(UserInfoEditActivity.UserInfoKey.Gender, String.valueOf(userInfo.Gender));
			break;
		case R.id.button_user_info_birthday:
			openUserInfoEdit(UserInfoEditActivity.UserInfoKey.Birthday, userInfo.Birthday);
			break;
		case R.id.button_user_info_email:
			openUserInfoEdit(UserInfoEditActivity.UserInfoKey.Email, userInfo.Email);
			break;
		case R.id.button_user_info_mobile:
			openUserInfoEdit(UserInfoEditActivity.UserInfoKey.Mobile, userInfo.Mobile);
			break;
		case R.id.button_user_info_password:
			// The password's current value is never held here, so the editor opens with an empty
			// string.
			openUserInfoEdit(UserInfoEditActivity.UserInfoKey.Password, "");
			break;
		case R.id.button_camera_open:
			openCamera();
			break;
		case R.id.button_album_open:
			openAlbum();
			break;
		case R.id.button_photo_cancel:
			dialogPhotoSelect.cancel();
			break;
		default:
			break;
		}
	}
	
	private void openAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		// The picked image's Uri comes back in the result data and is passed on to crop.
		startActivityForResult(intent, ReturnCode.ALBUM);
	}
	
	/**
	 * Asks an external crop activity for a square 1:1 crop scaled to 250 by 250 pixels. Because
	 * return-data is set, the cropped Bitmap comes back in the result extra "data", which the CROP
	 * case of onFinish reads.
	 */
	private void crop(Uri uri){
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, ReturnCode.CROP);
	}

	private void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full photo to temp_avatar.jpg in external storage. The CAMERA case
		// of onFinish rebuilds the same path, so the two file names must stay equal.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, 
				Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp_avatar.jpg")));
		startActivityForResult(intent, ReturnCode.CAMERA);
	}
	
	private void openUserInfoEdit(int userInfoKey,String userInfoContent)
	{
		Intent intent = new Intent();
		intent.setClass(UserInfoActivity.this, UserInfoEditActivity.class);
		intent.putExtra("UserInfoKey", userInfoKey);
		intent.putExtra("UserInfoContent", userInfoContent);
		// The field key doubles as the request code, so onFinish can tell which field the returned
		// value belongs to.
		startActivityForResult(intent, userInfoKey);
	}

	@Override
	public void onFinish(ActivityFinishEvent finishEvent){
		
		// Each edit case reads a differently named extra; for example, NickName reads "nickName"
		// and Email reads "email". These names must match what the edit activity puts in its
		// result. Results other than RESULT_OK leave the field unchanged.
		switch (finishEvent.requestCode) {
		case UserInfoEditActivity.UserInfoKey.NickName:
			if (finishEvent.resultCode == Activity.RESULT_OK) {
				userInfo.NickName = finishEvent.data.getStringExtra("nickName");
				buttonUserInfoNickName.setContent(userInfo.NickName);
			}
			break;
		case UserInfoEditActivity.UserInfoKey.Signature:
			if (finishEvent.resultCode == Activity.RESULT_OK) {
				userInfo.Signature = finishEvent.data.getStringExtra("signature");
				buttonUserInfoSignature.setContent(userInfo.Signature);
			}
			break;
		case UserInfoEditActivity.UserInfoKey.Gender:
			if (finishEvent.resultCode == Activity.RESULT_OK) {
				// The parsed code replaces userInfo.Gender before the row is redrawn, so the next
				// gender edit opens with the new value.
				userInfo.Gender = Integer.parseInt(finishEvent.data.getStringExtra("gender"));
				buttonUserInfoGender.setContent(Gender.getGenderName(userInfo.Gender));
			}
			break;
		case UserInfoEditActivity.UserInfoKey.Birthday:
			if (finishEvent.resultCode == Activity.RESULT_OK) {
				userInfo.Birthday = finishEvent.data.getStringExtra("birthday");
				buttonUserInfoBirthday.setContent(userInfo.Birthday);
			}
			break;
		case UserInfoEditActivity.UserInfoKey.Email:
			if (finishEvent.resultCode == Activity.RESULT_OK) {
				userInfo.Email = finishEvent.data.getStringExtra("email");
				buttonUserInfoEmail.setContent(userInfo.Email);
			}
			break;
		case UserInfoEditActivity.UserInfoKey.Mobile:
			if (finishEvent.resultCode == Activity.RESULT_OK) {
				userInfo.Mobile = finishEvent.data.getStringExtra("mobile");
				buttonUserInfoMobile.setContent(userInfo.Mobile);
			}
			break;
		// No result data is read here; the photo is taken from the file named in openCamera.
		case ReturnCode.CAMERA:
			File temp = new File(Environment.getExternalStorageDirectory(), "temp_avatar.jpg");
			crop(Uri.fromFile(temp));
			break;
		case ReturnCode.ALBUM:
			// Null data means no image came back, so nothing is cropped.
			if (finishEvent.data != null) {
				Uri newUri = finishEvent.data.getData();
				crop(newUri);
			}
			break;
		case ReturnCode.CROP:
			if (finishEvent.data != null) {
				// The menu is hidden and the loading dialog is shown before the upload starts. The
				// callback hides the loading dialog on both success and failure.
				dialogPhotoSelect.hide();
				dialogLoading.show();
				// The cropped image comes from the "data" extra that crop asked for with
				// return-data.
				Bitmap bitmap = finishEvent.data.getParcelableExtra("data");
				userService.userAvatarUpload(bitmap, new UserService.IUserAvatarUploadCallback() {
					
					@Override
					public void onUploadComplete(UserAvatarUploadResult userAvatarUploadResult) {
						// A successful status with an empty path is handled like a failure, so the
						// shown avatar and userInfo.AvatarPath only change when the server returns
						// a usable path.
						if (userAvatarUploadResult.ResultStatus && !TextUtils.isEmpty(userAvatarUploadResult.AvatarPath)) {
							userInfo.AvatarPath = userAvatarUploadResult.AvatarPath;
							ImageLoader.getInstance().displayImage(userAvatarUploadResult.AvatarPath, imageViewUserInfoAvatar,
									displayAvatarOptions,  new SimpleImageLoadingListener());
						}
						else {
							T.showShort(UserInfoActivity.this, "上传失败，请检查网络");
						}
						dialogLoading.hide();
					}
				});
			}
			break;
		}
	}
	
}
