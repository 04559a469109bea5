/*
 * Provides the two string helpers that request uses: one makes the request sign, the other makes
 * responses readable in logs.
 */
package com.belvazo.msdk;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 签名与日志用的编码工具
 */
public class DecodeUtils {

	/**
	 * Matches a literal backslash-u followed by four hex digits, the way JSON writes escaped
	 * characters.
	 */
	private static final Pattern UNICODE_ESCAPE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

	/** UTF-8字节的MD5，小写十六进制 */
	public static String Md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			// Sign 1 makes BigInteger treat the digest as positive, and %032x pads leading zeros,
			// so the result is always 32 characters.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 把返回内容里JSON的\\uXXXX转义显示成字符，用于日志 */
	public static String encodingtoStr(String text) {
		Matcher matcher = UNICODE_ESCAPE.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			char c = (char) Integer.parseInt(matcher.group(1), 16);
			matcher.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(c)));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}
}
