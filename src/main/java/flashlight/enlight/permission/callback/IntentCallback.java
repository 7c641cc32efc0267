/*
 * Receives a result Intent; Serializable, so instances can travel as extras.
 */
package flashlight.enlight.permission.callback;

import android.content.Intent;

import java.io.Serializable;

public interface IntentCallback extends Serializable {

	public void deliverResult(Intent data);
}
