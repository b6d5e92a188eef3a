// Stand-in for the app's web backend (stubs/server): the server's copy of the app's password cipher (utils/CryptoSym).
package standin;

final class Cipher {
	/** The typed password from what the app sends; until the app's cipher exists, the text as sent. */
	static String decrypt(String s) {
		return s;
	}
}
