/*
 * Client for a SOAP API in the urn:mplusqapi namespace, built on ksoap2, for a table-service till.
 * Each public call follows one path: it builds a SOAP 1.1 envelope, adds a terminal description
 * and a request object, and sends it through CallTransport on the one transport made by the
 * constructor. It then either parses the SoapObject body into data objects or passes a SoapFault
 * to HandleSoapFault, which always throws. Results, connection flags and user messages go into the
 * shared SettingsDatabase.INSTANCE singleton, which also supplies the current terminal, employee
 * and order buffer. Money travels as whole cents and quantities as an integer plus a decimalPlaces
 * count. The constructor must succeed before any call; in SSL mode it also replaces the
 * process-wide HTTPS defaults.
 */
package nl.alriza.mpluskassa.EngineClasses;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import nl.alriza.mpluskassa.DataClasses.ArticleOrdered;
import nl.alriza.mpluskassa.DataClasses.BpePaymentMethod;
import nl.alriza.mpluskassa.DataClasses.ButtonLayout;
import nl.alriza.mpluskassa.DataClasses.ComponentArticle;
import nl.alriza.mpluskassa.DataClasses.Course;
import nl.alriza.mpluskassa.DataClasses.DiscountType;
import nl.alriza.mpluskassa.DataClasses.Employee;
import nl.alriza.mpluskassa.DataClasses.LayoutMainGroup;
import nl.alriza.mpluskassa.DataClasses.LayoutSubGroup;
import nl.alriza.mpluskassa.DataClasses.LineType;
import nl.alriza.mpluskassa.DataClasses.Message;
import nl.alriza.mpluskassa.DataClasses.Mistake;
import nl.alriza.mpluskassa.DataClasses.MplusArticle;
import nl.alriza.mpluskassa.DataClasses.OrderBuffer;
import nl.alriza.mpluskassa.DataClasses.OrderedPreparationMethod;
import nl.alriza.mpluskassa.DataClasses.Payment;
import nl.alriza.mpluskassa.DataClasses.PaymentMethod;
import nl.alriza.mpluskassa.DataClasses.PreparationGroup;
import nl.alriza.mpluskassa.DataClasses.PreparationMethod;
import nl.alriza.mpluskassa.DataClasses.StoreButton;
import nl.alriza.mpluskassa.DataClasses.TableInfo;
import nl.alriza.mpluskassa.DataClasses.Terminal;
import nl.alriza.mpluskassa.DataClasses.TurnoverGroupType;
import nl.alriza.mpluskassa.Exceptions.ToastException;
import nl.alriza.mpluskassa.R;
import nl.alriza.mpluskassa.SoapObjects.ArticleSpecialPrice;
import nl.alriza.mpluskassa.SoapObjects.CancelState;
import nl.alriza.mpluskassa.SoapObjects.CompleteState;
import nl.alriza.mpluskassa.SoapObjects.DeliveryState;
import nl.alriza.mpluskassa.SoapObjects.RegisterTerminalResult;
import nl.alriza.mpluskassa.SoapObjects.StoreSinglyEftTransactionResult;
import nl.alriza.mpluskassa.SoapObjects.TerminalSettings;
import nl.alriza.mpluskassa.SoapObjects.TerminalStatus;
import nl.alriza.mpluskassa.SoapObjects.VatMethod;
import nl.alriza.mpluskassa.eft.EftTransaction;
import nl.alriza.mpluskassa.eft.Receipt;
import nl.alriza.mpluskassa.eft.ReceiptLine;
import nl.alriza.mpluskassa.tables.OccupiedTableDetails;
import nl.alriza.mpluskassa.tables.SubTable;
import nl.alriza.mpluskassa.tables.TableNumber;
import nl.alriza.mpluskassa.tables.TableState;
import nl.alriza.mpluskassa.tables.WholeTable;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.KeepAliveHttpTransportSE;
import org.ksoap2.transport.KeepAliveHttpsTransportSE;
import org.ksoap2.transport.Transport;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Wraps every API operation the till uses: terminal registration, employees, layout, articles,
 * tables, orders, payments, EFT storage and printing. Instances carry only the transport;
 * everything else is read from or written to SettingsDatabase.INSTANCE. Public methods mostly
 * return 0 for success and negative codes for failures the server reports. A SOAP fault, a timeout
 * or a refused connection surfaces as an exception instead.
 */
@SuppressWarnings("ConstantConditions")
public class MplusSoapDataRetrieverParser
{
	/**
	 * Scale factor for the BigDecimal overload of MakeSoapProperty, which turns an amount into
	 * whole cents, for example 12.50 times 100 gives 1250.
	 */
	private static final BigDecimal		HUNDRED = BigDecimal.valueOf(100);
	/**
	 * Used as the namespace of every SoapObject and PropertyInfo built here. It is also the prefix
	 * of each SOAPAction, so getMessages is sent with the action "urn:mplusqapi/getMessages".
	 */
	private static final String			SOAP_NAMESPACE = "urn:mplusqapi";

	/**
	 * Created once by the first allowAllSSL call and reused by later calls, so every SSLContext
	 * built afterwards shares the same fingerprint-checking trust manager.
	 */
	private static TrustManager[]		trustManagers;
	/**
	 * Captured when the class is initialised, before allowAllSSL can install its own default
	 * verifier. The custom verifier delegates to this captured value; reading the default again
	 * after the replacement would return the custom verifier itself.
	 */
	private static final HostnameVerifier	platformHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
	/**
	 * Set once in the constructor and used by every call through CallTransport, so one instance
	 * keeps one keep-alive connection setup for its lifetime.
	 */
	private Transport					transport = null;

	/**
	 * Server-certificate check for the HTTPS connection. When a fingerprint is stored in the
	 * settings, only a leaf certificate whose SHA-1 digest matches it is accepted. When none is
	 * stored, the decision goes to the platform's default trust manager.
	 */
	public static class _FakeX509TrustManager implements X509TrustManager
	{
		/**
		 * Shared empty array returned by getAcceptedIssuers, so no issuer list is advertised for
		 * client certificates.
		 */
		private static final X509Certificate[] _AcceptedIssuers = new X509Certificate[] {};

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
		{
			// Do nothing
		}

		/**
		 * The fingerprint setting is read again on every handshake, so changing it takes effect on
		 * the next connection without rebuilding the SSL context.
		 */
		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
		{
			String			storedFingerprint;
			MessageDigest	md;
			
			storedFingerprint = SettingsDatabase.INSTANCE.getMplusApiSSLfingerprint();
			// A null fingerprint selects platform validation. Any non-null value, including one
			// that decodes to nothing, selects fingerprint comparison.
			if (storedFingerprint != null)
			{
				try
				{
					// Only chain[0], the server's own certificate, is hashed over its DER
					// encoding; intermediate and root certificates in the chain are not examined
					// on this path.
					md = MessageDigest.getInstance("SHA1");
					md.update(chain[0].getEncoded());
					// Arrays.equals compares the 20-byte digest with the decoded stored hex
					// string. Any difference, including a different length, throws and aborts the
					// TLS handshake.
					if (!Arrays.equals(md.digest(), hexStringToByteArray(storedFingerprint)))
						throw (new CertificateException());
				}
				catch (NoSuchAlgorithmException e)
				{
					// A missing SHA1 provider is turned into a certificate failure, so the
					// handshake is refused instead of continuing unchecked.
					throw (new CertificateException());
				}
				catch (CertificateEncodingException e)
				{
					// If the certificate cannot be DER-encoded, the handshake is likewise refused.
					throw (new CertificateException());
				}
			}
			else
				platformTrustManager().checkServerTrusted(chain, authType);
		}

		/**
		 * Builds a fresh TrustManagerFactory with the platform's default algorithm on each call
		 * and returns its first X509TrustManager. This keeps the non-pinned path equal to ordinary
		 * system validation.
		 */
		private static X509TrustManager platformTrustManager() throws CertificateException
		{
			try
			{
				TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// Initialising with a null KeyStore makes the factory use the system's default
				// trusted certificate authorities.
				factory.init((KeyStore)null);
				for (TrustManager tm : factory.getTrustManagers())
					if (tm instanceof X509TrustManager)
						return ((X509TrustManager)tm);
			}
			catch (NoSuchAlgorithmException | KeyStoreException e)
			{
				// Wraps lookup failures as CertificateException so that checkServerTrusted can
				// only fail in the way its interface declares.
				throw (new CertificateException(e));
			}
			// Reached only when the factory returns no X509 trust manager; the handshake then
			// fails.
			throw (new CertificateException("No X509TrustManager available"));
		}

		@Override
		public X509Certificate[] getAcceptedIssuers()
		{
			return (_AcceptedIssuers);
		}
		
		/**
		 * Decodes a hex string two characters per byte, high nibble first: "0aFF" becomes { 0x0A,
		 * (byte)0xFF }. Character.digit accepts both upper and lower case. The input is expected
		 * to have an even length, because the loop reads charAt(i + 1).
		 */
		private static byte[] hexStringToByteArray(String s)
		{
		    int len = s.length();
		    byte[] data = new byte[len / 2];
		    for (int i = 0; i < len; i += 2)
		        data[i / 2] = (byte)((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));

		    return (data);
		}
	}

	/**
	 * Reads the connection settings and picks the transport type. A missing or empty API URL
	 * throws at once, so callers cannot get an instance without a usable setting. The timeout
	 * setting is in seconds and is converted to milliseconds.
	 */
	public MplusSoapDataRetrieverParser() throws Exception
	{
		String	url, fullUrl;
		int		timeout;
		
		url = SettingsDatabase.INSTANCE.getMplusApiUrl();
		// compareTo("") == 0 is the same test as isEmpty(); null is checked first to avoid a
		// NullPointerException.
		if ((url == null) || (url.compareTo("") == 0))
			throw (new Exception("Geen MplusApiUrl ingevoerd."));
		// Seconds to milliseconds, for example a setting of 15 gives 15000 ms for the transport
		// timeout.
		timeout = SettingsDatabase.INSTANCE.getMplusApiTimeout() * 1_000;
		if (SettingsDatabase.INSTANCE.isMplusApiSSL())
		{
			// Installs the fingerprint-aware trust manager and hostname verifier before the HTTPS
			// transport is created, so its connections already use them.
			allowAllSSL();
			// In SSL mode the URL setting is used only for the emptiness check above. The HTTPS
			// transport is addressed by IP, port and this path, with the ident and secret query
			// parameters appended.
			fullUrl = SettingsDatabase.INSTANCE.getMplusApiPath()+"?ident=YOUR_API_IDENT&secret="+"YOUR_API_SECRET";
			this.transport = new KeepAliveHttpsTransportSE(SettingsDatabase.INSTANCE.getMplusApiIP(), SettingsDatabase.INSTANCE.getMplusApiPort(), fullUrl, timeout);
		}
		else
			this.transport = new KeepAliveHttpTransportSE(url, timeout);
		// With ksoap2's debug flag on, the transport keeps the last request and response text in
		// its requestDump and responseDump fields.
		this.transport.debug = true;
	}

	/**
	 * Replaces the process-wide default HostnameVerifier and SSLSocketFactory of
	 * HttpsURLConnection. This affects every HTTPS connection the app opens through that class
	 * afterwards, not only this API. It runs on each construction in SSL mode; the trust manager
	 * is reused, while the verifier and SSLContext are rebuilt each time.
	 */
	public static void allowAllSSL()
	{
		HostnameVerifier	hostnameVerifier;
		SSLContext			context;

		// When a fingerprint is configured, any host name is accepted, because the identity check
		// is done by the fingerprint in checkServerTrusted. Without one, the verifier captured at
		// class load does normal host-name matching.
		hostnameVerifier = new HostnameVerifier()
		{
			@SuppressLint("BadHostnameVerifier")
			@Override
			public boolean verify(String hostname, SSLSession session)
			{
				// The setting is read per verification, in line with the trust manager, so both
				// switch modes together when the fingerprint is added or removed.
				if (SettingsDatabase.INSTANCE.getMplusApiSSLfingerprint() != null)
					return (true);
				return (platformHostnameVerifier.verify(hostname, session));
			}
		};
		HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
		
		// Trust manager that checks the configured certificate fingerprint, or the platform's trusted certificates if none is configured
		if (trustManagers == null)
			trustManagers = new TrustManager[] { new _FakeX509TrustManager() };

		// Install the trust manager
		try
		{
			// No key managers are passed, so no client certificate is offered. The trust array
			// decides server trust, and a fresh SecureRandom seeds the context.
			context = SSLContext.getInstance("TLS");
			context.init(null, trustManagers, new SecureRandom());
			// Only connections opened after this line use the new factory; sockets that are
			// already open are not affected.
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		}
		catch (NoSuchAlgorithmException e)
		{
			// Failures are only logged. The previous default factory stays in place, and the
			// constructor continues to build the transport.
			Log.e("allowAllSSL", e.toString());
		}
		catch (KeyManagementException e)
		{
			Log.e("allowAllSSL", e.toString());
		}
	}

	/**
	 * Fetches messages for the current branch and terminal that are newer than sinceMessageId.
	 * Both request flags are sent as true. On a SoapObject body it returns the parsed list, which
	 * may be empty. A fault or any other body type ends in an exception, so this method never
	 * returns null.
	 */
	public ArrayList<Message> getMessages(long sinceMessageId) throws Exception
	{
		SoapSerializationEnvelope	envelope;
		SoapObject					method;
		ArrayList<Message>			messages = null;
		
		// Voorbereiden van het request
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setAddAdornments(false);
		envelope.implicitTypes = true;
		method = new SoapObject(SOAP_NAMESPACE, "getMessages");
		// The branch and terminal numbers come from the current terminal. A null current terminal
		// makes this line throw a NullPointerException before any request is sent.
		method.addProperty(MakeSoapProperty("request", createGetMessagesRequest(sinceMessageId, SettingsDatabase.INSTANCE.getCurrentTerminal().getBranchNumber(), SettingsDatabase.INSTANCE.getCurrentTerminal().getTerminalNumber(), true, true)));
		envelope.setOutputSoapObject(method);

		// Uitvoeren API-call en antwoord verwerken
		CallTransport(SOAP_NAMESPACE+"/getMessages", envelope);
		if (envelope.bodyIn instanceof SoapObject)
		{
			// Every successful body marks the database as reachable; HandleSoapFault is the place
			// that can mark it unreachable.
			SettingsDatabase.INSTANCE.setDatabaseConnected(true);
			messages = parseMessagesSOAPResponse((SoapObject)envelope.bodyIn);
			System.out.println("MplusSoapDataRetrieverParser->getMessages(): "+messages.size()+" bericht(en) opgehaald");
		}
		else if (envelope.bodyIn instanceof SoapFault)
			HandleSoapFault((SoapFault)envelope.bodyIn, "getMessages");
		else
			throw(new Exception("Error in MplusSoapDataRetrieverParser->getMessages()"));

		return (messages);
	}

	/**
	 * Loads the active employees and adds each one to SettingsDatabase. It always returns 0 when
	 * no exception occurs. Nothing is cleared first, so any replacement of existing entries
	 * depends on AddEmployee. A body that is neither object nor fault is ignored silently.
	 */
	public int getActiveEmployeeList() throws Exception
	{
		SoapSerializationEnvelope	envelope;
		SoapObject					method;
		
		// Voorbereiden van het request
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setAddAdornments(false);
		envelope.implicitTypes = true;
		method = new SoapObject(SOAP_NAMESPACE, "getActiveEmployeeList");
		method.addProperty(MakeSoapProperty("terminal", convertTerminalToSoapTerminal(SettingsDatabase.INSTANCE.getCurrentTerminal())));
		envelope.setOutputSoapObject(method);

		// Uitvoeren API-call
		CallTransport(SOAP_NAMESPACE+"/getActiveEmployeeList", envelope);

		// Verwerken van het antwoord
		if (envelope.bodyIn instanceof SoapObject)
		{
			SettingsDatabase.INSTANCE.setDatabaseConnected(true);
			ArrayList<Employee> lines = parseEmployeeListSOAPResponse((SoapObject)envelope.bodyIn);
			for (Employee emp : lines)
				SettingsDatabase.INSTANCE.AddEmployee(emp);
		}
		else if (envelope.bodyIn instanceof SoapFault)
			HandleSoapFault((SoapFault)envelope.bodyIn, "getActiveEmployeeList");
		return 0;
	}
	
	/**
	 * Reads the API, database and service version numbers and stores them. It returns -1 when
	 * SettingsDatabase judges the API version incompatible, and 0 otherwise. Missing version
	 * fields become 0 through getSafeAsInt. When the body is neither object nor fault, nothing is
	 * stored and 0 is returned.
	 */
	public int getAndCheckApiVersion() throws Exception
	{
		SoapSerializationEnvelope	envelope;
		SoapObject					method;
		SoapObject					response;
		Date						date;
		int							major, minor, rev, databaseMajor, databaseMinor, databaseRev, serviceMajor, serviceMinor, servicRev, serviceBuild;

		// Voorbereiden van het request
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setAddAdornments(false);
		envelope.implicitTypes = true;
		method = new SoapObject(SOAP_NAMESPACE, "getApiVersion");
		envelope.setOutputSoapObject(method);
		
		// Uitvoeren API-call
		CallTransport(SOAP_NAMESPACE+"/getApiVersion", envelope);
		
		// Verwerken van het antwoord
		if (envelope.bodyIn instanceof SoapObject)
		{
			SettingsDatabase.INSTANCE.setDatabaseConnected(true);
			response = (SoapObject)envelope.bodyIn;
			major = getSafeAsInt(response, "majorNumber");
			minor = getSafeAsInt(response, "minorNumber");
			rev = getSafeAsInt(response, "revisionNumber");
			databaseMajor = getSafeAsInt(response, "databaseMajorNumber");
			databaseMinor = getSafeAsInt(response, "databaseMinorNumber");
			databaseRev = getSafeAsInt(response, "databaseRevisionNumber");
			serviceMajor = getSafeAsInt(response, "serviceMajorNumber");
			serviceMinor = getSafeAsInt(response, "serviceMinorNumber");
			servicRev = getSafeAsInt(response, "serviceRevisionNumber");
			serviceBuild = getSafeAsInt(response, "serviceBuildNumber");

			// API-versies invullen
			SettingsDatabase.INSTANCE.setMplusApiVersion(major, minor, rev);
			SettingsDatabase.INSTANCE.setDatabaseVersion(databaseMajor, databaseMinor, databaseRev);

			// Serverdatum invullen
			if (response.hasProperty("serverDate"))
			{
				// The cast requires serverDate to be a structured object with day, month and year
				// fields; parseSoapDate fills in any missing part from the device clock.
				date = parseSoapDate((SoapObject)response.getProperty("serverDate"));
				SettingsDatabase.INSTANCE.setServerDate(date);
			}
			SettingsDatabase.INSTANCE.setServiceVersion(serviceMajor, serviceMinor, servicRev, serviceBuild);
			// Controleren op compatibel API-niveau
			if (!SettingsDatabase.INSTANCE.hasCompatibleMplusApiVersion())
				return (-1);
		}
		else if (envelope.bodyIn instanceof SoapFault)
			HandleSoapFault((SoapFault)envelope.bodyIn, "getAndCheckApiVersion()");
		
		System.out.println("MplusSoapDataRetrieverParser->getAndCheckApiVersion(): "+SettingsDatabase.INSTANCE.getMplusApiVersion());
		return (0);
	}

	/**
	 * Replaces the known terminal list with the server's terminals that are available for
	 * registration.
	 */
	public int getAvailableTerminalList() throws Exception
	{
		SoapSerializationEnvelope	envelope;
		SoapObject					method;

		// (Her)initialiseren terminallijst
		SettingsDatabase.INSTANCE.clearTerminals();

		// Voorbereiden van het request
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setAddAdornments(false);
		envelope.implicitTypes = true;
		method = new SoapObject(SOAP_NAMESPACE, "getAvailableTerminalList");
		envelope.setOutputSoapObject(method);
		
		// Uitvoeren API-call
		CallTransport(SOAP_NAMESPACE+"/getAvailableTerminalList", envelope);

		// Verwerken van het antwoord
		if (envelope.bodyIn instanceof SoapObject)
		{
			SettingsDatabase.INSTANCE.setDatabaseConnected(true);
			ArrayList<Terminal> terminals = parseTerminalListSOAPResponse((SoapObject)envelope.bodyIn);
			for (Terminal t : terminals)
				SettingsDatabase.INSTANCE.addTerminal(t);
		}
		else if (envelope.bodyIn instanceof SoapFault)
			HandleSoapFault((SoapFault)envelope.bodyIn, "getAvailableTerminalList()");
		return 0;
	}
	
	/**
	 * Loads only the active payment methods of the BPE type, through getPaymentMethodsV2; the
	 * filtering is done in parseBpePaymentMethodsSOAPResponse.
	 */
	public int getPaymentMethods() throws Exception
	{
		SoapSerializationEnvelope	envelope;
		SoapObject					method;
		ArrayList<BpePaymentMethod>	methods;
		
		// Lijst meteen leegmaken
		SettingsDatabase.INSTANCE.clearBpePaymentMethods();
		
		// Voorbereiden van het request
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setAddAdornments(false);
		envelope.implicitTypes = true;
		method = new SoapObject(SOAP_NAMESPACE, "getPaymentMethodsV2");
		method.addProperty(MakeSoapProperty("terminal", convertTerminalToSoapTerminal(SettingsDatabase.INSTANCE.getCurrentTerminal())));
		envelope.setOutputSoapObject(method);
		
		// Uitvoeren API-call
		CallTransport(SOAP_NAMESPACE+"/getPaymentMethodsV2", envelope);

		// Verwerken van het antwoord
		if (envelope.bodyIn instanceof SoapObject)
		{
			SettingsDatabase.INSTANCE.setDatabaseConnected(true);
			methods = parseBpePaymentMethodsSOAPResponse((SoapObject)envelope.bodyIn);
			for (BpePaymentMethod method1 : methods)
				SettingsDatabase.INSTANCE.addBpePaymentMethod(method1);
		}
		else if (envelope.bodyIn instanceof SoapFault)
			HandleSoapFault((SoapFault)envelope.bodyIn, "getPaymentMethodsV2()");
		return 0;
	}


	/**
	 * Loads all payment methods of the current terminal and hands the whole list to
	 * SettingsDatabase in one setPaymentMethods call.
	 */
	public int getAvailablePaymentMethods() throws Exception
	{
		SoapSerializationEnvelope	envelope;
		SoapObject					method;
		ArrayList<PaymentMethod>	methods;
		
		// Lijst meteen leegmaken
		SettingsDatabase.INSTANCE.clearPaymentMethods();
		
		// Voorbereiden van het request
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setAddAdornments(false);
		envelope.implicitTypes = true;
		method = new SoapObject(SOAP_NAMESPACE, "getAvailablePaymentMethods");
		method.addProperty(MakeSoapProperty("terminal", convertTerminalToSoapTerminal(SettingsDatabase.INSTANCE.getCurrentTerminal())));
		envelope.setOutputSoapObject(method);
		
		// Uitvoeren API-call
		CallTransport(SOAP_NAMESPACE+"/getAvailablePaymentMethods", envelope);

		// Verwerken van het antwoord
		if (envelope.bodyIn instanceof SoapObject)
		{
			SettingsDatabase.INSTANCE.setDatabaseConnected(true);
			methods = parsePaymentMethodsSOAPResponse((SoapObject)envelope.bodyIn);
			SettingsDatabase.INSTANCE.setPaymentMethods(methods);
		}
		else if (envelope.bodyIn instanceof SoapFault)
			HandleSoapFault((SoapFault)envelope.bodyIn, "getAvailablePaymentMethods()");
		return 0;
	}
	
