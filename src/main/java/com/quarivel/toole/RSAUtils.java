/*
 * Encrypts strings with the RSA public key held in StaticDatas.pubKey and returns Base64 text.
 * Both public methods go through encrypt, which rebuilds the key on every call, so pubKey must
 * hold a Base64 X.509 key before the first call.
 */
package com.quarivel.toole;

import android.util.Base64;

import com.quarivel.common.StaticDatas;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/** RSA公钥加密（StaticDatas.pubKey，RSA/ECB/PKCS1Padding，结果Base64） */
public class RSAUtils {

	/** 加密请求参数（JSON） */
	public static String getEncryptPublicKey(String data) {
		return encrypt(data);
	}

	/** 加密账号密码 */
	public static String getEncryptPublicKey1(String password) {
		return encrypt(password);
	}

	/** 按密钥长度减11字节分块加密，失败返回null */
	private static String encrypt(String data) {
		if (data == null) {
			return null;
		}
		try {
			byte[] keyBytes = Base64.decode(StaticDatas.pubKey, Base64.DEFAULT);
			RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(keyBytes));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// PKCS#1 v1.5 padding takes 11 bytes per block. A 1024-bit key gives 128 − 11 = 117,
			// so 300 bytes of UTF-8 become blocks of 117, 117 and 66, each encrypted to 128 bytes,
			// 384 in all.
			int block = (key.getModulus().bitLength() + 7) / 8 - 11;
			byte[] plain = data.getBytes(StandardCharsets.UTF_8);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int off = 0;
			do {
				int n = Math.min(block, plain.length - off);
				out.write(cipher.doFinal(plain, off, n));
				off += n;
			} while (off < plain.length);
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			// A bad key or a cipher error gives null, the same as null input, so callers must
			// treat null as failure.
			L.i("RSA加密失败：" + e);
			return null;
		}
	}
}
