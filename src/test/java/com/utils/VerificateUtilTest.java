/*
 * Checks each VerificateUtil validator against accepted and rejected inputs, including that an
 * empty nickname passes only when the second argument is false.
 */
package com.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VerificateUtilTest {

	@Test
	public void acceptsGoodValues() {
		assertTrue(VerificateUtil.isMobileNO("13812345678"));
		assertTrue(VerificateUtil.isPassword("abc123"));
		assertTrue(VerificateUtil.isVerifyCode("123456"));
		assertTrue(VerificateUtil.isNickName("影迷_01", true));
		assertTrue(VerificateUtil.isNickName("", false));
		assertTrue(VerificateUtil.isEmail("user.name@mail.example.com"));
	}

	@Test
	public void rejectsBadValues() {
		// One number starts with 2 and the next has ten digits, so each breaks a different rule.
		assertFalse(VerificateUtil.isMobileNO("23812345678"));
		assertFalse(VerificateUtil.isMobileNO("1381234567"));
		assertFalse(VerificateUtil.isPassword("abc12"));
		assertFalse(VerificateUtil.isVerifyCode("12a4"));
		assertFalse(VerificateUtil.isNickName("", true));
		assertFalse(VerificateUtil.isNickName("bad name", false));
		assertFalse(VerificateUtil.isEmail("user@@mail"));
	}
}
