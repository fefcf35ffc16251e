/*
 * Response that carries a CardNo string on top of the base status.
 */
package com.app.results;

/**
 * @类名 UserLeaguerGetResult
 */
public class UserLeaguerGetResult extends AppResultBase {
    public String CardNo;
}
