/*
 * Fetches point-of-sale data (messages, employees, terminals, payment methods, courses, terminal
 * settings and word aliases) and the API version from an M+ SOAP service using ksoap2, and stores
 * most of the results in SettingsDatabase.INSTANCE. The constructor picks an HTTP or HTTPS
 * transport from the stored settings, so an instance must be created before any fetch is called.
 * Each fetch builds a SOAP 1.1 envelope named after the remote operation and sends it through
 * CallTransport with the action "urn:mplusqapi/<operation>". It then branches on the type of
 * envelope.bodyIn: a SoapObject is parsed and stored, and a SoapFault is passed to
 * HandleSoapFault. All of the fetch methods share the one transport field and the global
 * SettingsDatabase singleton.
 */
package com.alriza.mpluskassa.EngineClasses;
import android.util.Log;
import com.alriza.mpluskassa.DataClasses.BpePaymentMethod;
import com.alriza.mpluskassa.DataClasses.Course;
import com.alriza.mpluskassa.DataClasses.Employee;
import com.alriza.mpluskassa.DataClasses.Message;
import com.alriza.mpluskassa.DataClasses.PaymentMethod;
import com.alriza.mpluskassa.DataClasses.Terminal;
import com.alriza.mpluskassa.SoapObjects.RegisterTerminalResult;
import com.alriza.mpluskassa.SoapObjects.TerminalSettings;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.KeepAliveHttpTransportSE;
import org.ksoap2.transport.KeepAliveHttpsTransportSE;
import org.ksoap2.transport.Transport;

public class MplusSoapDataRetrieverParser
{
	/**
	 * Static, so it is shared by every instance; allowAllSSL builds it once and reuses it on later
	 * calls.
	 */
	private static TrustManager[] trustManagers;
	
	/**
	 * Namespace used for each request object and as the prefix of every SOAP action string.
	 */
	private final String SOAP_NAMESPACE = "urn:mplusqapi";
	/**
	 * Read from settings in the constructor; it is used as the endpoint only for the plain HTTP
	 * transport.
	 */
	private String SOAP_URL = null;

	/**
	 * Created once in the constructor and reused by every fetch, so all calls on one instance
	 * share the same keep-alive connection settings.
	 */
	Transport transport = null;

	/**
	 * Throws before any transport exists when the URL setting is missing, so a failed construction
	 * leaves no usable object.
	 */
	public MplusSoapDataRetrieverParser() throws Exception
	{
		SOAP_URL = SettingsDatabase.INSTANCE.getMplusApiUrl();
		// Both null and the empty string count as missing.
		if(SOAP_URL == null || SOAP_URL.compareTo("") == 0)
			throw new Exception("Geen MplusApiUrl ingevoerd.");
			
		// The setting is in seconds and the transport expects milliseconds; for example, a setting
		// of 30 gives 30000.
		int timeout = SettingsDatabase.INSTANCE.getMplusApiTimeout() * 1000;

		// secured connection
		if(SettingsDatabase.INSTANCE.isMplusApiSSL())
		{
			// Must run before the HTTPS transport is created, because it replaces the default
			// socket factory that HttpsURLConnection uses for the whole process.
			allowAllSSL();
			
			String path = SettingsDatabase.INSTANCE.getMplusApiPath();
			// The ident and secret are sent as query parameters on the path. The HTTPS transport
			// is built from the separate IP, port and path settings, not from SOAP_URL.
			path += "?ident=YOUR_APP_IDENT&secret=YOUR_API_SECRET";
			transport = new KeepAliveHttpsTransportSE(SettingsDatabase.INSTANCE.getMplusApiIP(), SettingsDatabase.INSTANCE.getMplusApiPort(), path, timeout);
		}
		else
		{
			// The plain transport uses the full URL string from settings as it stands.
			transport = new KeepAliveHttpTransportSE(SOAP_URL, timeout);				
		}
		
		// With debug on, ksoap2 keeps the raw request and response text on the transport.
		transport.debug = true;
	}