	/**
	 * Reloads the course definitions of the current terminal; the list is emptied first, so a
	 * failure leaves it empty.
	 */
	public int getCourseList() throws Exception
	{
		SoapSerializationEnvelope	envelope;
		SoapObject					method;

		// (Her)initialiseren gangenlijst
		SettingsDatabase.INSTANCE.clearCourses();

		// Voorbereiden van het request
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setAddAdornments(false);
		envelope.implicitTypes = true;
		method = new SoapObject(SOAP_NAMESPACE, "getCourseList");
		method.addProperty(MakeSoapProperty("terminal", convertTerminalToSoapTerminal(SettingsDatabase.INSTANCE.getCurrentTerminal())));
		envelope.setOutputSoapObject(method);
		
		// Uitvoeren API-call
		CallTransport(SOAP_NAMESPACE+"/getCourseList", envelope);

		// Verwerken van het antwoord
		if (envelope.bodyIn instanceof SoapObject)
		{
			SettingsDatabase.INSTANCE.setDatabaseConnected(true);
			ArrayList<Course> courses = parseCourseListSOAPResponse((SoapObject)envelope.bodyIn);
			for (Course course : courses)
				SettingsDatabase.INSTANCE.addCourse(course);
		}
		else if (envelope.bodyIn instanceof SoapFault)
			HandleSoapFault((SoapFault)envelope.bodyIn, "getCourseList()");
		return 0;
	}
	
	/**
	 * Registers the given terminal, not the current one. The one-shot force flag from the settings
	 * is sent along. The result string, or "" when absent, goes into a RegisterTerminalResult. The
	 * UNKNOWN result at the end is reached only when the body is neither an object nor a fault.
	 */
	public RegisterTerminalResult registerTerminal(Terminal terminal) throws Exception
	{
		SoapSerializationEnvelope	envelope;
		SoapObject					method;
		SoapObject					result;
		String						resultString;

		// Voorbereiden van het request
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setAddAdornments(false);
		envelope.implicitTypes = true;
		method = new SoapObject(SOAP_NAMESPACE, "registerTerminal");
		method.addProperty(MakeSoapProperty("terminal", convertTerminalToSoapTerminal(terminal)));
		// The force flag is read into the request here, and the next line resets it to false
		// before the call is made. A forced registration is therefore attempted once, even if the
		// call then fails.
		method.addProperty(MakeSoapProperty("forceRegistration", SettingsDatabase.INSTANCE.isForceTerminalRegistration()));
		// Haal 'Herregistreren toestaan' uit
		SettingsDatabase.INSTANCE.setForceTerminalRegistration(false);
		envelope.setOutputSoapObject(method);

		// Uitvoeren API-call
		CallTransport(SOAP_NAMESPACE+"/registerTerminal", envelope);

		// Verwerken van het antwoord
		if (envelope.bodyIn instanceof SoapObject)
		{
			SettingsDatabase.INSTANCE.setDatabaseConnected(true);
			result    = (SoapObject)envelope.bodyIn;
			if (result.hasProperty("result"))
				resultString = result.getPrimitivePropertyAsString("result");
			else
				resultString = "";
			if (result.hasProperty("errorMessage"))
				result.getPrimitivePropertyAsString("errorMessage");
			return (new RegisterTerminalResult(resultString));
		}
		else if (envelope.bodyIn instanceof SoapFault)
			HandleSoapFault((SoapFault)envelope.bodyIn, "registerTerminal()");
		// A fault has already thrown inside HandleSoapFault, so this return covers only an
		// unexpected body type.
		return (new RegisterTerminalResult(RegisterTerminalResult.RegisterTerminalResultTypes.REGISTER_TERMINAL_RESULT_UNKNOWN));
	}

	/**
	 * Downloads the terminal settings and stores the parsed object, replacing the previous
	 * settings in SettingsDatabase.
	 */
	public int getTerminalSettings() throws Exception
	{
		SoapSerializationEnvelope	envelope;
		SoapObject					method;
		TerminalSettings			terminalSettings;

		// Voorbereiden van het request
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setAddAdornments(false);
		envelope.implicitTypes = true;
		method = new SoapObject(SOAP_NAMESPACE, "getTerminalSettings");
		method.addProperty(MakeSoapProperty("terminal", convertTerminalToSoapTerminal(SettingsDatabase.INSTANCE.getCurrentTerminal())));
		envelope.setOutputSoapObject(method);
		
		// Uitvoeren API-call
		CallTransport(SOAP_NAMESPACE+"/getTerminalSettings", envelope);

		// Verwerken van het antwoord
		if (envelope.bodyIn instanceof SoapObject)
		{
			SettingsDatabase.INSTANCE.setDatabaseConnected(true);
			terminalSettings = parseTerminalSettingsSOAPResponse((SoapObject)envelope.bodyIn);
			SettingsDatabase.INSTANCE.setTerminalSettings(terminalSettings);
		}
		else if (envelope.bodyIn instanceof SoapFault)
			HandleSoapFault((SoapFault)envelope.bodyIn, "getTerminalSettings()");
		return 0;
	}
	
	/**
	 * Downloads word aliases for the fixed nl_NL locale and stores them as a word-to-alias map.
	 * Unlike the other getters, it does not set the database-connected flag on success.
	 */
	public int getWordAliases() throws Exception
	{
		SoapSerializationEnvelope	envelope;
		SoapObject					method, request;
		HashMap<String, String>		aliases;
		
		// Voorbereiden van het request
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setAddAdornments(false);
		envelope.implicitTypes = true;
		method = new SoapObject(SOAP_NAMESPACE, "getWordAliases");
		request = new SoapObject(SOAP_NAMESPACE, "GetWordAliasesRequest");
		request.addProperty(MakeSoapProperty("locale", "nl_NL"));
		method.addProperty(MakeSoapProperty("request", request));
		envelope.setOutputSoapObject(method);

		// Uitvoeren API-call
		CallTransport(SOAP_NAMESPACE+"/getWordAliases", envelope);

		// Verwerken van het antwoord
		if (envelope.bodyIn instanceof SoapObject)
		{
			aliases = parseWordAliasesSOAPResponse((SoapObject)envelope.bodyIn);
			SettingsDatabase.INSTANCE.setWordAliases(aliases);
		}
		else if (envelope.bodyIn instanceof SoapFault)
			HandleSoapFault((SoapFault)envelope.bodyIn, "getWordAliases()");
		return 0;
	}

	/**
	 * Checks an employee password on the server. Returns 0 and makes that employee current only
	 * when the first property of the response reads "true"; every other answer returns -1. On a
	 * fault, the fault text is queued as a toast before HandleSoapFault throws.
	 */
	public int verifyEmployeePassword(long employeeNumber, String password) throws Exception
	{
		SoapSerializationEnvelope	envelope;
		SoapObject					method;

		// Voorbereiden van het request
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setAddAdornments(false);
		envelope.implicitTypes = true;
		method = new SoapObject(SOAP_NAMESPACE, "verifyEmployeePassword");
		method.addProperty(MakeSoapProperty("terminal", convertTerminalToSoapTerminal(SettingsDatabase.INSTANCE.getCurrentTerminal())));
		// The hyphenated name employee-number is sent as written; the server matches property
		// names exactly.
		method.addProperty(MakeSoapProperty("employee-number", employeeNumber));
		method.addProperty(MakeSoapProperty("password", password));
		envelope.setOutputSoapObject(method);
		
		// Uitvoeren API-call
		CallTransport(SOAP_NAMESPACE+"/verifyEmployeePassword", envelope);

		// Verwerken van het antwoord
		if (envelope.bodyIn instanceof SoapObject)
		{
			SettingsDatabase.INSTANCE.setDatabaseConnected(true);
			// The reply is read by position, not by name, so only the first property of the
			// response body decides the outcome.
			if (((SoapObject)envelope.bodyIn).getProperty(0).toString().compareTo("true") == 0) 
			{
				SettingsDatabase.INSTANCE.setCurrentEmployeeNumber(employeeNumber);
				return 0;
			}
			else
				return (-1);
		}
		else if (envelope.bodyIn instanceof SoapFault)
		{
			// The toast is queued before the exception is thrown, so the UI can show the server's
			// text even though the caller only sees an exception.
			SettingsDatabase.INSTANCE.setNextToastMessage(((SoapFault)envelope.bodyIn).getMessage());
			HandleSoapFault((SoapFault)envelope.bodyIn, "verifyEmployeePassword()");
		}
		return (-1);
	}
	
	/**
	 * Loads the button layout into the layout object stored in SettingsDatabase. The method is
	 * synchronized on this instance, and getArticlesInLayout locks the same monitor, so on one
	 * instance the layout load and the article load never run at the same time.
	 */
	public synchronized int getButtonLayout() throws Exception
	{
		SoapSerializationEnvelope	envelope;
		SoapObject					method;

		// Voorbereiden van het request
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setAddAdornments(false);
		envelope.implicitTypes = true;
		method = new SoapObject(SOAP_NAMESPACE, "getButtonLayout");
		method.addProperty(MakeSoapProperty("terminal", convertTerminalToSoapTerminal(SettingsDatabase.INSTANCE.getCurrentTerminal())));
		envelope.setOutputSoapObject(method);
		
		// Uitvoeren API-call
		CallTransport(SOAP_NAMESPACE+"/getButtonLayout", envelope);
		
		// Verwerken van het antwoord
		if (envelope.bodyIn instanceof SoapObject)
		{
			SettingsDatabase.INSTANCE.setDatabaseConnected(true);
			parseButtonLayoutSOAPResponse((SoapObject)envelope.bodyIn);
		}
		else if (envelope.bodyIn instanceof SoapFault)
			HandleSoapFault((SoapFault)envelope.bodyIn, "getButtonLayout()");
		return 0;
	}
	
	/**
	 * Loads the articles placed on the current terminal's layout and adds them to SettingsDatabase
	 * one by one. The work runs inside a block synchronized on this, the same lock as
	 * getButtonLayout.
	 */
	public int getArticlesInLayout() throws Exception
	{
		SoapSerializationEnvelope	envelope;
		SoapObject					method;
		ArrayList<MplusArticle>		articles;

		synchronized(this)
		{
			// Voorbereiden van het request
			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.setAddAdornments(false);
			envelope.implicitTypes = true;
			method = new SoapObject(SOAP_NAMESPACE, "getArticlesInLayout");
			method.addProperty(MakeSoapProperty("terminal", convertTerminalToSoapTerminal(SettingsDatabase.INSTANCE.getCurrentTerminal())));
			envelope.setOutputSoapObject(method);

			// Uitvoeren API-call
			CallTransport(SOAP_NAMESPACE+"/getArticlesInLayout", envelope);

			// Verwerken van het antwoord
			if (envelope.bodyIn instanceof SoapObject)
			{
				SettingsDatabase.INSTANCE.setDatabaseConnected(true);
				articles = parseArticlesSOAPResponse((SoapObject)envelope.bodyIn);
				for (MplusArticle article : articles)
					SettingsDatabase.INSTANCE.addArticle(article);
			}
			else if (envelope.bodyIn instanceof SoapFault)
				HandleSoapFault((SoapFault)envelope.bodyIn, "getArticlesInLayout()");
		}
		return 0;
	}

	/**
	 * Returns every table with its sub-tables in a SparseArray keyed by table number. A fault
	 * queues its message and throws. null is returned only when the body is neither an object nor
	 * a fault.
	 */
	public SparseArray<WholeTable> getTableListV2() throws Exception
	{
		SettingsDatabase				settings = SettingsDatabase.INSTANCE;
		SoapSerializationEnvelope		envelope;
		SoapObject						method;
		SparseArray<WholeTable>			tables = null;

		// Voorbereiden van het request
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setAddAdornments(false);
		envelope.implicitTypes = true;
		method = new SoapObject(SOAP_NAMESPACE, "getTableListV2");
		method.addProperty(MakeSoapProperty("terminal", convertTerminalToSoapTerminal(settings.getCurrentTerminal())));
		envelope.setOutputSoapObject(method);

		// Uitvoeren API-call
		CallTransport(SOAP_NAMESPACE+"/getTableListV2", envelope);

		// Verwerken van het antwoord
		if (envelope.bodyIn instanceof SoapObject)
		{
			settings.setDatabaseConnected(true);
			tables = parseTableListSOAPResponse((SoapObject)envelope.bodyIn);
		}
		else if (envelope.bodyIn instanceof SoapFault)
		{
			SettingsDatabase.INSTANCE.setNextToastMessage(((SoapFault)envelope.bodyIn).getMessage());
			HandleSoapFault((SoapFault)envelope.bodyIn, "getTableList()"); 
		}
		
		return (tables);
	}

	/**
	 * Builds the request that selects one table: the branch of the current terminal plus the table
	 * and sub-table numbers.
	 */
	private SoapObject makeGetTableOrderCourseListRequest(TableNumber tableNumber)
	{
		SoapObject request = new SoapObject(SOAP_NAMESPACE, "GetTableOrderCourseListRequest");
		request.addProperty(MakeSoapProperty("branchNumber", SettingsDatabase.INSTANCE.getCurrentTerminal().getBranchNumber()));
		request.addProperty(MakeSoapProperty("tableNumber", tableNumber.getTafelNr()));
		request.addProperty(MakeSoapProperty("tableSubNumber", tableNumber.getTafelSubNr()));
		return (request);
	}

	/**
	 * Returns the courses of one table's order with their present and requested flags; the first
	 * present course that is not yet requested is marked. Faults queue a toast and throw. null
	 * comes back only for an unexpected body type.
	 */
	public ArrayList<Course> getTableOrderCourseList(TableNumber tableNumber) throws Exception
	{
		SoapSerializationEnvelope	envelope;
		SoapObject					method;
		ArrayList<Course>			courses = null;

		// Voorbereiden van het request
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setAddAdornments(false);
		envelope.implicitTypes = true;
		method = new SoapObject(SOAP_NAMESPACE, "getTableOrderCourseListV2");
		method.addProperty(MakeSoapProperty("terminal", convertTerminalToSoapTerminal(SettingsDatabase.INSTANCE.getCurrentTerminal())));
		method.addProperty(MakeSoapProperty("request", makeGetTableOrderCourseListRequest(tableNumber)));
		envelope.setOutputSoapObject(method);

		// Uitvoeren API-call
		CallTransport(SOAP_NAMESPACE+"/getTableOrderCourseListV2", envelope);

		// Verwerken van het antwoord
		if (envelope.bodyIn instanceof SoapObject)
		{
			SettingsDatabase.INSTANCE.setDatabaseConnected(true);
			courses = parseTableOrderCourseListSOAPResponse((SoapObject)envelope.bodyIn);
		}
		else if (envelope.bodyIn instanceof SoapFault)
		{
			SettingsDatabase.INSTANCE.setNextToastMessage(((SoapFault)envelope.bodyIn).getMessage());
			HandleSoapFault((SoapFault)envelope.bodyIn, "getTableOrderCourseList()"); 
		}
		return (courses);
	}

	/**
	 * Builds the course request; it also carries the current employee number, so the request is
	 * recorded against whoever is logged in.
	 */
	private SoapObject makeRequestNextTableOrderCourseRequest(TableNumber tableNumber, int courseNumber)
	{
		SoapObject request = new SoapObject(SOAP_NAMESPACE, "RequestNextTableOrderCourseRequest");
		request.addProperty(MakeSoapProperty("branchNumber", SettingsDatabase.INSTANCE.getCurrentTerminal().getBranchNumber()));
		request.addProperty(MakeSoapProperty("tableNumber", tableNumber.getTafelNr()));
		request.addProperty(MakeSoapProperty("tableSubNumber", tableNumber.getTafelSubNr()));
		request.addProperty(MakeSoapProperty("employeeNumber", SettingsDatabase.INSTANCE.getCurrentEmployeeNumber()));
		request.addProperty(MakeSoapProperty("courseNumber", courseNumber));
		return (request);
	}

	/**
	 * Asks the server to release the given course of a table. The returned code comes from
	 * parseRequestTableOrderCourseSOAPResponse: 0 done, 1 already requested, 2 for the third known
	 * result, -1 for anything else.
	 */
	public int requestTableOrderCourse(TableNumber tableNumber, int courseNumber) throws Exception
	{
		SoapSerializationEnvelope	envelope;
		SoapObject					method;

		// Voorbereiden van het request
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setAddAdornments(false);
		envelope.implicitTypes = true;
		method = new SoapObject(SOAP_NAMESPACE, "requestNextTableOrderCourseV2");
		method.addProperty(MakeSoapProperty("terminal", convertTerminalToSoapTerminal(SettingsDatabase.INSTANCE.getCurrentTerminal())));
		method.addProperty(MakeSoapProperty("request", makeRequestNextTableOrderCourseRequest(tableNumber, courseNumber)));
		envelope.setOutputSoapObject(method);

		// Uitvoeren API-call
		CallTransport(SOAP_NAMESPACE+"/requestNextTableOrderCourseV2", envelope);

		// Verwerken van het antwoord
		if (envelope.bodyIn instanceof SoapObject)
		{
			SettingsDatabase.INSTANCE.setDatabaseConnected(true);
			return (parseRequestTableOrderCourseSOAPResponse((SoapObject)envelope.bodyIn));
		}
		else if (envelope.bodyIn instanceof SoapFault)
		{
			SettingsDatabase.INSTANCE.setNextToastMessage(((SoapFault)envelope.bodyIn).getMessage());
			HandleSoapFault((SoapFault)envelope.bodyIn, "requestNextTableOrderCourse()"); 
		}
		return (-1);
	}
	
	/**
	 * Converts mistakes into a MistakeList with quantities as scaled integers and prices in cents.
	 * Mistakes whose quantity is null are left out entirely. The result may have no entries when
	 * the input is empty or every quantity is null.
	 */
	private SoapObject convertToMistakeList(ArrayList<Mistake> mistakeList)
	{
		SoapObject			result = new SoapObject(SOAP_NAMESPACE, "MistakeList");
		SoapObject			mistakeSoapObject;
		BigDecimal			quantity;
		int					decimalPlaces;

		for (Mistake mistake : mistakeList)
		{
			mistakeSoapObject = new SoapObject(SOAP_NAMESPACE, "Mistake");
			mistakeSoapObject.addProperty(MakeSoapProperty("articleNumber", mistake.getArticleNumber()));

			quantity = mistake.getQuantity();
			if (quantity != null)
			{
				// The BigDecimal scale becomes decimalPlaces: a quantity of 1.50 has scale 2, is
				// multiplied by 100, and is sent as quantity 150 with decimalPlaces 2.
				decimalPlaces = quantity.scale();
				if (decimalPlaces != 0)
				{
					BigDecimal factor = BigDecimal.valueOf(10).pow(decimalPlaces);
					quantity = quantity.multiply(factor);
				}
				// After scaling, the value has no fraction left, so intValue loses nothing unless
				// the number exceeds the int range.
				mistakeSoapObject.addProperty(MakeSoapProperty("quantity", quantity.intValue()));
				mistakeSoapObject.addProperty(MakeSoapProperty("decimalPlaces", decimalPlaces));
				// Prices go as cents, 2.50 giving 250; any fraction below a cent is cut off by
				// intValue, and a missing price is sent as 0.
				if (mistake.getPriceIncl() != null)
					mistakeSoapObject.addProperty(MakeSoapProperty("priceIncl", mistake.getPriceIncl().multiply(new BigDecimal(100)).intValue()));
				else
					mistakeSoapObject.addProperty(MakeSoapProperty("priceIncl", 0));
				if (mistake.getPriceExcl() != null)
					mistakeSoapObject.addProperty(MakeSoapProperty("priceExcl", mistake.getPriceExcl().multiply(new BigDecimal(100)).intValue()));
				else
					mistakeSoapObject.addProperty(MakeSoapProperty("priceExcl", 0));
				
				// Every entry uses the same element name, mistake, so the list goes out as
				// repeated elements under MistakeList.
				result.addProperty("mistake", mistakeSoapObject);
			}
		}
		return (result);
	}

	/**
	 * Builds the GetMessagesRequest body. Branch and terminal numbers and both flags are passed in
	 * by getMessages.
	 */
	private SoapObject createGetMessagesRequest(long sinceMessageId, int branchNumber, int terminalNumber, boolean setDelivered, boolean onlyUndelivered)
	{
		SoapObject			returnValue;
		
		returnValue = new SoapObject(SOAP_NAMESPACE, "GetMessagesRequest");
		returnValue.addProperty(MakeSoapProperty("sinceMessageId", sinceMessageId));
		returnValue.addProperty(MakeSoapProperty("branchNumber", branchNumber));
		returnValue.addProperty(MakeSoapProperty("terminalNumber", terminalNumber));
		returnValue.addProperty(MakeSoapProperty("setDelivered", setDelivered));
		returnValue.addProperty(MakeSoapProperty("onlyUndelivered", onlyUndelivered));
		return (returnValue);
	}

	/**
	 * Wraps the employee number and the converted mistake list into the LogMistakeRequest object.
	 */
	private SoapObject createLogMistakeRequest(long employeeNumber, ArrayList<Mistake> mistakeList)
	{
		SoapObject request = new SoapObject(SOAP_NAMESPACE, "LogMistakeRequest");
		request.addProperty(MakeSoapProperty("employeeNumber", employeeNumber));
		request.addProperty(MakeSoapProperty("mistakeList", convertToMistakeList(mistakeList)));
		return (request);
	}

	/**
	 * Sends corrections on behalf of the current employee. Returns 0 when logged, 1 when there was
	 * nothing to log, 2 for the failed result, and -1 for an unknown or missing result. A fault
	 * queues a toast and throws.
	 */
	public int logMistake(ArrayList<Mistake> mistakeList) throws Exception
	{
		SoapSerializationEnvelope	envelope;
		SoapObject					method;

		// Voorbereiden van het request
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setAddAdornments(false);
		envelope.implicitTypes = true;
		method = new SoapObject(SOAP_NAMESPACE, "logMistake");
		method.addProperty(MakeSoapProperty("terminal", convertTerminalToSoapTerminal(SettingsDatabase.INSTANCE.getCurrentTerminal())));
		method.addProperty(MakeSoapProperty("request", createLogMistakeRequest(SettingsDatabase.INSTANCE.getCurrentEmployeeNumber(), mistakeList)));
		envelope.setOutputSoapObject(method);

		// Uitvoeren API-call
		CallTransport(SOAP_NAMESPACE+"/logMistake", envelope);

		// Verwerken van het antwoord
		if (envelope.bodyIn instanceof SoapObject)
		{
			SettingsDatabase.INSTANCE.setDatabaseConnected(true);
			return (parseLogMistakeSOAPResponse((SoapObject)envelope.bodyIn));
		}
		else if (envelope.bodyIn instanceof SoapFault)
		{
			SettingsDatabase.INSTANCE.setNextToastMessage(((SoapFault)envelope.bodyIn).getMessage());
			HandleSoapFault((SoapFault)envelope.bodyIn, "logMistake()"); 
		}
		return (-1);
	}

