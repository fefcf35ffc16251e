/*
 * Holds one notification as public fields: sender details, type, content and an IsDispose value.
 */
package com.chat.entity;

/**
 * 通知实体类
 * 
 */
public class Notice {
      public String   NoticeFromId;
      public String   NoticeFromAlias;
      public String   NoticeFromName;
      public String   NoticeFromAvatar;
      public int      NoticeType;//通知类型
      public String   NoticeContent;
      public int      IsDispose;
}