	/**
	 * Builds a TLS SSLContext and installs its socket factory as the process-wide default for
	 * HttpsURLConnection.
	 */
	public static void allowAllSSL()
	{
		// The trust managers are built only on the first call; later calls reuse the cached array.
		if (trustManagers == null)
		{
			try
			{
				TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// Passing a null KeyStore makes the factory use the platform's default trust
				// store.
				trustManagerFactory.init((KeyStore) null);
				trustManagers = trustManagerFactory.getTrustManagers();
			}
			catch (NoSuchAlgorithmException e)
			{
				// Failures are only logged, so trustManagers can stay null here, and the next call
				// will try to build them again.
				Log.e("allowAllSSL", e.toString());
			}
			catch (KeyStoreException e)
			{
				Log.e("allowAllSSL", e.toString());
			}
		}

		try
		{
			SSLContext context = SSLContext.getInstance("TLS");
			// With a null key manager array, no client certificate is offered.
			context.init(null, trustManagers, new SecureRandom());
			// This affects every HttpsURLConnection created afterwards in the app, not just this
			// class's transport.
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		}
		catch (NoSuchAlgorithmException e)
		{
			Log.e("allowAllSSL", e.toString());
		}
		catch (KeyManagementException e)
		{
			Log.e("allowAllSSL", e.toString());
		}
	}

	/**
	 * Om berichten van M+ op te halen 
	 */
	public ArrayList<Message> getMessages(long sinceMessageId) throws Exception
	{
		// Create our soap envelope with implicit typing turned on so that we
		// don't need to worry about what is supposed to be accepted by the php soap server
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// Turns off the extra element adornments that ksoap2 would otherwise add to the serialized
		// request.
		envelope.setAddAdornments(false);
		envelope.implicitTypes = true;
		
		SoapObject request = new SoapObject(SOAP_NAMESPACE, "getMessages");
        // The request carries the last message id already seen, plus the current terminal's branch
        // and terminal numbers, so getCurrentTerminal() must not return null here.
        request.addProperty(MakeSoapProperty("request", this.createGetMessagesRequest(sinceMessageId, SettingsDatabase.INSTANCE.getCurrentTerminal().getBranchNumber(), SettingsDatabase.INSTANCE.getCurrentTerminal().getTerminalNumber(), true, true)));
		envelope.setOutputSoapObject(request);

		SoapObject response = null;
		// After this call, envelope.bodyIn holds either the parsed response body or a SoapFault.
		CallTransport(SOAP_NAMESPACE + "/getMessages", envelope);
		if(envelope.bodyIn instanceof SoapObject)
		{	
			SettingsDatabase.INSTANCE.setDatabaseConnected(true);

			// The parsed messages are returned to the caller rather than stored in
			// SettingsDatabase.
			response = (SoapObject)envelope.bodyIn;	
			ArrayList<Message> messages = parseMessagesSOAPResponse(response);
			
			System.out.println("MplusSoapDataRetrieverParser->getMessages(): " + SettingsDatabase.INSTANCE.getEmployeeCount() + " bericht(en) opgehaald");
			
			return messages;
		}
		else if(envelope.bodyIn instanceof SoapFault)
		{
			// If HandleSoapFault returns instead of throwing, the method falls through and returns
			// null.
			HandleSoapFault((SoapFault) envelope.bodyIn, "getMessages");
		}
		else
		{
			// Unexpected response type
			throw new Exception("Error in MplusSoapDataRetrieverParser->getMessages()");
		}
		
		// Reached only after a fault that HandleSoapFault did not turn into an exception.
		return null;		
	}
	
	public int getActiveEmployeeList() throws Exception
	{
		// Every fetch after getMessages starts with this guard, because each one reads from or
		// writes to the singleton.
		if(SettingsDatabase.INSTANCE == null)
		{
			throw new Exception("SettingsDatabase is not loaded");
		}

		// Create our soap envelope with implicit typing turned on so that we
		// don't need to worry about what is supposed to be accepted by the php soap server
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setAddAdornments(false);
		envelope.implicitTypes = true;
		
		SoapObject request = new SoapObject(SOAP_NAMESPACE, "getActiveEmployeeList");
        // The current terminal is converted into its SOAP form so the server can filter results
        // for that workplace.
        request.addProperty(MakeSoapProperty("terminal", this.convertTerminalToSoapTerminal(SettingsDatabase.INSTANCE.getCurrentTerminal())));
		envelope.setOutputSoapObject(request);

		SoapObject response = null;
		CallTransport(SOAP_NAMESPACE + "/getActiveEmployeeList", envelope);
		if(envelope.bodyIn instanceof SoapObject)
		{	
			SettingsDatabase.INSTANCE.setDatabaseConnected(true);

			response = (SoapObject)envelope.bodyIn;	
			ArrayList<Employee> employees = parseEmployeeListSOAPResponse(response);
			
			// No clearing step precedes this loop, unlike the terminal, payment and course
			// fetches. How a repeated employee is handled is up to AddEmployee.
			for(Employee employee : employees)
			{
				SettingsDatabase.INSTANCE.AddEmployee(employee);
			}
		}
		else if(envelope.bodyIn instanceof SoapFault)
		{
			HandleSoapFault((SoapFault) envelope.bodyIn, "getActiveEmployeeList");
		}
		
		System.out.println("MplusSoapDataRetrieverParser->getActiveEmployeeList(): " + SettingsDatabase.INSTANCE.getEmployeeCount() + " medewerker(s) opgehaald");
		
		// Returns 0 both after a successful fetch and after a fault handler that returns without
		// throwing.
		return 0;		
	}

