package com.app.results;

/**
 * @类名 UserInfoModifyResult
 */
public class UserInfoModifyResult extends AppResultBase {
}
