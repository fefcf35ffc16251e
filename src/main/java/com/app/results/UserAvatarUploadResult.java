/*
 * Response that returns the uploaded AvatarPath on top of the base status.
 */
package com.app.results;

/**
 * @类名 UserAvatarUploadResult
 */
public class UserAvatarUploadResult extends AppResultBase {
    public String AvatarPath;
}