	public int getAndCheckApiVersion() throws Exception
	{
		if(SettingsDatabase.INSTANCE == null)
		{
			throw new Exception("SettingsDatabase is not loaded");
		}

		// Create our soap envelope with implicit typing turned on so that we
		// don't need to worry about what is supposed to be accepted by the php soap server
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setAddAdornments(false);
		envelope.implicitTypes = true;
		
		SoapObject request = new SoapObject(SOAP_NAMESPACE, "getApiVersion");
		envelope.setOutputSoapObject(request);

		SoapObject response = null;
		CallTransport(SOAP_NAMESPACE + "/getApiVersion", envelope);
		if(envelope.bodyIn instanceof SoapObject)
		{	
			SettingsDatabase.INSTANCE.setDatabaseConnected(true);

			response = (SoapObject)envelope.bodyIn;	
			
			// Each number defaults to 0 when its property is absent. For example, a response with
			// majorNumber 3 and no minor or revision number stores API version 3.0.0.
			int majorNumber = 0;
			int minorNumber = 0;
			int revisionNumber = 0;
			int databaseMajorNumber = 0;
			int databaseMinorNumber = 0;
			int databaseRevisionNumber = 0;
			int serviceMajorNumber = 0;
			int serviceMinorNumber = 0;
			int serviceRevisionNumber = 0;
			int serviceBuildNumber = 0;
			
			// Integer.parseInt throws NumberFormatException if the server sends a non-numeric
			// value, which aborts the rest of the version parsing.
			if(response.hasProperty("majorNumber")) majorNumber = Integer.parseInt(response.getPrimitivePropertyAsString("majorNumber"));
			if(response.hasProperty("minorNumber")) minorNumber = Integer.parseInt(response.getPrimitivePropertyAsString("minorNumber"));
			if(response.hasProperty("revisionNumber")) revisionNumber = Integer.parseInt(response.getPrimitivePropertyAsString("revisionNumber"));

			// The API version is stored before the compatibility check below, so the new values
			// are kept even when the method returns -1.
			SettingsDatabase.INSTANCE.setMplusApiVersion(majorNumber, minorNumber, revisionNumber);

			if(response.hasProperty("databaseMajorNumber")) databaseMajorNumber = Integer.parseInt(response.getPrimitivePropertyAsString("databaseMajorNumber"));
			if(response.hasProperty("databaseMinorNumber")) databaseMinorNumber = Integer.parseInt(response.getPrimitivePropertyAsString("databaseMinorNumber"));
			if(response.hasProperty("databaseRevisionNumber")) databaseRevisionNumber = Integer.parseInt(response.getPrimitivePropertyAsString("databaseRevisionNumber"));
			
			SettingsDatabase.INSTANCE.setDatabaseVersion(databaseMajorNumber, databaseMinorNumber, databaseRevisionNumber);

			if(response.hasProperty("serviceMajorNumber")) serviceMajorNumber = Integer.parseInt(response.getPrimitivePropertyAsString("serviceMajorNumber"));
			if(response.hasProperty("serviceMinorNumber")) serviceMinorNumber = Integer.parseInt(response.getPrimitivePropertyAsString("serviceMinorNumber"));
			if(response.hasProperty("serviceRevisionNumber")) serviceRevisionNumber = Integer.parseInt(response.getPrimitivePropertyAsString("serviceRevisionNumber"));
			if(response.hasProperty("serviceBuildNumber")) serviceBuildNumber = Integer.parseInt(response.getPrimitivePropertyAsString("serviceBuildNumber"));

			if(response.hasProperty("serverDate"))
			{
				// serverDate arrives as a structured SoapObject, not as a primitive string, so it
				// is parsed by parseSoapDate.
				Date dtServerDate = parseSoapDate((SoapObject)response.getProperty("serverDate"));
				SettingsDatabase.INSTANCE.setServerDate(dtServerDate);
			}
			
			SettingsDatabase.INSTANCE.setServiceVersion(serviceMajorNumber, serviceMinorNumber, serviceRevisionNumber, serviceBuildNumber);

			// -1 is the only non-zero result, and it signals an incompatible API version;
			// SettingsDatabase decides what counts as compatible.
			if(!SettingsDatabase.INSTANCE.hasCompatibleMplusApiVersion())
			{
				return -1;
			}
		}	
		else if(envelope.bodyIn instanceof SoapFault)
		{
			HandleSoapFault((SoapFault) envelope.bodyIn, "getAndCheckApiVersion()");
		}
		
		System.out.println("MplusSoapDataRetrieverParser->getAndCheckApiVersion(): " + SettingsDatabase.INSTANCE.getMplusApiVersion());
		
		return 0;		
	}
	