	/**
	 * Loads a table's order, optionally claiming the table for this terminal. Stopwatch marks are
	 * recorded before and after the call and after parsing. A table claimed elsewhere produces a
	 * ToastException in the parser; that becomes a queued toast and a null return instead of an
	 * exception.
	 */
	public TableInfo getTableOrder(TableNumber currentTableNr, boolean claimTable) throws Exception
	{
		SoapSerializationEnvelope	envelope;
		SoapObject					method;
		TableInfo					tableInfo = null;
		
		SettingsDatabase.INSTANCE.addStopwatchTime("start getTableOrder");

		// Voorbereiden van het request
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setAddAdornments(false);
		envelope.implicitTypes = true;
		method = new SoapObject(SOAP_NAMESPACE, "getTableOrderV2");
		method.addProperty(MakeSoapProperty("terminal", convertTerminalToSoapTerminal(SettingsDatabase.INSTANCE.getCurrentTerminal())));
		// claimTable is sent along so the server can lock the table for this terminal while
		// reading it.
		method.addProperty(MakeSoapProperty("request", convertToGetTableOrderRequest(currentTableNr, claimTable)));
		envelope.setOutputSoapObject(method);
		SettingsDatabase.INSTANCE.addStopwatchTime("pre getTableOrderV2");

		// Uitvoeren API-call
		CallTransport(SOAP_NAMESPACE+"/getTableOrderV2", envelope);
		SettingsDatabase.INSTANCE.addStopwatchTime("post getTableOrderV2");

		// Verwerken van het antwoord
		if (envelope.bodyIn instanceof SoapObject)
		{
			SettingsDatabase.INSTANCE.setDatabaseConnected(true);
			try
			{
				tableInfo = parseTableOrderSOAPResponse((SoapObject)envelope.bodyIn);
				SettingsDatabase.INSTANCE.addStopwatchTime("post parseTableOrderSOAPResponse");
			}
			catch (ToastException e)
			{
				SettingsDatabase.INSTANCE.setNextToastMessage(e.getMessage());
			}
		}
		else if (envelope.bodyIn instanceof SoapFault)
		{
			SettingsDatabase.INSTANCE.setNextToastMessage(((SoapFault)envelope.bodyIn).getMessage());
			HandleSoapFault((SoapFault)envelope.bodyIn, "getTableOrderV2()"); 
		}
		return (tableInfo);
	}

	/**
	 * Releases the given table. Returns true only when the server answers
	 * RELEASE-TABLE-ORDER-RESULT-OK; any other result, a parse-level ToastException or an
	 * unexpected body gives false. A fault queues a toast and throws.
	 */
	public boolean releaseTable(TableNumber currentTableNr) throws Exception
	{
		SoapSerializationEnvelope	envelope;
		SoapObject					method;
		boolean						ok = false;
		
		// Voorbereiden van het request
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setAddAdornments(false);
		envelope.implicitTypes = true;
		method = new SoapObject(SOAP_NAMESPACE, "releaseTable");
		method.addProperty(MakeSoapProperty("terminal", convertTerminalToSoapTerminal(SettingsDatabase.INSTANCE.getCurrentTerminal())));
		method.addProperty(MakeSoapProperty("request", convertToReleaseTableRequest(currentTableNr)));
		envelope.setOutputSoapObject(method);

		// Uitvoeren API-call
		CallTransport(SOAP_NAMESPACE+"/releaseTable", envelope);

		// Verwerken van het antwoord
		if (envelope.bodyIn instanceof SoapObject)
		{
			SettingsDatabase.INSTANCE.setDatabaseConnected(true);
			try
			{
				ok = parseReleaseTableSOAPResponse((SoapObject)envelope.bodyIn);
			}
			catch (ToastException e)
			{
				SettingsDatabase.INSTANCE.setNextToastMessage(e.getMessage());
			}
		}
		else if (envelope.bodyIn instanceof SoapFault)
		{
			SettingsDatabase.INSTANCE.setNextToastMessage(((SoapFault)envelope.bodyIn).getMessage());
			HandleSoapFault((SoapFault)envelope.bodyIn, "releaseTable()");
		}
		return (ok);
	}

	/**
	 * Uses the same full getTableOrderV2 request as getTableOrder; no lighter status call is made.
	 */
	public TableInfo getSimpleTableStatus(TableNumber tableNr, boolean claimTable) throws Exception
	{
		return (getTableOrder(tableNr, claimTable));
	}
	
	/**
	 * Saves the order buffer held in SettingsDatabase to its table. Returns 0 for
	 * SAVE-TABLE-ORDER-RESULT-OK. Every other result string returns -1 and queues the server's
	 * errorMessage as the toast, which may be empty. Stopwatch marks record build, send, receive
	 * and processing times.
	 */
	public int saveTableOrder() throws Exception
	{
		SoapSerializationEnvelope	envelope;
		SoapObject					method;
		OrderBuffer					orderBuffer;
		SoapObject					response;
		String						resultString, errorMessage;

		SettingsDatabase.INSTANCE.addStopwatchTime("Bouw API-request");
		orderBuffer = SettingsDatabase.INSTANCE.getOrderBuffer();

		// Voorbereiden van het request
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setAddAdornments(false);
		envelope.implicitTypes = true;
		method = new SoapObject(SOAP_NAMESPACE, "saveTableOrder");
		method.addProperty(MakeSoapProperty("terminal", convertTerminalToSoapTerminal(SettingsDatabase.INSTANCE.getCurrentTerminal())));
		method.addProperty(MakeSoapProperty("order", convertOrderBufferToSoapTableOrder(orderBuffer)));
		envelope.setOutputSoapObject(method);
		// Prints the full request object to standard output before sending, for diagnosis.
		System.out.println("urn:mplusqapi/saveTableOrder: "+method.toString());

		SettingsDatabase.INSTANCE.addStopwatchTime("Verstuur API-request");
		// Uitvoeren API-call
		CallTransport(SOAP_NAMESPACE+"/saveTableOrder", envelope);
		SettingsDatabase.INSTANCE.addStopwatchTime("Antwoord API ontvangen");

		// Verwerken van het antwoord
		if (envelope.bodyIn instanceof SoapObject)
		{
			SettingsDatabase.INSTANCE.setDatabaseConnected(true);
			response = (SoapObject)envelope.bodyIn;
			resultString = "";
			errorMessage = "";
			// result and errorMessage are both optional; a missing result stays "" and so falls
			// through to the generic failure branch.
			if (response.hasProperty("result"))
				resultString = response.getPrimitivePropertyAsString("result");
			if (response.hasProperty("errorMessage"))
				errorMessage = response.getPrimitivePropertyAsString("errorMessage");
			if (resultString.compareTo("SAVE-TABLE-ORDER-RESULT-OK") == 0)
			{
				SettingsDatabase.INSTANCE.addStopwatchTime("Antwoord verwerkt");
				return 0;
			}
			else if (resultString.compareTo("SAVE-TABLE-ORDER-RESULT-ORDER-HAS-CHANGED") == 0)
			{
				SettingsDatabase.INSTANCE.setNextToastMessage(errorMessage);
				SettingsDatabase.INSTANCE.addStopwatchTime("Antwoord verwerkt");
				return (-1);
			}
			else if (resultString.compareTo("SAVE-TABLE-ORDER-RESULT-FAILED") == 0)
			{
				SettingsDatabase.INSTANCE.setNextToastMessage(errorMessage);
				SettingsDatabase.INSTANCE.addStopwatchTime("Antwoord verwerkt");
				return (-1);
			}
			// Any result string that is not one of the three known values ends here, again with
			// -1.
			SettingsDatabase.INSTANCE.setNextToastMessage(errorMessage);
			SettingsDatabase.INSTANCE.addStopwatchTime("Antwoord verwerkt");
			return (-1);
		}
		else if (envelope.bodyIn instanceof SoapFault)
		{
			SettingsDatabase.INSTANCE.setNextToastMessage(((SoapFault)envelope.bodyIn).getMessage());
			HandleSoapFault((SoapFault)envelope.bodyIn, "saveTableOrder()");
		}
		SettingsDatabase.INSTANCE.addStopwatchTime("Antwoord verwerkt");
		// Reached only when the body is neither an object nor a fault; this path returns 0, the
		// same as a successful save.
		return 0;
	}
	
	/**
	 * Moves the given order buffer to another table through moveTableOrderV2. releaseTable is
	 * always sent as true. Returns 0 on MOVE-TABLE-ORDER-RESULT-OK. A changed order returns -1
	 * with the server message as a toast; any other result returns -1 without a toast.
	 */
	public int moveTableOrder(OrderBuffer orderBuffer, TableNumber targetTableNr) throws Exception
	{
		SoapSerializationEnvelope	envelope;
		SoapObject					method, soapRequest;
		SoapObject					response;
		String						resultString, errorMessage;

		// Voorbereiden van het request
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setAddAdornments(false);
		envelope.implicitTypes = true;
		method = new SoapObject(SOAP_NAMESPACE, "moveTableOrderV2");
		method.addProperty(MakeSoapProperty("terminal", convertTerminalToSoapTerminal(SettingsDatabase.INSTANCE.getCurrentTerminal())));
		soapRequest = new SoapObject(SOAP_NAMESPACE, "MoveTableOrderRequest");
		soapRequest.addProperty(MakeSoapProperty("order", convertOrderBufferToSoapTableOrder(orderBuffer)));
		// The target table travels inside the request while the order itself still carries its own
		// current table number, so the server sees both source and destination.
		soapRequest.addProperty(MakeSoapProperty("tableNumber", targetTableNr.getTafelNr()));
		soapRequest.addProperty(MakeSoapProperty("tableSubNumber", targetTableNr.getTafelSubNr()));
		soapRequest.addProperty(MakeSoapProperty("releaseTable", true));
		method.addProperty(MakeSoapProperty("request", soapRequest));
		envelope.setOutputSoapObject(method);
		System.out.println("urn:mplusqapi/moveTableOrderV2: "+method.toString());

		// Uitvoeren API-call
		CallTransport(SOAP_NAMESPACE+"/moveTableOrderV2", envelope);

		// Verwerken van het antwoord
		if (envelope.bodyIn instanceof SoapObject)
		{
			SettingsDatabase.INSTANCE.setDatabaseConnected(true);
			response = (SoapObject)envelope.bodyIn;
			resultString = "";
			errorMessage = "";
			if (response.hasProperty("result"))
				resultString = response.getPrimitivePropertyAsString("result");
			if (response.hasProperty("errorMessage"))
				errorMessage = response.getPrimitivePropertyAsString("errorMessage");
			if (resultString.compareTo("MOVE-TABLE-ORDER-RESULT-OK") == 0)
				return (0);
			else if (resultString.compareTo("MOVE-TABLE-ORDER-RESULT-ORDER-HAS-CHANGED") == 0)
			{
				SettingsDatabase.INSTANCE.setNextToastMessage(errorMessage);
				return (-1);
			}
			// Results other than OK and ORDER-HAS-CHANGED queue no message, so the caller has to
			// report that failure itself.
			return (-1);
		}
		else if (envelope.bodyIn instanceof SoapFault)
		{
			SettingsDatabase.INSTANCE.setNextToastMessage(((SoapFault)envelope.bodyIn).getMessage());
			HandleSoapFault((SoapFault)envelope.bodyIn, "moveTableOrder()");
		}
		// An unexpected body type falls through to 0, the same value as success.
		return 0;
	}

	/**
	 * Pays or prepays the order in the order buffer. Returns 0 only for PAY-ORDER-RESULT-OK,
	 * otherwise -1 with the server message queued. The SOAP method is chosen from the buffer and
	 * the terminal settings, and the request shape depends on that choice.
	 */
	public int payTableOrder() throws Exception
	{
		SoapSerializationEnvelope	envelope;
		SoapObject					method;
		OrderBuffer					orderBuffer;
		SoapObject					response;
		String						resultString, errorMessage;
		ArrayList<Payment>			payments;
		String						methodName;
		boolean						keepTableName, prepay;

		orderBuffer = SettingsDatabase.INSTANCE.getOrderBuffer();
		payments = orderBuffer.getPayments();
		keepTableName = orderBuffer.getKeepTableName();
		prepay = orderBuffer.isDownPayment();
		
		// Voorbereiden van het request
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setAddAdornments(false);
		envelope.implicitTypes = true;
		// A down payment always uses prepayTableOrder. Otherwise the askToKeepTableName setting
		// selects payTableOrderV2, whose wrapped request can carry keepTableName, or the older
		// payTableOrder.
		if (prepay)
			methodName = "prepayTableOrder";
		else if (SettingsDatabase.INSTANCE.getTerminalSettings().getAskToKeepTableName())
			methodName = "payTableOrderV2";
		else
			methodName = "payTableOrder";
		method = new SoapObject(SOAP_NAMESPACE, methodName);
		method.addProperty(MakeSoapProperty("terminal", convertTerminalToSoapTerminal(SettingsDatabase.INSTANCE.getCurrentTerminal())));
		// payTableOrderV2 takes one request object; the other two methods take order and
		// paymentList as separate top-level properties.
		if (methodName.equals("payTableOrderV2"))
			method.addProperty(MakeSoapProperty("request", convertToPayTableOrderRequest(orderBuffer, payments, keepTableName)));
		else
		{
			method.addProperty(MakeSoapProperty("order", convertOrderBufferToSoapTableOrder(orderBuffer)));
			method.addProperty(MakeSoapProperty("paymentList", convertPaymentsToSoapPaymentList(payments)));
			// Only the prepay variant sends the down-payment amount; a full payment relies on the
			// payment list alone.
			if (prepay)
				method.addProperty(MakeSoapProperty("prepayAmount", orderBuffer.getDownPaymentAmount()));
		}
		envelope.setOutputSoapObject(method);
		System.out.println("urn:mplusqapi/"+methodName+": "+method.toString());

		// Uitvoeren API-call
		CallTransport(SOAP_NAMESPACE+"/"+methodName, envelope);

		// Verwerken van het antwoord
		if (envelope.bodyIn instanceof SoapObject)
		{
			SettingsDatabase.INSTANCE.setDatabaseConnected(true);
			response = (SoapObject)envelope.bodyIn;
			resultString = "";
			errorMessage = "";
			if (response.hasProperty("result"))
				resultString = response.getPrimitivePropertyAsString("result");
			if (response.hasProperty("errorMessage"))
				errorMessage = response.getPrimitivePropertyAsString("errorMessage");
			// Any result other than OK, including a missing one, counts as failure and shows
			// errorMessage, which may be empty.
			if (resultString.compareTo("PAY-ORDER-RESULT-OK") == 0)
				return (0);
			SettingsDatabase.INSTANCE.setNextToastMessage(errorMessage);
			return (-1);
		}
		else if (envelope.bodyIn instanceof SoapFault)
		{
			SettingsDatabase.INSTANCE.setNextToastMessage(((SoapFault)envelope.bodyIn).getMessage());
			// The fault label names the prepay call without parentheses and the pay call with
			// them, so the two can be told apart in the exception text.
			HandleSoapFault((SoapFault)envelope.bodyIn, prepay ? "prepayTableOrder" : "payTableOrder()");
		}
		// Reached only for an unexpected body type, which is reported as success.
		return 0;
	}
	
	/**
	 * Sets how many sub-tables a table currently has. Unlike the other calls, it uses
	 * CallTransportV2, which sends the prepared method and returns the raw body. The outcome is
	 * true only when the body's ok property reads "true".
	 */
	public boolean setSubTableCount(int branchNumber, int tableNumber, int subCount) throws Exception
	{
		SoapObject					request;
		SoapObject					method;
		SoapObject					response;
		String						ok;

		request = new SoapObject(SOAP_NAMESPACE, "SetSubtableCountRequest");
		request.addProperty(MakeSoapProperty("brancheNumber", branchNumber));
		request.addProperty(MakeSoapProperty("tableNumber", tableNumber));
		request.addProperty(MakeSoapProperty("newSubTableCount", subCount));

		method = new SoapObject(SOAP_NAMESPACE, "setSubTableCount");
		method.addProperty(MakeSoapProperty("terminal", convertTerminalToSoapTerminal(SettingsDatabase.INSTANCE.getCurrentTerminal())));
		method.addProperty(MakeSoapProperty("request", request));

		// Uitvoeren API-call
		response = CallTransportV2("setSubTableCount", method);
		// A fault never reaches this line, because CallTransportV2 throws. A missing ok property
		// makes getPrimitivePropertyAsString fail instead of returning false.
		ok = response.getPrimitivePropertyAsString("ok");

		return (ok.equals("true"));
	}

	/**
	 * Stores one EFT card transaction on the server. The terminal is identified only by branch and
	 * terminal number. The result object carries 0 for OK, -1 for the known failure and -3 for any
	 * other result, each non-zero code with a non-empty message that is also queued as a toast.
	 */
	public StoreSinglyEftTransactionResult storeSinglyEftTransaction(EftTransaction eftTransactie) throws Exception
	{
		SoapSerializationEnvelope	envelope;
		SoapObject					method;
		SoapObject					result;
		String						resultString;
		String						errorMessage = null;
		Integer						returnCode    = null;

		// Voorbereiden van het request
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setAddAdornments(false);
		envelope.implicitTypes = true;
		method = new SoapObject(SOAP_NAMESPACE, "storeSinglyEftTransaction");
		// Only the two identifying numbers are sent, not the full terminal description with
		// software details that other calls use.
		method.addProperty(MakeSoapProperty("terminal", convertTerminalToSoapTerminalId(SettingsDatabase.INSTANCE.getCurrentTerminal())));
		method.addProperty(MakeSoapProperty("eft-transaction", convertEftTransactionToSoap(eftTransactie)));
		envelope.setOutputSoapObject(method);

		// Uitvoeren API-call
		CallTransport(SOAP_NAMESPACE+"/storeSinglyEftTransaction", envelope);

		// Verwerken van het antwoord
		if (envelope.bodyIn instanceof SoapObject)
		{
			SettingsDatabase.INSTANCE.setDatabaseConnected(true);
			result    = (SoapObject)envelope.bodyIn;
			// The namespace-aware safe getters return "" for a missing property, so the equals and
			// isEmpty tests below never meet null.
			resultString = result.getPrimitivePropertySafelyAsString(SOAP_NAMESPACE, "result");
			errorMessage = result.getPrimitivePropertySafelyAsString(SOAP_NAMESPACE, "errorMessage");
			if (resultString.equals("STORE-SINGLY-EFTTRANSACTION-RESULT-OK"))
				returnCode = 0;
			else if (resultString.equals("STORE-SINGLY-EFTTRANSACTION-RESULT-FAILED"))
			{
				// An empty server message is replaced by a fixed text, so the toast and the
				// returned result always carry something to show.
				if (errorMessage.isEmpty())
					errorMessage = "Opslaan mislukt";
				SettingsDatabase.INSTANCE.setNextToastMessage(errorMessage);
				returnCode = -1;
			}
			else
			{
				if (errorMessage.isEmpty())
					errorMessage = "Obekende fout tijdens opslaan";
				SettingsDatabase.INSTANCE.setNextToastMessage(errorMessage);
				returnCode = -3;
			}
		}
		else if (envelope.bodyIn instanceof SoapFault)
		{
			SettingsDatabase.INSTANCE.setNextToastMessage(((SoapFault)envelope.bodyIn).getMessage());
			HandleSoapFault((SoapFault)envelope.bodyIn, "storeSinglyEftTransaction");
			returnCode = -4; // Dead code
		}
		// When the body is neither an object nor a fault, returnCode is still null and
		// errorMessage is null in the returned result.
		return (new StoreSinglyEftTransactionResult(returnCode, errorMessage));
	}

	/**
	 * Asks the server to print the last receipt of the current terminal again. Returns 0 on
	 * success, -1 when no receipt exists, -2 when it could not be queued for printing, and -3 for
	 * anything else. Each failure queues a message.
	 */
	public int printReceipt() throws Exception
	{
		SoapSerializationEnvelope	envelope;
		SoapObject					method;
		SoapObject					result;
		String						resultString;
		String						errorMessage;
		Context						context;
		
		// Voorbereiden request
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setAddAdornments(false);
		envelope.implicitTypes = true;
		method = new SoapObject(SOAP_NAMESPACE, "printReceipt");
		method.addProperty(MakeSoapProperty("terminal", convertTerminalToSoapTerminal(SettingsDatabase.INSTANCE.getCurrentTerminal())));
		envelope.setOutputSoapObject(method);

		// Uitvoeren API-call
		CallTransport(SOAP_NAMESPACE+"/printReceipt", envelope);

		// Verwerken antwoord
		if (envelope.bodyIn instanceof SoapObject)
		{
			SettingsDatabase.INSTANCE.setDatabaseConnected(true);
			result    = (SoapObject)envelope.bodyIn;
			resultString = "";
			errorMessage = "";
			if (result.hasProperty("result"))
				resultString = result.getPrimitivePropertyAsString("result");
			if (result.hasProperty("errorMessage"))
				errorMessage = result.getPrimitivePropertyAsString("errorMessage");
			if (resultString.compareTo("PRINT-RECEIPT-RESULT-OK") == 0)
				return (0);
			else if (resultString.compareTo("PRINT-RECEIPT-RESULT-NOT-FOUND") == 0)
			{
				// For the not-found case, an empty server message is replaced by a fixed text.
				if (errorMessage.length() == 0)
					errorMessage = "Geen laatste afrekenbon gevonden";
				SettingsDatabase.INSTANCE.setNextToastMessage(errorMessage);
				return (-1);
			}
			else if (resultString.compareTo("PRINT-RECEIPT-RESULT-NOT-PRINTED") == 0)
			{
				// For the not-printed case, the default text is taken from the app resources when
				// a Context is available, otherwise from the fixed string.
				if (errorMessage.length() == 0)
				{
					context = SettingsDatabase.INSTANCE.getContext();
					if (context != null)
						errorMessage = context.getString(R.string.receipt_not_placed_in_printer_queue);
					else
						errorMessage = "Laatste afrekenbon niet in printwachtrij geplaatst";
				}
				SettingsDatabase.INSTANCE.setNextToastMessage(errorMessage);
				return (-2);
			}
			// Unknown results show only the server's errorMessage, which may be empty, and return
			// -3.
			SettingsDatabase.INSTANCE.setNextToastMessage(errorMessage);
			return (-3);
		}
		else if (envelope.bodyIn instanceof SoapFault)
		{
			SettingsDatabase.INSTANCE.setNextToastMessage(((SoapFault)envelope.bodyIn).getMessage());
			HandleSoapFault((SoapFault)envelope.bodyIn, "printReceipt");
		}
		return (-3);
	}

	/**
	 * Builds the request naming one table on the current terminal's branch.
	 */
	private SoapObject createPrintTableReceiptRequest(TableNumber tableNumber)
	{
		SoapObject request = new SoapObject(SOAP_NAMESPACE, "PrintTableReceiptRequest");
		request.addProperty(MakeSoapProperty("branchNumber", SettingsDatabase.INSTANCE.getCurrentTerminal().getBranchNumber()));
		request.addProperty(MakeSoapProperty("tableNumber", tableNumber.getTafelNr()));
		request.addProperty(MakeSoapProperty("tableSubNumber", tableNumber.getTafelSubNr()));
		return (request);
	}
	
