/*
 * Stand-in for ksoap2's SoapEnvelope, which the package registry does not serve: only what the
 * app uses. The README names it.
 */
package org.ksoap2;

/**
 * The constructor ignores its version, which ksoap2 keeps.
 */
public class SoapEnvelope {
	public static final int VER11 = 110;

	/** The reply's body element, set by the transport. */
	public Object bodyIn;
	/** The request to send. */
	public Object bodyOut;

	/** Only SOAP 1.1 (VER11) is written. */
	public SoapEnvelope(int version) {
	}
}