	public int getAvailableTerminalList() throws Exception
	{
		if(SettingsDatabase.INSTANCE == null)
		{
			throw new Exception("SettingsDatabase is not loaded");
		}

		// Ophalen werkplekken
		SettingsDatabase.INSTANCE.clearTerminals();

		// Create our soap envelope with implicit typing turned on so that we
		// don't need to worry about what is supposed to be accepted by the php soap server
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setAddAdornments(false);
		envelope.implicitTypes = true;
		
		SoapObject request = new SoapObject(SOAP_NAMESPACE, "getAvailableTerminalList");
		envelope.setOutputSoapObject(request);

		SoapObject response = null;
		CallTransport(SOAP_NAMESPACE + "/getAvailableTerminalList", envelope);
		if(envelope.bodyIn instanceof SoapObject)
		{	
			SettingsDatabase.INSTANCE.setDatabaseConnected(true);

			response = (SoapObject)envelope.bodyIn;	
			
			// Each parsed terminal is added one by one to the list that was just cleared.
			ArrayList<Terminal> terminals = parseTerminalListSOAPResponse(response);
			for(Terminal term : terminals)
			{
				SettingsDatabase.INSTANCE.addTerminal(term);
			}
		}
		else if(envelope.bodyIn instanceof SoapFault)
		{
			HandleSoapFault((SoapFault) envelope.bodyIn, "getAvailableTerminalList()");
		}
		
		System.out.println("MplusSoapDataRetrieverParser->getAvailableTerminalList(): " + SettingsDatabase.INSTANCE.getEmployeeCount() + " werkplekken(en) opgehaald");
		
		return 0;		
	}
	
	public int getPaymentMethods() throws Exception
	{
		if(SettingsDatabase.INSTANCE == null)
		{
			throw new Exception("SettingsDatabase is not loaded");
		}

		// Ophalen betaalwijzen
		SettingsDatabase.INSTANCE.clearBpePaymentMethods();

		// Create our soap envelope with implicit typing turned on so that we
		// don't need to worry about what is supposed to be accepted by the php soap server
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setAddAdornments(false);
		envelope.implicitTypes = true;
		
		// Calls the V2 operation, whose results go into the BpePaymentMethod store, which is
		// separate from the store filled by getAvailablePaymentMethods.
		SoapObject request = new SoapObject(SOAP_NAMESPACE, "getPaymentMethodsV2");
        request.addProperty(MakeSoapProperty("terminal", this.convertTerminalToSoapTerminal(SettingsDatabase.INSTANCE.getCurrentTerminal())));
		envelope.setOutputSoapObject(request);

		SoapObject response = null;
		CallTransport(SOAP_NAMESPACE + "/getPaymentMethodsV2", envelope);
		if(envelope.bodyIn instanceof SoapObject)
		{	
			SettingsDatabase.INSTANCE.setDatabaseConnected(true);

			response = (SoapObject)envelope.bodyIn;	
			
			ArrayList<BpePaymentMethod> bpePaymentMethods = parseBpePaymentMethodsSOAPResponse(response);
			for(BpePaymentMethod bpePaymentMethod : bpePaymentMethods)
			{
				SettingsDatabase.INSTANCE.addBpePaymentMethod(bpePaymentMethod);
			}
		}
		else if(envelope.bodyIn instanceof SoapFault)
		{
			HandleSoapFault((SoapFault) envelope.bodyIn, "getPaymentMethodsV2()");
		}
		
		System.out.println("MplusSoapDataRetrieverParser->getCourseList(): " + SettingsDatabase.INSTANCE.getCourseCount() + " gang(en) opgehaald");
		
		return 0;		
	}