	/**
	 * Prints an interim bill for one table. Returns 0, -1 when the table has no bill, -2 when
	 * printing was not queued, and -3 otherwise. Each failure message names the table and appends
	 * the server's errorMessage on a new line when one is present.
	 */
	public int printTableReceipt(TableNumber tableNumber) throws Exception
	{
		SoapSerializationEnvelope	envelope;
		SoapObject					method;
		SoapObject					result;
		String						resultString;
		String						errorMessage;
		Context						context;
		String						message;
		
		// Voorbereiden request
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setAddAdornments(false);
		envelope.implicitTypes = true;
		method = new SoapObject(SOAP_NAMESPACE, "printTableReceiptV2");
		method.addProperty(MakeSoapProperty("terminal", convertTerminalToSoapTerminal(SettingsDatabase.INSTANCE.getCurrentTerminal())));
		method.addProperty(MakeSoapProperty("request", createPrintTableReceiptRequest(tableNumber)));
		envelope.setOutputSoapObject(method);

		// Uitvoeren API-call
		CallTransport(SOAP_NAMESPACE+"/printTableReceiptV2", envelope);

		// Verwerken antwoord
		if (envelope.bodyIn instanceof SoapObject)
		{
			SettingsDatabase.INSTANCE.setDatabaseConnected(true);
			result    = (SoapObject)envelope.bodyIn;
			resultString = result.getPrimitivePropertySafelyAsString("result");
			errorMessage = result.getPrimitivePropertySafelyAsString("errorMessage");
			if (resultString.compareTo("PRINT-TABLE-RECEIPT-RESULT-OK") == 0)
				return (0);
			else if (resultString.compareTo("PRINT-TABLE-RECEIPT-RESULT-NOT-FOUND") == 0)
			{
				// tableNumber is joined in through its toString, the same form the format strings
				// below fill in for %s.
				message = "Tafel "+tableNumber+" heeft geen tussenbon";
				if (errorMessage.length() > 0)
					message += "\n"+errorMessage;
				SettingsDatabase.INSTANCE.setNextToastMessage(message);
				return (-1);
			}
			else if (resultString.compareTo("PRINT-TABLE-RECEIPT-RESULT-NOT-PRINTED") == 0)
			{
				context = SettingsDatabase.INSTANCE.getContext();
				if (context != null)
					message = String.format(context.getString(R.string.table_ticket_x_not_placed_in_printer_queue), tableNumber);
				else
					message = String.format("Tussenbon van tafel %s niet in printwachtrij geplaatst", tableNumber);

				if (errorMessage.length() > 0)
					message += "\n"+errorMessage;
				SettingsDatabase.INSTANCE.setNextToastMessage(message);
				return (-2);
			}
			// Any other result string uses the generic print error text, localised when a Context
			// exists.
			context = SettingsDatabase.INSTANCE.getContext();
			if (context != null)
				message = String.format(context.getString(R.string.unknown_error_while_printing_table_ticket_x), tableNumber);
			else
				message = String.format(Locale.getDefault(), "Onbekende fout tijdens afdrukken tussenbon van tafel %s", tableNumber);

			if (errorMessage.length() > 0)
				message += "\n"+errorMessage;
			SettingsDatabase.INSTANCE.setNextToastMessage(message);
			return (-3);
		}
		else if (envelope.bodyIn instanceof SoapFault)
		{
			SettingsDatabase.INSTANCE.setNextToastMessage(((SoapFault)envelope.bodyIn).getMessage());
			HandleSoapFault((SoapFault)envelope.bodyIn, "printTableReceipt");
		}
		return (-3);
	}

	public int GetTableRange()
	{
		// No server call; set the fixed maximum table number
		SettingsDatabase.INSTANCE.setHighestAllowedTableNr(9999);
		return (0);
	}

	// Private methods
	private ArrayList<Terminal> parseTerminalListSOAPResponse(SoapObject rawTerminals) throws Exception
	{
		ArrayList<Terminal>	result = new ArrayList<>();
		SoapObject			thisTerminal;
		int					branchNumber;
		String				branchName;
		int					terminalNumber;
		String				terminalName;
		TerminalStatus		terminalStatus;
		String				terminalStatusStr;
		String				gksProductionNumber;
		Terminal			terminal;

		for (int i = 0; i < rawTerminals.getPropertyCount(); i++)
		{
			// Each child of the response body is treated as one terminal object; a primitive child
			// would fail this cast.
			thisTerminal = (SoapObject)rawTerminals.getProperty(i);
			if (thisTerminal.hasProperty("branchNumber") && thisTerminal.hasProperty("terminalNumber"))
			{
				try
				{
					branchNumber   = Integer.parseInt(thisTerminal.getPrimitivePropertyAsString("branchNumber"));
					terminalNumber = Integer.parseInt(thisTerminal.getPrimitivePropertyAsString("terminalNumber"));
					branchName  = "";
					terminalName = "";
					terminalStatusStr = "";
					if (thisTerminal.hasProperty("branchName"))
						branchName = thisTerminal.getPrimitivePropertyAsString("branchName");
					if (thisTerminal.hasProperty("terminalName"))
						terminalName = thisTerminal.getPrimitivePropertyAsString("terminalName");
					if (thisTerminal.hasProperty("terminalStatus"))
						terminalStatusStr = thisTerminal.getPrimitivePropertyAsString("terminalStatus");
					gksProductionNumber = "";
					if (thisTerminal.hasProperty("gksProductionNumber"))
						gksProductionNumber = thisTerminal.getPrimitivePropertyAsString("gksProductionNumber");
					// A missing status is passed to TerminalStatus as "".
					terminalStatus = new TerminalStatus(terminalStatusStr);
					terminal = new Terminal(branchNumber, branchName, terminalNumber, terminalName, terminalStatus, gksProductionNumber);
					result.add(terminal);
				}
				catch (NumberFormatException e)
				{
					throw (new Exception("Kan terminal niet inlezen vanwege ongeldig nummer: "+thisTerminal.getPrimitivePropertyAsString("branchNumber")+"."+thisTerminal.getPrimitivePropertyAsString("terminalNumber")));
				}
			}
		}
		return (result);
	}

	/**
	 * Both tableNumber and subNumber are read without a presence check, so a table-number object
	 * missing either one fails here.
	 */
	private TableNumber parseTableNumber(SoapObject apiObject)
	{
		int				table, subtable;
		TableNumber		returnValue;

		table = Integer.parseInt(apiObject.getPrimitivePropertyAsString("tableNumber"));
		subtable = Integer.parseInt(apiObject.getPrimitivePropertyAsString("subNumber"));
		returnValue = new TableNumber(table, subtable);
		return (returnValue);
	}
	
	/**
	 * Turns a cent string into a BigDecimal with two decimals: "1234" gives 12.34 and "-50" gives
	 * -0.50. A null input returns null. Long parsing lets totals beyond the int range through.
	 */
	private BigDecimal parseCentsStrToBigDecimal(String str)
	{
		BigDecimal returnValue;
		
		if (str != null)
		{
			long l = Long.parseLong(str);
			returnValue = BigDecimal.valueOf(l, 2);
		}
		else
			returnValue = null;
		return (returnValue);
	}
	
	/**
	 * relationNumber and relationName are both required in the relation object.
	 */
	private OccupiedTableDetails.Relation parseOccupiedTableDetails_Relation(SoapObject apiObject)
	{
		OccupiedTableDetails.Relation	returnValue;
		
		returnValue = new OccupiedTableDetails.Relation();
		returnValue.relationNumber = Long.parseLong(apiObject.getPrimitivePropertyAsString("relationNumber"));
		returnValue.relationName = apiObject.getPrimitivePropertyAsString("relationName"); 
		return (returnValue);
	}

	/**
	 * A course reference needs number, name and abbreviation; a non-numeric number throws
	 * NumberFormatException.
	 */
	private OccupiedTableDetails.Course parseOccupiedTableDetails_Course(SoapObject apiObject)
	{
		OccupiedTableDetails.Course	returnValue;
		
		returnValue = new OccupiedTableDetails.Course();
		returnValue.number = Integer.parseInt(apiObject.getPrimitivePropertyAsString("number"));
		returnValue.name = apiObject.getPrimitivePropertyAsString("name");
		returnValue.abbreviation = apiObject.getPrimitivePropertyAsString("abbreviation");
		return (returnValue);
	}
	
	
	/**
	 * Reads the details of an occupied sub-table. Both timestamps, the three amounts and both
	 * flags are required. numberOfGuests, relation and currentCourse are optional and keep the
	 * OccupiedTableDetails defaults when absent.
	 */
	private OccupiedTableDetails parseOccupiedTableDetails(SoapObject apiObject)
	{
		OccupiedTableDetails	returnValue;
		SoapObject				apiSubObject;
		String					str;
		
		returnValue = new OccupiedTableDetails();
		
		returnValue.created = parseSoapDate((SoapObject)apiObject.getProperty("createTimestamp"));
		returnValue.changed = parseSoapDate((SoapObject)apiObject.getProperty("changeTimestamp"));
		returnValue.totalIncl = parseCentsStrToBigDecimal(apiObject.getPrimitivePropertyAsString("totalInclAmount"));
		returnValue.totalExcl = parseCentsStrToBigDecimal(apiObject.getPrimitivePropertyAsString("totalExclAmount"));
		returnValue.prepaid = parseCentsStrToBigDecimal(apiObject.getPrimitivePropertyAsString("prepaidAmount"));
		// Boolean.parseBoolean gives false for anything other than "true" in any letter case, so a
		// malformed flag reads as false instead of failing.
		returnValue.dishesReady = Boolean.parseBoolean(apiObject.getPrimitivePropertyAsString("dishesReady"));
		returnValue.receiptPrinted = Boolean.parseBoolean(apiObject.getPrimitivePropertyAsString("receiptPrinted"));
		
		// An empty string means the field was absent, and numberOfGuests keeps its default.
		str = apiObject.getPrimitivePropertySafelyAsString(SOAP_NAMESPACE, "numberOfGuests");
		if (!str.isEmpty())
			returnValue.numberOfGuests = Integer.parseInt(str);
		
		// getPropertySafely with a null default returns null for an absent relation, so the cast
		// is safe and the field is left unset.
		apiSubObject = (SoapObject)apiObject.getPropertySafely("relation", null);
		if (apiSubObject != null)
			returnValue.relation = parseOccupiedTableDetails_Relation(apiSubObject); 

		apiSubObject = (SoapObject)apiObject.getPropertySafely("currentCourse", null);
		if (apiSubObject != null)
			returnValue.currentCourse = parseOccupiedTableDetails_Course(apiSubObject); 
				
		return (returnValue);
	}
	
	/**
	 * Builds one sub-table. tableNumber is required. state and tableName come from safe reads, so
	 * a missing value arrives as "". An empty cardNumber is not stored, and details are parsed
	 * only when present.
	 */
	private SubTable parseSubTable(SoapObject subTable)
	{
		SubTable		returnValue;
		SoapObject		apiObject;
		String			str;

		returnValue = new SubTable();

		apiObject = (SoapObject)subTable.getProperty("tableNumber");
		returnValue.tableNumber = parseTableNumber(apiObject); 
		returnValue.state = TableState.fromString(subTable.getPrimitivePropertySafelyAsString(SOAP_NAMESPACE, "state"));
		
		returnValue.tableName = subTable.getPrimitivePropertySafelyAsString(SOAP_NAMESPACE, "tableName");
		
		if (subTable.hasProperty("cardNumber"))
		{
			str = subTable.getPrimitivePropertyAsString("cardNumber");
			if (!str.isEmpty())
				returnValue.cardNumber = str;
		}

		apiObject = (SoapObject)subTable.getPropertySafely("details", null);
		if (apiObject != null)
			returnValue.details = parseOccupiedTableDetails(apiObject);
		
		return (returnValue);
	}
	
	/**
	 * Parses every child as a sub-table in response order; an empty list object gives an empty
	 * list.
	 */
	private ArrayList<SubTable> parseSubTables(SoapObject rawSubTables)
	{
		ArrayList<SubTable>		returnValue;
		SoapObject				apiObject;
		SubTable				subTable;
		
		returnValue = new ArrayList<>();

		for (int i = 0; i < rawSubTables.getPropertyCount(); i++)
		{
			apiObject = (SoapObject)rawSubTables.getProperty(i);
			subTable = parseSubTable(apiObject);
			returnValue.add(subTable);
		}		
		return (returnValue);
	}
	
	/**
	 * Builds one whole table. number and both sub-table counts must be numeric, since "" from a
	 * missing field throws NumberFormatException. onFloorPlan defaults to true when absent, and
	 * askName is true only for "true".
	 */
	private WholeTable parseWholeTable(SoapObject rawTable)
	{
		WholeTable		returnValue;
		String			str;
		SoapObject		apiObject;
		
		returnValue = new WholeTable();
		
		returnValue.number = Integer.parseInt(rawTable.getPrimitivePropertySafelyAsString("number"));
		
		str = rawTable.getPrimitivePropertySafelyAsString("onFloorPlan");
		// Only an absent value or "true" puts the table on the floor plan; "false" or any other
		// text takes it off.
		returnValue.onFloorPlan = str.length() == 0 || str.equals("true");
		
		returnValue.askName = rawTable.getPrimitivePropertySafelyAsString("askName").equals("true");
		
		returnValue.standardSubTableCount = Integer.parseInt(rawTable.getPrimitivePropertySafelyAsString("standardSubTableCount"));
		
		returnValue.currentSubTableCount = Integer.parseInt(rawTable.getPrimitivePropertySafelyAsString("currentSubTableCount"));

		// When subTables is missing, the WholeTable keeps whatever default its constructor gives
		// that field.
		apiObject = (SoapObject)rawTable.getPropertySafely("subTables", null);
		if (apiObject != null)
			returnValue.subTables = parseSubTables(apiObject);
			
		return (returnValue);
	}
	
	/**
	 * Indexes tables by their own number, not by position; if two entries share a number, the
	 * later one replaces the earlier.
	 */
	private SparseArray<WholeTable> parseTableListSOAPResponse(SoapObject rawTables) throws Exception
	{
		SparseArray<WholeTable>	result = new SparseArray<>();
		WholeTable				table;

		for (int i = 0; i < rawTables.getPropertyCount(); i++)
		{
			table = parseWholeTable((SoapObject)rawTables.getProperty(i));
			result.put(table.number,  table);
		}

		return (result);
	}

	/**
	 * Turns the course list into Course objects. Entries missing number, name or abbreviation are
	 * skipped. sequenceNumber defaults to the course number, and the two flags default to false.
	 * The first-present marker is always false here, since only the per-table list sets it.
	 */
	private ArrayList<Course> parseCourseListSOAPResponse(SoapObject rawCourses) throws Exception
	{
		ArrayList<Course>	result = new ArrayList<>();
		SoapObject			thisCourse;
		Course				course;
		int					number;
		String				name;
		int					sequenceNumber;
		boolean				isPresent, isRequested;
		String				abbreviation;

		for (int i = 0; i < rawCourses.getPropertyCount(); i++)
		{
			thisCourse = (SoapObject)rawCourses.getProperty(i);
			if (thisCourse.hasProperty("number") && thisCourse.hasProperty("name") && thisCourse.hasProperty("abbreviation"))
			{
				try
				{
					number   = Integer.parseInt(thisCourse.getPrimitivePropertyAsString("number"));
					name     = (String)thisCourse.getPrimitivePropertyAsString("name");
					abbreviation = (String)thisCourse.getPrimitivePropertyAsString("abbreviation");
					sequenceNumber = number;
					if (thisCourse.hasProperty("sequenceNumber"))
						sequenceNumber = Integer.parseInt(thisCourse.getPrimitivePropertyAsString("sequenceNumber"));
					isPresent = false;
					if (thisCourse.hasProperty("isPresent"))
						isPresent = thisCourse.getPrimitivePropertyAsString("isPresent").equals("true");
					isRequested = false;
					if (thisCourse.hasProperty("isRequested"))
						isRequested = thisCourse.getPrimitivePropertyAsString("isRequested").equals("true");
					course = new Course(number, name, abbreviation,  sequenceNumber, isPresent, isRequested, false);
					result.add(course);
				}
				catch (NumberFormatException e)
				{
					// A bad number in any one course aborts the whole list with an exception
					// naming the offending value.
					throw (new Exception("Kan gang niet inlezen vanwege ongeldig nummer: "+thisCourse.getPrimitivePropertyAsString("number")));
				}
			}
		}
		return (result);
	}
	
	/**
	 * Reads entries under paymentMethodList. An entry needs method, description and buttonText, or
	 * it is skipped. allowNegativeAmount is true unless the server sends a value other than
	 * "true".
	 */
	private ArrayList<PaymentMethod> parsePaymentMethodsSOAPResponse(SoapObject rawPaymentMethods) throws Exception
	{
		ArrayList<PaymentMethod>	result = new ArrayList<>();
		SoapObject					methodList;
		SoapObject					thisMethod;
		PaymentMethod				method;
		String						theMethod, description, buttonText;
		boolean						allowNegativeAmount;

		if (rawPaymentMethods.hasProperty("paymentMethodList"))
		{
			methodList =  (SoapObject)rawPaymentMethods.getProperty("paymentMethodList");
			for (int i = 0; i < methodList.getPropertyCount(); i++)
			{
				thisMethod = (SoapObject)methodList.getProperty(i);
				if (thisMethod.hasProperty("method") && thisMethod.hasProperty("description") && thisMethod.hasProperty("buttonText"))
				{
					theMethod = (String)thisMethod.getPrimitivePropertyAsString("method");
					description = (String)thisMethod.getPrimitivePropertyAsString("description");
					buttonText = (String)thisMethod.getPrimitivePropertyAsString("buttonText");
					allowNegativeAmount = true;
					if (thisMethod.hasProperty("allowNegativeAmount"))
						allowNegativeAmount = thisMethod.getPrimitivePropertyAsString("allowNegativeAmount").equals("true");
					method = new PaymentMethod(theMethod, description, buttonText, allowNegativeAmount);
					result.add(method);
				}
			}
		}
		return (result);
	}
	
	/**
	 * Keeps only entries whose type is exactly PAYMENT-METHOD-TYPE-BPE and whose active flag is
	 * present and "true". Entries missing type, method, description or buttonText are dropped as
	 * well.
	 */
	private ArrayList<BpePaymentMethod> parseBpePaymentMethodsSOAPResponse(SoapObject rawPaymentMethods) throws Exception
	{
		ArrayList<BpePaymentMethod>	result = new ArrayList<>();
		SoapObject					methodList;
		SoapObject					thisMethod;
		BpePaymentMethod			method;
		String						theMethod, description, buttonText;

		if (rawPaymentMethods.hasProperty("paymentMethodList"))
		{
			methodList =  (SoapObject)rawPaymentMethods.getProperty("paymentMethodList");
			for (int i = 0; i < methodList.getPropertyCount(); i++)
			{
				thisMethod = (SoapObject)methodList.getProperty(i);
				if (thisMethod.hasProperty("type") && thisMethod.hasProperty("method") && thisMethod.hasProperty("description") && thisMethod.hasProperty("buttonText"))
				{
					if (thisMethod.getPrimitivePropertyAsString("type").equals("PAYMENT-METHOD-TYPE-BPE"))
					{
						if (thisMethod.hasProperty("active") && thisMethod.getPrimitivePropertyAsString("active").equals("true"))
						{
							theMethod = (String)thisMethod.getPrimitivePropertyAsString("method");
							description = (String)thisMethod.getPrimitivePropertyAsString("description");
							buttonText = (String)thisMethod.getPrimitivePropertyAsString("buttonText");
							method = new BpePaymentMethod(theMethod, description, buttonText);
							result.add(method);
						}
					}
				}
			}
		}
		return (result);
	}

	/**
	 * Builds Message objects from messageList. Missing fields get defaults: id 0, empty strings,
	 * both timestamps set to the time of parsing, and type INFO. The two zero arguments to the
	 * Message constructor are fixed here, not read from the response. A missing messageList gives
	 * an empty list.
	 */
	private ArrayList<Message> parseMessagesSOAPResponse(SoapObject rawMessages) throws Exception
	{
		ArrayList<Message>			result = new ArrayList<>();
		SoapObject					messageList;
		SoapObject					thisMessage;
		Message						message;
		long						messageId;
		String						apiIdent, sender, text;
		Date						createTimestamp, deliverTimestamp;
		Message.MessageTypes		messageType;

		if (rawMessages.hasProperty("messageList"))
		{
			messageList =  (SoapObject)rawMessages.getProperty("messageList");
			for (int i = 0; i < messageList.getPropertyCount(); i++)
			{
				thisMessage = (SoapObject)messageList.getProperty(i);
				// Fresh Date objects per message, so the defaults are the current time whenever
				// the server sends no timestamp.
				createTimestamp = new Date();
				deliverTimestamp = new Date();
				messageType = Message.MessageTypes.MESSAGE_TYPE_INFO;

				// Afhalen gegevens
				messageId = 0;
				if (thisMessage.hasProperty("messageId"))
					messageId = Long.parseLong(thisMessage.getPrimitivePropertyAsString("messageId"));

				apiIdent = "";
				if (thisMessage.hasProperty("apiIdent"))
					apiIdent = (String)thisMessage.getPrimitivePropertyAsString("apiIdent");

				sender = "";
				if (thisMessage.hasProperty("sender"))
					sender = (String)thisMessage.getPrimitivePropertyAsString("sender");

				text = "";
				if (thisMessage.hasProperty("text"))
					text = (String)thisMessage.getPrimitivePropertyAsString("text");
				
				if (thisMessage.hasProperty("createTimestamp"))
					createTimestamp = parseSoapDate((SoapObject)thisMessage.getProperty("createTimestamp"));

				if (thisMessage.hasProperty("deliverTimestamp"))
					deliverTimestamp = parseSoapDate((SoapObject)thisMessage.getProperty("deliverTimestamp"));

				if (thisMessage.hasProperty("messageType"))
					messageType = parseMessageType((String)thisMessage.getPrimitivePropertyAsString("messageType"));
				
				// Aanmaken bericht
				message = new Message(messageId, apiIdent, sender, text, createTimestamp, deliverTimestamp, 0, 0, messageType);
				result.add(message);
			}
		}
		return (result);
	}

	/**
	 * Builds Employee objects from entries that carry a number; others are skipped. Each
	 * permission is true unless the server sends a value other than "true". Names and login names
	 * pass through MyTrim. A non-numeric employee number aborts the list.
	 */
	private ArrayList<Employee> parseEmployeeListSOAPResponse(SoapObject rawEmployees) throws Exception
	{
		ArrayList<Employee>	result = new ArrayList<>();
		SoapObject			thisEmployee;
		Employee			employee;
		long				employeeNumber;
		String				name, loginName;
		boolean				allowNegativeOrdering, allowTableRetour, allowNextCourse, allowSplit, allowPay;

		for (int i = 0; i < rawEmployees.getPropertyCount(); i++)
		{
			thisEmployee = (SoapObject)rawEmployees.getProperty(i);
			if (thisEmployee.hasProperty("number"))
			{
				try
				{
					employeeNumber   = Long.parseLong(thisEmployee.getPrimitivePropertyAsString("number"));
					name = "";
					loginName = "";
					allowNegativeOrdering = true;
					allowNextCourse = true;
					allowSplit = true;
					allowPay = true;
					if (thisEmployee.hasProperty("loginname"))
						loginName = (String)thisEmployee.getPrimitivePropertyAsString("loginname");
					if (thisEmployee.hasProperty("name"))
						name = (String)thisEmployee.getPrimitivePropertyAsString("name");
					if (thisEmployee.hasProperty("allowNegativeOrdering"))
						allowNegativeOrdering = thisEmployee.getPrimitivePropertyAsString("allowNegativeOrdering").equals("true");
					// allowTableRetour inherits the final allowNegativeOrdering value when the
					// server does not send it, so an employee barred from negative ordering is
					// also barred from table returns by default.
					allowTableRetour = allowNegativeOrdering;
					if (thisEmployee.hasProperty("allowTableRetour"))
						allowTableRetour = thisEmployee.getPrimitivePropertyAsString("allowTableRetour").equals("true");
					if (thisEmployee.hasProperty("allowNextCourse"))
						allowNextCourse = thisEmployee.getPrimitivePropertyAsString("allowNextCourse").equals("true");
					if (thisEmployee.hasProperty("allowSplit"))
						allowSplit = thisEmployee.getPrimitivePropertyAsString("allowSplit").equals("true");
					if (thisEmployee.hasProperty("allowPay"))
						allowPay = thisEmployee.getPrimitivePropertyAsString("allowPay").equals("true");
					employee = new Employee(employeeNumber, MyTrim(name), MyTrim(loginName), allowNegativeOrdering, allowTableRetour, allowNextCourse, allowSplit, allowPay, true);
					result.add(employee);
				}
				catch (NumberFormatException e)
				{
					throw (new Exception("Kan medewerker niet inlezen vanwege ongeldig nummer: "+thisEmployee.getPrimitivePropertyAsString("number")));
				}
			}
		}
		return (result);
	}

