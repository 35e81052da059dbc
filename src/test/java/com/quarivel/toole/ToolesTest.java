package com.quarivel.toole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.util.Base64;

import com.quarivel.common.StaticDatas;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class ToolesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void cacheFileRoundTripUnderBaseSaveUrl() throws Exception {
		String old = StaticDatas.baseSaveUrl;
		StaticDatas.baseSaveUrl = tmp.getRoot().getPath() + "/HGJ";
		try {
			String path = StaticDatas.baseSaveUrl + "/Cache/realtime_A1B2C3D4E5F6";
			Tooles.saveCacheFile(path, "{\"name\":\"照明\"}");
			assertEquals("{\"name\":\"照明\"}", Tooles.readCacheFile(path));
			try {
				Tooles.readCacheFile(StaticDatas.baseSaveUrl + "/Cache/none");
				fail("a missing cache file must throw");
			} catch (IOException expected) {
			}
		} finally {
			StaticDatas.baseSaveUrl = old;
		}
	}

	@Test
	public void rsaEncryptsWithPubKeyAndDecryptsWithPrivateKey() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		KeyPair pair = gen.generateKeyPair();
		String old = StaticDatas.pubKey;
		StaticDatas.pubKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
		try {
			StringBuilder json = new StringBuilder("{\"phone\":\"13800000000\",\"type\":\"1\",\"curTime\":\"");
			while (json.length() < 300) json.append('9');
			json.append("\"}");
			assertEquals(json.toString(), decrypt(pair, RSAUtils.getEncryptPublicKey(json.toString())));
			assertEquals("Pa55word!", decrypt(pair, RSAUtils.getEncryptPublicKey1("Pa55word!")));
		} finally {
			StaticDatas.pubKey = old;
		}
	}

	private static String decrypt(KeyPair pair, String base64) throws Exception {
		byte[] data = Base64.decode(base64, Base64.DEFAULT);
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int off = 0; off < data.length; off += 128) out.write(cipher.doFinal(data, off, 128));
		return out.toString("UTF-8");
	}
}
