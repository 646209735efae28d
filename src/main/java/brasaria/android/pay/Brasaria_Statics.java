/*
 * True for null, empty or whitespace-only strings, such as "  ".
 */
package brasaria.android.pay;

public class Brasaria_Statics {

	public static boolean IsNull(String str) {
		return str == null || str.trim().length() == 0;
	}
}