	/**
	 * Copies only the settings present in the response into a new TerminalSettings; absent ones
	 * keep that class's defaults. Boolean settings are true only for "true". condenseLines and
	 * unknownTableAction are passed on as raw strings.
	 */
	private TerminalSettings parseTerminalSettingsSOAPResponse(SoapObject rawSettings) throws Exception
	{
		TerminalSettings	result;

		result = new TerminalSettings();
		if (rawSettings.hasProperty("condenseLines"))
			result.setCondenseLines(rawSettings.getPrimitivePropertyAsString("condenseLines"));
		if (rawSettings.hasProperty("alwaysCreateCounterLine"))
			result.setAlwaysCreateCounterLine(rawSettings.getPrimitivePropertyAsString("alwaysCreateCounterLine").equals("true"));
		if (rawSettings.hasProperty("addSubarticlePricesToCombinedArticles"))
			result.setAddSubarticlePricesToCombinedArticles(rawSettings.getPrimitivePropertyAsString("addSubarticlePricesToCombinedArticles").equals("true"));
		if (rawSettings.hasProperty("allowPrepay"))
			result.setAllowPrepay(rawSettings.getPrimitivePropertyAsString("allowPrepay").equals("true"));
		if (rawSettings.hasProperty("askForNumberOfGuests"))
			result.setAskForNumberOfGuests(rawSettings.getPrimitivePropertyAsString("askForNumberOfGuests").equals("true"));
		if (rawSettings.hasProperty("requireNumberOfGuests"))
			result.setRequireNumberOfGuests(rawSettings.getPrimitivePropertyAsString("requireNumberOfGuests").equals("true"));
		if (rawSettings.hasProperty("unknownTableAction"))
			result.setUnknownTableAction(rawSettings.getPrimitivePropertyAsString("unknownTableAction"));
		if (rawSettings.hasProperty("askToKeepTableName"))
			result.setAskToKeepTableName(rawSettings.getPrimitivePropertyAsString("askToKeepTableName").equals("true"));
		if (rawSettings.hasProperty("showTotalAmountOnTable"))
			result.setShowTotalAmountOnTable(rawSettings.getPrimitivePropertyAsString("showTotalAmountOnTable").equals("true"));
		if (rawSettings.hasProperty("showPrepaidAmountOnTable"))
			result.setShowPrepaidAmountOnTable(rawSettings.getPrimitivePropertyAsString("showPrepaidAmountOnTable").equals("true"));

		return (result);
	}
	
	/**
	 * Only the first child of the response is read as the alias list. Pairs with an empty word or
	 * alias are dropped, and a repeated word keeps the alias that comes last. No children gives an
	 * empty map.
	 */
	private HashMap<String, String> parseWordAliasesSOAPResponse(SoapObject rawAliases) throws Exception
	{
		HashMap<String, String>	result;
		SoapObject				subList;
		SoapObject				subItem;
		String					word, alias;
		
		result = new HashMap<>();
		if (rawAliases.getPropertyCount() >= 1)
		{
			subList = (SoapObject)rawAliases.getProperty(0);
			for (int i = 0; i < subList.getPropertyCount(); i++)
			{
				subItem = (SoapObject)subList.getProperty(i);
				word  = "";
				alias = "";
				if (subItem.hasProperty("word"))
					word = subItem.getPrimitivePropertyAsString("word");
				if (subItem.hasProperty("alias"))
					alias = subItem.getPrimitivePropertyAsString("alias");
				if ((!word.equals("")) && (!alias.equals("")))
					result.put(word, alias);
			}
		}
		return (result);
	}
	
	/**
	 * Fills the layout object held by SettingsDatabase from the first child of the response.
	 * Missing grid sizes become 0 and missing default groups -1. propertyName and propertyValue
	 * track the field being read, so a NumberFormatException can be rethrown with a message that
	 * names it. The parse time in nanoseconds is logged.
	 */
	private void parseButtonLayoutSOAPResponse(SoapObject rawLayout) throws Exception
	{
		ButtonLayout	layout;
		SoapObject		apiGroupList, apiMainGroup;
		String			propertyName = "", propertyValue = "";
		
		try
		{
			long t1 = System.nanoTime();
			int value;
			layout = SettingsDatabase.INSTANCE.getStoredLayout();

			// Everything below comes from the first child; the response wrapper itself carries no
			// layout fields.
			apiGroupList = (SoapObject)rawLayout.getProperty(0);
			propertyName = "buttonColumnCount";
			value = 0;
			if (apiGroupList.hasProperty("buttonColumnCount"))
			{
				propertyValue = apiGroupList.getPrimitivePropertyAsString("buttonColumnCount");
				value = Integer.parseInt(propertyValue);
			}
			// The grid sizes are set even when absent, which resets any earlier value to 0 on the
			// stored layout.
			layout.setButtonColumnCount(value);
			
			propertyName = "buttonRowCount";
			value = 0;
			if (apiGroupList.hasProperty("buttonRowCount"))
			{
				propertyValue = apiGroupList.getPrimitivePropertyAsString("buttonRowCount");
				value = Integer.parseInt(propertyValue);
			}
			layout.setButtonRowCount(value);

			propertyName = "mainGroupColumnCount";
			value = 0;
			if (apiGroupList.hasProperty("mainGroupColumnCount"))
			{
				propertyValue = apiGroupList.getPrimitivePropertyAsString("mainGroupColumnCount");
				value = Integer.parseInt(propertyValue);
			}
			layout.setMainGroupColumnCount(value);
			
			propertyName = "mainGroupRowCount";
			value = 0;
			if (apiGroupList.hasProperty("mainGroupRowCount"))
			{
				propertyValue = apiGroupList.getPrimitivePropertyAsString("mainGroupRowCount");
				value = Integer.parseInt(propertyValue);
			}
			layout.setMainGroupRowCount(value);
			
			propertyName = "subGroupColumnCount";
			value = 0;
			if (apiGroupList.hasProperty("subGroupColumnCount"))
			{
				propertyValue = apiGroupList.getPrimitivePropertyAsString("subGroupColumnCount");
				value = Integer.parseInt(propertyValue);
			}
			layout.setSubGroupColumnCount(value);
			
			propertyName = "subGroupRowCount";
			value = 0;
			if (apiGroupList.hasProperty("subGroupRowCount"))
			{
				propertyValue = apiGroupList.getPrimitivePropertyAsString("subGroupRowCount");
				value = Integer.parseInt(propertyValue);
			}
			layout.setSubGroupRowCount(value);
			
			propertyName = "defaultMainGroup";
			// -1 marks no default main group; the same holds for the default sub group below.
			value = -1;
			if (apiGroupList.hasProperty("defaultMainGroup"))
			{
				propertyValue = apiGroupList.getPrimitivePropertyAsString("defaultMainGroup");
				value = Integer.parseInt(propertyValue);
			}
			layout.setDefaultMainGroup(value);

			propertyName = "defaultSubGroup";
			value = -1;
			if (apiGroupList.hasProperty("defaultSubGroup"))
			{
				propertyValue = apiGroupList.getPrimitivePropertyAsString("defaultSubGroup");
				value = Integer.parseInt(propertyValue);
			}
			layout.setDefaultSubGroup(value);
			
			// The group tree is added through addMainGroup on the layout returned by
			// getStoredLayout; this method removes no groups that are already there.
			propertyName = "mainGroupList";
			if (apiGroupList.hasProperty("mainGroupList"))
			{
				apiMainGroup = (SoapObject)apiGroupList.getProperty("mainGroupList");
				parseSoapMainGroupList(apiMainGroup);
			}
			long t2 = System.nanoTime();
			
			// Logs the elapsed time in nanoseconds between reading the layout and finishing the
			// groups.
			Log.i("SOAP", "delta T " + Long.toString(t2-t1));
		}
		catch (NumberFormatException e)
		{
			throw (new Exception("Kan snelknoppen niet inlezen vanwege ongeldige waarde voor "+propertyName+": "+propertyValue));
		}
	}
	
	/** implodeString
	 * Description: Performs a reverse split with specified delimiter and trims the result.
	 *  @param glue  The string to place between each part.
	 *  @param pieces  The parts to be imploded.
	 *  @return The imploded string.
	 */
	private String implodeString(String glue, String... pieces)
	{
	    StringBuilder builder;
	    
	    builder = new StringBuilder();
	    // Every piece except the last is appended followed by the glue, unless it is empty or only
	    // spaces. Splitting "Cola  Zero" on one space gives "Cola", "" and "Zero", which join as
	    // "Cola\nZero".
	    for (int n = 0; n < pieces.length - 1; n++)
	    {
	    	if (!pieces[n].matches(" *"))
	    	{
	    		builder.append(pieces[n]);
	    		builder.append(glue);
	    	}
	    }
	    // The last piece is always appended and trimmed, even when empty. Earlier kept pieces are
	    // not trimmed, but the split on single spaces leaves no spaces in them.
	    builder.append(pieces[pieces.length - 1].trim());
	    return (builder.toString());
	}
	
	/**
	 * When the app preference splitArticleButtonText is on, puts each space-separated word of a
	 * button label on its own line; otherwise the text is returned unchanged. The preferences come
	 * from the Context held by SettingsDatabase.
	 */
	private String splitString(String toSplit)
	{
		SharedPreferences preferences;
		String[] parts;
		
		preferences = PreferenceManager.getDefaultSharedPreferences(SettingsDatabase.INSTANCE.getContext());
		if (preferences.getBoolean("splitArticleButtonText", false))
		{
			parts = toSplit.split(" ");
			return (implodeString("\n", parts));
		}
		return (toSplit);
	}

	/**
	 * Builds one LayoutMainGroup per entry and adds each to the stored layout after its sub-groups
	 * are attached. The loop index is passed down as the main-group number. A bad column or row
	 * aborts parsing with a message naming the field and the value read.
	 */
	private void parseSoapMainGroupList(SoapObject apiMainGroupList) throws Exception
	{
		SoapObject		apiMainGroup, apiSubGroup;
		ButtonLayout	layout;
		LayoutMainGroup	dbMainGroup;
		String			propertyName, propertyValue, name;
		int				colour, column, row;
		
		propertyName = propertyValue = "";
		try
		{
			layout = SettingsDatabase.INSTANCE.getStoredLayout();
			for (int i = 0; i < apiMainGroupList.getPropertyCount(); i++)
			{
				apiMainGroup = (SoapObject)apiMainGroupList.getProperty(i);
				// The default name counts from 1, so the third entry without a name is called
				// "Groep 3".
				name = "Groep "+(i+1);
				propertyName = "name";
				if (apiMainGroup.hasProperty(propertyName))
				{
					propertyValue = (String)apiMainGroup.getPrimitivePropertyAsString(propertyName);
					name = splitString(propertyValue);
				}
				// LTGRAY is the colour when the entry has none; parseSoapColour also falls back to
				// it when a channel is missing.
				colour = Color.LTGRAY;
				propertyName = "colour";
				if (apiMainGroup.hasProperty(propertyName))
				{
					propertyValue = (String)apiMainGroup.getPrimitivePropertyAsString(propertyName);
					apiSubGroup = (SoapObject)apiMainGroup.getProperty("colour");
					colour = parseSoapColour(apiSubGroup);
				}
				propertyName = "column";
				column = 0;
				if (apiMainGroup.hasProperty(propertyName))
				{
					propertyValue = (String)apiMainGroup.getPrimitivePropertyAsString(propertyName);
					column = Integer.parseInt(apiMainGroup.getPrimitivePropertyAsString("column"));
				}
				propertyName = "row";
				row = 0;
				if (apiMainGroup.hasProperty(propertyName))
				{
					propertyValue = (String)apiMainGroup.getPrimitivePropertyAsString(propertyName);
					row = Integer.parseInt(apiMainGroup.getPrimitivePropertyAsString("row"));
				}
				// The single parsed colour is passed for all three colour arguments of
				// LayoutMainGroup.
				dbMainGroup = new LayoutMainGroup(MyTrim(name), column, row, colour, colour, colour);
				propertyName = "subGroupList";
				if (apiMainGroup.hasProperty(propertyName))
				{
					apiSubGroup = (SoapObject)apiMainGroup.getProperty("subGroupList");
					// Sub-groups are attached to the main group before it joins the layout, so the
					// layout never holds a half-built group.
					parseSoapSubGroupList(i, apiSubGroup, dbMainGroup);
				}
				layout.addMainGroup(dbMainGroup);
			}
		}
		catch (NumberFormatException e)
		{
			throw (new Exception("Kan snelknoppen niet inlezen vanwege ongeldige waarde voor "+propertyName+": "+propertyValue));
		}
	}
	
	/**
	 * Builds each sub-group of a main group and attaches its buttons. name comes from a safe read,
	 * so a missing name gives "" and goes through splitString. column and row are required here:
	 * an absent value arrives as "" and fails parsing, which is reported with the field name.
	 */
	private void parseSoapSubGroupList(int mainGroupNr, SoapObject apiSubGroupList, LayoutMainGroup dbMainGroup) throws Exception
	{
		SoapObject		apiSubGroup, apiButtonList;
		LayoutSubGroup	dbSubGroup;
		String			propertyName, propertyValue, name;
		int				colour, column, row;
		
		propertyName = propertyValue = "";
		try
		{
			for (int j = 0; j < apiSubGroupList.getPropertyCount(); j++)
			{
				apiSubGroup = (SoapObject)apiSubGroupList.getProperty(j);
				colour = Color.LTGRAY;
				// Load name
				propertyName = "name";
				// The safe getter with a namespace returns "" instead of failing when name is
				// absent.
				propertyValue = (String)apiSubGroup.getPrimitivePropertySafelyAsString(SOAP_NAMESPACE, propertyName);
				name = splitString(propertyValue);
				// Load colour
				propertyName = "colour";
				if (apiSubGroup.hasProperty(propertyName))
				{
					propertyValue = (String)apiSubGroup.getPrimitivePropertyAsString(propertyName);
					apiButtonList = (SoapObject)apiSubGroup.getProperty("colour");
					colour = parseSoapColour(apiButtonList);
				}
				// Load column
				propertyName = "column";
				propertyValue = apiSubGroup.getPrimitivePropertySafelyAsString(SOAP_NAMESPACE, propertyName);
				// Unlike main groups, there is no default of 0; a missing column aborts the whole
				// layout load.
				column = Integer.parseInt(propertyValue);
				// Load row
				propertyName = "row";
				propertyValue = apiSubGroup.getPrimitivePropertySafelyAsString(SOAP_NAMESPACE, propertyName);
				row = Integer.parseInt(propertyValue);
				dbSubGroup = new LayoutSubGroup(column, row, MyTrim(name), colour);
				// The sub-group is added before its buttons are parsed; buttons are added to this
				// same object afterwards.
				dbMainGroup.addSubGroup(dbSubGroup);
				propertyName = "buttonList";
				if (apiSubGroup.hasProperty(propertyName))
				{
					apiButtonList = (SoapObject)apiSubGroup.getProperty("buttonList");
					parseSoapButtonList(mainGroupNr, j, apiButtonList, dbSubGroup);
				}
			}
		}
		catch (NumberFormatException e)
		{
			throw (new Exception("Kan snelknoppen niet inlezen vanwege ongeldige waarde voor "+propertyName+": "+propertyValue));
		}
	}
	
	/**
	 * Builds StoreButton objects for one sub-group. Missing numeric fields become 0 and missing
	 * flags false, through the getSafe helpers. A missing name becomes "Knop n", counting from 1.
	 * A colour is used only when it is a structured object.
	 */
	private void parseSoapButtonList(int mainGroupNr, int subGroupNr, SoapObject apiButtonList, LayoutSubGroup dbSubGroup) throws Exception
	{
		SoapObject		apiButton;
		StoreButton		dbButton;
		String			name;
		int				i, colour, column, row;
		long			articleNumber;
		boolean			askForText, isPreparationMethod, isTableComment;
		Object			colourObject;
		
		try
		{
			for (i = 0; i < apiButtonList.getPropertyCount(); i++)
			{
				apiButton = (SoapObject)apiButtonList.getProperty(i);
				name = (String)apiButton.getPrimitivePropertySafelyAsString(SOAP_NAMESPACE, "name");
				if (name.isEmpty())
					name = "Knop "+(i+1);
				// getSafeAsLong gives 0 when articleNumber is absent; such a button still gets
				// created.
				articleNumber = getSafeAsLong(apiButton, "articleNumber");
				column = getSafeAsInt(apiButton, "column");
				row = getSafeAsInt(apiButton, "row");
				askForText = getSafeAsBoolean(apiButton, "askForText");
				isPreparationMethod = getSafeAsBoolean(apiButton, "isPreparationMethod");
				isTableComment = getSafeAsBoolean(apiButton, "isTableComment");
				// getPropertySafely returns null for a missing colour, and a primitive colour
				// value is not a SoapObject, so both cases take the LTGRAY branch.
				colourObject = apiButton.getPropertySafely("colour", null);
				if (colourObject instanceof SoapObject)
					colour = parseSoapColour((SoapObject)colourObject);
				else
					colour = Color.LTGRAY;
				dbButton = new StoreButton(articleNumber, column, row, colour, MyTrim(name), askForText, isPreparationMethod, isTableComment);
				dbSubGroup.addStoreButton(dbButton);
			}
		}
		catch (NumberFormatException e)
		{
			throw (new Exception("Kan snelknoppen niet inlezen vanwege ongeldige waarde", e));
		}
	}
	
	/**
	 * Reads red, green and blue by property name in any order and ignores other properties. Only
	 * when all three are present is Color.rgb used; for example 255, 128 and 0 give an orange. A
	 * missing channel stays at the -1 marker and the result is LTGRAY. A non-numeric channel
	 * throws NumberFormatException to the caller.
	 */
	private int parseSoapColour(SoapObject apiColour)
	{
		int				i, result, red, green, blue, numColorProperties;
		String			propertyValue, propertyName;
		PropertyInfo	propinfo;
		
		red = green = blue = -1;
		numColorProperties = apiColour.getPropertyCount();
		// One PropertyInfo is refilled by getPropertyInfo for each index instead of allocating one
		// per property.
		propinfo = new PropertyInfo();
		for (i = 0; i < numColorProperties; i++)
		{
			apiColour.getPropertyInfo(i, propinfo);
			propertyName = propinfo.getName();
			// Unnamed properties are skipped, so they cannot match any channel.
			if (propertyName != null)
			{
				propertyValue = propinfo.getValue().toString();
				if ("red".equals(propertyName))
					red = Integer.parseInt(propertyValue);
				else if ("green".equals(propertyName))
					green = Integer.parseInt(propertyValue);
				else if ("blue".equals(propertyName))
					blue = Integer.parseInt(propertyValue);
			}
		}
		if ((red != -1) && (green != -1) && (blue != -1))
			result = Color.rgb(red, green, blue);
		else
			result = Color.LTGRAY;
		return (result);
	}
	
	/**
	 * Turns the article list into MplusArticle objects. Entries without a number are skipped.
	 * Other fields are found in a single pass over all properties by name, and unknown names are
	 * ignored. priceIncl arrives in cents, so 250 becomes 2.50. course is -1 when absent.
	 */
	private ArrayList<MplusArticle> parseArticlesSOAPResponse(SoapObject rawArticles) 
	{
		ArrayList<MplusArticle>		result = new ArrayList<>();
		ArrayList<ComponentArticle>	componentArticles;
		ArrayList<PreparationGroup>	prepGroups;
		SoapObject					article;
		MplusArticle				mplusArticle;
		PropertyInfo				propinfo;
		String						propertyName, propertyValue, pluNumber, name, specialPrice;
		int							propertyCount, numArticles, j, course, priceIncl;
		long						articleNumber;
		boolean						showPreparationMethodsDirectly, showPreparationMethodsPerGroup;

		numArticles = rawArticles.getPropertyCount();
		for (int i = 0; i < numArticles; i++)
		{
			article = (SoapObject)rawArticles.getProperty(i);
			if (article.hasProperty("number"))
			{
				// Load articleNumber
				articleNumber = Long.parseLong(article.getPrimitivePropertyAsString("number"));
				// Get standard name
				name = "";
				// Load other properties
				course = -1;
				priceIncl = 0;
				pluNumber = "";
				specialPrice = "";
				prepGroups = null;
				propertyCount = article.getPropertyCount();
				// A new PropertyInfo per article is refilled for each of its properties.
				propinfo = new PropertyInfo();
				componentArticles = new ArrayList<>();
				showPreparationMethodsDirectly = false;
				showPreparationMethodsPerGroup = false;
				for (j = 0; j < propertyCount; j++)
				{
					article.getPropertyInfo(j, propinfo);
					propertyName = propinfo.getName();
					if (propertyName != null)
					{
						// The value is converted to text up front, even for the two structured
						// fields; those branches use propinfo.getValue() directly instead.
						propertyValue = propinfo.getValue().toString();
						if ("pluNumber".equals(propertyName))
							pluNumber = propertyValue;
						else if ("name".equals(propertyName))
							name = propertyValue;
						else if ("course".equals(propertyName))
							course = Integer.parseInt(propertyValue);
						else if ("priceIncl".equals(propertyName))
							priceIncl = Integer.parseInt(propertyValue);
						else if ("specialPrice".equals(propertyName))
							specialPrice = propertyValue;
						else if ("showPreparationMethodsDirectly".equals(propertyName))
							showPreparationMethodsDirectly = "true".equals(propertyValue);
						else if ("showPreparationMethodsPerGroup".equals(propertyName))
							showPreparationMethodsPerGroup = "true".equals(propertyValue);
						else if ("preparationMethods".equals(propertyName))
							prepGroups = parsePrepGroups((SoapObject)propinfo.getValue());
						else if ("componentArticles".equals(propertyName))
							componentArticles = parseSoapComponentArticlesList((SoapObject)propinfo.getValue());
					}
				}
				// PLU and name pass through MyTrim; specialPrice goes raw, possibly "", into
				// ArticleSpecialPrice.
				mplusArticle = new MplusArticle(articleNumber, MyTrim(pluNumber), MyTrim(name), course, BigDecimal.valueOf(priceIncl, 2), new ArticleSpecialPrice(specialPrice), showPreparationMethodsDirectly, showPreparationMethodsPerGroup);
				// parsePrepGroups returns null for an empty method list, so the null check here
				// also covers articles without preparation methods.
				if ((prepGroups != null) && (!prepGroups.isEmpty()))
					for (PreparationGroup prepGroup : prepGroups)
						mplusArticle.addPreparationGroup(prepGroup);
				mplusArticle.setComponentArticles(componentArticles);
				result.add(mplusArticle);
			}
		}
		return (result);
	}
	
	/**
	 * Groups preparation methods by runs of equal group number in the order received. Group
	 * numbers 1, 1, 2, 1 give three groups: 1, 2 and 1 again, because only neighbouring methods
	 * are merged. Returns null instead of an empty list when there are no methods.
	 */
	private ArrayList<PreparationGroup> parsePrepGroups(SoapObject apiPrepMeth)
	{
		ArrayList<PreparationGroup>	result;
		ArrayList<PreparationMethod> prepMeths;
		PreparationGroup			prepGroup;

		prepMeths = parseSoapPreparationMethodsList((SoapObject)apiPrepMeth);
		if (prepMeths.size() > 0)
		{
			result = new ArrayList<>();
			prepGroup = null;
			int lastGroupNr = -1;
			for (PreparationMethod prepMeth : prepMeths)
			{
				// The null test starts the first group even when that method's group number equals
				// the initial lastGroupNr of -1.
				if ((lastGroupNr != prepMeth.getGroupNumber()) || (prepGroup == null))
				{
					if (prepGroup != null)
						result.add(prepGroup);
					prepGroup = new PreparationGroup(prepMeth.getGroupNumber(), prepMeth.getGroupName());
				}
				prepGroup.addPreparationMethod(prepMeth);
				lastGroupNr = prepMeth.getGroupNumber();
			}
			// The last open group is added after the loop, since only a change of group number
			// adds a group inside it.
			if (prepGroup != null)
				result.add(prepGroup);
		}
		else
			result = null;
		return (result);
	}

