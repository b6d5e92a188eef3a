// Stand-in for the app's web backend (stubs/server): the server's copy of the app's password cipher (utils/CryptoSym).
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Cipher {
	/** The same algorithm, key and vector as the app's CryptoSym. */
	private static final String ALGORITHM = "AES/CBC/PKCS5Padding", KEY = "lt.pms.yl.key.16", IV = "lt.pms.yl.iv.016";

	/** The typed password from what the app sends (Base64 of the cipher text); null when it is not such a text. */
	static String decrypt(String s) {
		try {
			javax.crypto.Cipher c = javax.crypto.Cipher.getInstance(ALGORITHM);
			c.init(javax.crypto.Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
					new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
			return new String(c.doFinal(Base64.getDecoder().decode(s)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
