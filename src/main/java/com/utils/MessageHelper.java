/*
 * Converts chat messages to and from the delimited text that is sent. obtainMessageContent joins a
 * message's type and content with XMPPConstant.SPLIT, and for images also the file URL and an
 * encoded thumbnail. obtainMessage splits such text back into a MessageInfo. For type 2 it decodes
 * the thumbnail string and writes it to a new local file.
 */
package com.utils;

import android.graphics.Bitmap;

import com.base.BaseApplication;
import com.chat.entity.MessageInfo;
import com.config.XMPPConstant;

import java.io.File;

public class MessageHelper {

	// 处理图片信息
	public static MessageInfo obtainImageMessage(MessageInfo message) {

		return message;
	}

	// 处理语音信息
	public static MessageInfo obtainVoiceMessage(MessageInfo message) {
		return message;

	}

	/**
	 * 根据包头判断消息类型，做相应的数据处理
	 */
	public static MessageInfo obtainMessage(String contents) {
		MessageInfo message = new MessageInfo();
		// The limit of -1 keeps trailing empty fields, so an image message whose last field is
		// empty still has index 3, and a message with empty content still has index 1.
		String[] strArray = contents.split(XMPPConstant.SPLIT, -1);
		if (strArray.length > 0) {
			// A header that is not a number makes Integer.valueOf throw NumberFormatException.
			int type = Integer.valueOf(strArray[0]);
			message.setMsgType(type);
			message.setContent(strArray[1]);
			switch (type) {
			case 2:
				message.setFileUrl(strArray[2]);
				// 缩略图处理，并生成本地文件
				Bitmap bitmap = ImageUtils
						.getBitmapFromString(strArray[3]);
				String filename = String.valueOf(System.currentTimeMillis())
						+ ".jpg";
				String thumpath = BaseApplication.IMAG_THUMBNAIL_PATH
						+ File.separator + filename;
				ImageUtils.savePhotoToSDCard(bitmap, thumpath);

				message.setFileName(filename);
				message.setThumPath(thumpath);
				break;

			default:
				break;
			}
		}
		return message;

	}

	/**
	 * 根据消息类型,作出相应的数据处理，然后返回发送的数据内容
	 */
	public static String obtainMessageContent(MessageInfo message) {
		String sendContent = "";
		int type;
		String content;
		switch (message.getMsgType()) {
		case 2:// 图片处理
			type = message.getMsgType();
			content = message.getContent();
			String thumpath=message.getThumPath();
			String fileurl = message.getFileUrl();

			Bitmap bitmap = ImageUtils
					.getBitmapFromFile(thumpath);
            String imagestr=null;
			if (bitmap != null) {
				// 转换为字符串
				imagestr = ImageUtils.getStringFromBitmap(bitmap);
			}

			// Field order matches what obtainMessage reads back: type, content, URL, thumbnail. A
			// thumbnail that could not be read becomes the text null here, because Java
			// concatenation renders a null reference that way.
			sendContent = String.valueOf(type)
					+ XMPPConstant.SPLIT + content
					+ XMPPConstant.SPLIT + fileurl
					+ XMPPConstant.SPLIT + imagestr;
			break;
		case 3:
			// 语音处理
			type = message.getMsgType();
			content = message.getContent();
			sendContent = String.valueOf(type)
					+ XMPPConstant.SPLIT + content;
			break;

		default:
			type = message.getMsgType();
			content = message.getContent();
			sendContent = String.valueOf(type)
					+ XMPPConstant.SPLIT + content;
			break;
		}
		return sendContent;
	}
}
