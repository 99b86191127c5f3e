// Stand-in for the app store's billing service, which can't be had here: every purchase answers
// unpaid, unless a test has called setPaidForTest(true).
package billing;

import android.app.Activity;

public class Store {
	public interface Listener {
		void onPurchaseResult(int productId, boolean paid);
	}

	private static boolean paid = false;

	public static void setPaidForTest(boolean p) {
		paid = p;
	}

	/**
	 * Reports the result to listener on the UI thread.
	 */
	public static void purchase(Activity activity, final int productId, final Listener listener) {
		final boolean result = paid;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listener.onPurchaseResult(productId, result);
			}
		});
	}
}
