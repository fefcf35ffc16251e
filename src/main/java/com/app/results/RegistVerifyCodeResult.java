/*
 * Response that carries a VerifyCode string on top of the base status.
 */
package com.app.results;

/**
 * @类名 RegistVerifyCodeResult
 */
public class RegistVerifyCodeResult extends AppResultBase {
    public String VerifyCode;
}
