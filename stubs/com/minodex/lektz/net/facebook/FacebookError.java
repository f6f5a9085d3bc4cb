// Stand-in for the Facebook SDK's FacebookError (com.facebook.android): an error the service answered.
package com.minodex.lektz.net.facebook;

public class FacebookError extends RuntimeException
{
}
