// Stand-in for the Facebook SDK's AsyncFacebookRunner (com.facebook.android): runs a request
// on its own thread against the in-memory stand-in of the service.
package com.minodex.lektz.net.facebook;

import android.os.Bundle;

public class AsyncFacebookRunner
{
	public AsyncFacebookRunner(Facebook facebook)
	{
	}

	/** Posts the "message" parameter to the feed and answers the new post's id. */
	public void request(String graphPath, final Bundle parameters, String httpMethod,
			final BaseRequestListener listener)
	{
		// Ignores graphPath and httpMethod, which the SDK uses to address the request.
		new Thread()
		{
			@Override
			public void run()
			{
				int id;
				synchronized (Facebook.posts)
				{
					Facebook.posts.add(parameters.getString("message"));
					id = Facebook.posts.size();
				}
				listener.onComplete("{\"id\":\"" + id + "\"}");
			}
		}.start();
	}
}