	public int getAvailablePaymentMethods() throws Exception
	{
		if(SettingsDatabase.INSTANCE == null)
		{
			throw new Exception("SettingsDatabase is not loaded");
		}

		// Ophalen betaalwijzen
		SettingsDatabase.INSTANCE.clearPaymentMethods();

		// Create our soap envelope with implicit typing turned on so that we
		// don't need to worry about what is supposed to be accepted by the php soap server
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setAddAdornments(false);
		envelope.implicitTypes = true;
		
		SoapObject request = new SoapObject(SOAP_NAMESPACE, "getAvailablePaymentMethods");
        // As in the other terminal-scoped fetches, the current terminal selects which payment
        // methods the server returns.
        request.addProperty(MakeSoapProperty("terminal", this.convertTerminalToSoapTerminal(SettingsDatabase.INSTANCE.getCurrentTerminal())));
		envelope.setOutputSoapObject(request);

		SoapObject response = null;
		CallTransport(SOAP_NAMESPACE + "/getAvailablePaymentMethods", envelope);
		if(envelope.bodyIn instanceof SoapObject)
		{	
			SettingsDatabase.INSTANCE.setDatabaseConnected(true);

			response = (SoapObject)envelope.bodyIn;	
			
			ArrayList<PaymentMethod> paymentMethods = parsePaymentMethodsSOAPResponse(response);
			for(PaymentMethod paymentMethod : paymentMethods)
			{
				SettingsDatabase.INSTANCE.addPaymentMethod(paymentMethod);
			}
		}
		else if(envelope.bodyIn instanceof SoapFault)
		{
			HandleSoapFault((SoapFault) envelope.bodyIn, "getAvailablePaymentMethods()");
		}
		
		System.out.println("MplusSoapDataRetrieverParser->getCourseList(): " + SettingsDatabase.INSTANCE.getCourseCount() + " gang(en) opgehaald");
		
		return 0;		
	}
	
	public int getCourseList() throws Exception
	{
		if(SettingsDatabase.INSTANCE == null)
		{
			throw new Exception("SettingsDatabase is not loaded");
		}

		// Ophalen gangen
		SettingsDatabase.INSTANCE.clearCourses();

		// Create our soap envelope with implicit typing turned on so that we
		// don't need to worry about what is supposed to be accepted by the php soap server
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setAddAdornments(false);
		envelope.implicitTypes = true;
		
		SoapObject request = new SoapObject(SOAP_NAMESPACE, "getCourseList");
        request.addProperty(MakeSoapProperty("terminal", this.convertTerminalToSoapTerminal(SettingsDatabase.INSTANCE.getCurrentTerminal())));
		envelope.setOutputSoapObject(request);

		SoapObject response = null;
		CallTransport(SOAP_NAMESPACE + "/getCourseList", envelope);
		if(envelope.bodyIn instanceof SoapObject)
		{	
			SettingsDatabase.INSTANCE.setDatabaseConnected(true);

			response = (SoapObject)envelope.bodyIn;	
			
			ArrayList<Course> courses = parseCourseListSOAPResponse(response);
			for(Course course : courses)
			{
				SettingsDatabase.INSTANCE.addCourse(course);
			}
		}
		else if(envelope.bodyIn instanceof SoapFault)
		{
			HandleSoapFault((SoapFault) envelope.bodyIn, "getCourseList()");
		}
		
		System.out.println("MplusSoapDataRetrieverParser->getCourseList(): " + SettingsDatabase.INSTANCE.getCourseCount() + " gang(en) opgehaald");
		
		return 0;		
	}

