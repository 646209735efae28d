/*
 * Receives a customer-service request's result; the failure callback may get null.
 */
package brasaria.android.callback;

import org.json.JSONObject;

public interface Brasaria_OpServiceCallBack {

	void Brasaria_Success(JSONObject json);

	void Brasaria_Fail(JSONObject json);
}
