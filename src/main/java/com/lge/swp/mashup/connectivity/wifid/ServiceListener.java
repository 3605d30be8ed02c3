package com.lge.swp.mashup.connectivity.wifid;

/**
 * Receives events delivered as the six fields described on OnReceiveCallback.
 */
public interface ServiceListener {
	/**
	 * Delivers an event [type, event, seq, srcaddress, dstaddress, data]
	 * to the listener.
	 * 
	 * @param type	MWM message type
	 * @param event The action for this event
	 * @param seq	The sequence #
	 * @param srcaddress  The source address
	 * @param dstaddress  The destination address
	 * @param data  The data
	 */
	public void OnReceiveCallback(int type, int event, int seq, String srcaddress, String dstaddress, Object data);

}
