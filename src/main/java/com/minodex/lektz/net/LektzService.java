/*
 * Wraps a SOAP web service for login, the user's book list and reading-data sync. Each public
 * method builds a SoapObject named after its operation, adds that operation's parameters and
 * passes it to generalSoapProcess with the matching SOAP action and the shared URL.
 * generalSoapProcess sends a SOAP 1.1 envelope and returns the response as a String. Every failure
 * on the way ends in a null return, not an exception, so callers must check for null.
 */
package com.minodex.lektz.net;

import android.content.Context;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class LektzService {

	/**
	 * The SOAP action strings below are concatenated from this value once, when the object is
	 * created; reassigning this public field later does not update them.
	 */
	public String NAMESPACE_Lektz = "http://www.bookreader.example/store/index.php";
	public String SOAP_ACTION_BookDetails_Lektz = NAMESPACE_Lektz + "/userBooksNew";
	public String SOAP_ACTION_LOGIN_Lektz = NAMESPACE_Lektz + "/loginNew";
	public String SOAP_ACTION_DATA_SYNC_Lektz = NAMESPACE_Lektz + "/UpdateDataSync";
	public String SOAP_ACTION_GETDATA_SYNC_Lektz = NAMESPACE_Lektz + "/GetDataSync";
	public String SOAP_ACTION_USER_SYNC_Lektz = NAMESPACE_Lektz + "/userSync";
	/**
	 * Read from the lektz.service.url system property when the object is created, falling back to
	 * the default address when that property is unset.
	 */
	public String URL_Lektz = System.getProperty("lektz.service.url", "https://www.bookreader.example/store/index.php");
	public String METHOD_NAME_BOOKDETAILS_Lektz = "userBooksNew";
	public String METHOD_NAME_LOGIN_Lektz = "loginNew";
	public String METHOD_NAME_UPDATASYNC = "UpdateDataSync";
	public String METHOD_NAME_GETDATASYNC = "GetDataSync";
	public String METHOD_NAME_USERSYNC = "userSync";
	
	Context mContext;
	public LektzService(Context ctx){
		mContext = ctx;
	}
	
	public String loginServicesApiCall_Lektz(String userName, String password) {
		String strRes = null;
		try {

			SoapObject Request = new SoapObject(NAMESPACE_Lektz, METHOD_NAME_LOGIN_Lektz);
			Request.addProperty("email", userName);
			Request.addProperty("password", password);
			strRes = generalSoapProcess(Request, SOAP_ACTION_LOGIN_Lektz, URL_Lektz);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		return strRes;
	}

	

	/**
	 * Shared by every public call: it wraps the request, posts it and casts the reply to String. A
	 * reply that is not a String throws ClassCastException, which the last catch turns into a null
	 * return, just as network and parse errors are.
	 */
	private String generalSoapProcess(SoapObject soap_Request, String soap_Action, String url) {
		String primitive = null;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// Makes ksoap2 serialize the request in the style used by .NET services.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(soap_Request);

		// The HTTP timeout is 2 * 60 * 1000 = 120000 ms, that is two minutes.
		HttpTransportSE transportSE = new HttpTransportSE(url, 2 * 60 * 1000);

		try {
			transportSE.call(soap_Action, envelope);
			primitive = (String) envelope.getResponse();

		}
		catch (IOException e) {

			e.printStackTrace();
		}
		catch (XmlPullParserException e) {

			e.printStackTrace();
		}
		catch (Exception e) {

			e.printStackTrace();
		}
		return primitive;
	}

	

	public String bookDetailsServicesApiCall(int id) {
		String strRes = null;
		try {
			SoapObject Request = new SoapObject(NAMESPACE_Lektz, METHOD_NAME_BOOKDETAILS_Lektz);
			Request.addProperty("userId", id);
			strRes = generalSoapProcess(Request, SOAP_ACTION_BookDetails_Lektz, URL_Lektz);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

		return strRes;
	}

	
	
	public String DataSyncWithServer(String JsonData)
	{
		String strRes = null;
		try
		{
			SoapObject Request = new SoapObject(NAMESPACE_Lektz, METHOD_NAME_UPDATASYNC);
			Request.addProperty("jsonData", JsonData);
			strRes = generalSoapProcess(Request, SOAP_ACTION_DATA_SYNC_Lektz, URL_Lektz);
		}
		catch (Exception ex) {
		ex.printStackTrace();
		}
		
		return strRes;
	}
	
	
	
	public String GetDataSyncFromServer(int UserId,String BookId)
	{
		String strRes = null;
		try
		{
			SoapObject Request = new SoapObject(NAMESPACE_Lektz,METHOD_NAME_GETDATASYNC);
			Request.addProperty("userId",UserId);
			Request.addProperty("bookId",BookId);
			strRes = generalSoapProcess(Request,SOAP_ACTION_GETDATA_SYNC_Lektz,URL_Lektz);
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
		} 
		
		return strRes;
	}
	
	public String DownloadSyncProcess(String bookId, int UserId,String macId,String deviceName )

	{
		String strRes = null;
		try
		{ 
			SoapObject Request = new SoapObject(NAMESPACE_Lektz,METHOD_NAME_USERSYNC);
			Request.addProperty("bookId",bookId);
			Request.addProperty("userId",UserId);
			Request.addProperty("macId",macId);
			Request.addProperty("deviceName",deviceName);
			// This call always sends sync as 1.
			Request.addProperty("sync",1);
			String result = generalSoapProcess(Request,SOAP_ACTION_USER_SYNC_Lektz,URL_Lektz);
			// If generalSoapProcess returned null, this line throws and the catch leaves strRes
			// null, so this method also returns null on failure.
			strRes = result.toString();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return strRes;
	}

	
	
	
}