	/**
	 * Reads each preparation method by property name. The method code is its position in the list,
	 * starting at 0. Missing number and groupNumber default to -1, names to "", and price to 0
	 * cents.
	 */
	private ArrayList<PreparationMethod> parseSoapPreparationMethodsList(SoapObject apiPrepMethList)
	{
		ArrayList<PreparationMethod>	metList;
		SoapObject						apiMeth;
		PropertyInfo					propinfo;
		String							propertyName, propertyValue, buttonText, groupName, name;
		int								i, j, metCode, propertyCount, priceIncl, groupNumber;
		long							number;
		boolean							closeAfterSelection;
		
		metList = new ArrayList<>();
		for (i = 0, j = 0; i < apiPrepMethList.getPropertyCount(); i++, j++)
		{
			apiMeth = (SoapObject)apiPrepMethList.getProperty(i);
			// Load other properties
			propertyCount = apiMeth.getPropertyCount();
			propinfo = new PropertyInfo();
			buttonText = "";
			priceIncl = 0;
			closeAfterSelection = false;
			groupNumber = -1;
			groupName = "";
			name = "";
			number = -1;
			for (int k = 0; k < propertyCount; k++)
			{
				apiMeth.getPropertyInfo(k, propinfo);
				propertyName = propinfo.getName();
				if (propertyName != null)
				{
					propertyValue = propinfo.getValue().toString();
					if ("number".equals(propertyName))
						number = Long.parseLong(propertyValue);
					else if ("name".equals(propertyName))
						name = propertyValue;
					else if ("buttonText".equals(propertyName))
						buttonText = propertyValue;
					else if ("priceIncl".equals(propertyName))
						priceIncl = Integer.parseInt(propertyValue);
					else if ("closeAfterSelection".equals(propertyName))
						closeAfterSelection = "true".equals(propertyValue);
					else if ("groupNumber".equals(propertyName))
						groupNumber = Integer.parseInt(propertyValue);
					else if ("groupName".equals(propertyName))
						groupName = propertyValue;
				}
			}
			// j advances together with i, so metCode always equals the index in the response list.
			metCode = j;
			// priceIncl arrives in cents and becomes two decimals: 75 gives 0.75.
			metList.add(new PreparationMethod(metCode, number, name, buttonText, BigDecimal.valueOf(priceIncl, 2), closeAfterSelection, groupNumber, groupName));
		}
		return (metList);
	}

	/**
	 * Builds the component articles of a combined article. Missing fields default to 0 or "". The
	 * price comes from cents and the quantity from a scaled integer. For example, priceIncl 350
	 * gives 3.5, and quantity 1500 with decimalPlaces 3 gives 1.5.
	 */
	private ArrayList<ComponentArticle> parseSoapComponentArticlesList(SoapObject apiComponentArticlesList)
	{
		ArrayList<ComponentArticle>	componentArticles;
		SoapObject					soapArticle;
		ComponentArticle			componentArticle;
		long						articleNumber;
		String						name;
		BigDecimal					priceIncl, quantity;
		int							priceInclCents, quantityCents, decimalPlaces;
		
		componentArticles = new ArrayList<>();
		for (int i = 0; i < apiComponentArticlesList.getPropertyCount(); i++)
		{
			soapArticle = (SoapObject)apiComponentArticlesList.getProperty(i);
			// Load articleNumber
			articleNumber = 0;
			if (soapArticle.hasProperty("number"))
				articleNumber = Long.parseLong(soapArticle.getPrimitivePropertyAsString("number"));
			// Get standard name
			name = "";
			if (soapArticle.hasProperty("name"))
				name = soapArticle.getPrimitivePropertyAsString("name");
			// Load other properties
			priceInclCents = 0;
			if (soapArticle.hasProperty("priceIncl"))
				priceInclCents = Integer.parseInt(soapArticle.getPrimitivePropertyAsString("priceIncl"));
			quantityCents = 0;
			if (soapArticle.hasProperty("quantity"))
				quantityCents = Integer.parseInt(soapArticle.getPrimitivePropertyAsString("quantity"));
			decimalPlaces = 0;
			if (soapArticle.hasProperty("decimalPlaces"))
				decimalPlaces = Integer.parseInt(soapArticle.getPrimitivePropertyAsString("decimalPlaces"));
			priceIncl = BigDecimal.valueOf(priceInclCents);
			// Division by 100 always has an exact decimal result, so BigDecimal.divide without a
			// rounding mode cannot throw here.
			priceIncl = priceIncl.divide(BigDecimal.valueOf(100));
			quantity = new BigDecimal(quantityCents);
			if (decimalPlaces != 0)
				quantity = quantity.divide(BigDecimal.valueOf(10).pow(decimalPlaces));
			componentArticle = new ComponentArticle(articleNumber, name, priceIncl, quantity);
			componentArticles.add(componentArticle);
		}
		return (componentArticles);
	}

	/**
	 * Maps the server's message type text to the enum; any unknown or new type becomes INFO.
	 */
	private Message.MessageTypes parseMessageType(String messageType)
	{
		if (messageType.equals("MESSAGE-TYPE-INFO"))
			return (Message.MessageTypes.MESSAGE_TYPE_INFO);
		else if (messageType.equals("MESSAGE-TYPE-OK"))
			return (Message.MessageTypes.MESSAGE_TYPE_OK);
		else if (messageType.equals("MESSAGE-TYPE-WARNING"))
			return (Message.MessageTypes.MESSAGE_TYPE_WARNING);
		return (Message.MessageTypes.MESSAGE_TYPE_INFO);
	}

	/**
	 * Turns a date object into a local Date. It starts from the current time and overwrites only
	 * the fields present. The day of the month is set to 1 first, and the real day is applied only
	 * after month and year, so a shorter target month cannot make the date roll over. Milliseconds
	 * keep their current value.
	 */
	private Date parseSoapDate(SoapObject apiObject)
	{
		Date	theDate;
		int		day;
		
		theDate = new Date();
		day = theDate.getDate();
		// Without this step, parsing February on 31 January would give 3 March in a non-leap year,
		// because setMonth keeps day 31 and Date normalises the overflow.
		theDate.setDate(1);
		if (apiObject.hasProperty("day"))
			day = Integer.parseInt(apiObject.getPrimitivePropertyAsString("day"));
		if (apiObject.hasProperty("mon"))
			theDate.setMonth(Integer.parseInt(apiObject.getPrimitivePropertyAsString("mon")) - 1);
		if (apiObject.hasProperty("year"))
			theDate.setYear(Integer.parseInt(apiObject.getPrimitivePropertyAsString("year")) - 1900);
		theDate.setDate(day);
		if (apiObject.hasProperty("sec"))
			theDate.setSeconds(Integer.parseInt(apiObject.getPrimitivePropertyAsString("sec")));
		if (apiObject.hasProperty("min"))
			theDate.setMinutes(Integer.parseInt(apiObject.getPrimitivePropertyAsString("min")));
		if (apiObject.hasProperty("hour"))
			theDate.setHours(Integer.parseInt(apiObject.getPrimitivePropertyAsString("hour")));
		return (theDate);
	}
	
	/**
	 * Maps the log-mistake result to 0 (logged), 1 (nothing to log) and 2 (failed); a missing or
	 * unknown result gives -1.
	 */
	private int parseLogMistakeSOAPResponse(SoapObject response)  throws Exception  
	{
		String result;
		
    	if (response.hasProperty("result"))
		{
			result = response.getPrimitivePropertyAsString("result");
			if (result.equals("LOG-MISTAKE-OK"))
				return (0);
			else if (result.equals("LOG-MISTAKE-NOTHING-TO-LOG"))
				return (1);
			else if (result.equals("LOG-MISTAKE-FAILED"))
				return (2);
		}
		return (-1);
	}

	/**
	 * Maps the course-request result to 0, 1 or 2 for the three known strings; anything else, or
	 * no result, gives -1.
	 */
	private int parseRequestTableOrderCourseSOAPResponse(SoapObject response)  throws Exception  
	{
		String result;
		
    	if (response.hasProperty("result"))
		{
			result = response.getPrimitivePropertyAsString("result");
			if (result.equals("REQUEST-TABLE-ORDER-COURSE-OK"))
				return (0);
			if (result.equals("REQUEST-TABLE-ORDER-COURSE-ALREADY-REQUESTED"))
				return (1);
			if (result.equals("REQUEST-TABLE-ORDER-COURSE-ALREADY-FAILED"))
				return (2);
		}
		return (-1);
	}
	
	/**
	 * Builds the course list of one table order. Only the first course that is present and not yet
	 * requested gets isFirstPresent. With courses marked present-and-requested, present, present,
	 * only the second one gets the flag. number, name and abbreviation are read without presence
	 * checks here.
	 */
	private ArrayList<Course> parseTableOrderCourseListSOAPResponse(SoapObject courseList) throws Exception
	{
		ArrayList<Course>	result = new ArrayList<>();
		SoapObject			innerObject, thisCourse;
		Course				course;
		int					number;
		String				name;
		int					sequenceNumber;
		boolean				isPresent, isRequested, isFirstPresent;
		String				abbreviation;
		boolean				foundPresent;

		foundPresent = false;
		if (courseList.hasProperty("courseList"))
		{
			innerObject = (SoapObject)courseList.getProperty("courseList");
			for (int i = 0; i < innerObject.getPropertyCount(); i++)
			{
				thisCourse = (SoapObject)innerObject.getProperty(i);
				try
				{
					number   = Integer.parseInt(thisCourse.getPrimitivePropertyAsString("number"));
					name     = (String)thisCourse.getPrimitivePropertyAsString("name");
					abbreviation     = (String)thisCourse.getPrimitivePropertyAsString("abbreviation");
					sequenceNumber = number;
					if (thisCourse.hasProperty("sequenceNumber"))
						sequenceNumber = Integer.parseInt(thisCourse.getPrimitivePropertyAsString("sequenceNumber"));
					isPresent = false;
					if (thisCourse.hasProperty("isPresent"))
						isPresent = thisCourse.getPrimitivePropertyAsString("isPresent").equals("true");
					isRequested = false;
					if (thisCourse.hasProperty("isRequested"))
						isRequested = thisCourse.getPrimitivePropertyAsString("isRequested").equals("true");
					isFirstPresent = false;
					// foundPresent keeps the flag on a single course for the whole list.
					if ((isPresent) && (!isRequested) && (!foundPresent))
					{
						foundPresent = true;
						isFirstPresent = true;
					}
					course = new Course(number, name, abbreviation, sequenceNumber, isPresent, isRequested, isFirstPresent);
					result.add(course);
				}
				catch (NumberFormatException e)
				{
					throw (new Exception("Kan gang niet inlezen vanwege ongeldig nummer: "+thisCourse.getPrimitivePropertyAsString("number")));
				}
			}
		}
		return (result);
	}
	
	/**
	 * The result property is required; only RELEASE-TABLE-ORDER-RESULT-OK counts as released.
	 */
	private boolean parseReleaseTableSOAPResponse(SoapObject response) throws Exception
	{
		String result;
		
		result = response.getPrimitivePropertyAsString("result");
		return (result.compareTo("RELEASE-TABLE-ORDER-RESULT-OK") == 0);
	}

	/**
	 * Turns a get-table-order response into TableInfo. A claimed table throws ToastException with
	 * the other workplace number when it is above 0. Otherwise the order fields are read with
	 * defaults for absent values, and amounts are converted from cents. The table number is set
	 * only when both numbers are present. Ordered lines are parsed with the order's VAT method.
	 */
	private TableInfo parseTableOrderSOAPResponse(SoapObject response) throws Exception
	{
		TableInfo					result = new TableInfo();
		String						orderId;
		SoapObject					order, innerObject;
		int							entryBranchNumber, relationNumber, financialBranchNumber;
		long						employeeNumber;
		Date						entryTimestamp, financialDate;
		String						relationName, reference;
		int							totalInclAmount, totalExclAmount, changeCounter, versionNumber, prepaidAmount;
		VatMethod					vatMethod;
		DeliveryState				deliveryState;
		CancelState					cancelState;
		CompleteState				completeState;
		ArrayList<ArticleOrdered>	articles;
		TableNumber					tableNumber;
		int							numberOfGuests;
		String						tableDescription, tslTableNr, tslTableSubNr;
		int							orderNumberYear, orderNumberNumber, claimedByWorkstationNo;
		
		// Initialise some defaults
		orderId = "";
		entryTimestamp = new Date();
		financialDate = new Date();
		vatMethod = new VatMethod(VatMethod.VatMethodTypes.VAT_METHOD_NONE);
		deliveryState = new DeliveryState(DeliveryState.DeliveryStateTypes.ORDER_DELIVERY_STATE_NOTHING);
		cancelState = new CancelState(CancelState.CancelStateTypes.ORDER_CANCEL_STATE_NOTHING);
		completeState = new CompleteState(CompleteState.CompleteStateTypes.ORDER_COMPLETE_STATE_NOTHING);
		articles = new ArrayList<>();
		
		// Check type of response
		if (response.getPrimitivePropertyAsString("result").compareTo("GET-TABLE-ORDER-RESULT-CLAIMED") == 0)
		{
			claimedByWorkstationNo = 0;
			if (response.hasProperty("claimedByWorkplaceNumber"))
				claimedByWorkstationNo = Integer.parseInt(response.getPrimitivePropertyAsString("claimedByWorkplaceNumber"));
			// Workplace 0 or an absent number gives the generic message without a number.
			if (claimedByWorkstationNo > 0)
				throw (new ToastException(String.format("Tafel is al in gebruik op werkplek %d.", claimedByWorkstationNo)));
			throw (new ToastException("Tafel is al in gebruik op een andere werkplek."));
		}
		
		// Parsing the actual order
		order = (SoapObject)response.getProperty("order");
		if (order.hasProperty("orderId"))
			orderId = order.getPrimitivePropertyAsString("orderId");
		entryBranchNumber = 0;
		if (order.hasProperty("entryBranchNumber"))
			entryBranchNumber = Integer.parseInt(order.getPrimitivePropertyAsString("entryBranchNumber"));
		employeeNumber = 0;
		if (order.hasProperty("employeeNumber"))
			employeeNumber = Long.parseLong(order.getPrimitivePropertyAsString("employeeNumber"));
		if (order.hasProperty("entryTimestamp"))
			entryTimestamp = parseSoapDate((SoapObject)order.getProperty("entryTimestamp"));
		relationNumber = 0;
		if (order.hasProperty("relationNumber"))
			relationNumber = Integer.parseInt(order.getPrimitivePropertyAsString("relationNumber"));
		relationName = "";
		if (order.hasProperty("relationName"))
			relationName = order.getPrimitivePropertyAsString("relationName");
		if (order.hasProperty("financialDate"))
			financialDate = parseSoapDate((SoapObject)order.getProperty("financialDate"));
		financialBranchNumber = 0;
		if (order.hasProperty("financialBranchNumber"))
			financialBranchNumber = Integer.parseInt(order.getPrimitivePropertyAsString("financialBranchNumber"));
		reference = "";
		if (order.hasProperty("reference"))
			reference = order.getPrimitivePropertyAsString("reference");
		totalInclAmount = 0;
		if (order.hasProperty("totalInclAmount"))
			totalInclAmount = Integer.parseInt(order.getPrimitivePropertyAsString("totalInclAmount"));
		totalExclAmount = 0;
		if (order.hasProperty("totalExclAmount"))
			totalExclAmount = Integer.parseInt(order.getPrimitivePropertyAsString("totalExclAmount"));
		if (order.hasProperty("vatMethod"))
			vatMethod = new VatMethod(order.getPrimitivePropertyAsString("vatMethod"));
		changeCounter = 0;
		if (order.hasProperty("changeCounter"))
			changeCounter = Integer.parseInt(order.getPrimitivePropertyAsString("changeCounter"));
		versionNumber = 0;
		if (order.hasProperty("versionNumber"))
			versionNumber = Integer.parseInt(order.getPrimitivePropertyAsString("versionNumber"));
		prepaidAmount = 0;
		if (order.hasProperty("prepaidAmount"))
			prepaidAmount = Integer.parseInt(order.getPrimitivePropertyAsString("prepaidAmount"));
		if (order.hasProperty("deliveryState"))
			deliveryState = new DeliveryState(order.getPrimitivePropertyAsString("deliveryState"));
		if (order.hasProperty("cancelState"))
			cancelState = new CancelState(order.getPrimitivePropertyAsString("cancelState"));
		if (order.hasProperty("completeState"))
			completeState = new CompleteState(order.getPrimitivePropertyAsString("completeState"));
		
		// Create table number
		tslTableNr  = order.getPrimitivePropertySafelyAsString("tableNumber");
		tslTableSubNr  = order.getPrimitivePropertySafelyAsString("tableSubNumber");
		tableNumber = null;
		// If either number is empty, tableNumber stays null, and the table name set below becomes
		// "".
		if ((!tslTableNr.isEmpty()) && (!tslTableSubNr.isEmpty()))
			tableNumber = new TableNumber(Integer.parseInt(tslTableNr), Integer.parseInt(tslTableSubNr));
		tableDescription = "";
		if (order.hasProperty("tableDescription"))
			tableDescription = order.getPrimitivePropertyAsString("tableDescription");
		// -1 marks an order with no guest count, distinct from a count of zero.
		numberOfGuests = -1;
		if (order.hasProperty("numberOfGuests"))
			numberOfGuests = Integer.parseInt(order.getPrimitivePropertyAsString("numberOfGuests"));

		// Parsing the order number 
		orderNumberYear = orderNumberNumber = 0;
		if (order.hasProperty("orderNumber"))
		{
			innerObject = (SoapObject)order.getProperty("orderNumber");
			if (innerObject.hasProperty("year"))
				orderNumberYear = Integer.parseInt(innerObject.getPrimitivePropertyAsString("year"));
			if (innerObject.hasProperty("number"))
				orderNumberNumber = Integer.parseInt(innerObject.getPrimitivePropertyAsString("number"));
		}
		
		// Parsing the articles
		if (order.hasProperty("lineList"))
			articles = parseSoapTableLineList((SoapObject) order.getProperty("lineList"), vatMethod.getVatMethodType());
		
		// Building result
		result.setTableNr(tableNumber);
		result.setTableName(tableNumber != null ? "Tafel "+tableNumber.toString() : "");
		result.setTableDescription(tableDescription);
		result.setNumberOfGuests(numberOfGuests);
		result.setOrderId(orderId);
		result.setEntryBranchNumber(entryBranchNumber);
		result.setEmployeeNumber(employeeNumber);
		result.setEntryTimestamp(entryTimestamp);
		result.setRelationNumber(relationNumber);
		result.setRelationName(relationName);
		result.setFinancialDate(financialDate);
		result.setFinancialBranchNumber(financialBranchNumber);
		result.setReference(reference);
		// Totals arrive in cents; BigDecimal.valueOf(12345, 2) gives 123.45.
		result.setTotalInclAmount(BigDecimal.valueOf(totalInclAmount, 2));
		result.setTotalExclAmount(BigDecimal.valueOf(totalExclAmount, 2));
		result.setVatMethod(vatMethod);
		result.setChangeCounter(changeCounter);
		result.setVersionNumber(versionNumber);
		// The prepaid amount is divided by 100 instead of rescaled, so 1250 cents gives 12.5 with
		// one decimal place, not 12.50.
		result.setPrepaidAmount(BigDecimal.valueOf(prepaidAmount).divide(BigDecimal.valueOf(100)));
		result.setDeliveryState(deliveryState);
		result.setCancelState(cancelState);
		result.setCompleteState(completeState);
		result.setOrderYear(orderNumberYear);
		result.setOrderNumber(orderNumberNumber);
		for (ArticleOrdered article : articles)
			result.addOrderedArticle(article);
		return result;
	}

