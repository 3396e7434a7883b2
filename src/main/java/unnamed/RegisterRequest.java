/*
 * Register request: request() builds a four-field key=value body from the constructor values and
 * sends it through CommunicationHub with a progress indicator. A success response is handed to
 * Register's handler as message 0 carrying the response text. An error asks the hub for page
 * details 2201.
 */
package unnamed;

import android.os.Message;
import android.util.Log;

import com.evtanix.ui.component.Register;

public class RegisterRequest extends DataRequest {

	final Register register;
	private String ctrlValue0;
	private String ctrlValue1;
	private String ctrlValue2;
	private String ctrlValue3;

	public RegisterRequest(Register register, String ctrlValue0,
			String ctrlValue1, String ctrlValue2, String ctrlValue3) {

		this.register = register;
		this.ctrlValue0 = ctrlValue0;
		this.ctrlValue1 = ctrlValue1;
		this.ctrlValue2 = ctrlValue2;
		this.ctrlValue3 = ctrlValue3;
	}

	private void sendRequest(String data) {
		// Uses the inherited requestId to tag the send.
		CommunicationHub.sendWithProgress(2003,
				1007, requestId, data);

	}

	@Override
	public void onError(int errorCode) {
		CommunicationHub
				.requestPageDetails(2201);
	}

	@Override
	public void onSuccess(String responseData) {
		Log.e("Register", " " + responseData);
		Message message = new Message();
		message.what = 0;
		message.obj = responseData;
		message.setTarget(Register.getErrorHandler(register));
		message.sendToTarget();
	}

	/**
	 * Each line ends in CRLF; e.g. values a, b, c, d give "ctrlvalue_0=a" through "ctrlvalue_3=d",
	 * each after its ctrlid line, and a null value is written as the text null.
	 */
	public String buildRequestBody() {
		StringBuilder requestStr = new StringBuilder();
		requestStr.append("ctrlcount=4\r\n");
		requestStr.append("ctrlid_0=34340\r\n");
		requestStr.append("ctrlvalue_0=").append(ctrlValue0).append("\r\n");
		requestStr.append("ctrlid_1=34341\r\n");
		requestStr.append("ctrlvalue_1=").append(ctrlValue1).append("\r\n");
		requestStr.append("ctrlid_2=34342\r\n");
		requestStr.append("ctrlvalue_2=").append(ctrlValue2).append("\r\n");
		requestStr.append("ctrlid_3=34345\r\n");
		requestStr.append("ctrlvalue_3=").append(ctrlValue3).append("\r\n");
		requestStr.append("reqctrl=4007\r\n");
		return requestStr.toString();

	}

	@Override
	public void request() {
		sendRequest(buildRequestBody());
	}

}
