package brasaria.android.pay;

import android.content.Context;

/**
 * Looks resources up by name in the package of the given context.
 */
public class Brasaria_GetResId {

	/**
	 * This returns 0 when no resource has that name, and GetString then throws
	 * Resources.NotFoundException.
	 */
	public static int GetId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static String GetString(Context context, String name) {
		return context.getResources().getString(GetId(context, name, "string"));
	}
}