	/**
	 * Turns table lines into ArticleOrdered objects, calling itself for each line's preparation
	 * list. Absent fields default to 0, "" or null. The server's price, original price and
	 * discount amount go into either the inclusive or the exclusive field, depending on the
	 * order's VAT method. Article lines with zero quantity are dropped, both here and in nested
	 * preparation lists.
	 */
	private ArrayList<ArticleOrdered> parseSoapTableLineList(SoapObject rawTableLineList, VatMethod.VatMethodTypes vatMethodType)
	{
		ArrayList<ArticleOrdered>	result;
		ArticleOrdered				articleOrdered;
		OrderedPreparationMethod	theSelectedPreparationMethod;
		SoapObject					mplusArticle, lineDataObject, preparationList;
		String						articleTxt, lineId, menuHash, menuDescription, salePromotionLineId, salePromotionDescription;
		long						employeeNumber, articleNumber;
		BigDecimal					menuAmount;
		ArrayList<ArticleOrdered>	prepList;
		String						siUnit, bpeId, bpeDescription, turnoverGroupTypeStr, discountTypeStr, lineType;
		int							turnoverGroup, vatCode, vatPercentage, discountPercentageCents, discountAmountCents, quantityCents, decimalPlaces;
		int							priceCents, originalPriceCents, pricePerQuantityCents;
		int							bpeAmountCents, bpeAmountInclCents, bpeAmountExclCents, salePromotionSetNumber;
		int							courseNumber;

		result = new ArrayList<>();
		System.out.println("MplusSoapDataRetrieverParser->parseSoapTableLineList(): "+rawTableLineList.getPropertyCount()+" line(s)");
		for (int i = 0; i < rawTableLineList.getPropertyCount(); i++)
		{
			mplusArticle = (SoapObject)rawTableLineList.getProperty(i);
			
			// Every field is reset per line, so a value from one line can never carry over into
			// the next.
			quantityCents = decimalPlaces = turnoverGroup = vatCode = vatPercentage = discountAmountCents = discountPercentageCents = salePromotionSetNumber = 0;
			priceCents = originalPriceCents = 0;
			turnoverGroupTypeStr = discountTypeStr = articleTxt = siUnit = lineType = "";
			lineId = "";
			prepList = new ArrayList<>();
			employeeNumber = articleNumber = 0;
			bpeAmountCents = bpeAmountInclCents = bpeAmountExclCents = 0;
			pricePerQuantityCents = 0;
			bpeId = bpeDescription = null;
			courseNumber = 0;
			
			if (mplusArticle.hasProperty("lineId"))
				lineId = mplusArticle.getPrimitivePropertyAsString("lineId");
			
			if (mplusArticle.hasProperty("employeeNumber"))
				employeeNumber = Long.parseLong(mplusArticle.getPrimitivePropertyAsString("employeeNumber"));
			
			if (mplusArticle.hasProperty("articleNumber"))
				articleNumber = Long.parseLong(mplusArticle.getPrimitivePropertyAsString("articleNumber"));
			
			// getPropertySafelyAsString gives "" for an absent text, so text lines without text
			// still get a non-null description.
			articleTxt = mplusArticle.getPropertySafelyAsString("text");
			
			menuHash = mplusArticle.getPropertySafelyAsString("menuHash");
			
			menuDescription = mplusArticle.getPropertySafelyAsString("menuDescription");
			
			menuAmount = null;
			if (mplusArticle.hasProperty("menuAmount"))
				menuAmount = BigDecimal.valueOf(Integer.parseInt(mplusArticle.getPropertyAsString("menuAmount")), 2);
			
			// Sale promotion
			salePromotionLineId = salePromotionDescription = null;
			salePromotionSetNumber = 0;
			if (mplusArticle.hasProperty("salePromotionData"))
			{
				lineDataObject = (SoapObject)mplusArticle.getProperty("salePromotionData");
				// Inside salePromotionData the line id is read safely, so an absent id becomes ""
				// while the description stays null when absent.
				salePromotionLineId = lineDataObject.getPropertySafelyAsString("salePromotionLineId");
				
				salePromotionDescription = null;
				if (lineDataObject.hasProperty("description"))
					salePromotionDescription = lineDataObject.getPropertySafelyAsString("description");

				if (lineDataObject.hasProperty("setNumber"))
					salePromotionSetNumber = Integer.parseInt(lineDataObject.getPropertyAsString("setNumber"));
			}
			
			// Line data
			if (mplusArticle.hasProperty("data"))
			{
				lineDataObject = (SoapObject)mplusArticle.getProperty("data");
				// The quantity in hundredths or other units is kept as an integer, together with
				// decimalPlaces; setNewlyOrderedCount receives both.
				quantityCents = getSafeAsInt(lineDataObject, "quantity");
				decimalPlaces = getSafeAsInt(lineDataObject, "decimalPlaces");
				priceCents = getSafeAsInt(lineDataObject, "price");
				originalPriceCents = getSafeAsInt(lineDataObject, "originalPrice");
				pricePerQuantityCents = getSafeAsInt(lineDataObject, "pricePerQuantity");
				siUnit = lineDataObject.getPropertySafelyAsString("siUnit");
				
				if (lineDataObject.hasProperty("discountType"))
					discountTypeStr = lineDataObject.getPropertyAsString("discountType");
				
				discountPercentageCents = 0;
				if (lineDataObject.hasProperty("discountPercentage"))
					discountPercentageCents = Integer.parseInt(lineDataObject.getPropertyAsString("discountPercentage"));
				
				discountAmountCents = 0;
				if (lineDataObject.hasProperty("discountAmount"))
					discountAmountCents = Integer.parseInt(lineDataObject.getPropertyAsString("discountAmount"));
				
				bpeId = null;
				if (lineDataObject.hasProperty("bpeId"))
					bpeId = lineDataObject.getPropertyAsString("bpeId");
				
				bpeDescription = null;
				if (lineDataObject.hasProperty("bpeDescription"))
					bpeDescription = lineDataObject.getPropertyAsString("bpeDescription");
				
				bpeAmountCents = 0;
				if (lineDataObject.hasProperty("bpeAmount"))
					bpeAmountCents = Integer.parseInt(lineDataObject.getPropertyAsString("bpeAmount"));
				// The plain bpeAmount doubles as the inclusive amount; the exclusive amount comes
				// from its own field.
				bpeAmountInclCents = bpeAmountCents;
				
				bpeAmountExclCents = 0;
				if (lineDataObject.hasProperty("bpeAmountExcl"))
					bpeAmountExclCents = Integer.parseInt(lineDataObject.getPropertyAsString("bpeAmountExcl"));

				turnoverGroup = 0;
				if (lineDataObject.hasProperty("turnoverGroup"))
					turnoverGroup = Integer.parseInt(lineDataObject.getPropertyAsString("turnoverGroup"));
				
				turnoverGroupTypeStr = "";
				if (lineDataObject.hasProperty("turnoverGroupType"))
					turnoverGroupTypeStr = lineDataObject.getPropertyAsString("turnoverGroupType");
				
				vatCode = 0;
				if (lineDataObject.hasProperty("vatCode"))
					vatCode = Integer.parseInt(lineDataObject.getPropertyAsString("vatCode"));
				
				vatPercentage = 0;
				if (lineDataObject.hasProperty("vatPercentage"))
					vatPercentage = Integer.parseInt(lineDataObject.getPropertyAsString("vatPercentage"));
			}
			
			if (mplusArticle.hasProperty("courseNumber"))
				courseNumber = Integer.parseInt(mplusArticle.getPropertyAsString("courseNumber"));
			
			if (mplusArticle.hasProperty("lineType"))
				lineType = mplusArticle.getPropertyAsString("lineType");
			
			if (mplusArticle.hasProperty("preparationList"))
			{
				preparationList = (SoapObject)mplusArticle.getProperty("preparationList");
				// Preparation lines share the structure of order lines and are parsed by the same
				// method with the same VAT method.
				prepList = parseSoapTableLineList(preparationList, vatMethodType);
			}
			
			// Building articleOrdered
			articleOrdered = new ArticleOrdered();
			// Caution: reading prices and discounts depends on vatMethodType
			articleOrdered.setArticleNumber(articleNumber);
			articleOrdered.setDescription(articleTxt);
			// quantityCents and decimalPlaces go on unscaled; for example 150 with 2 decimal
			// places stands for 1.50.
			articleOrdered.setNewlyOrderedCount(quantityCents, decimalPlaces);
			if (vatMethodType == VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE)
			{
				articleOrdered.setPriceIncl(BigDecimal.valueOf(priceCents, 2));
				articleOrdered.setOriginalPriceIncl(BigDecimal.valueOf(originalPriceCents, 2));
			}
			else
			{
				articleOrdered.setPriceExcl(BigDecimal.valueOf(priceCents, 2));
				articleOrdered.setOriginalPriceExcl(BigDecimal.valueOf(originalPriceCents, 2));
			}
			articleOrdered.setCourseNumber(courseNumber);
			articleOrdered.setDiscountType(new DiscountType(discountTypeStr));
			// Percentages use two implied decimals: 1050 gives 10.50 percent; the VAT percentage
			// below works the same, 2100 giving 21.00.
			articleOrdered.setDiscountPercentage(BigDecimal.valueOf(discountPercentageCents, 2));
			articleOrdered.setLineId(lineId);
			articleOrdered.setEmployeeNumber(employeeNumber);
			// pricePerQuantity is passed as the raw integer, with no division into decimals.
			articleOrdered.setPricePerQuantity(BigDecimal.valueOf(pricePerQuantityCents));
			articleOrdered.setSiUnit(siUnit);
			if (vatMethodType == VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE)
				articleOrdered.setDiscountAmountIncl(BigDecimal.valueOf(discountAmountCents, 2));
			else
				articleOrdered.setDiscountAmountExcl(BigDecimal.valueOf(discountAmountCents, 2));
			articleOrdered.setBpe(bpeId, bpeDescription, BigDecimal.valueOf(bpeAmountInclCents, 2), BigDecimal.valueOf(bpeAmountExclCents, 2));
			articleOrdered.setMenu(menuHash, menuDescription, menuAmount);
			articleOrdered.setSalePromotion(salePromotionLineId, salePromotionDescription, salePromotionSetNumber);
			articleOrdered.setTurnoverGroup(turnoverGroup);
			articleOrdered.setTurnoverGroupType(new TurnoverGroupType(turnoverGroupTypeStr));
			articleOrdered.setVatCode(vatCode);
			articleOrdered.setVatPercentage(BigDecimal.valueOf(vatPercentage, 2));
			articleOrdered.setLineType(new LineType(lineType));
			// Each parsed preparation line is wrapped and attached; the false argument is passed
			// for every one of them.
			for (ArticleOrdered prep : prepList)
			{
				theSelectedPreparationMethod = new OrderedPreparationMethod(prep);
				articleOrdered.addPreparationMethod(theSelectedPreparationMethod, false);
			}
			// Skip article lines with a zero quantity; text lines (article number 0) are always kept
			if ((articleNumber == 0) || (quantityCents != 0))
				result.add(articleOrdered);
		}
		return (result);
	}

	/**
	 * Builds the short Terminal object with only branch and terminal number, used by
	 * storeSinglyEftTransaction. A null terminal throws before anything is sent.
	 */
	private static SoapObject convertTerminalToSoapTerminalId(Terminal terminal) throws Exception
	{
		SoapObject	soapTerminalId;
		
		if (terminal == null)
			throw (new Exception("Can't find terminal to send."));
		soapTerminalId = new SoapObject(SOAP_NAMESPACE, "Terminal");
		soapTerminalId.addProperty(MakeSoapProperty("branchNumber", terminal.getBranchNumber()));
		soapTerminalId.addProperty(MakeSoapProperty("terminalNumber", terminal.getTerminalNumber()));
		return (soapTerminalId);
	}
	
	/**
	 * Builds the full Terminal object sent with most calls: identification, status, device
	 * identifiers, and the app's name and version. A null terminal throws. hardwareIdentifier is
	 * sent only when known. When no Context or package info is available, the software name falls
	 * back to the fixed text and the version to "?".
	 */
	private SoapObject convertTerminalToSoapTerminal(Terminal terminal) throws Exception
	{
		SoapObject	soapTerminal;
		String		softwareName, softwareVersion;
		Context		context;
		
		if (terminal == null)
			throw (new Exception("Can't find terminal to send."));
		soapTerminal = new SoapObject(SOAP_NAMESPACE, "Terminal");
		soapTerminal.addProperty(MakeSoapProperty("branchNumber", terminal.getBranchNumber()));
		soapTerminal.addProperty(MakeSoapProperty("branchName", terminal.getBranchName()));
		soapTerminal.addProperty(MakeSoapProperty("terminalNumber", terminal.getTerminalNumber()));
		soapTerminal.addProperty(MakeSoapProperty("terminalName", terminal.getTerminalName()));
		// The status goes as its string form, so TerminalStatus decides the exact text.
		soapTerminal.addProperty(MakeSoapProperty("terminalStatus", terminal.getTerminalStatus().toString()));
		soapTerminal.addProperty(MakeSoapProperty("uniqueDeviceIdentifier", terminal.getUniqueDeviceIdentifier()));
		if (SettingsDatabase.INSTANCE.getHardwareIdentifier() != null)
			soapTerminal.addProperty(MakeSoapProperty("hardwareIdentifier", SettingsDatabase.INSTANCE.getHardwareIdentifier()));
		softwareName = "Mplus Android Kassa";
		softwareVersion = "?";
		context = SettingsDatabase.INSTANCE.getContext();
		if (context != null)
		{
			softwareName = context.getString(R.string.app_name_incl_platform);
			PackageManager pm = context.getPackageManager();
			if (pm != null)
			{
				if (context.getPackageName() != null)
				{
					try
					{
						// The version name comes from the installed package; a lookup failure
						// keeps "?".
						PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
						if (pInfo != null)
							softwareVersion = pInfo.versionName;
					}
					catch (PackageManager.NameNotFoundException e)
					{
						// Do nothing
					}
				}
			}
		}
		soapTerminal.addProperty(MakeSoapProperty("terminalSoftwareName", softwareName));
		soapTerminal.addProperty(MakeSoapProperty("terminalSoftwareVersion", softwareVersion));
		
		return (soapTerminal);
	}

	/**
	 * Turns an EFT receipt into an EftReceipt with one repeated line element per receipt line,
	 * keeping the double-width and double-height flags.
	 */
	private static SoapObject convertEftReceiptToSoap(Receipt receipt)
	{
		SoapObject eftReceipt = new SoapObject(SOAP_NAMESPACE, "EftReceipt");
		SoapObject eftReceiptElement;

		for (ReceiptLine receiptLine : receipt.lines)
		{
			eftReceiptElement = new SoapObject(SOAP_NAMESPACE, "EftReceiptLine");
			eftReceiptElement.addProperty(MakeSoapProperty("doubleWidth", receiptLine.doubleWidth));
			eftReceiptElement.addProperty(MakeSoapProperty("doubleHeight", receiptLine.doubleHeight));
			eftReceiptElement.addProperty(MakeSoapProperty("line", receiptLine.line));
			eftReceipt.addProperty("line", eftReceiptElement);
		}
		return (eftReceipt);
	}

	/**
	 * Turns an EFT transaction into EftTransactionDetails. Both timestamps include the time of
	 * day. The customer and merchant receipts are added only when present, while their copy counts
	 * are always sent.
	 */
	private static SoapObject convertEftTransactionToSoap(EftTransaction eftTransactie)
	{
		SoapObject	soapEftTransaction = new SoapObject(SOAP_NAMESPACE, "EftTransactionDetails");

		soapEftTransaction.addProperty(MakeSoapProperty("eftTransactionId", eftTransactie.getEftTransactionId().toString()));
		soapEftTransaction.addProperty(MakeSoapProperty("txid", eftTransactie.txid));
		soapEftTransaction.addProperty(MakeSoapProperty("amountCents", eftTransactie.amountCents));
		soapEftTransaction.addProperty(MakeSoapProperty("timestampPos", eftTransactie.timestampPos, true));
		soapEftTransaction.addProperty(MakeSoapProperty("timestampTerminal", eftTransactie.timestampTerminal, true));
		soapEftTransaction.addProperty(MakeSoapProperty("terminalId", eftTransactie.terminalId));
		soapEftTransaction.addProperty(MakeSoapProperty("transactionId", eftTransactie.transactionId));
		soapEftTransaction.addProperty(MakeSoapProperty("cardNumber", eftTransactie.cardNumber));
		if (eftTransactie.customerReceipt != null)
			soapEftTransaction.addProperty("customerReceipt", convertEftReceiptToSoap(eftTransactie.customerReceipt));
		soapEftTransaction.addProperty(MakeSoapProperty("customerReceiptCopies", eftTransactie.customerReceiptCopies));
		if (eftTransactie.merchantReceipt != null)
			soapEftTransaction.addProperty("merchantReceipt", convertEftReceiptToSoap(eftTransactie.merchantReceipt));
		soapEftTransaction.addProperty(MakeSoapProperty("merchantReceiptCopies", eftTransactie.merchantReceiptCopies));
		soapEftTransaction.addProperty(MakeSoapProperty("requireCustomerSignature", eftTransactie.requireCustomerSignature));
		soapEftTransaction.addProperty(MakeSoapProperty("requireMerchantSignature", eftTransactie.requireMerchantSignature));
		soapEftTransaction.addProperty(MakeSoapProperty("requireIdentification", eftTransactie.requireIdentification));
		soapEftTransaction.addProperty(MakeSoapProperty("eJournal", eftTransactie.eJournal));
		soapEftTransaction.addProperty(MakeSoapProperty("eftDriver", eftTransactie.eftDriver));
		soapEftTransaction.addProperty(MakeSoapProperty("state", eftTransactie.state.toString()));
		soapEftTransaction.addProperty(MakeSoapProperty("employeeNumber", eftTransactie.employeeNumber));
		soapEftTransaction.addProperty(MakeSoapProperty("authorizingEmployeeNumber", eftTransactie.authorizingEmployeeNumber));
		
		return (soapEftTransaction);
	}
	
	/**
	 * Builds the PaymentList. Payments with an amount of zero are left out. Each amount is sent in
	 * cents by the BigDecimal overload, 12.50 giving 1250. EFT details are attached when the
	 * payment has them.
	 */
	private static SoapObject convertPaymentsToSoapPaymentList(ArrayList<Payment> payments)
	{
		SoapObject			soapPaymentList;
		SoapObject			soapPayment;
		EftTransaction		eftTransactie;
		
		soapPaymentList = new SoapObject(SOAP_NAMESPACE, "PaymentList");
		for (Payment payment : payments)
		{
			// Payments whose amount is zero are left out.
			if (payment.getAmount().compareTo(BigDecimal.ZERO) != 0)
			{
				soapPayment = new SoapObject(SOAP_NAMESPACE, "Payment");
				soapPayment.addProperty(MakeSoapProperty("method", payment.getMethod()));
				soapPayment.addProperty(MakeSoapProperty("amount", payment.getAmount()));
				eftTransactie = payment.getEftTransactie();
				if (eftTransactie != null)
					soapPayment.addProperty("eftTransactionDetails", convertEftTransactionToSoap(eftTransactie));
				soapPaymentList.addProperty("payment", soapPayment);
			}
		}
		return (soapPaymentList);
	}
	
	/**
	 * Builds the request naming the table and sub-table to release.
	 */
	private static SoapObject convertToReleaseTableRequest(TableNumber releaseTable) 
	{
		SoapObject soapRequest = new SoapObject(SOAP_NAMESPACE, "ReleaseTableRequest");
		soapRequest.addProperty(MakeSoapProperty("tableNumber", releaseTable.getTafelNr()));
		soapRequest.addProperty(MakeSoapProperty("tableSubNumber", releaseTable.getTafelSubNr()));
		return (soapRequest);
	}

	/**
	 * Builds the request for reading a table order; claimTable is passed on as given.
	 */
	private static SoapObject convertToGetTableOrderRequest(TableNumber orderTable, boolean claimTable)
	{
		SoapObject soapRequest = new SoapObject(SOAP_NAMESPACE, "GetTableOrderRequest");
		soapRequest.addProperty(MakeSoapProperty("tableNumber", orderTable.getTafelNr()));
		soapRequest.addProperty(MakeSoapProperty("tableSubNumber", orderTable.getTafelSubNr()));
		soapRequest.addProperty(MakeSoapProperty("claimTable", claimTable));
		return (soapRequest);
	}

	/**
	 * Builds the payTableOrderV2 request: the converted order, the payment list and the
	 * keepTableName choice in one object.
	 */
	private static SoapObject convertToPayTableOrderRequest(OrderBuffer orderBuffer, ArrayList<Payment> payments, boolean keepTableName)
	{
		SoapObject soapRequest = new SoapObject(SOAP_NAMESPACE, "PayTableOrderRequest");
		soapRequest.addProperty(MakeSoapProperty("order", convertOrderBufferToSoapTableOrder(orderBuffer)));
		soapRequest.addProperty(MakeSoapProperty("paymentList", convertPaymentsToSoapPaymentList(payments)));
		soapRequest.addProperty(MakeSoapProperty("keepTableName", keepTableName));
		return (soapRequest);
	}

	/**
	 * Converts the order buffer to the Order object. Entry and financial branch both come from the
	 * current terminal, and the employee from the current employee. Both totals are sent as 0. The
	 * table number, VAT method and states come from the buffer, and the lines go through
	 * convertArticlesOrderedToSoapTableLineList.
	 */
	private static SoapObject convertOrderBufferToSoapTableOrder(OrderBuffer orderBuffer)
	{
		SoapObject				soapTableOrder = new SoapObject(SOAP_NAMESPACE, "Order");
		soapTableOrder.addProperty(MakeSoapProperty("orderId", orderBuffer.getOrderId()));
		soapTableOrder.addProperty(MakeSoapProperty("entryBranchNumber", SettingsDatabase.INSTANCE.getCurrentTerminal().getBranchNumber()));
		// getCurrentEmployee is called without a null check, so an order cannot be built unless an
		// employee is logged in.
		soapTableOrder.addProperty(MakeSoapProperty("employeeNumber", SettingsDatabase.INSTANCE.getCurrentEmployee().getEmployeeNumber()));
		soapTableOrder.addProperty(MakeSoapProperty("entryTimestamp", orderBuffer.getEntryTimestamp(), true));
		soapTableOrder.addProperty(MakeSoapProperty("relationNumber", orderBuffer.getRelationNumber()));
		soapTableOrder.addProperty(MakeSoapProperty("financialBranchNumber", SettingsDatabase.INSTANCE.getCurrentTerminal().getBranchNumber()));
		soapTableOrder.addProperty(MakeSoapProperty("reference", orderBuffer.getReference()));
		// BigDecimal.valueOf(0) goes through the cents overload, so both totals go out as 0.
		soapTableOrder.addProperty(MakeSoapProperty("totalInclAmount", BigDecimal.valueOf(0)));
		soapTableOrder.addProperty(MakeSoapProperty("totalExclAmount", BigDecimal.valueOf(0)));
		soapTableOrder.addProperty(MakeSoapProperty("vatMethod", orderBuffer.getVatMethod().toString()));
		soapTableOrder.addProperty(MakeSoapProperty("changeCounter", orderBuffer.getChangeCounter()));
		soapTableOrder.addProperty(MakeSoapProperty("versionNumber", orderBuffer.getVersionNumber()));
		soapTableOrder.addProperty(MakeSoapProperty("prepaidAmount", orderBuffer.getPrepaidAmount()));
		soapTableOrder.addProperty(MakeSoapProperty("deliveryState", orderBuffer.getDeliveryState().toString()));
		soapTableOrder.addProperty(MakeSoapProperty("cancelState", orderBuffer.getCancelState().toString()));
		soapTableOrder.addProperty(MakeSoapProperty("completeState", orderBuffer.getCompleteState().toString()));
		soapTableOrder.addProperty(MakeSoapProperty("tableNumber", orderBuffer.getTableNumber().getTafelNr()));
		soapTableOrder.addProperty(MakeSoapProperty("tableSubNumber", orderBuffer.getTableNumber().getTafelSubNr()));
		soapTableOrder.addProperty(MakeSoapProperty("numberOfGuests", orderBuffer.getNumberOfGuests()));
		if (orderBuffer.getTableDescription() != null)
			soapTableOrder.addProperty(MakeSoapProperty("tableDescription", orderBuffer.getTableDescription()));
		// The order number is sent as a nested YearNumber holding year and number.
		soapTableOrder.addProperty(MakeSoapPropertyYearNr("orderNumber", orderBuffer.getOrderYear(), orderBuffer.getOrderNumber()));
		soapTableOrder.addProperty(MakeSoapProperty("lineList", convertArticlesOrderedToSoapTableLineList(orderBuffer.getArticlesOrdered(), orderBuffer.getVatMethod().getVatMethodType())));
		return (soapTableOrder);
	}

