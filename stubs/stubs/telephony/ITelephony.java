/*
 * Stand-in for the call controls of the phone's telephony service, a device: the answerRingingCall()
 * and endCall() that SDK 35's ITelephony no longer has. The call link reaches it as it reaches the
 * device's, through TelephonyManager's hidden getITelephony(); StandInTelephony answers there.
 */
package stubs.telephony;

public interface ITelephony extends com.android.internal.telephony.ITelephony {

	void answerRingingCall();

	boolean endCall();
}
