/*
 * Makes a new random identity on each call from a UUID; nothing is stored between calls.
 */
package MyUtil.Network;

import java.util.Locale;
import java.util.UUID;

/*
 * 產生識別碼
 */
public class MyRandom {

	/**
	 * A new identity at every call: 32 upper-case hex digits of a random UUID, no dashes. Any
	 * substring(2) of it is still unique (NewDocket makes its docket number that way).
	 */
	public static String getRandomIdentity() {
		// Locale.US keeps the upper-casing of the hex letters independent of the device language.
		return UUID.randomUUID().toString().replace("-", "")
				.toUpperCase(Locale.US);
	}
}