	/**
	 * Converts ordered lines to the LineList. Quantities go as a scaled integer with
	 * decimalPlaces, and prices and amounts in cents cut by intValue. Field names depend on the
	 * VAT method: inclusive uses price, originalPrice and discountAmount; otherwise priceExcl,
	 * originalPriceExcl and discountAmountExcl. Unset markers of -1 leave their fields out.
	 */
	private static SoapObject convertArticlesOrderedToSoapTableLineList(ArrayList<ArticleOrdered> articlesOrdered, VatMethod.VatMethodTypes vatMethodType)
	{
		SoapObject			soapTableLineList = new SoapObject(SOAP_NAMESPACE, "LineList");
		SoapObject			soapTableLine, soapLineData;
		BigDecimal			totalOrderedCount, decimalCount, price, tenToN;
		int					numberOfDecimals;

		for (ArticleOrdered articleOrdered : articlesOrdered)
		{
			// Uitfilteren 0-regels. Tekstregels mogen wel opgeslagen worden.
			totalOrderedCount = articleOrdered.getTotalOrderedCount();
			if ((totalOrderedCount.compareTo(BigDecimal.ZERO) != 0) || (articleOrdered.isTextLine()))
			{
				soapTableLine = new SoapObject(SOAP_NAMESPACE, "Line");
				soapTableLine.addProperty(MakeSoapProperty("lineId", articleOrdered.getLineId()));
				soapTableLine.addProperty(MakeSoapProperty("employeeNumber", articleOrdered.getEmployeeNumber()));
				soapTableLine.addProperty(MakeSoapProperty("articleNumber", articleOrdered.getArticleNumber()));
				soapTableLine.addProperty(MakeSoapProperty("text", articleOrdered.getDescription()));
				// Menu
				if (articleOrdered.isPartOfMenu())
				{
					soapTableLine.addProperty(MakeSoapProperty("menuHash", articleOrdered.getMenuHash()));
					if (articleOrdered.isPrimaryMenuItem())
						soapTableLine.addProperty(MakeSoapProperty("menuAmount", articleOrdered.getMenuAmount().multiply(BigDecimal.valueOf(100)).intValue()));
				}
				// Sales promotion regels
				if (articleOrdered.hasSalePromotion())
				{
					SoapObject soapSalePromotionLineData = new SoapObject(SOAP_NAMESPACE, "SalePromotionLineData");
					soapSalePromotionLineData.addProperty(MakeSoapProperty("salePromotionLineId", articleOrdered.getSalePromotionLineId()));
					String saleText = articleOrdered.getSalePromotionDescription();
					if ((saleText != null) && (!saleText.isEmpty()))
						soapSalePromotionLineData.addProperty(MakeSoapProperty("description", articleOrdered.getSalePromotionDescription()));
					// setNumber is sent only when above 0, and the description only when not
					// empty.
					if (articleOrdered.getSalePromotionSetNumber() > 0)
						soapSalePromotionLineData.addProperty(MakeSoapProperty("setNumber", articleOrdered.getSalePromotionSetNumber()));
					soapTableLine.addProperty(MakeSoapProperty("salePromotionData", soapSalePromotionLineData));
				}
				// Regel specifieke data
				soapLineData = new SoapObject(SOAP_NAMESPACE, "LineData");
				totalOrderedCount = articleOrdered.getTotalOrderedCount();
				// The scale becomes decimalPlaces: a count of 0.250 has scale 3, is multiplied by
				// 1000, and goes as quantity 250 with decimalPlaces 3.
				numberOfDecimals = totalOrderedCount.scale();
				decimalCount = totalOrderedCount;
				if (numberOfDecimals != 0)
				{
					tenToN = BigDecimal.valueOf(10).pow(numberOfDecimals);
					decimalCount = decimalCount.multiply(tenToN);
				}
				soapLineData.addProperty(MakeSoapProperty("quantity", decimalCount.intValue()));
				soapLineData.addProperty(MakeSoapProperty("decimalPlaces", numberOfDecimals));
				if (vatMethodType != VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE)
				{
					price = articleOrdered.getPrice(VatMethod.VatMethodTypes.VAT_METHOD_EXCLUSIVE);
					// A null price omits the field instead of sending 0.
					if (price != null)
						soapLineData.addProperty(MakeSoapProperty("priceExcl", price.multiply(new BigDecimal(100)).intValue()));
					price = articleOrdered.getOriginalPrice(VatMethod.VatMethodTypes.VAT_METHOD_EXCLUSIVE);
					if (price != null)
						soapLineData.addProperty(MakeSoapProperty("originalPriceExcl", price.multiply(new BigDecimal(100)).intValue()));
				}
				else
				{
					price = articleOrdered.getPrice(VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE);
					if (price != null)
						soapLineData.addProperty(MakeSoapProperty("price", price.multiply(new BigDecimal(100)).intValue()));
					price = articleOrdered.getOriginalPrice(VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE);
					if (price != null)
						soapLineData.addProperty(MakeSoapProperty("originalPrice", price.multiply(new BigDecimal(100)).intValue()));
				}
				soapLineData.addProperty(MakeSoapProperty("pricePerQuantity", articleOrdered.getPricePerQuantity()));
				soapLineData.addProperty(MakeSoapProperty("siUnit", articleOrdered.getSiUnit()));
				if (articleOrdered.getDiscountType().GetDiscountType() != DiscountType.DiscountTypes.DISCOUNT_TYPE_NONE)
					soapLineData.addProperty(MakeSoapProperty("discountType", articleOrdered.getDiscountType().toString()));
				// The discount percentage goes in hundredths: 12.5 percent becomes 1250.
				soapLineData.addProperty(MakeSoapProperty("discountPercentage", articleOrdered.getDiscountPercentage().multiply(BigDecimal.valueOf(100)).intValue()));
				if (vatMethodType != VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE)
				{
					price = articleOrdered.getDiscountAmount(VatMethod.VatMethodTypes.VAT_METHOD_EXCLUSIVE);
					if (price != null)
						soapLineData.addProperty(MakeSoapProperty("discountAmountExcl", price.multiply(new BigDecimal(100)).intValue()));
				}
				else
				{
					price = articleOrdered.getDiscountAmount(VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE);
					if (price != null)
						soapLineData.addProperty(MakeSoapProperty("discountAmount", price.multiply(new BigDecimal(100)).intValue()));
				}
				if (articleOrdered.hasBpe())
				{
					soapLineData.addProperty(MakeSoapProperty("bpeId", articleOrdered.getBpeId()));
					soapLineData.addProperty(MakeSoapProperty("bpeDescription", articleOrdered.getBpeDescription()));
					// Both BPE amounts are sent whatever the order's VAT method, unlike prices and
					// discounts.
					price = articleOrdered.getBpeAmount(VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE);
					if (price != null)
						soapLineData.addProperty(MakeSoapProperty("bpeAmount", price.multiply(new BigDecimal(100)).intValue()));
					price = articleOrdered.getBpeAmount(VatMethod.VatMethodTypes.VAT_METHOD_EXCLUSIVE);
					if (price != null)
						soapLineData.addProperty(MakeSoapProperty("bpeAmountExcl", price.multiply(new BigDecimal(100)).intValue()));
				}
				// -1 is the unset marker for turnover group and VAT code; both are left out then.
				if (articleOrdered.getTurnoverGroup() != -1)
					soapLineData.addProperty(MakeSoapProperty("turnoverGroup", articleOrdered.getTurnoverGroup()));
				if (articleOrdered.getTurnoverGroupType().GetTurnoverGroupType() != TurnoverGroupType.TurnoverGroupTypes.TURNOVER_GROUP_TYPE_NOT_SET)
					soapLineData.addProperty(MakeSoapProperty("turnoverGroupType", articleOrdered.getTurnoverGroupType().toString()));
				if (articleOrdered.getVatCode() != -1)
					soapLineData.addProperty(MakeSoapProperty("vatCode", articleOrdered.getVatCode()));
				// Niet meesturen bij -1
				if (articleOrdered.getVatPercentage().compareTo(BigDecimal.valueOf(-1)) != 0)
				{
					// Niet meesturen bij een BTW-code met een tarief van 0
					if ((articleOrdered.getVatCode() == 0) || (articleOrdered.getVatPercentage().compareTo(BigDecimal.ZERO) != 0))
						soapLineData.addProperty(MakeSoapProperty("vatPercentage", articleOrdered.getVatPercentage().multiply(BigDecimal.valueOf(100)).intValue()));
				}
				// The data block is always attached, even for text lines.
				soapTableLine.addProperty(MakeSoapProperty("data", soapLineData));
				// Gang, lineType
				soapTableLine.addProperty(MakeSoapProperty("courseNumber", articleOrdered.getCourseNumber()));
				soapTableLine.addProperty(MakeSoapProperty("lineType", articleOrdered.getLineType().toString()));
				// Every line gets a preparationList property, which is empty when the line has no
				// preparation methods or none pass the filter.
				soapTableLine.addProperty(convertOrderedPreparationMethodsToSoapTableLineList(articleOrdered, articleOrdered.getPreparationMethods(), vatMethodType));
				soapTableLineList.addProperty("line", soapTableLine);
			}
		}
		return (soapTableLineList);
	}
	
	/**
	 * Converts the preparation methods of one line into a preparationList. Methods with no article
	 * number above 0 and only a blank note are skipped. The line encoding matches
	 * convertArticlesOrderedToSoapTableLineList. Turnover group and VAT code are sent when above
	 * -1, and the VAT percentage whenever it is not -1, without the zero-rate check that main
	 * lines use. The articleOrdered parameter is not read here.
	 */
	private static PropertyInfo convertOrderedPreparationMethodsToSoapTableLineList(ArticleOrdered articleOrdered, ArrayList<OrderedPreparationMethod> preparationMethods, VatMethod.VatMethodTypes vatMethodType)
	{
		SoapObject			soapTableLineList = new SoapObject(SOAP_NAMESPACE, "LineList");
		SoapObject			soapTableLine, soapLineData;
		BigDecimal			quantity, decimalCount, price, tenToN;
		int					numberOfDecimals;

		for (OrderedPreparationMethod preparationMethod : preparationMethods)
		{
			if ((preparationMethod.getArticleNumber() > 0) || (preparationMethod.getPreparationNote().getPreparationNote().trim().length() > 0))
			{
				soapTableLine = new SoapObject(SOAP_NAMESPACE, "Line");
				soapTableLine.addProperty(MakeSoapProperty("lineId", preparationMethod.getLineId()));
				soapTableLine.addProperty(MakeSoapProperty("employeeNumber", preparationMethod.getEmployeeNumber()));
				soapTableLine.addProperty(MakeSoapProperty("articleNumber", preparationMethod.getArticleNumber()));
				// The preparation note is sent as the line text, so a free-text note travels as a
				// line without an article.
				soapTableLine.addProperty(MakeSoapProperty("text", preparationMethod.getPreparationNote().getPreparationNote()));
				// Regel specifieke data
				soapLineData = new SoapObject(SOAP_NAMESPACE, "LineData");
				quantity = preparationMethod.getQuantity();
				numberOfDecimals = quantity.scale();
				decimalCount = quantity;
				// Same scaling as main lines: quantity 0.5 has scale 1 and goes as 5 with
				// decimalPlaces 1.
				if (numberOfDecimals != 0)
				{
					tenToN = BigDecimal.valueOf(10).pow(numberOfDecimals);
					decimalCount = decimalCount.multiply(tenToN);
				}
				soapLineData.addProperty(MakeSoapProperty("quantity", decimalCount.intValue()));
				soapLineData.addProperty(MakeSoapProperty("decimalPlaces", numberOfDecimals));
				if (vatMethodType != VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE)
				{
					price = preparationMethod.getPrice(VatMethod.VatMethodTypes.VAT_METHOD_EXCLUSIVE);
					if (price != null)
						soapLineData.addProperty(MakeSoapProperty("priceExcl", price.multiply(new BigDecimal(100)).intValue()));
					price = preparationMethod.getOriginalPrice(VatMethod.VatMethodTypes.VAT_METHOD_EXCLUSIVE);
					if (price != null)
						soapLineData.addProperty(MakeSoapProperty("originalPriceExcl", price.multiply(new BigDecimal(100)).intValue()));
				}
				else
				{
					price = preparationMethod.getPrice(VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE);
					if (price != null)
						soapLineData.addProperty(MakeSoapProperty("price", price.multiply(new BigDecimal(100)).intValue()));
					price = preparationMethod.getOriginalPrice(VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE);
					if (price != null)
						soapLineData.addProperty(MakeSoapProperty("originalPrice", price.multiply(new BigDecimal(100)).intValue()));
				}
				soapLineData.addProperty(MakeSoapProperty("pricePerQuantity", preparationMethod.getPricePerQuantity()));
				soapLineData.addProperty(MakeSoapProperty("siUnit", preparationMethod.getSiUnit()));
				if (preparationMethod.getDiscountType().GetDiscountType() != DiscountType.DiscountTypes.DISCOUNT_TYPE_NONE)
					soapLineData.addProperty(MakeSoapProperty("discountType", preparationMethod.getDiscountType().toString()));
				soapLineData.addProperty(MakeSoapProperty("discountPercentage", preparationMethod.getDiscountPercentage().multiply(BigDecimal.valueOf(100)).intValue()));
				if (vatMethodType != VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE)
				{
					price = preparationMethod.getDiscountAmount(VatMethod.VatMethodTypes.VAT_METHOD_EXCLUSIVE);
					if (price != null)
						soapLineData.addProperty(MakeSoapProperty("discountAmountExcl", price.multiply(new BigDecimal(100)).intValue()));
				}
				else
				{
					price = preparationMethod.getDiscountAmount(VatMethod.VatMethodTypes.VAT_METHOD_INCLUSIVE);
					if (price != null)
						soapLineData.addProperty(MakeSoapProperty("discountAmount", price.multiply(new BigDecimal(100)).intValue()));
				}
				if (preparationMethod.getTurnoverGroup() > -1)
					soapLineData.addProperty(MakeSoapProperty("turnoverGroup", preparationMethod.getTurnoverGroup()));
				if (preparationMethod.getTurnoverGroupType().GetTurnoverGroupType() != TurnoverGroupType.TurnoverGroupTypes.TURNOVER_GROUP_TYPE_NOT_SET)
					soapLineData.addProperty(MakeSoapProperty("turnoverGroupType", preparationMethod.getTurnoverGroupType().toString()));
				if (preparationMethod.getVatCode() > -1)
					soapLineData.addProperty(MakeSoapProperty("vatCode", preparationMethod.getVatCode()));
				// Niet meesturen bij -1
				if (preparationMethod.getVatPercentage().compareTo(BigDecimal.valueOf(-1)) != 0)
					soapLineData.addProperty(MakeSoapProperty("vatPercentage", preparationMethod.getVatPercentage().multiply(BigDecimal.valueOf(100)).intValue()));
				soapTableLine.addProperty(MakeSoapProperty("data", soapLineData));
				// Gang, lineType
				soapTableLine.addProperty(MakeSoapProperty("courseNumber", preparationMethod.getCourseNumber()));
				soapTableLine.addProperty(MakeSoapProperty("lineType", preparationMethod.getLineType().toString()));
				soapTableLineList.addProperty("line", soapTableLine);
			}
		}
		// The list is wrapped as a named property so the caller can add it directly to the line.
		return (MakeSoapProperty("preparationList", soapTableLineList));
	}
	
	/**
	 * Each MakeSoapProperty overload sets the API namespace and the name; this one nests an object
	 * and also accepts null, which the date overload passes for a missing date.
	 */
	private static PropertyInfo MakeSoapProperty(String name, SoapObject value)
	{
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setNamespace(SOAP_NAMESPACE);
		propertyInfo.setName(name);
		propertyInfo.setValue(value);
		return (propertyInfo);
	}
	
	private static PropertyInfo MakeSoapProperty(String name, boolean value)
	{
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setNamespace(SOAP_NAMESPACE);
		propertyInfo.setName(name);
		propertyInfo.setValue(value);
		return (propertyInfo);
	}
	
	/**
	 * Trims surrounding whitespace but keeps newlines, because String.trim would otherwise strip
	 * them too. Each newline is swapped for a marker, trimmed, and swapped back: "\nCola " becomes
	 * "\nCola".
	 */
	private static String MyTrim(String str)
	{
		return (str.replace("\n", "[NEWLINE]").trim().replace("[NEWLINE]", "\n"));
	}

	/**
	 * The type is set explicitly to STRING_CLASS so the value is serialised as a string even when
	 * it is null.
	 */
	private static PropertyInfo MakeSoapProperty(String name, String value)
	{
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.namespace = SOAP_NAMESPACE;
		propertyInfo.name = name;
		propertyInfo.type = PropertyInfo.STRING_CLASS;
		propertyInfo.setValue(value);
		return (propertyInfo);
	}
	
	private static PropertyInfo MakeSoapProperty(String name, int value)
	{
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setNamespace(SOAP_NAMESPACE);
		propertyInfo.setName(name);
		propertyInfo.setValue(value);
		return (propertyInfo);
	}

	private static PropertyInfo MakeSoapProperty(String name, long value)
	{
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setNamespace(SOAP_NAMESPACE);
		propertyInfo.setName(name);
		propertyInfo.setValue(value);
		return (propertyInfo);
	}

	/**
	 * Converts an amount to whole cents: 12.50 gives 1250. Fractions below a cent are cut off, so
	 * 12.345 gives 1234.
	 */
	private static PropertyInfo MakeSoapProperty(String name, BigDecimal value)
	{
		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setNamespace(SOAP_NAMESPACE);
		propertyInfo.setName(name);
		propertyInfo.setValue(value.multiply(HUNDRED).intValue());
		return (propertyInfo);
	}

	/**
	 * Wraps year and number in a YearNumber object under the given name.
	 */
	private static PropertyInfo MakeSoapPropertyYearNr(String name, int year, int number)
	{
		SoapObject soapYearNumber = new SoapObject(SOAP_NAMESPACE, "YearNumber");
		soapYearNumber.addProperty(MakeSoapProperty("year", year));
		soapYearNumber.addProperty(MakeSoapProperty("number", number));
		return (MakeSoapProperty(name, soapYearNumber));
	}
	
	/**
	 * Turns a Date into a date or date-time object. The month is sent from 1 and the year in full,
	 * from the Date's local fields. With time, seconds, minutes and hours are added, with isdst
	 * fixed to false and timezone to 0. A null date produces the named property with a null value.
	 */
	private static PropertyInfo MakeSoapProperty(String name, Date date, boolean includeTime)
	{
		SoapObject soapDate;

		if (date == null)
			soapDate = null;
		else
		{
			soapDate = new SoapObject(SOAP_NAMESPACE, includeTime ? "SoapMplusDateTime" : "SoapMplusDate");
			soapDate.addProperty("n0:day", date.getDate());
			soapDate.addProperty("n0:mon", date.getMonth() + 1);
			soapDate.addProperty("n0:year", date.getYear() + 1900);
			if (includeTime)
			{
				soapDate.addProperty("n0:sec", date.getSeconds());
				soapDate.addProperty("n0:min", date.getMinutes());
				soapDate.addProperty("n0:hour", date.getHours());
				soapDate.addProperty("n0:isdst", false);
				soapDate.addProperty("n0:timezone", 0);
			}
		}
		return (MakeSoapProperty(name, soapDate));
	}

	/**
	 * True only for the exact text "true"; an absent property reads as "" and gives false.
	 */
	boolean getSafeAsBoolean(SoapObject apiObject, String propertyName)
	{
		String str;
		
		str = apiObject.getPrimitivePropertySafelyAsString(propertyName);
		return (str.equals("true"));
	}
	
	/**
	 * An absent property gives 0; a non-numeric value throws NumberFormatException.
	 */
	int getSafeAsInt(SoapObject apiObject, String propertyName)
	{
		String str;
		int returnValue;
		
		str = apiObject.getPrimitivePropertySafelyAsString(propertyName);
		returnValue = 0;
		if (!str.isEmpty())
			returnValue = Integer.parseInt(str);
		return (returnValue);
	}

	/**
	 * Same as getSafeAsInt but with a long result, for article numbers.
	 */
	long getSafeAsLong(SoapObject apiObject, String propertyName)
	{
		String str;
		long returnValue;
		
		str = apiObject.getPrimitivePropertySafelyAsString(propertyName);
		returnValue = 0;
		if (!str.isEmpty())
			returnValue = Long.parseLong(str);
		return (returnValue);
	}

	/**
	 * Returns the localised resource text when a Context exists, otherwise the fallback, so
	 * messages can still be built without an Android context.
	 */
	private String getTranslatedStringWithDef(Context context, int resurceId, String defaultString)
	{
		if (context != null)
			return context.getString(resurceId);
		else
			return defaultString;
	}

	/**
	 * Sends an already built method object and returns the response body as a SoapObject. A fault
	 * throws through HandleSoapFault, so null is never actually returned. Any other body type
	 * throws. It does not set the database-connected flag.
	 */
	private SoapObject CallTransportV2(String soapMethod, SoapObject method) throws Exception
	{
		SoapSerializationEnvelope	envelope;
		SoapObject					returnValue;

		// Voorbereiden request
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setAddAdornments(false);
		envelope.implicitTypes = true;
		envelope.setOutputSoapObject(method);

		// Uitvoeren API-call
		CallTransport(SOAP_NAMESPACE+"/"+soapMethod, envelope);

		// Verwerken antwoord
		if (envelope.bodyIn instanceof SoapObject)
			returnValue = (SoapObject)envelope.bodyIn;
		else if (envelope.bodyIn instanceof SoapFault)
		{
			HandleSoapFault((SoapFault)envelope.bodyIn, soapMethod);
			returnValue = null;
		}
		else
			throw (new Exception("Unexpected class type for envelop.bodyIn"));
		return (returnValue);
	}

	/**
	 * Performs the HTTP exchange for every call and turns network failures into user messages
	 * before rethrowing them. On success, it marks the API connected and clears the timeout flag.
	 * Timeouts and refused connections each queue a toast chosen by WiFi state and whether the
	 * current network matches the last one that worked. Other IOExceptions and XML parser errors
	 * pass through with no flag changes or message.
	 */
	private void CallTransport(String SOAPAction, SoapEnvelope envelope) throws IOException, XmlPullParserException
	{
		SettingsDatabase 	database = SettingsDatabase.INSTANCE;
		Context				context;
		String				connectedSSID, expectedSSID;
		String				message1;
		
		// Voorbereiding
		context = database.getContext();
		connectedSSID = database.getCurrentSSID();
		expectedSSID = database.GetLatestSuccessfulSSID();
		// The wrong-network message is built before the call, with "???" in place of an unknown
		// network name. An example is "Waarschijnlijk verbonden met verkeerde WiFi", then "Huidig:
		// Cafe", then "Verwacht: Bar".
		message1 = getTranslatedStringWithDef(context, R.string.probably_connected_to_wrong_wifi, "Waarschijnlijk verbonden met verkeerde WiFi");
		message1 += "\n"+String.format(getTranslatedStringWithDef(context, R.string.current_x, "Huidig: %s"), connectedSSID == null ? "???" : connectedSSID);
		message1 += "\n"+String.format(getTranslatedStringWithDef(context, R.string.expected_x, "Verwacht: %s"), expectedSSID == null ? "???" : expectedSSID);
		// Uitvoeren call
		try
		{
			// The call fills envelope.bodyIn, which each caller then inspects as an object or a
			// fault.
			transport.call(SOAPAction, envelope);
			database.setApiConnected(true);
			database.setApiHasTimeout(false);
		}
		catch (SocketTimeoutException e)
		{
			// A timeout does not mark the API disconnected; it only sets the timeout flag and
			// cancels any dialog waiting on this call.
			database.setApiHasTimeout(true);
			database.cancelDialogCancelOnTimeout();
			if ((database.isWifiConnected()))
			{
				// On the expected network, a timeout is reported as a slow server; on a different
				// network, as a likely wrong WiFi.
				if (database.isConnectedToSuccessfulSSID())
				{
					if (context != null)
						database.setNextToastMessage(context.getString(R.string.server_responds_slow_maybe_raise_timeout), Toast.LENGTH_LONG);
					else
						database.setNextToastMessage("Server reageert traag, verhoog evt. time-out", Toast.LENGTH_LONG);
				}
				else
					database.setNextToastMessage(message1, Toast.LENGTH_LONG);
			}
			else
			{
				if (context != null)
					database.setNextToastMessage(context.getString(R.string.no_connection_with_wifi), Toast.LENGTH_LONG);
				else
					database.setNextToastMessage("Geen verbinding met WiFi", Toast.LENGTH_LONG);
			}
			// The exception is rethrown so the calling method stops before reading bodyIn.
			throw (e);
		}
		catch (ConnectException e)
		{
			// A refused connection marks the API disconnected, unlike a timeout.
			database.setApiConnected(false);
			if ((database.isWifiConnected()))
			{
				if (database.isConnectedToSuccessfulSSID())
				{
					if (context != null)
						database.setNextToastMessage(context.getString(R.string.no_connection_with_server), Toast.LENGTH_LONG);
					else
						database.setNextToastMessage("Geen verbinding met server", Toast.LENGTH_LONG);
				}
				else
					database.setNextToastMessage(message1);
			}
			else
			{
				if (context != null)
					database.setNextToastMessage(context.getString(R.string.no_connection_with_wifi), Toast.LENGTH_LONG);
				else
					database.setNextToastMessage("Geen verbinding met WiFi", Toast.LENGTH_LONG);
			}
			throw (e);
		}
	}

	/**
	 * Always throws an Exception naming the calling method and the fault text. When that text
	 * contains "unable to connect to database" in any letter case, the database is first marked
	 * disconnected, so the app can tell a server-side database outage from other faults.
	 */
	private void HandleSoapFault(SoapFault soapFault, String methodName) throws Exception
	{
		if (soapFault.getMessage().toLowerCase().contains("unable to connect to database"))
			SettingsDatabase.INSTANCE.setDatabaseConnected(false);
		throw (new Exception("SoapFault in "+methodName+": "+soapFault.getMessage()));
	}

}
