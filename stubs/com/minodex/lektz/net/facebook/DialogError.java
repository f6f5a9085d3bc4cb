// Stand-in for the Facebook SDK's DialogError (com.facebook.android): the sign-in dialog failed.
package com.minodex.lektz.net.facebook;

public class DialogError extends Exception
{
}