	public RegisterTerminalResult registerTerminal(Terminal terminal) throws Exception
	{
		if(SettingsDatabase.INSTANCE == null)
		{
			throw new Exception("SettingsDatabase is not loaded");
		}

		// Create our soap envelope with implicit typing turned on so that we
		// don't need to worry about what is supposed to be accepted by the php soap server
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setAddAdornments(false);
		envelope.implicitTypes = true;
		
		SoapObject request = new SoapObject(SOAP_NAMESPACE, "registerTerminal");
		// Registers the terminal passed in, which need not be the current terminal.
		request.addProperty(MakeSoapProperty("terminal", this.convertTerminalToSoapTerminal(terminal)));
		// The current force flag is copied into the request before it is reset on the next line.
		request.addProperty(MakeSoapProperty("forceRegistration", SettingsDatabase.INSTANCE.isForceTerminalRegistration()));
				
		// The flag is reset before the call is sent, so a forced registration is requested only
		// once, even if the call then fails.
		SettingsDatabase.INSTANCE.setForceTerminalRegistration(false);
		
		envelope.setOutputSoapObject(request);

		SoapObject response = null;
		CallTransport(SOAP_NAMESPACE + "/registerTerminal", envelope);
		if(envelope.bodyIn instanceof SoapObject)
		{	
			SettingsDatabase.INSTANCE.setDatabaseConnected(true);

			response = (SoapObject)envelope.bodyIn;	

			// If the response has no result property, an empty string is passed to
			// RegisterTerminalResult.
			String strResult = "";
			
			if(response.hasProperty("result")) strResult = response.getPrimitivePropertyAsString("result");
			if(response.hasProperty("errorMessage")) response.getPrimitivePropertyAsString("errorMessage");
			
			return new RegisterTerminalResult(strResult);
		}
		else if(envelope.bodyIn instanceof SoapFault)
		{
			HandleSoapFault((SoapFault) envelope.bodyIn, "registerTerminal()");
		}

		// Used when the body is a fault that HandleSoapFault did not throw on, or when the body is
		// of an unexpected type.
		return new RegisterTerminalResult(RegisterTerminalResult.RegisterTerminalResultTypes.REGISTER_TERMINAL_RESULT_UNKNOWN);
	}

	public int getTerminalSettings() throws Exception
	{
		if(SettingsDatabase.INSTANCE == null)
		{
			throw new Exception("SettingsDatabase is not loaded");
		}

		// Create our soap envelope with implicit typing turned on so that we
		// don't need to worry about what is supposed to be accepted by the php soap server
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setAddAdornments(false);
		envelope.implicitTypes = true;
		
		SoapObject request = new SoapObject(SOAP_NAMESPACE, "getTerminalSettings");
        request.addProperty(MakeSoapProperty("terminal", this.convertTerminalToSoapTerminal(SettingsDatabase.INSTANCE.getCurrentTerminal())));
		envelope.setOutputSoapObject(request);

		SoapObject response = null;
		CallTransport(SOAP_NAMESPACE + "/getTerminalSettings", envelope);
		if(envelope.bodyIn instanceof SoapObject)
		{	
			SettingsDatabase.INSTANCE.setDatabaseConnected(true);

			response = (SoapObject)envelope.bodyIn;	
			
			// The whole settings object replaces the stored one in a single step.
			TerminalSettings terminalSettings = this.parseTerminalSettingsSOAPResponse(response);
			SettingsDatabase.INSTANCE.setTerminalSettings(terminalSettings);
		}
		else if(envelope.bodyIn instanceof SoapFault)
		{
			HandleSoapFault((SoapFault) envelope.bodyIn, "getTerminalSettings()");
		}
		
		return 0;		
	}

	public int getWordAliases() throws Exception
	{
		if(SettingsDatabase.INSTANCE == null)
		{
			throw new Exception("SettingsDatabase is not loaded");
		}

		// Create our soap envelope with implicit typing turned on so that we
		// don't need to worry about what is supposed to be accepted by the php soap server
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setAddAdornments(false);
		envelope.implicitTypes = true;
		
		SoapObject request = new SoapObject(SOAP_NAMESPACE, "getWordAliases");

		// Unlike the other requests, the parameters are wrapped in a nested GetWordAliasesRequest
		// object that is sent as the "request" property.
		SoapObject soRequest = new SoapObject(SOAP_NAMESPACE, "GetWordAliasesRequest");
		// The locale is fixed, so aliases are always requested for Dutch (Netherlands).
		soRequest.addProperty(MakeSoapProperty("locale", "nl_NL"));
		
        request.addProperty(MakeSoapProperty("request", soRequest));
		envelope.setOutputSoapObject(request);

		SoapObject response = null;
		CallTransport(SOAP_NAMESPACE + "/getWordAliases", envelope);      	
		// This branch does not call setDatabaseConnected, so a successful alias fetch leaves the
		// connected flag unchanged.
		if(envelope.bodyIn instanceof SoapObject)
		{	
			response = (SoapObject)envelope.bodyIn;	
			
			HashMap<String, String> wordAliases = this.parseWordAliasesSOAPResponse(response);
			// The parsed alias map replaces the stored one in a single step.
			SettingsDatabase.INSTANCE.setWordAliases(wordAliases);
		}
		else if(envelope.bodyIn instanceof SoapFault)
		{
			HandleSoapFault((SoapFault) envelope.bodyIn, "getWordAliases()");
		}
		
		// Returns 0 whether aliases were stored or a fault was handled without throwing.
		return 0;		
	}

}
