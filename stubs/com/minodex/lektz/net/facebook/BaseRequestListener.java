// Stand-in for the Facebook SDK sample's BaseRequestListener: hears the answer of an
// AsyncFacebookRunner request.
package com.minodex.lektz.net.facebook;

public abstract class BaseRequestListener
{
	/** Called on the request's own thread with the answer (JSON). */
	public abstract void onComplete(String response);
}
