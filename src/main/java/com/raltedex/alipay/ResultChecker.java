/*
 * Splits a pay result string into its top-level name={value} fields and the key=value pairs inside
 * result, then checks the RSA signature over those pairs. The constructor does all the parsing.
 * checkSign rebuilds the signed text from the raw pairs in their original order, and isPayOk
 * combines the status, the success flag and the signature check.
 */
package com.raltedex.alipay;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 解析安全支付返回的结果 resultStatus={..};memo={..};result={..}，并用支付宝公钥验签
 */
public class ResultChecker {

	private static final int RESULT_INVALID_PARAM = 0;
	private static final int RESULT_CHECK_SIGN_FAILED = 1;
	private static final int RESULT_CHECK_SIGN_SUCCEED = 2;

	/**
	 * Top-level fields with braces removed. For example, memo={ok} stores ok under memo.
	 */
	private final Map<String, String> fields = new HashMap<String, String>();
	// result 中的 key -> 原文 key="value"，保持顺序
	private final Map<String, String> rawPairs = new LinkedHashMap<String, String>();
	/**
	 * Same keys as rawPairs, but with surrounding double quotes removed. Used for lookups such as
	 * success and sign.
	 */
	private final Map<String, String> values = new HashMap<String, String>();

	public ResultChecker(String content) {
		if (content == null) {
			return;
		}
		// Splits only on a semicolon followed by name={, so semicolons inside a value stay in it.
		// A part that lacks ={, or that starts with it, is skipped.
		for (String part : content.trim().split(";(?=[A-Za-z_]+=\\{)")) {
			int i = part.indexOf("={");
			if (i <= 0) {
				continue;
			}
			String value = part.substring(i + 2);
			if (value.endsWith("}")) {
				value = value.substring(0, value.length() - 1);
			}
			fields.put(part.substring(0, i).trim(), value);
		}
		String result = fields.get("result");
		if (result == null || result.length() == 0) {
			return;
		}
		// Splits result on & only before key=. For example, partner="p"&success="true" gives the
		// pairs partner and success.
		for (String pair : result.split("&(?=[A-Za-z_]+=)")) {
			int i = pair.indexOf('=');
			if (i <= 0) {
				continue;
			}
			String key = pair.substring(0, i);
			String value = pair.substring(i + 1);
			if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
				value = value.substring(1, value.length() - 1);
			}
			// A repeated key keeps its first position in rawPairs but takes the last text, so the
			// signed string follows first-seen order.
			rawPairs.put(key, pair);
			values.put(key, value);
		}
	}

	public String getResultStatus() {
		return fields.get("resultStatus");
	}

	public String getMemo() {
		return fields.get("memo");
	}

	public String getValue(String key) {
		return values.get(key);
	}

	public boolean isPayOk() {
		return "9000".equals(getResultStatus()) && "true".equalsIgnoreCase(getValue("success"))
				&& checkSign() == RESULT_CHECK_SIGN_SUCCEED;
	}

	/**
	 * @return 0 无法验签（无签名、非RSA或未配置公钥），1 验签失败，2 验签成功
	 */
	public int checkSign() {
		String sign = getValue("sign");
		String signType = getValue("sign_type");
		if (sign == null || sign.length() == 0 || !"RSA".equalsIgnoreCase(signType)) {
			return RESULT_INVALID_PARAM;
		}
		String publicKey = PartnerConfig.RSA_ALIPAY_PUBLIC;
		if (publicKey == null || publicKey.length() == 0) {
			return RESULT_INVALID_PARAM;
		}
		PublicKey key;
		try {
			key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(
					Base64.decode(publicKey, Base64.DEFAULT)));
		} catch (GeneralSecurityException e) {
			return RESULT_INVALID_PARAM;
		} catch (IllegalArgumentException e) {
			return RESULT_INVALID_PARAM;
		}
		// Joins every raw pair except sign and sign_type with &, keeping the quotes. For example,
		// the result is partner="p"&success="true".
		StringBuilder signed = new StringBuilder();
		for (Map.Entry<String, String> e : rawPairs.entrySet()) {
			if ("sign".equals(e.getKey()) || "sign_type".equals(e.getKey())) {
				continue;
			}
			if (signed.length() > 0) {
				signed.append('&');
			}
			signed.append(e.getValue());
		}
		try {
			Signature verifier = Signature.getInstance("SHA1WithRSA");
			verifier.initVerify(key);
			verifier.update(signed.toString().getBytes(StandardCharsets.UTF_8));
			if (verifier.verify(Base64.decode(sign, Base64.DEFAULT))) {
				return RESULT_CHECK_SIGN_SUCCEED;
			}
		} catch (GeneralSecurityException e) {
		} catch (IllegalArgumentException e) {
		}
		// Reached when verify returns false, or when decoding the signature or verifying it
		// throws.
		return RESULT_CHECK_SIGN_FAILED;
	}
}
