/*
 * Builds SOAP requests for the M-plus service with ksoap2, sends them over a cached keep-alive
 * HTTP or HTTPS transport, and turns the replies into the app's data objects or into state held by
 * SettingsDatabase.INSTANCE. Each remote call nests SoapObjects and PropertyInfos made by the
 * createSoapProperty helpers, all in one namespace, then hands the top object to sendSoapRequest.
 * That method wraps it in a SOAP 1.1 envelope, derives the SOAPAction from namespace and element
 * name, and calls callTransport, which records connection state and queues toasts on failure. Many
 * public calls read the current terminal, employee and order buffer from SettingsDatabase and
 * report server-side refusals by setting the next toast message and returning a negative code
 * rather than throwing. The transport and its timeout are cached per instance, while the trust
 * manager and default hostname verifier installed by allowAllSSL are process-wide statics.
 */
package nl.alriza.mpluskassa.EngineClasses;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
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
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import nl.alriza.mpluskassa.DataClasses.ArticleOrdered;
import nl.alriza.mpluskassa.DataClasses.ArticleStock;
import nl.alriza.mpluskassa.DataClasses.BpePaymentMethod;
import nl.alriza.mpluskassa.DataClasses.ButtonLayout.ButtonLayout;
import nl.alriza.mpluskassa.DataClasses.ButtonLayout.ButtonLayoutTab;
import nl.alriza.mpluskassa.DataClasses.ButtonLayout.ButtonLayoutTabGroup;
import nl.alriza.mpluskassa.DataClasses.ButtonLayout.LayoutButton;
import nl.alriza.mpluskassa.DataClasses.ButtonLayout.LayoutMainGroup;
import nl.alriza.mpluskassa.DataClasses.ButtonLayout.LayoutSubGroup;
import nl.alriza.mpluskassa.DataClasses.ComponentArticle;
import nl.alriza.mpluskassa.DataClasses.Course;
import nl.alriza.mpluskassa.DataClasses.DiscountType;
import nl.alriza.mpluskassa.DataClasses.Employee;
import nl.alriza.mpluskassa.DataClasses.EmployeeAuthorizations;
import nl.alriza.mpluskassa.DataClasses.ExternalPayment;
import nl.alriza.mpluskassa.DataClasses.ExternalPaymentCode;
import nl.alriza.mpluskassa.DataClasses.ExternalPaymentMessage;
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
import nl.alriza.mpluskassa.DataClasses.PriceType;
import nl.alriza.mpluskassa.DataClasses.TableInfo;
import nl.alriza.mpluskassa.DataClasses.Terminal;
import nl.alriza.mpluskassa.DataClasses.TurnoverGroupType;
import nl.alriza.mpluskassa.EngineClasses.Soap.MarshalBigDecimal;
import nl.alriza.mpluskassa.Exceptions.TableInUseException;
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
import nl.alriza.mpluskassa.nfc.EidSearchRequest;
import nl.alriza.mpluskassa.nfc.EidSearchResponse;
import nl.alriza.mpluskassa.nfc.EntityType;
import nl.alriza.mpluskassa.tables.OccupiedTableDetails;
import nl.alriza.mpluskassa.tables.SubTable;
import nl.alriza.mpluskassa.tables.TableNumber;
import nl.alriza.mpluskassa.tables.TableState;
import nl.alriza.mpluskassa.tables.WholeTable;
import nl.alriza.mpluskassa.util.BigDecimalUtil;
import nl.alriza.mpluskassa.util.Conversion;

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
 * Verzorgt de communicatie met de M-plus SOAP-API
 */
@SuppressWarnings({"SameParameterValue", "BooleanMethodIsAlwaysInverted", "WeakerAccess", "PointlessArithmeticExpression", "TypeMayBeWeakened"})
public class MplusSoapApi {
    // Namespace given to every SoapObject and PropertyInfo this class creates, and the prefix of
    // each SOAPAction, so a getTableListV2 call is sent with the action
    // urn:mplusqapi/getTableListV2.
    private static final String SOAP_NAMESPACE = "urn:mplusqapi";
    // Factor between euros and the integer cents the service exchanges: 12.50 times HUNDRED is
    // 1250.00, and intValue then yields 1250.
    private static final BigDecimal HUNDRED = BigDecimal.valueOf(100);
    // Created lazily by allowAllSSL and then reused, so every SSLContext built by later calls
    // shares the same single trust manager instance.
    private static TrustManager[] trustManagers;
    // Taken before allowAllSSL replaces the default, so the replacement can hand on to it.
    private static final HostnameVerifier platformHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
    // Cached transport reused by initTransport while the requested timeout equals
    // TransportTimeout; null until the first request of this instance.
    private Transport Transport;
    // Timeout in milliseconds that the cached Transport was built with, compared on each request
    // to decide whether the cache may be reused.
    private int TransportTimeout;
    // Five significant digits with HALF_UP, used when preparation quantities are divided by their
    // line's quantity: 1 divided by 3 gives 0.33333, and 2 divided by 3 gives 0.66667.
    private final MathContext quantityRounding = new MathContext(5, RoundingMode.HALF_UP);

    //region Creation and transport
    public MplusSoapApi() throws Exception {
        // Builds no transport here; the transport is made lazily on the first request, so a
        // changed timeout setting is picked up by initTransport later.
        super();

        // An instance can only exist when an API address is configured; callers get an exception
        // with a Dutch message instead of an object that would fail on first use.
        String url = SettingsDatabase.INSTANCE.getMplusApiUrl();
        if (url == null || url.isEmpty())
            throw new Exception("Geen API-adres ingevoerd.");

        // The preference is read once per construction. When it is set, allowAllSSL replaces
        // process-wide HTTPS defaults, and this class never restores the previous defaults, so
        // they stay in place after the preference is switched off until the process restarts.
        boolean allowSelfSignedCertificates = PreferenceManager.getDefaultSharedPreferences(SettingsDatabase.INSTANCE.getApplicationContext())
                .getBoolean("allowSelfSignedCertificates", false);
        if (allowSelfSignedCertificates)
            allowAllSSL();
    }

    // Static factory that does the same work as the constructor, including the address check and
    // the optional SSL setup.
    public static MplusSoapApi create() throws Exception {
        return new MplusSoapApi();
    }

    // Returns the transport to use for one call. overrideTimeout is in seconds; a negative value
    // means the configured timeout applies. With a setting of 30 and no override the transport
    // gets 30000 ms; an override of 5 gives 5000 ms.
    private Transport initTransport(int overrideTimeout) {
        Transport transport;
        // The setting is stored in seconds, so it is scaled to the milliseconds that the ksoap2
        // transports expect.
        int timeout = SettingsDatabase.INSTANCE.getMplusApiTimeout() * 1000;
        // Zero counts as a valid override here, because only negative values fall back to the
        // setting.
        if (overrideTimeout >= 0)
            timeout = overrideTimeout * 1000;

        // Reuse needs both an existing transport and an equal timeout. Alternating between two
        // timeouts therefore builds a new transport on every switch, and the replaced one is
        // simply dropped.
        if (Transport != null) {
            if (TransportTimeout == timeout)
                // Transport en timeout kloppen. Transport kan hergebruikt worden.
                return Transport;
        }

        // For HTTPS the transport is built from hostname, port and path separately, with the ident
        // and secret parameters appended to the path; for plain HTTP the whole configured URL is
        // used as is.
        if (SettingsDatabase.INSTANCE.isMplusApiSSL()) {
            // Path plus ident parameter first, then the secret parameter, in that order, forming
            // the request path passed to the HTTPS transport.
            String Url = SettingsDatabase.INSTANCE.getMplusApiPath() +
                    SettingsDatabase.INSTANCE.getMplusApiUrlIdentParam();
            Url += SettingsDatabase.INSTANCE.getMplusApiUrlSecretParam();
            transport = new KeepAliveHttpsTransportSE(SettingsDatabase.INSTANCE.getMplusApiHostname(),
                    SettingsDatabase.INSTANCE.getMplusApiPort(),
                    Url,
                    timeout);
        } else
            transport = new KeepAliveHttpTransportSE(SettingsDatabase.INSTANCE.getMplusApiUrl(), timeout);

        // With debug on, ksoap2 keeps the request and response dumps on the transport object after
        // each call.
        transport.debug = true;

        // Cache the new transport together with the timeout it was made for, so the next call with
        // the same timeout skips construction.
        Transport = transport;
        TransportTimeout = timeout;

        return transport;
    }

    /**
     * Allow a self-signed certificate whose fingerprint is set; without one the platform's checks apply
     */
    public static void allowAllSSL() {
        // Replaces the process-wide default hostname verifier. While a fingerprint is configured
        // every hostname is accepted; otherwise the decision goes to the platform verifier
        // captured at class load.
        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // The fingerprint is read at each verification, not when the verifier is
                // installed, so changing the setting later takes effect on the next connection.
                return SettingsDatabase.INSTANCE.getMplusApiSSLfingerprint() != null || platformHostnameVerifier.verify(hostname, session);
            }
        });

        SSLContext context;
        // Built only once; later calls reuse the same array, so repeated construction of
        // MplusSoapApi does not create new trust managers.
        if (trustManagers == null)
            trustManagers = new javax.net.ssl.TrustManager[]{
                    new _FakeX509TrustManager()
            };

        // A fresh TLS context is created on every call, initialised with no key managers, the
        // shared trust manager and a new SecureRandom.
        try {
            context = SSLContext.getInstance("TLS");
            // Passing null key managers means this context offers no client certificate during the
            // handshake.
            context.init(null, trustManagers, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            Log.e("allowAllSSL", e.toString());
            return;
        } catch (KeyManagementException e) {
            Log.e("allowAllSSL", e.toString());
            return;
        }
        // Later HttpsURLConnection connections in the process use this factory, so certificate
        // checks go through _FakeX509TrustManager from then on.
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    // Fetches messages newer than sinceMessageId for the current terminal's branch and number. The
    // request is nested as GetMessagesRequest under a request property of getMessages, and the
    // reply is parsed by parseMessagesSOAPResponse.
    public ArrayList<Message> getMessages(long sinceMessageId) throws Exception {
        // Both flags are sent as true, asking the service to mark returned messages as delivered
        // and to return only undelivered ones.
        SoapObject messages = createGetMessagesRequest(sinceMessageId,
                SettingsDatabase.INSTANCE.getCurrentTerminal().getBranchNumber(),
                SettingsDatabase.INSTANCE.getCurrentTerminal().getTerminalNumber(),
                /* setDelivered=*/true,
                /* onlyUndelivered=*/true);

        // The outer object's name is the command; sendSoapRequest turns it into the SOAPAction.
        SoapObject request = createSoapObject("getMessages");
        request.addProperty(createSoapProperty("request", messages));

        // Throws on transport errors and SOAP faults, so a parse only happens on a real response
        // body.
        SoapObject response = sendSoapRequest(request);

        return parseMessagesSOAPResponse(response);
    }

    // Fetches stock for the given article numbers in the current branch, starting from
    // sinceStockId, and returns one ArticleStock per entry in the reply.
    public ArrayList<ArticleStock> getStock(Set<Long> articleNumbers, long sinceStockId) throws Exception {
        // An empty set returns a new empty list without any network call.
        if (articleNumbers.isEmpty())
            return new ArrayList<>();

        // The set's iteration order becomes the order of the repeated articleNumbers elements in
        // the request.
        SoapObject getstock = createGetStockRequest(SettingsDatabase.INSTANCE.getCurrentTerminal().getBranchNumber(),
                articleNumbers,
                sinceStockId);

        SoapObject stockRequest = createSoapObject("getStock");
        stockRequest.addProperty(createSoapProperty("request", getstock));

        // Every top-level child of the response is taken as a stock entry by
        // parseStockSOAPResponse.
        SoapObject response = sendSoapRequest(stockRequest);

        return parseStockSOAPResponse(response);
    }

    // Fetches the authorization flags of one employee in the current branch. Returns null when the
    // reply has no authorizationsList, so callers must handle a null result.
    public EmployeeAuthorizations getEmployeeAuthorizations(long employeeNumber) throws Exception {
        SoapObject obj = createSoapObject("GetEmployeeAuthorizationsRequest");

        obj.addProperty(createSoapProperty("employeeNumber", employeeNumber));
        obj.addProperty(createSoapProperty("branchNumber", SettingsDatabase.INSTANCE.getCurrentTerminal().getBranchNumber()));

        SoapObject message = createSoapObject("getEmployeeAuthorizations");
        message.addProperty(createSoapProperty("request", obj));

        SoapObject result = sendSoapRequest(message);

        // Without this list the method returns null instead of an object with default flags.
        if (result.hasProperty("authorizationsList")) {
            SoapObject authorizationsList = (SoapObject) result.getProperty("authorizationsList");

            // Starts from an EmployeeAuthorizations built with false, then sets each flag found in
            // the reply by its id.
            EmployeeAuthorizations ea = new EmployeeAuthorizations(false);

            for (int a = 0; a < authorizationsList.getPropertyCount(); a++) {
                SoapObject authorization = (SoapObject) authorizationsList.getProperty(a);

                // The safe getter gives an empty string when the id is absent, which is then
                // passed on to setByAuthId as the key.
                String key = authorization.getPrimitivePropertySafelyAsString("id");

                // Only the exact text true grants a flag; a missing or any other value sets it to
                // false.
                ea.setByAuthId(key, getSafeAsBoolean(authorization, "value"));
            }

            // Flags not named in the reply keep the value given by the false constructor argument.
            return ea;
        } else
            return null;
    }

    // Loads the active employees for the current terminal and adds each to SettingsDatabase.
    // Existing employees are not cleared first.
    public int getActiveEmployeeList() throws Exception {
        SoapObject message = createSoapObject("getActiveEmployeeList");
        message.addProperty(getCurrentTerminalSoapProperty());

        SoapObject response = sendSoapRequest(message);

        // Entries without a number are skipped; an unparsable number throws and stops the loop
        // before any employee is added.
        ArrayList<Employee> employees = parseEmployeeListSOAPResponse(response);
        for (Employee e : employees)
            SettingsDatabase.INSTANCE.addEmployee(e);

        // Always 0 on return; failures reach the caller only as exceptions.
        return 0;
    }

    // Reads the API, database and service versions, stores them with the server date in
    // SettingsDatabase, and returns 0 when the stored API version is compatible or -1 otherwise.
    public int getAndCheckApiVersion() throws Exception {
        SoapObject message = createSoapObject("getApiVersion");

        SoapObject response = sendSoapRequest(message);

        // getSafeAsInt turns a missing version field into 0, so an absent number counts as version
        // 0 in the compatibility check.
        int apiMajor = getSafeAsInt(response, "majorNumber");
        int apiMinor = getSafeAsInt(response, "minorNumber");
        int apiRevision = getSafeAsInt(response, "revisionNumber");

        int dbMajor = getSafeAsInt(response, "databaseMajorNumber");
        int dbMinor = getSafeAsInt(response, "databaseMinorNumber");
        int dbRevision = getSafeAsInt(response, "databaseRevisionNumber");

        int svcMajor = getSafeAsInt(response, "serviceMajorNumber");
        int svcMinor = getSafeAsInt(response, "serviceMinorNumber");
        int svcRevision = getSafeAsInt(response, "serviceRevisionNumber");
        int svcBuild = getSafeAsInt(response, "serviceBuildNumber");

        // All versions are stored before the check, so the values are available to show even when
        // -1 is returned.
        SettingsDatabase.INSTANCE.setMplusApiVersion(apiMajor, apiMinor, apiRevision);
        SettingsDatabase.INSTANCE.setDatabaseVersion(dbMajor, dbMinor, dbRevision);
        // The server date is only updated when the reply carries one; otherwise the previous
        // stored value remains.
        if (response.hasProperty("serverDate")) {
            SoapObject soapobj = (SoapObject) response.getProperty("serverDate");
            Date serverDate = parseSoapDate(soapobj);
            SettingsDatabase.INSTANCE.setServerDate(serverDate);
        }
        SettingsDatabase.INSTANCE.setServiceVersion(svcMajor, svcMinor, svcRevision, svcBuild);

        // The compatibility decision lives in SettingsDatabase and uses the versions stored just
        // above.
        if (SettingsDatabase.INSTANCE.hasCompatibleMplusApiVersion())
            return 0;

        return -1;
    }

    // Replaces the terminal list in SettingsDatabase with the terminals the server reports as
    // available, and returns 0.
    public int getAvailableTerminalList() throws Exception {
        SoapObject message = createSoapObject("getAvailableTerminalList");

        // The list is cleared before the request is sent, so if the call throws, SettingsDatabase
        // is left with no terminals.
        SettingsDatabase.INSTANCE.clearTerminals();

        SoapObject response = sendSoapRequest(message);
        // Entries lacking a branch or terminal number are skipped; a non-numeric number aborts
        // with an exception.
        ArrayList<Terminal> terminals = parseTerminalListSOAPResponse(response);
        for (Terminal t : terminals)
            SettingsDatabase.INSTANCE.addTerminal(t);

        return 0;
    }

    // Reloads the BPE payment methods of the current terminal via getPaymentMethodsV2.
    public void getPaymentMethods() throws Exception {
        // Cleared before sending, so a failed call leaves no BPE payment methods stored.
        SettingsDatabase.INSTANCE.clearBpePaymentMethods();

        SoapObject message = createSoapObject("getPaymentMethodsV2");
        message.addProperty(getCurrentTerminalSoapProperty());

        SoapObject response = sendSoapRequest(message);
        // Only entries whose type is the BPE type and whose active flag is true are returned by
        // the parser.
        ArrayList<BpePaymentMethod> bpemethods = parseBpePaymentMethodsSOAPResponse(response);
        // Sla klantenbetalmethodes op.
        for (BpePaymentMethod bpeMethod : bpemethods)
            SettingsDatabase.INSTANCE.addBpePaymentMethod(bpeMethod);
    }

    // Reloads the general payment methods for the current terminal and stores them as a list.
    public void getAvailablePaymentMethods() throws Exception {
        // Cleared first, as with the BPE methods; a failure leaves the stored list empty.
        SettingsDatabase.INSTANCE.clearPaymentMethods();

        SoapObject message = createSoapObject("getAvailablePaymentMethods");
        message.addProperty(getCurrentTerminalSoapProperty());

        SoapObject response = sendSoapRequest(message);
        ArrayList<PaymentMethod> methods = parsePaymentMethodsSOAPResponse(response);
        // The whole list is handed over in one call, unlike courses and terminals which are added
        // one by one.
        SettingsDatabase.INSTANCE.setPaymentMethods(methods);
    }

    // Reloads the course list for the current terminal into SettingsDatabase.
    public void getCourseList() throws Exception {
        SettingsDatabase.INSTANCE.clearCourses();

        SoapObject message = createSoapObject("getCourseList");
        message.addProperty(getCurrentTerminalSoapProperty());
        SoapObject response = sendSoapRequest(message);
        // Reaching this line means a response body arrived, so the database-connected flag is set
        // before parsing.
        SettingsDatabase.INSTANCE.setDatabaseConnected(true);
        ArrayList<Course> courses = parseCourseListSOAPResponse(response);
        for (Course c : courses)
            SettingsDatabase.INSTANCE.addCourse(c);
    }

    // Sends the given terminal for registration and wraps the service's result code in a
    // RegisterTerminalResult.
    public RegisterTerminalResult registerTerminal(Terminal terminal) throws Exception {
        SoapObject message = createSoapObject("registerTerminal");
        message.addProperty(createSoapProperty("terminal", convertTerminal(terminal)));
        // The force flag is read from settings at this point and sent with the request.
        message.addProperty(createSoapProperty("forceRegistration", SettingsDatabase.INSTANCE.isForceTerminalRegistration()));

        // Reset need for force
        SettingsDatabase.INSTANCE.setForceTerminalRegistration(false);

        // The force flag was reset before this call, so it is cleared even when sending throws.
        SoapObject response = sendSoapRequest(message);

        // Default code used when the reply has no result element; RegisterTerminalResult
        // interprets it.
        String responseResult = "REGISTER-TERMINAL-RESULT-UNKNOWN";
        if (response.hasProperty("result"))
            responseResult = response.getPrimitivePropertyAsString("result");

        // The wrapped code decides how the caller reacts; no toast is set here.
        return new RegisterTerminalResult(responseResult);
    }

    // Loads settings for the current terminal and replaces SettingsDatabase.terminalSettings with
    // a newly parsed object.
    public void getTerminalSettings() throws Exception {
        SoapObject message = createSoapObject("getTerminalSettings");
        message.addProperty(getCurrentTerminalSoapProperty());

        SoapObject response = sendSoapRequest(message);
        // Settings absent from the reply keep the defaults of a new TerminalSettings, not earlier
        // stored values.
        SettingsDatabase.INSTANCE.terminalSettings = parseTerminalSettingsSOAPResponse(response);
    }

    // Sends getConfigurationTree without parameters and returns the raw response for the caller to
    // read.
    public SoapObject getConfigurationTree() throws Exception {
        SoapObject request = createSoapObject("getConfigurationTree");
        return sendSoapRequest(request);
    }

    // Requests configuration values for one branch and workplace. Each key becomes its own
    // configurationKeys element; an empty set sends the request with no keys. Returns the raw
    // response.
    public SoapObject getConfigurationValues(int branchNumber, int workplaceNumber, Set<String> keys) throws Exception {
        SoapObject inner = createSoapObject("request");
        inner.addProperty(createSoapProperty("branchNumber", branchNumber));
        inner.addProperty(createSoapProperty("workplaceNumber", workplaceNumber));
        // Keys are added in the set's iteration order; the element name repeats for every key.
        for (String key : keys)
            inner.addProperty(createSoapProperty("configurationKeys", key));
        SoapObject outer = createSoapObject("getConfigurationValues");
        outer.addProperty(createSoapProperty("request", inner));
        return sendSoapRequest(outer);
    }

    // Loads word aliases for a fixed locale and stores them as a map in SettingsDatabase.
    public void getWordAliases() throws Exception {
        SoapObject obj = createSoapObject("GetWordAliasesRequest");
        // The locale is sent as the fixed value nl_NL, whatever the device locale is.
        obj.addProperty(createSoapProperty("locale", "nl_NL"));

        SoapObject message = createSoapObject("getWordAliases");
        message.addProperty(createSoapProperty("request", obj));

        SoapObject response = sendSoapRequest(message);

        SettingsDatabase.INSTANCE.setWordAliases(parseWordAliasesSOAPResponse(response));
    }

    // Checks an employee password against the server. On success the employee becomes the current
    // employee and 0 is returned; otherwise -1.
    public int verifyEmployeePassword(long employeeNumber, String employeePassword) throws Exception {
        SoapObject message = createSoapObject("verifyEmployeePassword");
        message.addProperty(getCurrentTerminalSoapProperty());
        message.addProperty(createSoapProperty("employee-number", employeeNumber));
        message.addProperty(createSoapProperty("password", employeePassword));

        SoapObject response = sendSoapRequest(message);

        // Only the first property of the reply is read, as text.
        String passwordResponse = response.getProperty(0).toString();
        // Only the exact text true logs the employee in; any other text leaves the current
        // employee unchanged.
        if (passwordResponse.equals("true")) {
            SettingsDatabase.INSTANCE.setCurrentEmployeeNumber(employeeNumber);
            return 0;
        }

        return -1;
    }

    // Fetches a button layout for the current terminal and adds it as a new tab to the existing
    // stored layout group. synchronized serialises this with the other layout loaders on the same
    // instance.
    public synchronized int getButtonLayout() throws Exception {
        SoapObject message = createSoapObject("getButtonLayout");
        message.addProperty(getCurrentTerminalSoapProperty());

        SoapObject response = sendSoapRequest(message);

        // The layout is taken from the first child of the response.
        ButtonLayout buttonLayout = parseButtonLayoutSOAPResponse((SoapObject) response.getProperty(0));
        // Appends rather than replaces, so calling this twice gives two tabs.
        SettingsDatabase.INSTANCE.storedButtonLayout.addTab(new ButtonLayoutTab(buttonLayout));
        return 0;
    }

    // Loads the articles used by the layout and adds each to the article repository; returns 0.
    public synchronized int getArticlesInLayout() throws Exception {
        SoapObject message = createSoapObject("getArticlesInLayout");
        message.addProperty(getCurrentTerminalSoapProperty());

        SoapObject response = sendSoapRequest(message);

        // Children without a number are skipped by ParseSimpleArticle.
        ArrayList<MplusArticle> articles = parseArticlesSOAPResponse(response);
        for (MplusArticle article : articles)
            SettingsDatabase.INSTANCE.articleRepository.add(article);
        return 0;
    }

    // Loads the branch's whole layout group with articles in one call, replaces the stored layout
    // and then fills the article repository; returns 0.
    public synchronized int getButtonLayoutGroupForBranch() throws Exception {
        SoapObject obj = createSoapObject("request");
        // Only branch and terminal number identify the terminal here, not the full terminal
        // description used by most other calls.
        obj.addProperty(getCurrentTerminalIdSoapProperty("terminal"));
        // Both flags ask for the effective layout of each tab and the articles used in the
        // layouts, which the two parse steps below rely on.
        obj.addProperty(createSoapProperty("fillEffectiveLayout", true));
        obj.addProperty(createSoapProperty("fillArticlesInLayouts", true));

        SoapObject message = createSoapObject("getButtonLayoutGroupForBranch");
        message.addProperty(createSoapProperty("request", obj));

        SoapObject response = sendSoapRequest(message);

        // Replaces storedButtonLayout only when the reply contains a buttonLayoutGroup element.
        ParseGetButtonLayoutGroupForBranchResponse(response);

        // Articles are added after the layout is stored, from the same response.
        ParseSimpleArticles(response);
        return 0;
    }

    // Walks every top-level property by index because articlesInLayouts repeats; getProperty by
    // name would only find one of them.
    private void ParseSimpleArticles(SoapObject rootObj) throws Exception {

        for (int a = 0; a < rootObj.getPropertyCount(); a++) {

            PropertyInfo propertyInfo = rootObj.getPropertyInfo(a);

            // Properties with other names, such as the layout group itself, are skipped.
            if (propertyInfo.getName().equals("articlesInLayouts")) {
                SoapObject articleObj = (SoapObject) propertyInfo.getValue();
                // Returns null for an element without a number, which is then not added.
                MplusArticle article = ParseSimpleArticle(articleObj);
                if (article != null)
                    SettingsDatabase.INSTANCE.articleRepository.add(article);
            }
        }

    }

    // When the element is missing, the previously stored layout stays in place.
    private void ParseGetButtonLayoutGroupForBranchResponse(SoapObject rootObj) throws Exception {
        // Presence check guards the cast below, which needs a SoapObject.
        if (rootObj.hasProperty("buttonLayoutGroup")) {
            SoapObject buttonLayoutGroup = (SoapObject) rootObj.getProperty("buttonLayoutGroup");
            SettingsDatabase.INSTANCE.storedButtonLayout = parseButtonLayoutGroup(buttonLayoutGroup);
        }
    }

    // Builds a tab group from the repeated tabs children, in the order they appear.
    private ButtonLayoutTabGroup parseButtonLayoutGroup(SoapObject soapObject) throws Exception {
        ButtonLayoutTabGroup buttonLayoutGroup = new ButtonLayoutTabGroup();

        for (int a = 0; a < soapObject.getPropertyCount(); a++) {
            PropertyInfo propertyInfo = soapObject.getPropertyInfo(a);

            // Children with other names are ignored; only tabs produce a ButtonLayoutTab.
            if (propertyInfo.name.equals("tabs")) {
                SoapObject childObject = (SoapObject) propertyInfo.getValue();
                ButtonLayout buttonLayout = parseButtonLayoutTab(childObject);
                // A tab without effective layout yields null from parseButtonLayoutTab, and that
                // null is wrapped into a tab as is.
                buttonLayoutGroup.addTab(new ButtonLayoutTab(buttonLayout));

            }

        }
        return buttonLayoutGroup;
    }

    // Parses a tab's effectiveLayout child with the shared layout parser.
    private ButtonLayout parseButtonLayoutTab(SoapObject soapObject) throws Exception {
        SoapObject effectiveLayout = (SoapObject) soapObject.getProperty("effectiveLayout");
        // Returns null when the effective layout is null instead of parsing.
        if (effectiveLayout != null) {
            return parseButtonLayoutSOAPResponse(effectiveLayout);
        }
        return null;
    }

    // Maps an EidSearch reply to EidSearchResponse: entity type always, number and relation name
    // only when present.
    private EidSearchResponse parseEidSearchResponse(SoapObject rootObj) {

        EidSearchResponse eidResponse = new EidSearchResponse();
        // The safe getter gives an empty string for a missing type, which is passed to
        // EntityType.fromString.
        eidResponse.entityType = EntityType.fromString(getSafeAsString(rootObj, "entityType"));

        // Without a number element the response keeps its default number.
        if (rootObj.hasProperty("number")) {
            eidResponse.number = getSafeAsLong(rootObj, "number");
        }

        // Only the relation's name is taken from the relation element.
        if (rootObj.hasProperty("relation")) {

            SoapObject relation = (SoapObject) rootObj.getProperty("relation");
            eidResponse.relationName = getSafeAsString(relation, "name");
        }

        return eidResponse;
    }

    // Looks up an entity by electronic ID: the raw bytes are sent as a hex string together with
    // the ID type.
    public EidSearchResponse EidSearch(EidSearchRequest eidRequest) throws Exception {

        SoapObject obj = createSoapObject("request");
        obj.addProperty(createSoapProperty("eidType", eidRequest.eidType.toString()));
        // Bytes are converted to hex text because the request carries the data as a string
        // element.
        obj.addProperty(createSoapProperty("eidHexData", Conversion.ByteArrayToHexString(eidRequest.eidBytes)));

        SoapObject message = createSoapObject("EidSearch");
        // addSoapObject appends the child under its own element name request, rather than through
        // a named PropertyInfo.
        message.addSoapObject(obj);

        SoapObject response = sendSoapRequest(message);

        return parseEidSearchResponse(response);
    }

    // Fetches all tables for the current terminal and returns them keyed by whole-table number.
    public SparseArray<WholeTable> getTableListV2() throws Exception {
        SoapObject message = createSoapObject("getTableListV2");
        message.addProperty(getCurrentTerminalSoapProperty());

        SoapObject response = sendSoapRequest(message);

        // A duplicate table number in the reply overwrites the earlier entry.
        return parseTableListSOAPResponse(response);
    }

    // Request body naming the table by branch, table number and sub-table number.
    private SoapObject makeGetTableOrderCourseListRequest(final TableNumber tafel) {
        SoapObject request = createSoapObject("GetTableOrderCourseListRequest");
        request.addProperty(createSoapProperty("branchNumber", SettingsDatabase.INSTANCE.getCurrentTerminal().getBranchNumber()));
        request.addProperty(createSoapProperty("tableNumber", tafel.getTafelNr()));
        request.addProperty(createSoapProperty("tableSubNumber", tafel.getTafelSubNr()));
        return request;
    }

    // Fetches the course list of one table's order; at most one course in the result is marked as
    // next course.
    public ArrayList<Course> getTableOrderCourseList(final TableNumber tafel) throws Exception {
        SoapObject message = createSoapObject("getTableOrderCourseListV2");
        message.addProperty(getCurrentTerminalSoapProperty());
        // The nested request uses the current terminal's branch, not a branch from the table
        // number.
        message.addProperty(createSoapProperty("request", makeGetTableOrderCourseListRequest(tafel)));

        SoapObject response = sendSoapRequest(message);

        return parseTableOrderCourseListSOAPResponse(response);
    }

    // Request body for asking the next course of a table, stamped with the current employee.
    private SoapObject makeRequestNextTableOrderCourseRequest(final TableNumber tafel, final int courseNumber) {
        SoapObject request = createSoapObject("RequestNextTableOrderCourseRequest");
        request.addProperty(createSoapProperty("branchNumber", SettingsDatabase.INSTANCE.getCurrentTerminal().getBranchNumber()));
        request.addProperty(createSoapProperty("tableNumber", tafel.getTafelNr()));
        request.addProperty(createSoapProperty("tableSubNumber", tafel.getTafelSubNr()));
        // The employee is read from settings at build time, so it reflects whoever is logged in
        // when the request is made.
        request.addProperty(createSoapProperty("employeeNumber", SettingsDatabase.INSTANCE.getCurrentEmployeeNumber()));
        request.addProperty(createSoapProperty("courseNumber", courseNumber));
        return request;
    }

    // Asks the service to call the given course for a table. Returns 0 on OK, 1 when already
    // requested, 2 on failure, -1 for any other or missing result.
    public int requestTableOrderCourse(final TableNumber tafel, final int courseNumber) throws Exception {
        SoapObject message = createSoapObject("requestNextTableOrderCourseV2");
        message.addProperty(getCurrentTerminalSoapProperty());
        message.addProperty(createSoapProperty("request", makeRequestNextTableOrderCourseRequest(tafel, courseNumber)));

        SoapObject response = sendSoapRequest(message);

        return parseRequestTableOrderCourseSOAPResponse(response);
    }

    // Wraps article numbers as repeated articleNumbers elements inside an ArticleNumberList
    // object.
    private SoapObject convertToArticleNumberList(Set<Long> articleNumbers) {
        SoapObject result = createSoapObject("ArticleNumberList");

        for (Long articleNumber : articleNumbers) {
            // longValue unboxes each entry; a null element in the set would throw here.
            result.addProperty(createSoapProperty("articleNumbers", articleNumber.longValue()));
        }

        return result;
    }

    // Converts mistakes to a MistakeList, with quantities as an integer plus a count of decimal
    // places and prices in truncated cents.
    private SoapObject convertToMistakeList(ArrayList<Mistake> mistakes) {
        SoapObject result = createSoapObject("MistakeList");

        for (Mistake m : mistakes) {
            SoapObject mistake = createSoapObject("Mistake");

            mistake.addProperty(createSoapProperty("articleNumber", m.getArticleNumber()));

            // Mistakes with a null quantity are left out entirely, including their prices.
            BigDecimal quantity = m.getQuantity();
            if (quantity != null) {
                // The scale gives the decimal places: 1.25 has scale 2.
                int decimalPlaces = quantity.scale();
                // Shifting by the scale gives the unscaled integer: 1.25 times 100 is 125.00, sent
                // as quantity 125 with decimalPlaces 2.
                if (decimalPlaces != 0)
                    quantity = quantity.multiply(BigDecimal.valueOf(10).pow(decimalPlaces));

                // intValue drops any fraction, which after the shift above is zero.
                mistake.addProperty(createSoapProperty("quantity", quantity.intValue()));
                mistake.addProperty(createSoapProperty("decimalPlaces", decimalPlaces));

                // Prices become cents by truncation: 3.456 times 100 is 345.6, sent as 345; a null
                // price is sent as 0.
                if (m.getPriceIncl() != null)
                    mistake.addProperty(createSoapProperty("priceIncl", m.getPriceIncl().multiply(HUNDRED).intValue()));
                else mistake.addProperty(createSoapProperty("priceIncl", 0));

                if (m.getPriceExcl() != null)
                    mistake.addProperty(createSoapProperty("priceExcl", m.getPriceExcl().multiply(HUNDRED).intValue()));
                else mistake.addProperty(createSoapProperty("priceExcl", 0));

                // Each mistake is added under the repeated element name mistake.
                result.addProperty("mistake", mistake);
            }
        }

        return result;
    }

    // Plain request object; both flags are passed through as booleans.
    private SoapObject createGetMessagesRequest(long sinceMessageId, int branchNumber, int terminalNumber, boolean setDelivered, boolean onlyUndelivered) {
        SoapObject result = createSoapObject("GetMessagesRequest");

        result.addProperty(createSoapProperty("sinceMessageId", sinceMessageId));
        result.addProperty(createSoapProperty("branchNumber", branchNumber));
        result.addProperty(createSoapProperty("terminalNumber", terminalNumber));
        // The flags are sent as separate elements; the service decides how to combine them.
        result.addProperty(createSoapProperty("setDelivered", setDelivered));
        result.addProperty(createSoapProperty("onlyUndelivered", onlyUndelivered));

        return result;
    }

    // Stock request: branch, the wrapped article numbers, and the stock id to start from.
    private SoapObject createGetStockRequest(int branchNumber, Set<Long> articleNumbers, long sinceStockId) {
        SoapObject result = createSoapObject("GetStockRequest");

        result.addProperty(createSoapProperty("branchNumber", branchNumber));
        // The article number list is nested as its own object under articleNumbers.
        result.addProperty(createSoapProperty("articleNumbers", convertToArticleNumberList(articleNumbers)));
        result.addProperty(createSoapProperty("stockId", sinceStockId));

        return result;
    }

    // Mistake log request carrying the employee and the converted mistake list.
    private SoapObject createLogMistakeRequest(long employeeNumber, ArrayList<Mistake> mistakes) {
        SoapObject result = createSoapObject("LogMistakeRequest");

        result.addProperty(createSoapProperty("employeeNumber", employeeNumber));
        result.addProperty(createSoapProperty("mistakeList", convertToMistakeList(mistakes)));

        return result;
    }

    // Logs mistakes for the current employee. Returns 0 on OK, 1 when there was nothing to log, 2
    // on failure, -1 otherwise.
    public int logMistake(ArrayList<Mistake> mistakes) throws Exception {
        SoapObject message = createSoapObject("logMistake");
        message.addProperty(getCurrentTerminalSoapProperty());
        // The current employee is read once here and used for the whole list.
        long employeeNumber = SettingsDatabase.INSTANCE.getCurrentEmployeeNumber();
        message.addProperty(createSoapProperty("request", createLogMistakeRequest(employeeNumber, mistakes)));

        SoapObject response = sendSoapRequest(message);

        return parseLogMistakeSOAPResponse(response);
    }

    // Fetches a table's order, optionally claiming the table. Returns the parsed TableInfo, or
    // null after setting a toast when the table is claimed elsewhere or parsing raised a
    // ToastException.
    public TableInfo getTableOrder(TableNumber tafel, boolean claim) throws Exception {

        SoapObject message = createSoapObject("getTableOrderV2");
        message.addProperty(getCurrentTerminalSoapProperty());
        message.addProperty(createSoapProperty("request", convertToGetTableOrderRequest(tafel, claim)));

        SoapObject response = sendSoapRequest(message);

        // Only these two exception types become toasts; other parse errors propagate to the
        // caller.
        try {
            return parseTableOrderSOAPResponse(response);
        } catch (TableInUseException e) {
            SettingsDatabase.INSTANCE.setNextToastMessage(e.toString());
        } catch (ToastException e) {
            SettingsDatabase.INSTANCE.setNextToastMessage(e.getMessage());
        }
        // Reached only through one of the catch blocks; callers must treat null as already
        // reported to the user.
        return null;
    }

    // Cancels the order of one table in the current branch; true only for the OK result code.
    public boolean cancelTableOrder(TableNumber tafel) throws Exception {
        int branchNumber = SettingsDatabase.INSTANCE.getCurrentTerminal().getBranchNumber();

        // The request carries the branch explicitly, unlike the release request which only names
        // the table.
        SoapObject message = createSoapObject("cancelTableOrderV2");
        message.addProperty(getCurrentTerminalSoapProperty());
        message.addProperty(createSoapProperty("request", convertToCancelTableOrderRequest(branchNumber, tafel)));

        SoapObject response = sendSoapRequest(message);

        return parseCancelTableOrderSOAPResponse(response);
    }

    // Releases a table; true only when the result is the release OK code.
    public boolean releaseTable(TableNumber tafel) throws Exception {
        SoapObject message = createSoapObject("releaseTable");
        message.addProperty(getCurrentTerminalSoapProperty());
        message.addProperty(createSoapProperty("request", convertToReleaseTableRequest(tafel)));

        SoapObject response = sendSoapRequest(message);

        return parseReleaseTableSOAPResponse(response);
    }

    // Same request as getTableOrder; the claim flag is passed through unchanged.
    public TableInfo getSimpleTableStatus(TableNumber tafel, boolean claim) throws Exception {
        return getTableOrder(tafel, claim);
    }

    // Builds one preparation entry for placeTableOrder: a line element with article number, note
    // text and line type, plus a nested data element with quantity, prices, discounts, course and
    // price type.
    private SoapObject createPlaceTableOrderPreparationLineElem(OrderedPreparationMethod preparation) {
        SoapObject data = createSoapObject("PlaceTableOrderLineDataElem");
        addSoapProperty(data, "quantity", preparation.getQuantity());
        // The inclusive price is only sent when the price type is known, so an unknown type leaves
        // the price to the service.
        if (preparation.getPriceType().GetPriceType() != PriceType.PriceTypes.PRICE_TYPE_UNKNOWN)
            addSoapProperty(data, "priceIncl", preparation.getPrice(VatMethod.VAT_METHOD_INCLUSIVE));
        addSoapProperty(data, "discountPercentage", preparation.getDiscountPercentage());
        // The discount amount is always sent in the VAT-inclusive form, whatever the order's VAT
        // method is.
        addSoapProperty(data, "discountAmount", preparation.getDiscountAmount(VatMethod.VAT_METHOD_INCLUSIVE));
        addSoapProperty(data, "courseNumber", preparation.getCourseNumber());
        addSoapProperty(data, "priceType", preparation.getPriceType().toString());

        SoapObject line = createSoapObject("PlaceTableOrderLineElem");
        addSoapProperty(line, "articleNumber", preparation.getArticleNumber());
        addSoapProperty(line, "text", preparation.getPreparationNote().getPreparationNote());
        addSoapProperty(line, "lineType", preparation.getLineType().toString());
        // The data object is attached under the name data without a PropertyInfo helper.
        line.addProperty("data", data);
        return line;
    }

    // Builds one order line for placeTableOrder from an ArticleOrdered, including its BPE id and
    // every preparation as a repeated preparationList element.
    private SoapObject createPlaceTableOrderLineElem(ArticleOrdered article) {
        SoapObject data = createSoapObject("PlaceTableOrderLineDataElem");
        addSoapProperty(data, "quantity", article.getTotalOrderedCount());
        // As with preparations, the price is only sent when the price type is known.
        if (article.getPriceType().GetPriceType() != PriceType.PriceTypes.PRICE_TYPE_UNKNOWN)
            addSoapProperty(data, "priceIncl", article.getPrice());
        addSoapProperty(data, "discountPercentage", article.getDiscountPercentage());
        addSoapProperty(data, "discountAmount", article.getDiscountAmount());
        // The BPE id is sent even when absent, as whatever getBpeId returns.
        addSoapProperty(data, "bpeId", article.getBpeId());
        addSoapProperty(data, "courseNumber", article.getCourseNumber());
        addSoapProperty(data, "priceType", article.getPriceType().toString());

        SoapObject line = createSoapObject("PlaceTableOrderLineElem");
        addSoapProperty(line, "articleNumber", article.getArticleNumber());
        addSoapProperty(line, "text", article.getDescription());
        addSoapProperty(line, "lineType", article.getLineType().toString());
        line.addProperty("data", data);

        // Each preparation becomes its own preparationList child, in the order of the article's
        // list.
        for (OrderedPreparationMethod preparation : article.getPreparationMethods()) {
            line.addProperty("preparationList", createPlaceTableOrderPreparationLineElem(preparation));
        }

        return line;
    }

    /**
     * Stuurt de gewijzigde tafelorderregels naar de server.
     *
     * @return - 0 als succesvol
     * - -1 als mislukt
     */
    public int saveTableWithPlaceTableOrder() throws Exception {
        // Bouw het request-object op dat straks met placeTableOrder wordt meegegeven.
        SoapObject placeTableRequest = createPlaceTableOrderRequest();
        // Voeg de regels van de te bestellen artikelen toe.
        for (ArticleOrdered article : SettingsDatabase.INSTANCE.getOrderBuffer().getArticleOrderedList()) {
            // Lines already present on the server are skipped; only lines flagged as newly ordered
            // are sent.
            if (article.isNewlyOrdered()) {
                // A newly ordered line with a zero count is dropped unless it is a text line,
                // which may have no quantity.
                if (BigDecimalUtil.isNotZero(article.getTotalOrderedCount()) || article.isTextLine()) {
                    // Alleen de nieuwe bestellijnen worden meegestuurd.
                    SoapObject line = createPlaceTableOrderLineElem(article);
                    placeTableRequest.addProperty("lines", line);
                }
            }
        }

        // placeTableOrder adds the idempotency key and sends; its return code is passed through.
        return placeTableOrder(placeTableRequest);
    }

    /**
     * Stuurt de gewijzigde tafelorderregels naar de server.
     *
     * @return - 0 als succesvol
     * - 1 als geen wijzigingen in directe-betaalmodus
     * - -1 bij geen wijzigingen, gewijzigde tafelorder of onbekende fout
     */
    public int saveTableOrder() throws Exception {
        // Stopwatch markers in SettingsDatabase record how long each phase of the save takes.
        SettingsDatabase.INSTANCE.addStopwatchTime("Bouw API-request");

        SoapObject message = createSoapObject("saveTableOrder");
        message.addProperty(getCurrentTerminalSoapProperty());
        // The full order buffer is converted and sent, not only new lines; the change counter and
        // version inside let the service detect concurrent changes.
        message.addProperty(createSoapProperty("order", convertOrderBufferToSoapTableOrder(SettingsDatabase.INSTANCE.getOrderBuffer())));

        SettingsDatabase.INSTANCE.addStopwatchTime("Verstuur API-request");

        SoapObject response = sendSoapRequest(message);

        SettingsDatabase.INSTANCE.addStopwatchTime("Antwoord API ontvangen");

        // A missing result stays empty and falls through to the default branch.
        String result = "";
        if (response.hasProperty("result"))
            result = response.getPrimitivePropertyAsString("result");

        String errorMessage = "";
        if (response.hasProperty("errorMessage"))
            errorMessage = response.getPrimitivePropertyAsString("errorMessage");

        // Each branch records the processed marker; the order differs in the changed-order case,
        // where the toast is set first.
        switch (result) {
            case "SAVE-TABLE-ORDER-RESULT-OK":
                SettingsDatabase.INSTANCE.addStopwatchTime("Antwoord verwerkt");
                return 0;
            case "SAVE-TABLE-ORDER-RESULT-NO-CHANGES":
                SettingsDatabase.INSTANCE.addStopwatchTime("Antwoord verwerkt");
                // In direct payment mode an unchanged order is not an error: 1 is returned and no
                // toast is set.
                if (SettingsDatabase.INSTANCE.terminalSettings.isDirectPaymentMode()) {
                    // Geef via een ander retourbedrag aan dat er geen wijzigingen zijn.
                    return 1;
                }

                // The server's own message is preferred; the localized text is only used when none
                // came back.
                if (errorMessage.isEmpty()) {
                    errorMessage = SettingsDatabase.INSTANCE.getApplicationContext().getString(R.string.order_had_no_changes);
                }
                SettingsDatabase.INSTANCE.setNextToastMessage(errorMessage);
                return -1;
            // Another terminal changed the order after it was loaded; the user is told and -1
            // returned.
            case "SAVE-TABLE-ORDER-RESULT-ORDER-HAS-CHANGED":
                if (errorMessage.isEmpty()) {
                    errorMessage = SettingsDatabase.INSTANCE.getApplicationContext().getString(R.string.order_has_changed);
                }
                SettingsDatabase.INSTANCE.setNextToastMessage(errorMessage);
                SettingsDatabase.INSTANCE.addStopwatchTime("Antwoord verwerkt");
                return -1;
            // Unknown or missing result: the server message, possibly empty, is set as toast and
            // -1 returned.
            default:
                SettingsDatabase.INSTANCE.setNextToastMessage(errorMessage);
                SettingsDatabase.INSTANCE.addStopwatchTime("Antwoord verwerkt");
                return -1;
        }
    }

    // Moves the given order buffer to another table and releases the old one. Returns 0 on OK,
    // otherwise -1; only the changed-order case sets a toast.
    public int moveTableOrder(OrderBuffer orderBuffer, TableNumber newTableNr) throws Exception {
        SoapObject content = createSoapObject("MoveTableOrderRequest");
        content.addProperty(createSoapProperty("order", convertOrderBufferToSoapTableOrder(orderBuffer)));
        content.addProperty(createSoapProperty("tableNumber", newTableNr.getTafelNr()));
        content.addProperty(createSoapProperty("tableSubNumber", newTableNr.getTafelSubNr()));
        // Always asks the service to release the source table as part of the move.
        content.addProperty(createSoapProperty("releaseTable", true));

        SoapObject message = createSoapObject("moveTableOrderV2");
        message.addProperty(getCurrentTerminalSoapProperty());
        message.addProperty(createSoapProperty("request", content));

        SoapObject response = sendSoapRequest(message);

        String result = "";
        if (response.hasProperty("result"))
            result = response.getPrimitivePropertyAsString("result");

        String errorMessage = "";
        if (response.hasProperty("errorMessage"))
            errorMessage = response.getPrimitivePropertyAsString("errorMessage");

        // compareTo equal to 0 is an exact string match here.
        if (result.compareTo("MOVE-TABLE-ORDER-RESULT-OK") == 0)
            return 0;
        else if (result.compareTo("MOVE-TABLE-ORDER-RESULT-ORDER-HAS-CHANGED") == 0) {
            // Only this failure shows the server's message; other results return -1 silently.
            SettingsDatabase.INSTANCE.setNextToastMessage(errorMessage);
        }

        // All non-OK results end here, including a missing result.
        return -1;
    }

    // Pays or prepays the current order buffer. Returns 0 on OK, -2 when the payment is
    // insufficient, -3 when the order changed, and -1 otherwise; each failure sets the server
    // message as toast.
    public int payTableOrder(boolean prepay, BigDecimal prepayAmount) throws Exception {
        OrderBuffer orderBuffer = SettingsDatabase.INSTANCE.getOrderBuffer();
        ArrayList<Payment> payments = orderBuffer.getPayments();
        boolean keepTableName = orderBuffer.getKeepTableName();

        // We gebruiken payTableOrderV2 bij de juiste instelling én wanneer er geen voorafbetaling is.
        String methodName;
        // Prepay takes precedence, so a prepayment never uses the V2 call and never sends
        // keepTableName.
        if (prepay) {
            methodName = "prepayTableOrder";
        } else if (SettingsDatabase.INSTANCE.terminalSettings.getAskToKeepTableName()) {
            methodName = "payTableOrderV2";
        } else {
            methodName = "payTableOrder";
        }

        SoapObject message = createSoapObject(methodName);
        message.addProperty(getCurrentTerminalSoapProperty());
        // The V2 call nests order, payments and keepTableName in one request; the older calls take
        // order and paymentList as direct children.
        if (methodName.equals("payTableOrderV2")) {
            message.addProperty(createSoapProperty("request", convertToPayTableOrderRequest(orderBuffer, payments, keepTableName)));
        } else {
            // The whole order buffer is sent so the service can compare change counter and
            // version.
            message.addProperty(createSoapProperty("order", convertOrderBufferToSoapTableOrder(orderBuffer)));
            message.addProperty(createSoapProperty("paymentList", convertPayments(payments)));
            // The prepay amount is sent in cents, e.g. 25.00 becomes 2500.
            if (prepay) {
                message.addProperty(createSoapPropertyInCents("prepayAmount", prepayAmount));
            }
        }

        // Transport errors and SOAP faults throw before any result code is read.
        SoapObject response = sendSoapRequest(message);

        String result = "";
        if (response.hasProperty("result"))
            result = response.getPrimitivePropertyAsString("result");

        String errorMessage = "";
        if (response.hasProperty("errorMessage"))
            errorMessage = response.getPrimitivePropertyAsString("errorMessage");

        // Result strings are compared exactly; a missing result falls through to -1.
        if (result.equals("PAY-ORDER-RESULT-OK")) {
            return 0;
        } else if (result.equals("PAY-ORDER-RESULT-PAYMENT-INSUFFICIENT")) {
            SettingsDatabase.INSTANCE.setNextToastMessage(errorMessage);
            return -2;
        } else if (result.equals("PAY-ORDER-RESULT-ORDER-HAS-CHANGED")) {
            SettingsDatabase.INSTANCE.setNextToastMessage(errorMessage);
            return -3;
        }

        // Unknown result: the server message, possibly empty, becomes the toast.
        SettingsDatabase.INSTANCE.setNextToastMessage(errorMessage);
        return -1;
    }

    // Builds the common PlaceTableOrderReq for the current order buffer: workplace, employee,
    // optional description and guest count, optional VAT change, table identifier and the
    // automatic-menus flag. Callers add lines or payments and then pass it to placeTableOrder.
    SoapObject createPlaceTableOrderRequest() {
        // Gebruik de primaire orderBuffer.
        OrderBuffer orderBuffer = SettingsDatabase.INSTANCE.getOrderBuffer();

        SoapObject placeTableRequest = createSoapObject("PlaceTableOrderReq");

        // Voeg gegevens van de terminal toe.
        placeTableRequest.addProperty(createSoapProperty("workplaceNumber", SettingsDatabase.INSTANCE.getCurrentTerminal().getTerminalNumber()));
        placeTableRequest.addProperty(createSoapProperty("employeeNumber", SettingsDatabase.INSTANCE.getCurrentEmployeeNumber()));

        // Voeg tafelgegevens toe.
        if (orderBuffer.getTableDescription() != null)
            placeTableRequest.addProperty(createSoapProperty("tableDescription", orderBuffer.getTableDescription()));
        // A negative guest count is left out; zero is sent.
        if (orderBuffer.getNumberOfGuests() >= 0)
            placeTableRequest.addProperty(createSoapProperty("numberOfGuests", orderBuffer.getNumberOfGuests()));

        // The VAT-change element is only added when the take-out-or-eat-here option is enabled,
        // and then always with the configured default.
        if (SettingsDatabase.INSTANCE.configuration.takeOutOrEatHereEnabled) {
            String vatChangeValue = SettingsDatabase.INSTANCE.configuration.takeOutOrEatHereDefault.toString();
            placeTableRequest.addProperty(createSoapProperty("vatChange", vatChangeValue));
        }

        // Voeg boekingsgegevens toe.
        SoapObject tableOrderIdentifier = createTableIdentifier(orderBuffer.getTableNumber(), "TableOrderIdentifierElem");
        placeTableRequest.addProperty(createSoapProperty("tableOrderIdentifier", tableOrderIdentifier));

        // Always asks the service to create new menus automatically.
        placeTableRequest.addProperty(createSoapProperty("automaticNewMenus", true));

        return placeTableRequest;
    }

    // Sends a prepared PlaceTableOrderReq with an idempotency key from the order buffer. Returns 0
    // on OK, otherwise -1 with the server's message as toast when one was given.
    public int placeTableOrder(SoapObject placeTableRequest) throws Exception {
        // Bouw de envelope voor de webservice.
        SoapObject message = createSoapObject("placeTableOrder");
        // The key comes from the order buffer, so how it repeats across retries depends on
        // OrderBuffer.generateIdempotencyKey.
        String idempotencyKey = SettingsDatabase.INSTANCE.getOrderBuffer().generateIdempotencyKey();
        // The key is appended as a child of placeTableRequest itself, so the object passed in is
        // changed by this call.
        message.addProperty(createIdempotentSoapProperty("request", placeTableRequest, idempotencyKey));

        SoapObject response = sendSoapRequest(message);

        // The safe getter yields an empty string when result is missing, which counts as failure.
        String responseResult = response.getPrimitivePropertySafelyAsString("result");
        if (responseResult.equals("PLACE-TABLE-ORDER-RESULT-OK")) {
            return 0;
        }

        // An empty message means no toast, so a failure can return -1 without telling the user.
        String responseError = response.getPrimitivePropertySafelyAsString("errorMessage");
        if (!responseError.isEmpty()) {
            SettingsDatabase.INSTANCE.setNextToastMessage(responseError);
        }

        return -1;
    }

    // Pays the current order through placeTableOrder, adding payments and the keep-table-name flag
    // to the common request.
    public int payWithPlaceTableOrder() throws Exception {
        SoapObject placeTableRequest = createPlaceTableOrderRequest();

        ArrayList<Payment> payments = SettingsDatabase.INSTANCE.orderBuffer.getPayments();
        // With no payments at all, one cash payment of zero is sent in their place.
        if (payments.isEmpty()) {
            // Zonder betalingen wordt een contante betaling van nul meegestuurd.
            SoapObject elem = createSoapObject("PlaceTableOrderPaymentElem");
            elem.addProperty(createSoapProperty("method", "CONTANT"));
            elem.addProperty(createSoapProperty("amount", BigDecimal.ZERO));
            placeTableRequest.addProperty("payments", elem);
        } else {
            // Payments are sent in list order, one payments element each.
            for (Payment payment : payments) {
                // Zero-amount payments are skipped, so a list holding only zero amounts sends no
                // payments element at all.
                if (BigDecimalUtil.isZero(payment.getAmount()))
                    continue;

                SoapObject elem = createSoapObject("PlaceTableOrderPaymentElem");
                // The method code is sent as stored on the payment.
                elem.addProperty(createSoapProperty("method", payment.getMethod()));
                // Here the amount goes as a BigDecimal through MarshalBigDecimal, unlike
                // convertPayments which sends integer cents.
                elem.addProperty(createSoapProperty("amount", payment.getAmount()));

                // Card payments carry the full EFT transaction details inside their payment
                // element.
                EftTransaction eftTransaction = payment.getEftTransactie();
                if (eftTransaction != null) {
                    SoapObject eftTransactionDetailsElem = convertEftTransaction(eftTransaction);
                    elem.addProperty("eftTransactionDetails", eftTransactionDetailsElem);
                }
                placeTableRequest.addProperty("payments", elem);
            }
        }

        // Read from the orderBuffer field directly, while createPlaceTableOrderRequest uses
        // getOrderBuffer().
        placeTableRequest.addProperty(createSoapProperty("keepTableName", SettingsDatabase.INSTANCE.orderBuffer.getKeepTableName()));

        // The same request object, now with payments, is completed with the idempotency key and
        // sent.
        return placeTableOrder(placeTableRequest);
    }

    // Starts an external payment and merges the service's state into the same ExternalPayment
    // object, which is returned.
    public ExternalPayment startExternalPayment(ExternalPayment payment) throws Exception {
        SoapObject inner = createSoapObject("StartExternalPaymentRequest");
        // The payment id is sent as its string form; poll and cancel calls use the same id.
        inner.addProperty(createSoapProperty("externalPaymentId", payment.externalPaymentId.toString()));
        inner.addProperty(createSoapProperty("method", payment.method));
        // The amount is sent in cents, truncated: 19.999 becomes 1999.
        inner.addProperty(createSoapPropertyInCents("amount", payment.amount));

        SoapObject request = createSoapObject("startExternalPayment");
        request.addProperty(getCurrentTerminalSoapProperty());
        request.addProperty(createSoapProperty("request", inner));

        SoapObject response = sendSoapRequest(request);

        // A ToastException during parsing is turned into a toast and the payment is returned as
        // far as it was updated.
        try {
            return parseExternalPaymentResponse(payment, response);
        } catch (ToastException e) {
            SettingsDatabase.INSTANCE.setNextToastMessage(e.getMessage());
            return payment;
        }
    }

    // Polls the state of a running external payment; fields present in the reply overwrite those
    // on the payment, and new messages are appended.
    public ExternalPayment pollExternalPayment(ExternalPayment payment) throws Exception {
        SoapObject inner = createSoapObject("PollExternalPaymentRequest");
        inner.addProperty(createSoapProperty("externalPaymentId", payment.externalPaymentId.toString()));

        SoapObject request = createSoapObject("pollExternalPayment");
        request.addProperty(getCurrentTerminalSoapProperty());
        request.addProperty(createSoapProperty("request", inner));

        SoapObject response = sendSoapRequest(request);

        // Same parse and error handling as the start call, so the caller always gets the payment
        // object back unless sending throws.
        try {
            return parseExternalPaymentResponse(payment, response);
        } catch (ToastException e) {
            SettingsDatabase.INSTANCE.setNextToastMessage(e.getMessage());
            return payment;
        }
    }

    // Asks the service to cancel an external payment; the reply updates the same payment object.
    public ExternalPayment requestCancelExternalPayment(ExternalPayment payment) throws Exception {
        SoapObject inner = createSoapObject("RequestCancelExternalPaymentRequest");
        inner.addProperty(createSoapProperty("externalPaymentId", payment.externalPaymentId.toString()));

        SoapObject request = createSoapObject("requestCancelExternalPayment");
        request.addProperty(getCurrentTerminalSoapProperty());
        request.addProperty(createSoapProperty("request", inner));

        SoapObject response = sendSoapRequest(request);

        try {
            return parseExternalPaymentResponse(payment, response);
        } catch (ToastException e) {
            SettingsDatabase.INSTANCE.setNextToastMessage(e.getMessage());
            return payment;
        }
    }

    // Cancels an external payment and merges the reply into the payment object.
    public ExternalPayment cancelExternalPayment(ExternalPayment payment) throws Exception {
        SoapObject inner = createSoapObject("cancelExternalPaymentRequest");
        inner.addProperty(createSoapProperty("externalPaymentId", payment.externalPaymentId.toString()));

        SoapObject request = createSoapObject("cancelExternalPayment");
        request.addProperty(getCurrentTerminalSoapProperty());
        request.addProperty(createSoapProperty("request", inner));

        SoapObject response = sendSoapRequest(request);

        try {
            return parseExternalPaymentResponse(payment, response);
        } catch (ToastException e) {
            SettingsDatabase.INSTANCE.setNextToastMessage(e.getMessage());
            return payment;
        }
    }

    // Sets the number of sub-tables of one table. Returns true only when the reply's ok element
    // reads true.
    public boolean setSubTableCount(int branchNumber, int tableNumber, int subTableCount) throws Exception {
        SoapObject subTableCountRequest = createSoapObject("SetSubtableCountRequest");
        // The element name brancheNumber is sent exactly as written here.
        subTableCountRequest.addProperty(createSoapProperty("brancheNumber", branchNumber));
        subTableCountRequest.addProperty(createSoapProperty("tableNumber", tableNumber));
        subTableCountRequest.addProperty(createSoapProperty("newSubTableCount", subTableCount));

        SoapObject message = createSoapObject("setSubTableCount");
        message.addProperty(getCurrentTerminalSoapProperty());
        message.addProperty(createSoapProperty("request", subTableCountRequest));

        SoapObject response = sendSoapRequest(message);

        // Any value other than the text true gives false.
        String responseResult = response.getPrimitivePropertyAsString("ok");
        return responseResult.equals("true");
    }

    // Stores one EFT transaction separately. Returns code 0 on OK, -1 with a message on the failed
    // code, and -3 for any other result.
    public StoreSinglyEftTransactionResult storeSinglyEftTransaction(EftTransaction eftTransaction) throws Exception {
        SoapObject request = createSoapObject("storeSinglyEftTransaction");
        request.addProperty(getCurrentTerminalSoapProperty());

        request.addProperty(createSoapProperty("eft-transaction", convertEftTransaction(eftTransaction)));

        SoapObject response = sendSoapRequest(request);

        // Lees de resultaatcode uit.
        String result = getSafeAsString(response, "result");
        String errorMessage = getSafeAsString(response, "errorMessage");

        // The OK result carries the server message, which may be empty.
        if (result.equals("STORE-SINGLY-EFTTRANSACTION-RESULT-OK"))
            return new StoreSinglyEftTransactionResult(0, errorMessage);
        else if (result.equals("STORE-SINGLY-EFTTRANSACTION-RESULT-FAILED")) {
            // A fallback text is filled in before the toast, so the failed case never shows an
            // empty toast.
            if (errorMessage.isEmpty()) {
                errorMessage = "Opslaan mislukt";
            }

            SettingsDatabase.INSTANCE.setNextToastMessage(errorMessage);
            return new StoreSinglyEftTransactionResult(-1, errorMessage);
        }

        // For unknown results the toast is set before the fallback text is applied, so it may be
        // empty while the returned result holds the fallback.
        SettingsDatabase.INSTANCE.setNextToastMessage(errorMessage);

        // The fallback only affects the returned result, not the toast already queued.
        if (errorMessage.isEmpty()) {
            errorMessage = "Obekende fout tijdens opslaan";
        }

        return new StoreSinglyEftTransactionResult(-3, errorMessage);
    }

    // Asks the service to print the last receipt. Returns 0 on OK, -1 when none was found, -2 when
    // it was not queued for printing, -3 otherwise; each failure sets a toast.
    public int printReceipt() throws Exception {
        SoapObject message = createSoapObject("printReceipt");
        message.addProperty(getCurrentTerminalSoapProperty());

        SoapObject response = sendSoapRequest(message);

        String result = "";
        if (response.hasProperty("result"))
            result = response.getPrimitivePropertyAsString("result");

        String errorMessage = "";
        if (response.hasProperty("errorMessage"))
            errorMessage = response.getPrimitivePropertyAsString("errorMessage");

        // compareTo equal to 0 is an exact string match; a missing result is empty and reaches the
        // last branch.
        if (result.compareTo("PRINT-RECEIPT-RESULT-OK") == 0) {
            return 0;
        } else if (result.compareTo("PRINT-RECEIPT-RESULT-NOT-FOUND") == 0) {
            if (errorMessage.length() == 0)
                errorMessage = "Geen laatste afrekenbon gevonden";

            SettingsDatabase.INSTANCE.setNextToastMessage(errorMessage);
            return -1;
        } else if (result.compareTo("PRINT-RECEIPT-RESULT-NOT-PRINTED") == 0) {
            if (errorMessage.length() == 0) {
                // Without an application context the Dutch fallback text is used instead of the
                // string resource.
                if (SettingsDatabase.INSTANCE.getApplicationContext() != null)
                    errorMessage = SettingsDatabase.INSTANCE.getApplicationContext().getString(R.string.receipt_not_placed_in_printer_queue);
                else
                    errorMessage = "Laatste afrekenbon niet in printwachtrij geplaatst";
            }

            SettingsDatabase.INSTANCE.setNextToastMessage(errorMessage);
            return -2;
        } else {
            // Unknown result: the server message, possibly empty, is shown and -3 returned.
            SettingsDatabase.INSTANCE.setNextToastMessage(errorMessage);
        }

        // Reached only from the unknown-result branch.
        return -3;
    }

    // Request naming one table for printing its interim receipt, using the current branch.
    private SoapObject createPrintTableReceiptRequest(final TableNumber tafel) {
        SoapObject obj = createSoapObject("PrintTableReceiptRequest");
        obj.addProperty(createSoapProperty("branchNumber", SettingsDatabase.INSTANCE.getCurrentTerminal().getBranchNumber()));
        obj.addProperty(createSoapProperty("tableNumber", tafel.getTafelNr()));
        obj.addProperty(createSoapProperty("tableSubNumber", tafel.getTafelSubNr()));
        return obj;
    }

    // Identifies the workplace by the current terminal's branch and terminal number.
    private SoapObject GetWorkplaceIdentifier() {
        SoapObject workplaceIdentifierObj = createSoapObject("WorkplaceIdentifier");
        workplaceIdentifierObj.addProperty(createSoapProperty("branchNumber", SettingsDatabase.INSTANCE.getCurrentTerminal().getBranchNumber()));
        workplaceIdentifierObj.addProperty(createSoapProperty("workplaceNumber", SettingsDatabase.INSTANCE.getCurrentTerminal().getTerminalNumber()));
        return workplaceIdentifierObj;
    }

    // Identifies the current employee by number only.
    private SoapObject createEmployeeIdentifier() {

        SoapObject employeeIdentifierObj = createSoapObject("EmployeeIdentifier");
        employeeIdentifierObj.addProperty(createSoapProperty("employeeNumber", SettingsDatabase.INSTANCE.getCurrentEmployeeNumber()));
        return employeeIdentifierObj;
    }

    // The element name is a parameter because the same branch, table and sub-table fields are sent
    // under different type names, such as TableOrderIdentifierElem and TableIdentifier.
    private SoapObject createTableIdentifier(final TableNumber tableNumber, String tableIdentifier) {
        SoapObject obj = createSoapObject(tableIdentifier);
        obj.addProperty(createSoapProperty("branchNumber", SettingsDatabase.INSTANCE.getCurrentTerminal().getBranchNumber()));
        obj.addProperty(createSoapProperty("tableNumber", tableNumber.getTafelNr()));
        obj.addProperty(createSoapProperty("tableSubNumber", tableNumber.getTafelSubNr()));
        return obj;
    }


    // Sets or clears the VIP property of a table. Returns 0 when set, 1 when cleared, and -1 on
    // failure with the server message as toast when present.
    public int makeTableVIP(TableNumber tableNumber, boolean set) throws Exception {

        SoapObject message = createSoapObject("changeTableProperty");

        SoapObject changeTablePropReq = createSoapObject("ChangeTablePropertyReq");

        // Workplace, employee and table identifiers all come from the current settings and the
        // given table number.
        changeTablePropReq.addProperty(createSoapProperty("workplaceIdentifier", GetWorkplaceIdentifier()));
        changeTablePropReq.addProperty(createSoapProperty("employeeIdentifier", createEmployeeIdentifier()));
        changeTablePropReq.addProperty(createSoapProperty("tableIdentifier", createTableIdentifier(tableNumber, "TableIdentifier")));

        // Only the isVip property is sent, so other table properties are left to the service.
        SoapObject tableProperties = createSoapObject("TableProperties");
        tableProperties.addProperty(createSoapProperty("isVip", set));

        changeTablePropReq.addProperty(createSoapProperty("tableProperties", tableProperties));

        // A new random key is made on every call, so two calls are never treated as the same
        // request.
        message.addProperty(createIdempotentSoapProperty("request", changeTablePropReq, generateIdempotencyKey()));

        SoapObject response = sendSoapRequest(message);

        String responseResult = response.getPrimitivePropertySafelyAsString("result");
        if (responseResult.equals("CHANGE-TABLE-PROPERTY-RESULT-OK")) {
            // The return value tells the caller which state was applied, not only that it
            // succeeded.
            return set ? 0 : 1;
        } else {
            String responseError = response.getPrimitivePropertySafelyAsString("errorMessage");
            if (!responseError.isEmpty()) {
                SettingsDatabase.INSTANCE.setNextToastMessage(responseError);
            }
            return -1;
        }
    }

    // Prints a table's interim receipt. Returns 0 on OK, -1 when none exists, -2 when not queued,
    // -3 otherwise; failures show a table-specific toast with any server message on a new line.
    public int printTableReceipt(TableNumber tafel) throws Exception {
        SoapObject message = createSoapObject("printTableReceiptV2");
        message.addProperty(getCurrentTerminalSoapProperty());
        message.addProperty(createSoapProperty("request", createPrintTableReceiptRequest(tafel)));

        SoapObject response = sendSoapRequest(message);

        String result = response.getPrimitivePropertySafelyAsString("result");
        String errorMessage = response.getPrimitivePropertySafelyAsString("errorMessage");

        if (result.compareTo("PRINT-TABLE-RECEIPT-RESULT-OK") == 0) {
            return 0;
        } else if (result.compareTo("PRINT-TABLE-RECEIPT-RESULT-NOT-FOUND") == 0) {
            // The table appears through TableNumber.toString in the message.
            String specificMessage = "Tafel " + tafel + " heeft geen tussenbon";
            if (errorMessage.length() > 0)
                specificMessage += "\n" + errorMessage;
            SettingsDatabase.INSTANCE.setNextToastMessage(specificMessage);
            return -1;
        } else if (result.compareTo("PRINT-TABLE-RECEIPT-RESULT-NOT-PRINTED") == 0) {
            // Same layout as the not-found message: specific text first, server detail on the next
            // line.
            String specificMessage = String.format("Tussenbon van tafel %s niet in printwachtrij geplaatst", tafel);
            if (errorMessage.length() > 0)
                specificMessage += "\n" + errorMessage;
            SettingsDatabase.INSTANCE.setNextToastMessage(specificMessage);
            return -2;
        } else {
            String specificMessage;
            // The format string comes from resources when a context exists, otherwise from the
            // Dutch fallback, with the table filled in either way.
            if (SettingsDatabase.INSTANCE.getApplicationContext() != null)
                specificMessage = String.format(SettingsDatabase.INSTANCE.getApplicationContext().getString(R.string.unknown_error_while_printing_table_ticket_x), tafel);
            else
                specificMessage = String.format(Locale.getDefault(), "Onbekende fout tijdens afdrukken tussenbon van tafel %s", tafel);
            if (errorMessage.length() > 0)
                specificMessage += "\n" + errorMessage;
            SettingsDatabase.INSTANCE.setNextToastMessage(specificMessage);
            return -3;
        }
    }

    // Sends no request; it only stores a fixed highest allowed table number in settings.
    public void GetTableRange() {
        // Fixed value handed to SettingsDatabase as is.
        int highestTableNr = 999999999;
        SettingsDatabase.INSTANCE.setHighestAllowedTableNr(highestTableNr);
    }

    //endregion

    //region Parsing

    private ArrayList<Terminal> parseTerminalListSOAPResponse(SoapObject soapResponse) throws Exception {
        // Turns each top-level child into a Terminal when it has both a branch and a terminal
        // number; other children are skipped.
        ArrayList<Terminal> terminals = new ArrayList<>();

        // Every child is cast to SoapObject, so the reply must hold only objects at this level.
        for (int i = 0; i < soapResponse.getPropertyCount(); i++) {
            SoapObject terminalsPropertyObj = (SoapObject) soapResponse.getProperty(i);

            // Both numbers are required; entries missing either one are dropped silently.
            if (terminalsPropertyObj.hasProperty("branchNumber") && terminalsPropertyObj.hasProperty("terminalNumber")) {
                try {
                    int branchNumber = Integer.parseInt(terminalsPropertyObj.getPrimitivePropertyAsString("branchNumber"));
                    int terminalNumber = Integer.parseInt(terminalsPropertyObj.getPrimitivePropertyAsString("terminalNumber"));
                    // Optional text fields default to an empty string when absent.
                    String branchName = terminalsPropertyObj.hasProperty("branchName") ? terminalsPropertyObj.getPrimitivePropertyAsString("branchName") : "";
                    String terminalName = terminalsPropertyObj.hasProperty("terminalName") ? terminalsPropertyObj.getPrimitivePropertyAsString("terminalName") : "";
                    String terminalStatus = terminalsPropertyObj.hasProperty("terminalStatus") ? terminalsPropertyObj.getPrimitivePropertyAsString("terminalStatus") : "";
                    String gksProductionNumber = terminalsPropertyObj.hasProperty("gksProductionNumber") ? terminalsPropertyObj.getPrimitivePropertyAsString("gksProductionNumber") : "";

                    terminals.add(new Terminal(branchNumber, branchName, terminalNumber, terminalName, new TerminalStatus(terminalStatus), gksProductionNumber));
                } catch (NumberFormatException e) {
                    throw new Exception("Kan terminal niet inlezen vanwege ongeldig nummer: " +
                            terminalsPropertyObj.getPrimitivePropertyAsString("branchNumber") + '.' +
                            terminalsPropertyObj.getPrimitivePropertyAsString("terminalNumber"));
                }
            }
        }

        return terminals;
    }

    // Reads a table number from tableNumber and subNumber; both must be present and numeric or
    // parseInt throws.
    private TableNumber parseTableNumber(SoapObject objToParse) {
        int tableNumber = Integer.parseInt(objToParse.getPrimitivePropertyAsString("tableNumber"));
        int subTableNumber = Integer.parseInt(objToParse.getPrimitivePropertyAsString("subNumber"));
        return new TableNumber(tableNumber, subTableNumber);
    }

    // Turns a cents string into euros with two decimals, or null for null input.
    private BigDecimal parseCentsStrToBigDecimal(String s) {
        if (s != null) {
            long longValue = Long.parseLong(s);
            // valueOf with scale 2 places the decimal point: 1250 becomes 12.50 and -5 becomes
            // -0.05.
            return BigDecimal.valueOf(longValue, 2);
        } else {
            return null;
        }
    }

    // Reads relation number and name; the number must be numeric or parseLong throws.
    private OccupiedTableDetails.Relation parseOccupiedTableDetails_Relation(SoapObject obj) {
        OccupiedTableDetails.Relation relation = new OccupiedTableDetails.Relation();
        // relationNumber is required once a relation element exists.
        relation.relationNumber = Long.parseLong(obj.getPrimitivePropertyAsString("relationNumber"));
        relation.relationName = obj.getPrimitivePropertyAsString("relationName");
        return relation;
    }

    private OccupiedTableDetails.Course parseOccupiedTableDetails_Course(SoapObject obj) {
        OccupiedTableDetails.Course course = new OccupiedTableDetails.Course();
        course.number = Integer.parseInt(obj.getPrimitivePropertyAsString("number"));
        course.name = obj.getPrimitivePropertyAsString("name");
        course.abbreviation = obj.getPrimitivePropertyAsString("abbreviation");
        return course;
    }

    // Parses the details of an occupied table. The timestamps, amounts and two flags are read as
    // required fields; guest count, relation, current course and VIP flag are optional.
    private OccupiedTableDetails parseOccupiedTableDetails(SoapObject objToParse) {
        OccupiedTableDetails occupiedTableDetails = new OccupiedTableDetails();

        // Attributen die altijd worden teruggestuurd.
        occupiedTableDetails.created = parseSoapDate((SoapObject) objToParse.getProperty("createTimestamp"));
        occupiedTableDetails.changed = parseSoapDate((SoapObject) objToParse.getProperty("changeTimestamp"));
        // Amounts arrive in cents and become two-decimal euros: 4595 becomes 45.95.
        occupiedTableDetails.totalIncl = parseCentsStrToBigDecimal(objToParse.getPrimitivePropertyAsString("totalInclAmount"));
        occupiedTableDetails.totalExcl = parseCentsStrToBigDecimal(objToParse.getPrimitivePropertyAsString("totalExclAmount"));
        occupiedTableDetails.prepaid = parseCentsStrToBigDecimal(objToParse.getPrimitivePropertyAsString("prepaidAmount"));
        // Boolean.parseBoolean treats anything but true, ignoring case, as false.
        occupiedTableDetails.dishesReady = Boolean.parseBoolean(objToParse.getPrimitivePropertyAsString("dishesReady"));
        occupiedTableDetails.receiptPrinted = Boolean.parseBoolean(objToParse.getPrimitivePropertyAsString("receiptPrinted"));

        // Attributen die soms ontbreken.
        String nrOfGuests = getSafeAsString(objToParse, "numberOfGuests");
        // Without a guest count the details keep their default value.
        if (!nrOfGuests.isEmpty())
            occupiedTableDetails.numberOfGuests = Integer.parseInt(nrOfGuests);

        // getPropertySafely with a null default returns null when the element is absent, which
        // skips the relation.
        SoapObject relationObj = (SoapObject) objToParse.getPropertySafely("relation", null);
        if (relationObj != null) {
            occupiedTableDetails.relation = parseOccupiedTableDetails_Relation(relationObj);
        }

        SoapObject courseObj = (SoapObject) objToParse.getPropertySafely("currentCourse", null);
        if (courseObj != null) {
            occupiedTableDetails.currentCourse = parseOccupiedTableDetails_Course(courseObj);
        }

        // A missing isVip element reads as false, since parseBoolean gives false for anything
        // other than true.
        occupiedTableDetails.isVip = Boolean.parseBoolean(objToParse.getPropertySafelyAsString("isVip"));

        return occupiedTableDetails;
    }

    // Parses one sub-table: number and state, name, card number when non-empty, and details when
    // present.
    private SubTable parseSubTable(SoapObject objToParse) {
        SubTable subTable = new SubTable();

        // Actuele waarden uitlezen.
        subTable.tableNumber = parseTableNumber((SoapObject) objToParse.getProperty("tableNumber"));
        subTable.state = TableState.fromString(getSafeAsString(objToParse, "state"));
        subTable.tableName = getSafeAsString(objToParse, "tableName");

        // An empty card number is treated as absent, leaving the field at its default.
        if (objToParse.hasProperty("cardNumber")) {
            String cardNumber = objToParse.getPrimitivePropertyAsString("cardNumber");
            if (!cardNumber.isEmpty())
                subTable.cardNumber = cardNumber;
        }

        // Details are only present for occupied sub-tables; otherwise the field keeps its default.
        SoapObject detailsObj = (SoapObject) objToParse.getPropertySafely("details", null);
        if (detailsObj != null) {
            subTable.details = parseOccupiedTableDetails(detailsObj);
        }

        return subTable;
    }

    // Every child of the collection is parsed as a sub-table, in reply order.
    private ArrayList<SubTable> parseSubTables(SoapObject objToParse) {
        ArrayList<SubTable> subTables = new ArrayList<>();

        int subTableCount = objToParse.getPropertyCount();
        for (int i = 0; i < subTableCount; i++) {
            SoapObject obj2 = (SoapObject) objToParse.getProperty(i);
            SubTable subTable = parseSubTable(obj2);
            subTables.add(subTable);
        }

        return subTables;
    }

    // Parses one whole table. The number and both sub-table counts must be numeric, since an empty
    // value makes parseInt throw.
    private WholeTable parseWholeTable(SoapObject objToParse) {
        WholeTable wholeTable = new WholeTable();

        // The safe getter gives an empty string when missing, and parseInt on it throws
        // NumberFormatException.
        wholeTable.number = Integer.parseInt(objToParse.getPrimitivePropertySafelyAsString("number"));
        String s = objToParse.getPrimitivePropertySafelyAsString("onFloorPlan");
        // A missing onFloorPlan element counts as true; only an explicit other value hides the
        // table.
        wholeTable.onFloorPlan = s.length() == 0 || s.equals("true");
        wholeTable.askName = objToParse.getPrimitivePropertySafelyAsString("askName").equals("true");
        // Standard and current sub-table counts are kept apart so the UI can tell extra sub-tables
        // from the default.
        wholeTable.standardSubTableCount = Integer.parseInt(objToParse.getPrimitivePropertySafelyAsString("standardSubTableCount"));
        wholeTable.currentSubTableCount = Integer.parseInt(objToParse.getPrimitivePropertySafelyAsString("currentSubTableCount"));

        // Without a subTables element the table keeps its default sub-table list.
        SoapObject subTableCollection = (SoapObject) objToParse.getPropertySafely("subTables", null);
        if (subTableCollection != null) {
            wholeTable.subTables = parseSubTables(subTableCollection);
        }

        return wholeTable;
    }

    // Builds a SparseArray of whole tables from the top-level children, keyed by table number.
    private SparseArray<WholeTable> parseTableListSOAPResponse(SoapObject soapResponse) {
        SparseArray<WholeTable> tables = new SparseArray<>();

        int tableCount = soapResponse.getPropertyCount();
        for (int i = 0; i < tableCount; i++) {
            SoapObject tableObj = (SoapObject) soapResponse.getProperty(i);

            WholeTable wholeTable = parseWholeTable(tableObj);

            // put replaces an existing key, so for a repeated table number the last one in the
            // reply wins.
            tables.put(wholeTable.number, wholeTable);
        }

        return tables;
    }

    // Turns top-level children into courses; entries missing number, name or abbreviation are
    // skipped.
    private ArrayList<Course> parseCourseListSOAPResponse(SoapObject soapResponse) throws Exception {
        ArrayList<Course> courses = new ArrayList<>();

        for (int i = 0; i < soapResponse.getPropertyCount(); i++) {
            SoapObject coursesPropertyObj = (SoapObject) soapResponse.getProperty(i);

            // All three fields are required; partial entries are dropped silently.
            if (coursesPropertyObj.hasProperty("number") && coursesPropertyObj.hasProperty("name") && coursesPropertyObj.hasProperty("abbreviation")) {
                try {
                    int num = Integer.parseInt(coursesPropertyObj.getPrimitivePropertyAsString("number"));
                    String name = coursesPropertyObj.getPrimitivePropertyAsString("name");
                    String abbreviation = coursesPropertyObj.getPrimitivePropertyAsString("abbreviation");

                    // Without a sequence number, the course number is used as the sequence.
                    int sequenceNumber = (coursesPropertyObj.hasProperty("sequenceNumber") ? Integer.parseInt(coursesPropertyObj.getPrimitivePropertyAsString("sequenceNumber")) : num);
                    boolean isPresent = (coursesPropertyObj.hasProperty("isPresent") ? coursesPropertyObj.getPrimitivePropertyAsString("isPresent").equals("true") : false);
                    boolean isRequested = (coursesPropertyObj.hasProperty("isRequested") ? coursesPropertyObj.getPrimitivePropertyAsString("isRequested").equals("true") : false);

                    // The next-course flag is false in this general list; only the table order
                    // course list sets it.
                    courses.add(new Course(num, name, abbreviation, sequenceNumber, isPresent, isRequested, false));
                } catch (NumberFormatException e) {
                    throw new Exception("Kan gang niet inlezen vanwege ongeldig nummer: " +
                            coursesPropertyObj.getPrimitivePropertyAsString("number"));
                }
            }
        }

        return courses;
    }

    // Reads the paymentMethodList element; entries need method, description and button text,
    // others are skipped.
    private ArrayList<PaymentMethod> parsePaymentMethodsSOAPResponse(SoapObject soapResponse) {
        ArrayList<PaymentMethod> methods = new ArrayList<>();

        if (soapResponse.hasProperty("paymentMethodList")) {
            SoapObject paymentMethodListObj = (SoapObject) soapResponse.getProperty("paymentMethodList");

            for (int i = 0; i < paymentMethodListObj.getPropertyCount(); i++) {
                SoapObject methodObj = (SoapObject) paymentMethodListObj.getProperty(i);

                // Entries without all three required fields are left out.
                if (methodObj.hasProperty("method") && methodObj.hasProperty("description") && methodObj.hasProperty("buttonText")) {
                    String method = methodObj.getPrimitivePropertyAsString("method");
                    String description = methodObj.getPrimitivePropertyAsString("description");
                    String buttonText = methodObj.getPrimitivePropertyAsString("buttonText");
                    // A missing allowNegativeAmount means negative amounts are allowed; a missing
                    // webhook flag means no webhook.
                    boolean allowNegativeAmount = methodObj.hasProperty("allowNegativeAmount") ? methodObj.getPrimitivePropertyAsString("allowNegativeAmount").equals("true") : true;
                    boolean hasExternalPaymentWebhook = methodObj.hasProperty("hasExternalPaymentWebhook") ? methodObj.getPrimitivePropertyAsString("hasExternalPaymentWebhook").equals("true") : false;
                    methods.add(new PaymentMethod(method, description, buttonText, allowNegativeAmount, hasExternalPaymentWebhook));
                }
            }
        }

        return methods;
    }

    // Reads only active BPE payment methods; all other types and inactive ones are skipped.
    private ArrayList<BpePaymentMethod> parseBpePaymentMethodsSOAPResponse(SoapObject soapResponse) {
        ArrayList<BpePaymentMethod> methods = new ArrayList<>();

        if (soapResponse.hasProperty("paymentMethodList")) {
            SoapObject paymentMethodListObj = (SoapObject) soapResponse.getProperty("paymentMethodList");

            for (int i = 0; i < paymentMethodListObj.getPropertyCount(); i++) {
                SoapObject methodObj = (SoapObject) paymentMethodListObj.getProperty(i);

                // The presence checks are evaluated first, so the two value comparisons only run
                // on entries that have type and active.
                if (methodObj.hasProperty("type") && methodObj.hasProperty("method") && methodObj.hasProperty("description") && methodObj.hasProperty("buttonText") && methodObj.hasProperty("active") &&
                        methodObj.getPrimitivePropertyAsString("type").equals("PAYMENT-METHOD-TYPE-BPE") &&
                        methodObj.getPrimitivePropertyAsString("active").equals("true")) {
                    String method = methodObj.getPrimitivePropertyAsString("method");
                    String description = methodObj.getPrimitivePropertyAsString("description");
                    String buttonText = methodObj.getPrimitivePropertyAsString("buttonText");

                    methods.add(new BpePaymentMethod(method, description, buttonText));
                }
            }
        }

        return methods;
    }

    // Parses the messageList element into Message objects, using defaults for every missing field.
    private ArrayList<Message> parseMessagesSOAPResponse(SoapObject soapResponse) {
        ArrayList<Message> result = new ArrayList<>();

        if (soapResponse.hasProperty("messageList")) {
            SoapObject messageListObj = (SoapObject) soapResponse.getProperty("messageList");

            for (int i = 0; i < messageListObj.getPropertyCount(); i++) {
                SoapObject messageObj = (SoapObject) messageListObj.getProperty(i);

                // Defaults: id 0, empty strings, current time for both timestamps, info type.
                long messageId = 0;
                String apiIdent = "";
                String sender = "";
                String text = "";
                // A missing timestamp therefore shows as the moment of parsing, not as an empty
                // date.
                Date createTimestamp = new Date();
                Date deliverTimestamp = new Date();
                // Display start and end are not read from the reply and stay 0 for every message.
                int displayStarts = 0;
                int displayEnds = 0;
                Message.MessageTypes type = Message.MessageTypes.MESSAGE_TYPE_INFO;

                // The id must be numeric when present, or parseLong throws and the whole parse
                // fails.
                if (messageObj.hasProperty("messageId"))
                    messageId = Long.parseLong(messageObj.getPrimitivePropertyAsString("messageId"));

                if (messageObj.hasProperty("apiIdent"))
                    apiIdent = messageObj.getPrimitivePropertyAsString("apiIdent");

                if (messageObj.hasProperty("sender"))
                    sender = messageObj.getPrimitivePropertyAsString("sender");

                if (messageObj.hasProperty("text"))
                    text = messageObj.getPrimitivePropertyAsString("text");

                if (messageObj.hasProperty("createTimestamp")) {
                    SoapObject soapObj = (SoapObject) messageObj.getProperty("createTimestamp");
                    createTimestamp = parseSoapDate(soapObj);
                }

                if (messageObj.hasProperty("deliverTimestamp")) {
                    SoapObject soapObj = (SoapObject) messageObj.getProperty("deliverTimestamp");
                    deliverTimestamp = parseSoapDate(soapObj);
                }

                // Unknown type strings fall back to info in parseMessageType.
                if (messageObj.hasProperty("messageType")) {
                    String messageType = messageObj.getPrimitivePropertyAsString("messageType");
                    type = parseMessageType(messageType);
                }

                result.add(new Message(messageId, apiIdent, sender, text, createTimestamp, deliverTimestamp, displayStarts, displayEnds, type));
            }
        }

        return result;
    }

    // Turns every top-level child into an ArticleStock, leaving fields at their defaults when
    // absent.
    private ArrayList<ArticleStock> parseStockSOAPResponse(SoapObject soapResponse) {
        ArrayList<ArticleStock> result = new ArrayList<>();

        for (int i = 0; i < soapResponse.getPropertyCount(); i++) {
            SoapObject stockObj = (SoapObject) soapResponse.getProperty(i);

            ArticleStock stock = new ArticleStock();

            // Article number and stock id are only set when present.
            if (stockObj.hasProperty("articleNumber"))
                stock.articleNumber = Long.parseLong(stockObj.getPrimitivePropertyAsString("articleNumber"));

            if (stockObj.hasProperty("stockId"))
                stock.stockId = Long.parseLong(stockObj.getPrimitivePropertyAsString("stockId"));

            if (stockObj.hasProperty("amountFree")) {
                // The free amount arrives as an integer plus a separate count of decimal places.
                long amountLong = Long.parseLong(stockObj.getPrimitivePropertyAsString("amountFree"));
                int decimalPlaces = (stockObj.hasProperty("decimalPlacesFree") ? Integer.parseInt(stockObj.getPrimitivePropertyAsString("decimalPlacesFree")) : 0);
                // valueOf with a scale restores the decimal: amount 1234 with 2 places gives
                // 12.34; without the places field the scale is 0.
                stock.amountFree = BigDecimal.valueOf(amountLong, decimalPlaces);
            }

            result.add(stock);
        }

        return result;
    }

    // Turns children with a number into Employee objects; names are trimmed with mplusTrim and
    // permissions default to allowed.
    private ArrayList<Employee> parseEmployeeListSOAPResponse(SoapObject soapResponse) throws Exception {
        ArrayList<Employee> employees = new ArrayList<>();

        for (int i = 0; i < soapResponse.getPropertyCount(); i++) {
            SoapObject employeeObj = (SoapObject) soapResponse.getProperty(i);

            // Entries without a number are skipped silently.
            if (employeeObj.hasProperty("number")) {
                try {
                    long number = Long.parseLong(employeeObj.getPrimitivePropertyAsString("number"));
                    String loginName = (employeeObj.hasProperty("loginname") ? employeeObj.getPrimitivePropertyAsString("loginname") : "");
                    String name = (employeeObj.hasProperty("name") ? employeeObj.getPrimitivePropertyAsString("name") : "");
                    // Each permission is true unless the reply sends it with a value other than
                    // true.
                    boolean allowNegativeOrdering = employeeObj.hasProperty("allowNegativeOrdering") ? employeeObj.getPrimitivePropertyAsString("allowNegativeOrdering").equals("true") : true;
                    boolean allowTableRetour = employeeObj.hasProperty("allowTableRetour") ? employeeObj.getPrimitivePropertyAsString("allowTableRetour").equals("true") : true;
                    boolean allowNextCourse = employeeObj.hasProperty("allowNextCourse") ? employeeObj.getPrimitivePropertyAsString("allowNextCourse").equals("true") : true;
                    boolean allowSplit = employeeObj.hasProperty("allowSplit") ? employeeObj.getPrimitivePropertyAsString("allowSplit").equals("true") : true;
                    boolean allowPay = employeeObj.hasProperty("allowPay") ? employeeObj.getPrimitivePropertyAsString("allowPay").equals("true") : true;

                    // The final constructor argument is always true for employees loaded here.
                    employees.add(new Employee(number, mplusTrim(name), mplusTrim(loginName), allowNegativeOrdering, allowTableRetour, allowNextCourse, allowSplit, allowPay, true));
                } catch (NumberFormatException e) {
                    throw new Exception("Kan medewerker niet inlezen vanwege ongeldig nummer: " +
                            employeeObj.getPrimitivePropertyAsString("number"));
                }
            }
        }

        return employees;
    }


    // Fills a new TerminalSettings from the reply; settings absent from the reply keep the
    // object's defaults.
    private TerminalSettings parseTerminalSettingsSOAPResponse(SoapObject soapResponse) {
        TerminalSettings settings = new TerminalSettings();
        if (soapResponse.hasProperty("condenseLines"))
            settings.setCondenseLines(soapResponse.getPrimitivePropertyAsString("condenseLines"));

        if (soapResponse.hasProperty("alwaysCreateCounterLine"))
            settings.setAlwaysCreateReversalLine(soapResponse.getPrimitivePropertyAsString("alwaysCreateCounterLine").equals("true"));

        if (soapResponse.hasProperty("addSubarticlePricesToCombinedArticles"))
            settings.setAddSubarticlePricesToCombinedArticles(soapResponse.getPrimitivePropertyAsString("addSubarticlePricesToCombinedArticles").equals("true"));

        if (soapResponse.hasProperty("allowPrepay"))
            settings.setAllowPrepay(soapResponse.getPrimitivePropertyAsString("allowPrepay").equals("true"));

        if (soapResponse.hasProperty("askForNumberOfGuests"))
            settings.setAskForNumberOfGuests(soapResponse.getPrimitivePropertyAsString("askForNumberOfGuests").equals("true"));

        if (soapResponse.hasProperty("requireNumberOfGuests"))
            settings.setRequireNumberOfGuests(soapResponse.getPrimitivePropertyAsString("requireNumberOfGuests").equals("true"));

        if (soapResponse.hasProperty("unknownTableAction"))
            settings.setUnknownTableAction(soapResponse.getPrimitivePropertyAsString("unknownTableAction"));

        if (soapResponse.hasProperty("askToKeepTableName"))
            settings.setAskToKeepTableName(soapResponse.getPrimitivePropertyAsString("askToKeepTableName").equals("true"));

        if (soapResponse.hasProperty("showTotalAmountOnTable"))
            settings.setShowTotalAmountOnTable(soapResponse.getPrimitivePropertyAsString("showTotalAmountOnTable").equals("true"));

        if (soapResponse.hasProperty("showPrepaidAmountOnTable"))
            settings.setShowPrepaidAmountOnTable(soapResponse.getPrimitivePropertyAsString("showPrepaidAmountOnTable").equals("true"));

        if (soapResponse.hasProperty("splitLineOnAddPreparationMethod"))
            settings.setSplitLineOnAddPreparationMethod(soapResponse.getPrimitivePropertyAsString("splitLineOnAddPreparationMethod").equals("true"));

        if (soapResponse.hasProperty("directPaymentMode"))
            settings.setDirectPaymentMode(soapResponse.getPrimitivePropertyAsString("directPaymentMode").equals("true"));

        if (soapResponse.hasProperty("directPaymentModeAllowTableSelection"))
            settings.setDirectPaymentModeAllowTableSelection(soapResponse.getPrimitivePropertyAsString("directPaymentModeAllowTableSelection").equals("true"));

        // A non-numeric table number is ignored, leaving the default in place.
        if (soapResponse.hasProperty("directPaymentModeTableNumber")) {
            try {
                // Only a successful parse reaches the setter.
                int tableNumber = Integer.parseInt(soapResponse.getPrimitivePropertyAsString("directPaymentModeTableNumber"));
                settings.setDirectPaymentModeTableNumber(tableNumber);
            } catch (NumberFormatException ignored) {
            }
        }

        if (soapResponse.hasProperty("branchHasKitchenScreen"))
            settings.setBranchHasKitchenScreen(soapResponse.getPrimitivePropertyAsString("branchHasKitchenScreen").equals("true"));

        if (soapResponse.hasProperty("onlyQuantityButtons"))
            settings.setOnlyQuantityButtons(soapResponse.getPrimitivePropertyAsString("onlyQuantityButtons").equals("true"));

        // dayStockBehaviour is always set, with an empty string when absent, for TerminalSettings
        // to interpret.
        settings.setDayStockBehaviour(soapResponse.getPrimitivePropertySafelyAsString("dayStockBehaviour"));
        if (soapResponse.hasProperty("dayStockShowAvailableStock"))
            settings.dayStockShowAvailableStock = soapResponse.getPrimitivePropertyAsString("dayStockShowAvailableStock").equals("true");

        return settings;
    }

    // Reads word and alias pairs from the first child of the reply into a map.
    private HashMap<String, String> parseWordAliasesSOAPResponse(SoapObject soapResponse) {
        HashMap<String, String> loadedWordAliases = new HashMap<>();

        // An empty reply gives an empty map.
        if (soapResponse.getPropertyCount() >= 1) {
            SoapObject wordAliasRoot = (SoapObject) soapResponse.getProperty(0);
            for (int i = 0; i < wordAliasRoot.getPropertyCount(); i++) {
                SoapObject soapObj = (SoapObject) wordAliasRoot.getProperty(i);

                String word = soapObj.hasProperty("word") ? soapObj.getPrimitivePropertyAsString("word") : "";
                String alias = soapObj.hasProperty("alias") ? soapObj.getPrimitivePropertyAsString("alias") : "";

                // Pairs with an empty word or an empty alias are skipped; a repeated word keeps
                // the last alias.
                if (!(word.equals("") || alias.equals(""))) {
                    loadedWordAliases.put(word, alias);
                }
            }
        }

        return loadedWordAliases;
    }

    // Parses one button layout: grid sizes, default groups, name and the nested main groups. The
    // last key and value read are kept so a NumberFormatException can be rethrown with the field
    // that failed.
    private ButtonLayout parseButtonLayoutSOAPResponse(SoapObject soapResponseProperty) throws Exception {
        // key and val are updated before each parse so the error message names the failing field.
        String val = "";
        String key = "";
        try {
            // Start time for the elapsed-time log line at the end.
            long start = System.nanoTime();

            ButtonLayout buttonLayout = new ButtonLayout();

            // Each count is optional; a missing one keeps the ButtonLayout default.
            key = "buttonColumnCount";
            if (soapResponseProperty.hasProperty("buttonColumnCount")) {
                val = soapResponseProperty.getPrimitivePropertyAsString("buttonColumnCount");
                buttonLayout.buttonColumnCount = Integer.parseInt(val);
            }
            key = "buttonRowCount";
            if (soapResponseProperty.hasProperty("buttonRowCount")) {
                val = soapResponseProperty.getPrimitivePropertyAsString("buttonRowCount");
                buttonLayout.buttonRowCount = Integer.parseInt(val);
            }

            key = "mainGroupColumnCount";
            if (soapResponseProperty.hasProperty("mainGroupColumnCount")) {
                val = soapResponseProperty.getPrimitivePropertyAsString("mainGroupColumnCount");
                buttonLayout.mainGroupColumnCount = Integer.parseInt(val);
            }
            key = "mainGroupRowCount";
            if (soapResponseProperty.hasProperty("mainGroupRowCount")) {
                val = soapResponseProperty.getPrimitivePropertyAsString("mainGroupRowCount");
                buttonLayout.mainGroupRowCount = Integer.parseInt(val);
            }

            key = "subGroupColumnCount";
            if (soapResponseProperty.hasProperty("subGroupColumnCount")) {
                val = soapResponseProperty.getPrimitivePropertyAsString("subGroupColumnCount");
                buttonLayout.subGroupColumnCount = Integer.parseInt(val);
            }
            key = "subGroupRowCount";
            if (soapResponseProperty.hasProperty("subGroupRowCount")) {
                val = soapResponseProperty.getPrimitivePropertyAsString("subGroupRowCount");
                buttonLayout.subGroupRowCount = Integer.parseInt(val);
            }

            key = "defaultMainGroup";
            if (soapResponseProperty.hasProperty("defaultMainGroup")) {
                val = soapResponseProperty.getPrimitivePropertyAsString("defaultMainGroup");
                buttonLayout.defaultMainGroupIndex = Integer.parseInt(val);
            }
            key = "defaultSubGroup";
            if (soapResponseProperty.hasProperty("defaultSubGroup")) {
                val = soapResponseProperty.getPrimitivePropertyAsString("defaultSubGroup");
                buttonLayout.defaultSubGroupIndex = Integer.parseInt(val);
            }
            key = "name";
            val = soapResponseProperty.getPrimitivePropertySafelyAsString("name");
            buttonLayout.name = val;
            key = "mainGroupList";
            if (soapResponseProperty.hasProperty("mainGroupList")) {
                SoapObject soapObj = (SoapObject) soapResponseProperty.getProperty("mainGroupList");
                parseSoapMainGroupList(buttonLayout, soapObj);
            }
            // Logs the parse duration in nanoseconds under the SOAP tag.
            Log.i("SOAP", "delta T " + (System.nanoTime() - start));
            return buttonLayout;
        } catch (NumberFormatException nfex) {
            throw new Exception("Kan snelknoppen niet inlezen vanwege ongeldige waarde voor " + key + ": " + val);
        }
    }

    // Joins words with newlines, skipping empty or space-only words except the last, which is
    // trimmed. For the words Cola, empty, Zero the result is Cola, a newline, then Zero.
    private String implodeString(String... strings) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < strings.length - 1; i++) {
            // matches with a space-star pattern also accepts the empty string that a double space
            // leaves in the array.
            if (strings[i].matches(" *"))
                continue;
            sb.append(strings[i])
                    .append("\n");
        }
        // The last element is appended without a trailing newline.
        sb.append(strings[strings.length - 1].trim());
        return sb.toString();
    }

    // Splits a button text into one word per line when the splitArticleButtonText preference is
    // on; otherwise returns it unchanged.
    private String splitString(String val) {
        // The preference is read on every call, so changes apply to the next parse without
        // restart.
        if (!PreferenceManager.getDefaultSharedPreferences(SettingsDatabase.INSTANCE.getApplicationContext()).getBoolean("splitArticleButtonText", false)) {
            return val;
        }
        // Splits on single spaces, so consecutive spaces yield empty parts that implodeString
        // skips.
        return implodeString(val.split(" "));
    }

    // Parses the main groups of a layout in reply order, with fallbacks for missing name, colour
    // and position, and then their sub-groups.
    private void parseSoapMainGroupList(ButtonLayout buttonLayout, SoapObject soapRespProp) throws Exception {
        String val = "";
        String key = "";
        try {

            for (int a = 0; a < soapRespProp.getPropertyCount(); a++) {
                SoapObject soapObj = (SoapObject) soapRespProp.getProperty(a);

                // The fallback name uses a one-based index, so the first unnamed group is Groep 1.
                String name = "Groep " + (a + 1); // In geval dat ontbreekt. Zodat er wat getoond wordt.
                key = "name";
                if (soapObj.hasProperty("name")) {
                    val = soapObj.getPrimitivePropertyAsString("name");
                    name = val;
                    name = splitString(name);
                }
                key = "colour";
                int colour = Color.LTGRAY;
                if (soapObj.hasProperty("colour")) {
                    // val keeps the colour's text form only for the error message; the colour
                    // itself is parsed from the nested object.
                    val = soapObj.getPrimitivePropertyAsString("colour");
                    colour = parseSoapColour((SoapObject) soapObj.getProperty("colour"));
                }
                key = "column";
                int column = 0;
                if (soapObj.hasProperty("column")) {
                    val = soapObj.getPrimitivePropertyAsString("column");
                    column = Integer.parseInt(soapObj.getPrimitivePropertyAsString("column"));
                }
                key = "row";
                int row = 0;
                if (soapObj.hasProperty("row")) {
                    val = soapObj.getPrimitivePropertyAsString("row");
                    row = Integer.parseInt(soapObj.getPrimitivePropertyAsString("row"));
                }

                // The same colour is passed three times to LayoutMainGroup.
                LayoutMainGroup mgroup = new LayoutMainGroup(mplusTrim(name), column, row, colour, colour, colour);
                key = "subGroupList";
                if (soapObj.hasProperty("subGroupList")) {
                    SoapObject soapObj2 = (SoapObject) soapObj.getProperty("subGroupList");
                    parseSoapSubGroupList(soapObj2, mgroup);
                }
                // Groups are added in reply order, after their sub-groups are filled.
                buttonLayout.mainGroups.add(mgroup);
            }
        } catch (NumberFormatException nfex) {
            throw new Exception("Kan snelknoppen niet inlezen vanwege ongeldige waarde voor " + key + ": " + val);
        }
    }

    // Parses the sub-groups of a main group. Column and row are required; an empty value fails
    // parseInt and is rethrown naming the field.
    private void parseSoapSubGroupList(SoapObject soapRespProp, LayoutMainGroup mainGroup) throws Exception {
        String val = "";
        String key = "";
        try {
            for (int b = 0; b < soapRespProp.getPropertyCount(); b++) {
                SoapObject soapObj = (SoapObject) soapRespProp.getProperty(b);
                key = "name";
                // A missing name becomes an empty string before splitting.
                val = getSafeAsString(soapObj, "name");
                String name = val;
                name = splitString(name);

                key = "colour";
                int colour = Color.LTGRAY;

                if (soapObj.hasProperty("colour")) {
                    val = soapObj.getPrimitivePropertyAsString("colour");
                    colour = parseSoapColour((SoapObject) soapObj.getProperty("colour"));
                }
                key = "column";
                // getSafeAsString gives an empty string when the column is missing, and parseInt
                // on that throws.
                val = getSafeAsString(soapObj, "column");
                int column = Integer.parseInt(val);
                key = "row";
                val = getSafeAsString(soapObj, "row");
                int row = Integer.parseInt(val);

                // The sub-group is added to its main group before its buttons are parsed.
                LayoutSubGroup lsg = new LayoutSubGroup(column, row, mplusTrim(name), colour);
                mainGroup.subGroups.add(lsg);
                key = "buttonList";

                if (soapObj.hasProperty("buttonList")) {
                    SoapObject soapObj2 = (SoapObject) soapObj.getProperty("buttonList");
                    parseSoapButtonList(soapObj2, lsg);
                }
            }
        } catch (NumberFormatException nfex) {
            throw new Exception("Kan snelknoppen niet inlezen vanwege ongeldige waarde voor " + key + ": " + val);
        }
    }

    // Parses a sub-group's buttons. Missing numbers become 0 and missing flags false through the
    // safe getters.
    private void parseSoapButtonList(SoapObject buttonList, LayoutSubGroup parent) throws Exception {
        try {
            for (int c = 0; c < buttonList.getPropertyCount(); c++) {
                SoapObject buttonObj = (SoapObject) buttonList.getProperty(c);

                // Names are trimmed with mplusTrim so inner newlines survive.
                String name = getSafeAsString(buttonObj, "name");
                long number = getSafeAsLong(buttonObj, "articleNumber");
                int column = getSafeAsInt(buttonObj, "column");
                int row = getSafeAsInt(buttonObj, "row");
                boolean askForText = getSafeAsBoolean(buttonObj, "askForText");
                boolean isPreparationMethod = getSafeAsBoolean(buttonObj, "isPreparationMethod");
                boolean isTableComment = getSafeAsBoolean(buttonObj, "isTableComment");
                boolean showAvailableStock = getSafeAsBoolean(buttonObj, "showAvailableStock");
                boolean isDayStockArticle = getSafeAsBoolean(buttonObj, "isDayStockArticle");

                // Buttons without a colour object keep light grey.
                int colour = Color.LTGRAY;
                // Only a nested object is parsed as a colour; a primitive value is ignored.
                Object o = buttonObj.getPropertySafely("colour", null);
                if (o instanceof SoapObject) {
                    colour = parseSoapColour((SoapObject) o);
                }

                LayoutButton layoutButton = new LayoutButton(
                        number, column, row, colour, mplusTrim(name), askForText, isPreparationMethod, isTableComment,
                        showAvailableStock, isDayStockArticle);
                parent.addStoreButton(layoutButton);

            }
        } catch (NumberFormatException nfex) {
            // Wraps a number error with the original cause, without naming the field.
            throw new Exception("Kan snelknoppen niet inlezen vanwege ongeldige waarde", nfex);
        }
    }

    // Reads red, green and blue from a colour object; if any channel is missing the colour is
    // light grey.
    private int parseSoapColour(SoapObject colourObj) {
        // -1 marks a channel not yet seen, since valid channel values are never negative.
        int r = -1;
        int g = -1;
        int b = -1;

        int count = colourObj.getPropertyCount();

        // One PropertyInfo is reused and refilled for every index.
        PropertyInfo propertyInfo = new PropertyInfo();
        for (int i = 0; i < count; i++) {
            // Fills the reused PropertyInfo with name and value of the property at index i.
            colourObj.getPropertyInfo(i, propertyInfo);
            String key = propertyInfo.getName();
            if (key != null) {
                // Each value is read through its text form and parsed as an int.
                String val = propertyInfo.getValue().toString();
                switch (key) {
                    case "red":
                        r = Integer.parseInt(val);
                        break;
                    case "green":
                        g = Integer.parseInt(val);
                        break;
                    case "blue":
                        b = Integer.parseInt(val);
                        break;
                }
            }
        }

        // All three channels must be present; e.g. red 255, green 0, blue missing gives light
        // grey.
        if (r != -1 && g != -1 && b != -1) {
            return Color.rgb(r, g, b);
        }
        return Color.LTGRAY;
    }

    // Parses each child as an article and keeps the ones that have a number.
    private ArrayList<MplusArticle> parseArticlesSOAPResponse(SoapObject soapRespProp) {

        ArrayList<MplusArticle> articles = new ArrayList<>();

        for (int a = 0; a < soapRespProp.getPropertyCount(); a++) {

            SoapObject childObj = (SoapObject) soapRespProp.getProperty(a);

            // Children without a number come back as null and are left out.
            MplusArticle article = ParseSimpleArticle(childObj);
            if (article != null)
                articles.add(article);

        }
        return articles;
    }

    // Parses one article from its properties by name; returns null when the number is missing.
    // Unknown property names are ignored.
    private MplusArticle ParseSimpleArticle(SoapObject obj) {


        // The number is required; without it the article is not created.
        if (obj.hasProperty("number")) {
            long number = Long.parseLong(obj.getPrimitivePropertyAsString("number"));
            ArrayList<PreparationGroup> prepgroups = new ArrayList<>();
            String pluNumberString = "";
            String nameString = "";
            // Defaults: no course (-1), price 0, empty texts and no component articles.
            int course = -1;
            int priceIncl = 0;
            String specialPrice = "";
            boolean showPreparationMethodsDirectly = false;
            boolean showPreparationMethodsPerGroup = false;
            String buttonText = "";
            int turnoverGroup = 0;
            ArrayList<ComponentArticle> componentArticles = new ArrayList<>();

            int propcount = obj.getPropertyCount();

            // One PropertyInfo is reused across all properties of the article.
            PropertyInfo propertyInfo = new PropertyInfo();
            for (int i = 0; i < propcount; i++) {
                obj.getPropertyInfo(i, propertyInfo);
                String key = propertyInfo.getName();
                if (key != null) {
                    // The text form is taken for every property, including nested objects, and
                    // only used by the primitive cases.
                    String val = propertyInfo.getValue().toString();
                    switch (key) {
                        case "pluNumber":
                            pluNumberString = val;
                            break;
                        case "name":
                            nameString = val;
                            break;
                        case "course":
                            course = Integer.parseInt(val);
                            break;
                        case "preparationMethods":
                            SoapObject preparationMethodsObj = (SoapObject) propertyInfo.getValue();
                            prepgroups = parsePreparationGroups(preparationMethodsObj);
                            break;
                        case "priceIncl":
                            // Prices arrive in cents; 250 is turned into 2.50 when the article is
                            // created.
                            priceIncl = Integer.parseInt(val);
                            break;
                        case "specialPrice":
                            specialPrice = val;
                            break;
                        case "showPreparationMethodsDirectly":
                            showPreparationMethodsDirectly = val.equals("true");
                            break;
                        case "showPreparationMethodsPerGroup":
                            showPreparationMethodsPerGroup = val.equals("true");
                            break;
                        case "buttonText":
                            buttonText = val;
                            break;
                        case "turnoverGroup":
                            turnoverGroup = Integer.parseInt(val);
                            break;
                        case "componentArticles":
                            SoapObject componentArticlesObj = (SoapObject) propertyInfo.getValue();
                            componentArticles = parseSoapComponentArticlesList(componentArticlesObj);
                            break;
                    }
                }
            }
            // valueOf with scale 2 converts cents to euros, and names are trimmed with mplusTrim.
            MplusArticle article = new MplusArticle(number, mplusTrim(pluNumberString), mplusTrim(nameString), course, BigDecimal.valueOf(priceIncl, 2),
                    new ArticleSpecialPrice(specialPrice), showPreparationMethodsDirectly, showPreparationMethodsPerGroup, turnoverGroup);
            article.buttonText = mplusTrim(buttonText);

            // Preparation groups are copied one by one into the article.
            if (prepgroups != null && !prepgroups.isEmpty()) {
                for (PreparationGroup pgroup : prepgroups) {
                    article.addPreparationGroup(pgroup);
                }
            }
            // The component list is empty when the reply had none.
            article.componentArticles = componentArticles;
            return article;
        }

        return null;
    }

    // Groups preparation methods by runs of equal group numbers in reply order. Group numbers 1,
    // 1, 2, 1 give three groups: two methods in group 1, one in group 2, then one more group 1.
    private ArrayList<PreparationGroup> parsePreparationGroups(SoapObject soapObj) {
        ArrayList<PreparationMethod> preparationMethods = parseSoapPreparationMethodsList(soapObj);
        if (preparationMethods.isEmpty())
            return new ArrayList<>();

        // -1 together with the null check forces a new group for the first method.
        int currentGroupNumber = -1;
        ArrayList<PreparationGroup> prepGroups = new ArrayList<>();
        PreparationGroup currentGroup = null;
        for (PreparationMethod pmethod : preparationMethods) {
            // A new group starts whenever the number differs from the previous method's.
            if (currentGroupNumber != pmethod.getGroupNumber() || currentGroup == null) {
                // Voeg de vorige groep toe.
                if (currentGroup != null) {
                    prepGroups.add(currentGroup);
                }
                // Begin een nieuwe groep.
                currentGroup = new PreparationGroup(pmethod.getGroupNumber(), pmethod.getGroupName());
            }
            currentGroup.addPreparationMethod(pmethod);
            currentGroupNumber = pmethod.getGroupNumber();
        }
        if (currentGroup != null) {
            prepGroups.add(currentGroup);
        }

        return prepGroups;
    }

    // Parses preparation methods in reply order, numbering them 0, 1, 2 by position.
    private ArrayList<PreparationMethod> parseSoapPreparationMethodsList(SoapObject soapObjSub) {

        ArrayList<PreparationMethod> preparationMethods = new ArrayList<>();

        // The running index gives each method its position within this list.
        int preparationNumber = 0;
        for (int a = 0; a < soapObjSub.getPropertyCount(); a++) {
            SoapObject soapObj2 = (SoapObject) soapObjSub.getProperty(a);
            int propCount2 = soapObj2.getPropertyCount();

            PropertyInfo propertyInfo2 = new PropertyInfo();
            long articleNumber = -1;
            String nameString = "";
            String buttonText = "";
            int priceIncl = 0;
            String specialPrice = "";
            boolean closeAfterSelection = false;
            int groupNumber = -1;
            String groupName = "";
            int turnoverGroup = 0;
            for (int i = 0; i < propCount2; i++) {
                soapObj2.getPropertyInfo(i, propertyInfo2);
                String key = propertyInfo2.getName();
                if (key != null) {
                    // The literal text anyType{} is removed so such values read as empty strings.
                    String val = propertyInfo2.getValue().toString().replace("anyType{}", "");
                    switch (key) {
                        case "number":
                            articleNumber = Long.parseLong(val);
                            break;
                        case "name":
                            nameString = val;
                            break;
                        case "buttonText":
                            buttonText = val;
                            break;
                        case "priceIncl":
                            priceIncl = Integer.parseInt(val);
                            break;
                        case "specialPrice":
                            specialPrice = val;
                            break;
                        case "groupNumber":
                            groupNumber = Integer.parseInt(val);
                            break;
                        case "groupName":
                            groupName = val;
                            break;
                        case "turnoverGroup":
                            turnoverGroup = Integer.parseInt(val);
                            break;
                        case "closeAfterSelection":
                            closeAfterSelection = val.equals("true");
                            break;
                    }
                }
            }
            // The price arrives in cents and gets two decimals: 75 becomes 0.75.
            PreparationMethod ptm = new PreparationMethod(preparationNumber, articleNumber, nameString, buttonText, BigDecimal.valueOf(priceIncl, 2),
                    closeAfterSelection, groupNumber, groupName, turnoverGroup, new ArticleSpecialPrice(specialPrice));
            preparationMethods.add(ptm);
            // Counted for every child, so numbering follows the reply's order.
            preparationNumber++;
        }
        return preparationMethods;
    }

    // Parses component articles with defaults of 0 or an empty name for missing fields.
    private ArrayList<ComponentArticle> parseSoapComponentArticlesList(SoapObject soapObjSub) {

        ArrayList<ComponentArticle> componentArticles = new ArrayList<>();

        for (int a = 0; a < soapObjSub.getPropertyCount(); a++) {
            SoapObject soapObj2 = (SoapObject) soapObjSub.getProperty(a);

            // Each field is optional; a present but non-numeric value throws.
            long articleNumber = soapObj2.hasProperty("number") ? Long.parseLong(soapObj2.getPrimitivePropertyAsString("number")) : 0;
            String nameString = soapObj2.hasProperty("name") ? soapObj2.getPrimitivePropertyAsString("name") : "";
            int priceIncl = soapObj2.hasProperty("priceIncl") ? Integer.parseInt(soapObj2.getPrimitivePropertyAsString("priceIncl")) : 0;
            int quantity = soapObj2.hasProperty("quantity") ? Integer.parseInt(soapObj2.getPrimitivePropertyAsString("quantity")) : 0;
            int decimalPlaces = soapObj2.hasProperty("decimalPlaces") ? Integer.parseInt(soapObj2.getPrimitivePropertyAsString("decimalPlaces")) : 0;
            int turnoverGroup = soapObj2.hasProperty("turnoverGroup") ? Integer.parseInt(soapObj2.getPrimitivePropertyAsString("turnoverGroup")) : 0;

            // Cents to euros by exact division: 250 divided by 100 is 2.5.
            BigDecimal result = BigDecimal.valueOf(priceIncl).divide(HUNDRED);

            BigDecimal quantDecimal = new BigDecimal(quantity);
            // The quantity is shifted by its decimal places: 150 with 2 places gives 1.5.
            if (decimalPlaces != 0)
                quantDecimal = quantDecimal.divide(BigDecimal.valueOf(10).pow(decimalPlaces));

            componentArticles.add(new ComponentArticle(articleNumber, nameString, result, quantDecimal, turnoverGroup));
        }
        return componentArticles;
    }

    // Maps type codes to MessageTypes; unknown codes fall back to info.
    private Message.MessageTypes parseMessageType(String messageType) {
        switch (messageType) {
            case "MESSAGE-TYPE-OK":
                return Message.MessageTypes.MESSAGE_TYPE_OK;
            case "MESSAGE-TYPE-WARNING":
                return Message.MessageTypes.MESSAGE_TYPE_WARNING;
            case "MESSAGE-TYPE-INFO":
                return Message.MessageTypes.MESSAGE_TYPE_INFO;
        }
        // Default value
        return Message.MessageTypes.MESSAGE_TYPE_INFO;
    }

    // Builds a Date in local time from optional day, mon, year, sec, min and hour fields; fields
    // not present keep the value of the current moment.
    private Date parseSoapDate(SoapObject obj) {
        Date date = new Date();
        // Today's day of month is kept as the fallback day before the date is moved to the 1st.
        int day = date.getDate();
        // Moving to the 1st first prevents rollover when the month changes: on the 31st, setting
        // February would otherwise roll over into March.
        date.setDate(1);
        if (obj.hasProperty("day")) {
            day = Integer.parseInt(obj.getPrimitivePropertyAsString("day"));
        }
        if (obj.hasProperty("mon")) {
            // The service counts months from 1, Date from 0, so 3 becomes 2.
            date.setMonth(Integer.parseInt(obj.getPrimitivePropertyAsString("mon")) - 1);
        }
        if (obj.hasProperty("year")) {
            // Date counts years from 1900, so 2024 becomes 124.
            date.setYear(Integer.parseInt(obj.getPrimitivePropertyAsString("year")) - 1900);
        }
        // The day is applied last, after month and year, so it lands in the intended month.
        date.setDate(day);
        // Time fields missing from the reply keep the current time, and milliseconds are never
        // reset.
        if (obj.hasProperty("sec")) {
            date.setSeconds(Integer.parseInt(obj.getPrimitivePropertyAsString("sec")));
        }
        if (obj.hasProperty("min")) {
            date.setMinutes(Integer.parseInt(obj.getPrimitivePropertyAsString("min")));
        }
        if (obj.hasProperty("hour")) {
            date.setHours(Integer.parseInt(obj.getPrimitivePropertyAsString("hour")));
        }
        return date;
    }

    // Maps the log-mistake result to 0 for OK, 1 for nothing to log, 2 for failed, -1 otherwise.
    private int parseLogMistakeSOAPResponse(SoapObject soapObj) throws Exception {
        if (soapObj.hasProperty("result")) {
            String result = soapObj.getPrimitivePropertyAsString("result");

            if (result.equals("LOG-MISTAKE-OK")) {
                return 0;
            } else if (result.equals("LOG-MISTAKE-NOTHING-TO-LOG")) {
                return 1;
            } else if (result.equals("LOG-MISTAKE-FAILED")) {
                return 2;
            }
        }

        return -1;
    }

    // Maps the course request result to 0 for OK, 1 for already requested, 2 for failed, -1
    // otherwise.
    private int parseRequestTableOrderCourseSOAPResponse(SoapObject soapObj) throws Exception {
        if (soapObj.hasProperty("result")) {
            String result = soapObj.getPrimitivePropertyAsString("result");

            if (result.equals("REQUEST-TABLE-ORDER-COURSE-OK")) {
                return 0;
            } else if (result.equals("REQUEST-TABLE-ORDER-COURSE-ALREADY-REQUESTED")) {
                return 1;
            } else if (result.equals("REQUEST-TABLE-ORDER-COURSE-ALREADY-FAILED")) {
                return 2;
            }
        }

        return -1;
    }

    // Parses a table order's courses and marks as next course the first one that is present and
    // not yet requested.
    private ArrayList<Course> parseTableOrderCourseListSOAPResponse(SoapObject soapResponse) throws Exception {
        ArrayList<Course> courses = new ArrayList<>();

        if (soapResponse.hasProperty("courseList")) {
            SoapObject listObj = (SoapObject) soapResponse.getProperty("courseList");
            // Becomes true once a next course has been chosen, so at most one course gets the
            // mark.
            boolean hasRequestedCourse = false;

            for (int i = 0; i < listObj.getPropertyCount(); i++) {
                SoapObject coursesPropertyObj = (SoapObject) listObj.getProperty(i);

                try {
                    // Number, name and abbreviation are read without presence checks here.
                    int num = Integer.parseInt(coursesPropertyObj.getPrimitivePropertyAsString("number"));
                    String name = coursesPropertyObj.getPrimitivePropertyAsString("name");
                    String abbreviation = coursesPropertyObj.getPrimitivePropertyAsString("abbreviation");

                    int sequenceNumber = (coursesPropertyObj.hasProperty("sequenceNumber") ? Integer.parseInt(coursesPropertyObj.getPrimitivePropertyAsString("sequenceNumber")) : num);
                    boolean isPresent = (coursesPropertyObj.hasProperty("isPresent") ? coursesPropertyObj.getPrimitivePropertyAsString("isPresent").equals("true") : false);
                    boolean isRequested = (coursesPropertyObj.hasProperty("isRequested") ? coursesPropertyObj.getPrimitivePropertyAsString("isRequested").equals("true") : false);
                    boolean isNextCourse = false;

                    // De eerste aanwezige gang die nog niet is aangevraagd is de volgende gang. Er is dan maar een volgende gang.
                    if (isPresent && !isRequested && !hasRequestedCourse) {
                        // The first present, unrequested course in reply order is the next one.
                        isNextCourse = true;
                        hasRequestedCourse = true;
                    }

                    courses.add(new Course(num, name, abbreviation, sequenceNumber, isPresent, isRequested, isNextCourse));
                } catch (NumberFormatException e) {
                    throw new Exception("Kan gang niet inlezen vanwege ongeldig nummer: " +
                            coursesPropertyObj.getPrimitivePropertyAsString("number"));
                }
            }
        }

        return courses;
    }

    // True only when result is exactly the release OK code.
    private boolean parseReleaseTableSOAPResponse(SoapObject soapResponse) {
        String responseResult = soapResponse.getPrimitivePropertyAsString("result");

        return responseResult.compareTo("RELEASE-TABLE-ORDER-RESULT-OK") == 0;
    }

    // Parses the code to show for an external payment: type, code value and text, each only when
    // present.
    private ExternalPaymentCode parseExternalPaymentCode(SoapObject soapResponse) {
        ExternalPaymentCode externalPaymentCode = new ExternalPaymentCode();

        if (soapResponse.hasProperty("codeType")) {
            String codeType = soapResponse.getPrimitivePropertyAsString("codeType");
            // Unknown type strings leave the default code type.
            if (codeType.equals("CODE-TYPE-QRCODE"))
                externalPaymentCode.codeType = ExternalPaymentCode.CodeTypes.QRCODE;
            else if (codeType.equals("CODE-TYPE-BARCODE"))
                externalPaymentCode.codeType = ExternalPaymentCode.CodeTypes.BARCODE;
        }

        if (soapResponse.hasProperty("code"))
            externalPaymentCode.code = soapResponse.getPrimitivePropertyAsString("code");

        if (soapResponse.hasProperty("text"))
            externalPaymentCode.text = soapResponse.getPrimitivePropertyAsString("text");

        return externalPaymentCode;
    }

    // Parses each child into an ExternalPaymentMessage; missing fields keep defaults.
    private ArrayList<ExternalPaymentMessage> parseExternalPaymentMessages(SoapObject soapResponse) {
        ArrayList<ExternalPaymentMessage> externalPaymentMessages = new ArrayList<>();
        for (int i = 0; i < soapResponse.getPropertyCount(); i++) {
            SoapObject messageObj = (SoapObject) soapResponse.getProperty(i);
            ExternalPaymentMessage externalPaymentMessage = new ExternalPaymentMessage();

            if (messageObj.hasProperty("message"))
                externalPaymentMessage.message = messageObj.getPrimitivePropertyAsString("message");

            if (messageObj.hasProperty("customerMessage"))
                externalPaymentMessage.customerMessage = messageObj.getPrimitivePropertyAsString("customerMessage");

            if (messageObj.hasProperty("hideTimestamp"))
                externalPaymentMessage.hideTimestamp = Boolean.parseBoolean(messageObj.getPrimitivePropertyAsString("hideTimestamp"));

            if (messageObj.hasProperty("monospacedFont"))
                externalPaymentMessage.monospacedFont = Boolean.parseBoolean(messageObj.getPrimitivePropertyAsString("monospacedFont"));

            if (messageObj.hasProperty("clearScreen"))
                externalPaymentMessage.clearScreen = Boolean.parseBoolean(messageObj.getPrimitivePropertyAsString("clearScreen"));

            externalPaymentMessages.add(externalPaymentMessage);
        }

        return externalPaymentMessages;
    }

    // Merges an external-payment reply into the given payment: flags and final amount are
    // overwritten only when present, messages are appended, and the code is replaced when present.
    private ExternalPayment parseExternalPaymentResponse(ExternalPayment payment, SoapObject soapResponse) throws Exception {
        if (soapResponse.hasProperty("isStarted"))
            payment.isStarted = Boolean.parseBoolean(soapResponse.getPrimitivePropertyAsString("isStarted"));
        if (soapResponse.hasProperty("isConfirmed"))
            payment.isConfirmed = Boolean.parseBoolean(soapResponse.getPrimitivePropertyAsString("isConfirmed"));
        if (soapResponse.hasProperty("isCancelled"))
            payment.isCancelled = Boolean.parseBoolean(soapResponse.getPrimitivePropertyAsString("isCancelled"));
        // The final amount arrives in cents: 1999 becomes 19.99.
        if (soapResponse.hasProperty("finalAmount"))
            payment.finalAmount = BigDecimal.valueOf(Integer.parseInt(soapResponse.getPrimitivePropertyAsString("finalAmount"))).divide(HUNDRED);

        if (soapResponse.hasProperty("messages")) {
            SoapObject messagesObj = (SoapObject) soapResponse.getProperty("messages");
            ArrayList<ExternalPaymentMessage> externalPaymentMessages = parseExternalPaymentMessages(messagesObj);
            // Messages are appended, so over several polls the payment collects all messages
            // received.
            payment.messages.addAll(externalPaymentMessages);
        }
        if (soapResponse.hasProperty("code")) {
            SoapObject codeObj = (SoapObject) soapResponse.getProperty("code");
            payment.code = parseExternalPaymentCode(codeObj);
        }

        return payment;
    }

    // True only when result is exactly the cancel OK code.
    private boolean parseCancelTableOrderSOAPResponse(SoapObject soapResponse) {
        String responseResult = soapResponse.getPrimitivePropertyAsString("result");

        return responseResult.equals("CANCEL-ORDER-RESULT-OK");
    }

    // Parses a table-order reply into TableInfo, or throws TableInUseException when another
    // workplace holds the table.
    private TableInfo parseTableOrderSOAPResponse(SoapObject soapResponse) throws Exception {
        String responseResult = soapResponse.getPrimitivePropertyAsString("result");

        // A claimed table ends parsing at once; the order element is not read.
        if (responseResult.compareTo("GET-TABLE-ORDER-RESULT-CLAIMED") == 0) {
            int claimingWorkplaceNr = 0;
            if (soapResponse.hasProperty("claimedByWorkplaceNumber"))
                claimingWorkplaceNr = Integer.parseInt(soapResponse.getPrimitivePropertyAsString("claimedByWorkplaceNumber"));
            // The claiming workplace is 0 when the reply does not name it.
            throw new TableInUseException(claimingWorkplaceNr);
        }

        // Any result other than claimed must carry an order element.
        SoapObject soapResponsePropObject = (SoapObject) soapResponse.getProperty("order");

        TableInfo result = new TableInfo();

        if (soapResponsePropObject.hasProperty("orderId"))
            result.setOrderId(soapResponsePropObject.getPrimitivePropertyAsString("orderId"));

        if (soapResponsePropObject.hasProperty("entryBranchNumber"))
            result.setEntryBranchNumber(Integer.parseInt(soapResponsePropObject.getPrimitivePropertyAsString("entryBranchNumber")));

        if (soapResponsePropObject.hasProperty("employeeNumber"))
            result.setEmployeeNumber(Long.parseLong(soapResponsePropObject.getPrimitivePropertyAsString("employeeNumber")));

        if (soapResponsePropObject.hasProperty("entryTimestamp")) {
            SoapObject soapObj = (SoapObject) soapResponsePropObject.getProperty("entryTimestamp");
            result.setEntryTimestamp(parseSoapDate(soapObj));
        }

        if (soapResponsePropObject.hasProperty("relationNumber"))
            result.setRelationNumber(Long.parseLong(soapResponsePropObject.getPrimitivePropertyAsString("relationNumber")));

        if (soapResponsePropObject.hasProperty("relationName"))
            result.setRelationName(soapResponsePropObject.getPrimitivePropertyAsString("relationName"));

        if (soapResponsePropObject.hasProperty("financialDate")) {
            SoapObject soapObj = (SoapObject) soapResponsePropObject.getProperty("financialDate");
            result.setFinancialDate(parseSoapDate(soapObj));
        }

        if (soapResponsePropObject.hasProperty("financialBranchNumber"))
            result.setFinancialBranchNumber(Integer.parseInt(soapResponsePropObject.getPrimitivePropertyAsString("financialBranchNumber")));

        if (soapResponsePropObject.hasProperty("reference"))
            result.setReference(soapResponsePropObject.getPrimitivePropertyAsString("reference"));

        // Amounts arrive as integer cents and get two decimals: 4595 becomes 45.95.
        if (soapResponsePropObject.hasProperty("totalInclAmount"))
            result.setTotalInclAmount(BigDecimal.valueOf(Integer.parseInt(soapResponsePropObject.getPrimitivePropertyAsString("totalInclAmount")), 2));

        if (soapResponsePropObject.hasProperty("totalExclAmount"))
            result.setTotalExclAmount(BigDecimal.valueOf(Integer.parseInt(soapResponsePropObject.getPrimitivePropertyAsString("totalExclAmount")), 2));

        // The VAT method is stored before the line list is parsed, since the lines read it.
        if (soapResponsePropObject.hasProperty("vatMethod"))
            result.setVatMethod(VatMethod.fromString(soapResponsePropObject.getPrimitivePropertyAsString("vatMethod")));

        if (soapResponsePropObject.hasProperty("changeCounter"))
            result.setChangeCounter(Integer.parseInt(soapResponsePropObject.getPrimitivePropertyAsString("changeCounter")));

        if (soapResponsePropObject.hasProperty("versionNumber"))
            result.setVersionNumber(Integer.parseInt(soapResponsePropObject.getPrimitivePropertyAsString("versionNumber")));

        if (soapResponsePropObject.hasProperty("prepaidAmount"))
            result.setPrepaidAmount(BigDecimal.valueOf(Integer.parseInt(soapResponsePropObject.getPrimitivePropertyAsString("prepaidAmount")), 2));

        if (soapResponsePropObject.hasProperty("deliveryState"))
            result.setDeliveryState(new DeliveryState(soapResponsePropObject.getPrimitivePropertyAsString("deliveryState")));

        if (soapResponsePropObject.hasProperty("cancelState"))
            result.setCancelState(new CancelState(soapResponsePropObject.getPrimitivePropertyAsString("cancelState")));

        if (soapResponsePropObject.hasProperty("completeState"))
            result.setCompleteState(new CompleteState(soapResponsePropObject.getPrimitivePropertyAsString("completeState")));

        // Safe getters give empty strings for missing numbers.
        String tableNr = soapResponsePropObject.getPrimitivePropertySafelyAsString("tableNumber");
        String tableSubNr = soapResponsePropObject.getPrimitivePropertySafelyAsString("tableSubNumber");

        // The table number is only set when both parts are present.
        if (!(tableNr.isEmpty() || tableSubNr.isEmpty())) {
            TableNumber tafelNr = new TableNumber(Integer.parseInt(tableNr), Integer.parseInt(tableSubNr));
            result.setTableNr(tafelNr);
            // The display name uses TableNumber.toString after the word Tafel.
            result.setTableName("Tafel " + tafelNr);
        }

        if (soapResponsePropObject.hasProperty("tableDescription"))
            result.setTableDescription(soapResponsePropObject.getPrimitivePropertyAsString("tableDescription"));

        if (soapResponsePropObject.hasProperty("numberOfGuests"))
            result.setNumberOfGuests(Integer.parseInt(soapResponsePropObject.getPrimitivePropertyAsString("numberOfGuests")));

        if (soapResponsePropObject.hasProperty("orderNumber")) {
            SoapObject orderNumber = (SoapObject) soapResponsePropObject.getProperty("orderNumber");

            if (orderNumber.hasProperty("year"))
                result.setOrderYear(Integer.parseInt(orderNumber.getPrimitivePropertyAsString("year")));

            if (orderNumber.hasProperty("number"))
                result.setOrderNumber(Integer.parseInt(orderNumber.getPrimitivePropertyAsString("number")));
        }

        // Lines are parsed with the VAT method read above and added one by one.
        if (soapResponsePropObject.hasProperty("lineList")) {
            ArrayList<ArticleOrdered> articlesOrdered = parseSoapTableLineList(
                    (SoapObject) soapResponsePropObject.getProperty("lineList"),
                    result.getVatMethod());

            for (ArticleOrdered ao : articlesOrdered) {
                result.addOrderedArticle(ao);
            }
        }

        return result;
    }

    // Parses order lines recursively: each line's preparationList is parsed the same way and
    // attached as preparation methods. Lines with an article number and a zero quantity are
    // dropped, while lines without an article number are always kept.
    private ArrayList<ArticleOrdered> parseSoapTableLineList(SoapObject soapObjSub, VatMethod VAT_method) {

        ArrayList<ArticleOrdered> orderedArticles = new ArrayList<>();
        for (int a = 0; a < soapObjSub.getPropertyCount(); a++) {
            SoapObject soapObj2 = (SoapObject) soapObjSub.getProperty(a);
            ArrayList<ArticleOrdered> preparationMethodsOrdered = new ArrayList<>();

            // ---------- voor line ----------
            String lineId = soapObj2.hasProperty("lineId") ? soapObj2.getPrimitivePropertyAsString("lineId") : "";
            // Numeric fields default to 0 when absent.
            long employeeNumber = soapObj2.hasProperty("employeeNumber") ? Long.parseLong(soapObj2.getPrimitivePropertyAsString("employeeNumber")) : 0;
            long articleNumber = soapObj2.hasProperty("articleNumber") ? Long.parseLong(soapObj2.getPrimitivePropertyAsString("articleNumber")) : 0;
            // Text, menu hash and description come through the safe getters, giving empty strings
            // when absent.
            String text = soapObj2.getPropertySafelyAsString("text");

            String menuHash = soapObj2.getPropertySafelyAsString("menuHash");
            String menuDescription = soapObj2.getPropertySafelyAsString("menuDescription");
            // Stays null when the line is not part of a menu with an amount.
            BigDecimal menuAmount = null;
            if (soapObj2.hasProperty("menuAmount"))
                menuAmount = BigDecimal.valueOf(Integer.parseInt(soapObj2.getPropertyAsString("menuAmount")), 2);

            // Default-waarden voor nullable attributen.
            String salePromotionLineId = null;
            // Sale promotion fields stay null or 0 unless a salePromotionData element exists.
            String salePromotionDescription = null;
            int salePromotionSetNumber = 0;
            // The description is kept as null, not empty, when absent.
            if (soapObj2.hasProperty("salePromotionData")) {
                SoapObject salePromotionDataObj = (SoapObject) soapObj2.getProperty("salePromotionData");
                salePromotionLineId = salePromotionDataObj.getPropertySafelyAsString("salePromotionLineId");
                salePromotionDescription = salePromotionDataObj.hasProperty("description") ? salePromotionDataObj.getPropertySafelyAsString("description") : null;
                // A missing set number becomes 0.
                salePromotionSetNumber = salePromotionDataObj.hasProperty("setNumber") ? Integer.parseInt(salePromotionDataObj.getPropertyAsString("setNumber")) : 0;
            }

            // ---------- binnen line, voor data ----------
            long quantity = 0;
            // Defaults for the data block: zero amounts, empty type strings and null BPE fields.
            int decimalPlaces = 0;
            String priceType = "";
            int price = 0;
            int originalPrice = 0;
            int pricePerQuantity = 0;
            String siUnit = "";
            String discountType = "";
            int discountPercentage = 0;
            int discountAmount = 0;
            // BPE id and description stay null when the line has no BPE data.
            String bpeId = null;
            String bpeDescription = null;
            int bpeAmountIncl = 0;
            int bpeAmountExcl = 0;
            int turnoverGroup = 0;
            String turnoverGroupType = "";
            int vatCode = 0;
            int vatPercentage = 0;
            // The data block holds quantity, prices, discounts, BPE, turnover and VAT fields; all
            // are optional.
            if (soapObj2.hasProperty("data")) {
                SoapObject dataObj = (SoapObject) soapObj2.getProperty("data");
                // Quantity and decimal places form a scaled number: 250 with 2 places is 2.50.
                quantity = getSafeAsLong(dataObj, "quantity");
                decimalPlaces = getSafeAsInt(dataObj, "decimalPlaces");
                if (dataObj.hasProperty("priceType"))
                    priceType = dataObj.getPropertyAsString("priceType");
                price = getSafeAsInt(dataObj, "price");
                originalPrice = getSafeAsInt(dataObj, "originalPrice");
                pricePerQuantity = getSafeAsInt(dataObj, "pricePerQuantity");
                siUnit = getSafeAsString(dataObj, "siUnit");
                if (dataObj.hasProperty("discountType"))
                    discountType = dataObj.getPropertyAsString("discountType");
                if (dataObj.hasProperty("discountPercentage"))
                    discountPercentage = Integer.parseInt(dataObj.getPropertyAsString("discountPercentage"));
                if (dataObj.hasProperty("discountAmount"))
                    discountAmount = Integer.parseInt(dataObj.getPropertyAsString("discountAmount"));
                if (dataObj.hasProperty("bpeId"))
                    bpeId = dataObj.getPropertyAsString("bpeId");
                if (dataObj.hasProperty("bpeDescription"))
                    bpeDescription = dataObj.getPropertyAsString("bpeDescription");
                if (dataObj.hasProperty("bpeAmount"))
                    bpeAmountIncl = Integer.parseInt(dataObj.getPropertyAsString("bpeAmount"));
                if (dataObj.hasProperty("bpeAmountExcl"))
                    bpeAmountExcl = Integer.parseInt(dataObj.getPropertyAsString("bpeAmountExcl"));
                if (dataObj.hasProperty("turnoverGroup"))
                    turnoverGroup = Integer.parseInt(dataObj.getPropertyAsString("turnoverGroup"));
                if (dataObj.hasProperty("turnoverGroupType"))
                    turnoverGroupType = dataObj.getPropertyAsString("turnoverGroupType");
                if (dataObj.hasProperty("vatCode"))
                    vatCode = Integer.parseInt(dataObj.getPropertyAsString("vatCode"));
                if (dataObj.hasProperty("vatPercentage"))
                    vatPercentage = Integer.parseInt(dataObj.getPropertyAsString("vatPercentage"));
            }

            // A missing course becomes 0.
            int courseNumber = soapObj2.hasProperty("courseNumber") ? Integer.parseInt(soapObj2.getPropertyAsString("courseNumber")) : 0;
            String lineTypeStr = "";
            if (soapObj2.hasProperty("lineType"))
                lineTypeStr = soapObj2.getPropertyAsString("lineType");
            // Preparations are parsed with the same method and VAT method, so they are
            // ArticleOrdered objects first.
            if (soapObj2.hasProperty("preparationList"))
                preparationMethodsOrdered = parseSoapTableLineList((SoapObject) soapObj2.getProperty("preparationList"), VAT_method);

            ArticleOrdered ao = new ArticleOrdered();
            ao.setArticleNumber(articleNumber);
            ao.setDescription(text);
            // valueOf with decimalPlaces gives the quantity: 3 with 0 places is 3, 125 with 2 is
            // 1.25.
            ao.setNewlyOrderedCount(BigDecimal.valueOf(quantity, decimalPlaces));
            PriceType pt = new PriceType(priceType);
            // Depending on the order's VAT method, the price fields are stored as exclusive or
            // inclusive amounts.
            if (VAT_method != VatMethod.VAT_METHOD_INCLUSIVE) {
                ao.setPriceExcl(BigDecimal.valueOf(price, 2), pt);
                ao.setOriginalPriceExcl(BigDecimal.valueOf(originalPrice, 2), pt);
            } else {
                ao.setPriceIncl(BigDecimal.valueOf(price, 2), pt);
                ao.setOriginalPriceIncl(BigDecimal.valueOf(originalPrice, 2), pt);
            }
            ao.setCourseNumber(courseNumber);
            ao.setDiscountType(new DiscountType(discountType));
            // Percentages arrive times 100: 1050 becomes 10.50 percent.
            ao.setDiscountPercentage(BigDecimal.valueOf(discountPercentage, 2));
            // Een lege lineId wordt vervangen door "filled".
            ao.setLineId(lineId.isEmpty() ? "filled" : lineId);
            ao.setEmployeeNumber(employeeNumber);
            // The price per quantity is kept as a plain integer without two-decimal scaling,
            // unlike the other amounts.
            ao.setPricePerQuantity(BigDecimal.valueOf(pricePerQuantity));
            ao.setSiUnit(siUnit);

            // Discount amounts follow the same inclusive or exclusive choice as the prices.
            if (VAT_method != VatMethod.VAT_METHOD_INCLUSIVE)
                ao.setDiscountAmountExcl(BigDecimal.valueOf(discountAmount, 2));
            else
                ao.setDiscountAmountIncl(BigDecimal.valueOf(discountAmount, 2));

            // BPE amounts are kept in both forms, each in euros with two decimals.
            ao.setBpe(bpeId, bpeDescription, BigDecimal.valueOf(bpeAmountIncl, 2), BigDecimal.valueOf(bpeAmountExcl, 2));
            ao.setMenu(menuHash, menuDescription, menuAmount);
            ao.setSalePromotion(salePromotionLineId, salePromotionDescription, salePromotionSetNumber);
            ao.setTurnoverGroup(turnoverGroup);
            ao.setTurnoverGroupType(new TurnoverGroupType(turnoverGroupType));
            ao.setVatCode(vatCode);
            // VAT percentage is scaled like the discount: 2100 becomes 21.00.
            ao.setVatPercentage(BigDecimal.valueOf(vatPercentage, 2));

            // An empty line type is passed to LineType.fromString as is.
            LineType lineType = LineType.fromString(lineTypeStr);
            ao.setLineType(lineType);

            // Bereidingswijzen toevoegen; aantallen van bereidingen zijn relatief aan het aantal van de regel.
            for (ArticleOrdered vm : preparationMethodsOrdered) {
                // Preparation quantities are stored per unit of the line: 4 on a line of 2 becomes
                // 2, and 1 on a line of 3 becomes 0.33333; a zero line quantity makes this
                // division throw ArithmeticException.
                if (vm.getLineType() == LineType.LINE_TYPE_PREPARATION)
                    vm.setNewlyOrderedCount(vm.getNewlyOrderedCount().divide(ao.getNewlyOrderedCount(), quantityRounding));

                // Each preparation is wrapped in an OrderedPreparationMethod and added with false
                // as second argument.
                ao.addPreparationMethod(new OrderedPreparationMethod(vm), false);
            }

            // Regels zonder artikelnummer en regels met een aantal worden bewaard.
            if (articleNumber == 0 || quantity != 0)
                orderedArticles.add(ao);
        }

        // Lines are returned in reply order, with zero-quantity article lines already filtered
        // out.
        return orderedArticles;
    }

    //endregion

    //region Converting
    private SoapObject convertTerminal(Terminal workingTerminal) throws Exception {
        // Converts a terminal to the service's Terminal element, adding device and software
        // identification; a null terminal throws.
        if (workingTerminal != null) {
            SoapObject soapTerminal = createSoapObject("Terminal");
            soapTerminal.addProperty(createSoapProperty("branchNumber", workingTerminal.getBranchNumber()));
            soapTerminal.addProperty(createSoapProperty("branchName", workingTerminal.getBranchName()));
            soapTerminal.addProperty(createSoapProperty("terminalNumber", workingTerminal.getTerminalNumber()));
            soapTerminal.addProperty(createSoapProperty("terminalName", workingTerminal.getTerminalName()));
            soapTerminal.addProperty(createSoapProperty("terminalStatus", workingTerminal.getTerminalStatus().toString()));
            soapTerminal.addProperty(createSoapProperty("uniqueDeviceIdentifier", workingTerminal.getUniqueDeviceIdentifier()));

            // The hardware identifier is only sent when SettingsDatabase has one.
            if (SettingsDatabase.INSTANCE.getHardwareIdentifier() != null)
                soapTerminal.addProperty(createSoapProperty("hardwareIdentifier", SettingsDatabase.INSTANCE.getHardwareIdentifier()));

            // Fallback name and version used when no context or package info is available.
            String terminalSoftwareName = "Mplus Android Kassa";
            String terminalSoftwareVersion = "?";

            // With a context the app name comes from resources and the version from the installed
            // package.
            Context context = SettingsDatabase.INSTANCE.getApplicationContext();
            if (context != null) {
                terminalSoftwareName = context.getString(R.string.app_name_incl_platform);

                PackageManager packageManager = context.getPackageManager();
                // Package lookup failures are ignored and leave the question-mark version.
                if (packageManager != null && context.getPackageName() != null) {
                    try {
                        PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                        if (packageInfo != null)
                            terminalSoftwareVersion = packageInfo.versionName;
                    } catch (PackageManager.NameNotFoundException ignored) {
                    }
                }
            }

            soapTerminal.addProperty(createSoapProperty("terminalSoftwareName", terminalSoftwareName));
            soapTerminal.addProperty(createSoapProperty("terminalSoftwareVersion", terminalSoftwareVersion));

            // The instance id is sent as its string form.
            soapTerminal.addProperty(createSoapProperty("instanceId", workingTerminal.getInstanceId().toString()));

            return soapTerminal;
        } else {
            // Calls that send the current terminal fail here when none is selected.
            throw new Exception("Can't find terminal to send.");
        }
    }

    // The full current terminal under the name terminal, as most calls need.
    private PropertyInfo getCurrentTerminalSoapProperty() throws Exception {
        return createSoapProperty("terminal", convertTerminal(SettingsDatabase.INSTANCE.getCurrentTerminal()));
    }

    // Only branch and terminal number under the given name, for calls that identify the terminal
    // without its full description.
    private PropertyInfo getCurrentTerminalIdSoapProperty(String propName) {
        Terminal workingTerminal = SettingsDatabase.INSTANCE.getCurrentTerminal();

        SoapObject soapTerminal = createSoapObject("Terminal");
        soapTerminal.addProperty(createSoapProperty("branchNumber", workingTerminal.getBranchNumber()));
        soapTerminal.addProperty(createSoapProperty("terminalNumber", workingTerminal.getTerminalNumber()));
        return createSoapProperty(propName, soapTerminal);
    }

    // Converts EFT receipt lines with their double-width and double-height flags, in order.
    private static SoapObject convertEftReceiptToSoap(Receipt r) {
        SoapObject receipt = createSoapObject("EftReceipt");
        for (ReceiptLine rl : r.lines) {
            SoapObject receiptLine = createSoapObject("EftReceiptLine");
            receiptLine.addProperty(createSoapProperty("doubleWidth", rl.doubleWidth));
            receiptLine.addProperty(createSoapProperty("doubleHeight", rl.doubleHeight));
            receiptLine.addProperty(createSoapProperty("line", rl.line));
            receipt.addProperty("line", receiptLine);
        }
        return receipt;
    }

    // Converts an EFT transaction to its details element; receipts are added only when present,
    // all other fields are always sent.
    private static SoapObject convertEftTransaction(EftTransaction eftTransactie) {
        SoapObject obj = createSoapObject("EftTransactionDetails");
        obj.addProperty(createSoapProperty("eftTransactionId", eftTransactie.getEftTransactionId().toString()));
        obj.addProperty(createSoapProperty("txid", eftTransactie.txid));
        obj.addProperty(createSoapProperty("amountCents", eftTransactie.amountCents));
        // Both timestamps are sent with time of day, from the device's local fields.
        obj.addProperty(createSoapProperty("timestampPos", eftTransactie.timestampPos, true));
        obj.addProperty(createSoapProperty("timestampTerminal", eftTransactie.timestampTerminal, true));
        obj.addProperty(createSoapProperty("terminalId", eftTransactie.terminalId));
        obj.addProperty(createSoapProperty("transactionId", eftTransactie.transactionId));
        obj.addProperty(createSoapProperty("cardNumber", eftTransactie.cardNumber));
        // A missing customer receipt leaves the element out, while its copy count is still sent.
        if (eftTransactie.customerReceipt != null)
            obj.addProperty("customerReceipt", convertEftReceiptToSoap(eftTransactie.customerReceipt));
        // The copy count is sent even when there is no receipt.
        obj.addProperty(createSoapProperty("customerReceiptCopies", eftTransactie.customerReceiptCopies));
        if (eftTransactie.merchantReceipt != null)
            obj.addProperty("merchantReceipt", convertEftReceiptToSoap(eftTransactie.merchantReceipt));
        obj.addProperty(createSoapProperty("merchantReceiptCopies", eftTransactie.merchantReceiptCopies));
        obj.addProperty(createSoapProperty("requireCustomerSignature", eftTransactie.requireCustomerSignature));
        obj.addProperty(createSoapProperty("requireMerchantSignature", eftTransactie.requireMerchantSignature));
        obj.addProperty(createSoapProperty("requireIdentification", eftTransactie.requireIdentification));
        obj.addProperty(createSoapProperty("eJournal", eftTransactie.eJournal));
        obj.addProperty(createSoapProperty("eftDriver", eftTransactie.eftDriver));
        obj.addProperty(createSoapProperty("state", eftTransactie.state.toString()));
        obj.addProperty(createSoapProperty("employeeNumber", eftTransactie.employeeNumber));
        obj.addProperty(createSoapProperty("authorizingEmployeeNumber", eftTransactie.authorizingEmployeeNumber));

        obj.addProperty(createSoapProperty("privateJsonData", eftTransactie.privateJsonData));

        return obj;
    }

    // Converts payments to a PaymentList with amounts in cents, skipping zero amounts.
    private static SoapObject convertPayments(ArrayList<Payment> payments) {
        SoapObject paymentList = createSoapObject("PaymentList");

        for (Payment payment : payments) {
            // isNotZero false means a zero amount, which is skipped.
            if (!BigDecimalUtil.isNotZero(payment.getAmount()))
                continue;

            SoapObject paymentObj = createSoapObject("Payment");
            paymentObj.addProperty(createSoapProperty("method", payment.getMethod()));
            // Cents by truncation: 10.005 becomes 1000.
            paymentObj.addProperty(createSoapPropertyInCents("amount", payment.getAmount()));
            EftTransaction eftTransaction = payment.getEftTransactie();
            if (eftTransaction != null)
                paymentObj.addProperty("eftTransactionDetails", convertEftTransaction(eftTransaction));
            paymentList.addProperty("payment", paymentObj);
        }

        return paymentList;
    }

    // Release request naming only table and sub-table.
    private static SoapObject convertToReleaseTableRequest(final TableNumber tafel) {
        SoapObject obj = createSoapObject("ReleaseTableRequest");

        obj.addProperty(createSoapProperty("tableNumber", tafel.getTafelNr()));
        obj.addProperty(createSoapProperty("tableSubNumber", tafel.getTafelSubNr()));

        return obj;
    }

    /**
     * Bouwt een nieuwe GetTableOrderRequest-parameter, op basis van een TableNumber-object.
     *
     * @param tafel        Het op te vragen tafelnummer (incl. evt. subtafelnummer).
     * @param claimedTable Of de tafel geclaimd moet worden.
     * @return SoapObject dat gelezen kan worden door de M-plus SOAP API.
     */
    private static SoapObject convertToGetTableOrderRequest(final TableNumber tafel, final boolean claimedTable) {
        // Table and sub-table number plus the claim flag.
        SoapObject obj = createSoapObject("GetTableOrderRequest");

        obj.addProperty(createSoapProperty("tableNumber", tafel.getTafelNr()));
        obj.addProperty(createSoapProperty("tableSubNumber", tafel.getTafelSubNr()));
        obj.addProperty(createSoapProperty("claimTable", claimedTable));

        return obj;
    }

    /**
     * Bouwt een nieuwe CancelTableOrderRequest-parameter, op basis van een TableNumber-object.
     *
     * @param branchNumber Het filiaalnummer.
     * @param tafel        Het tafelnummer van de te annuleren tafelorder (incl. evt. subtafelnummer).
     */
    private static SoapObject convertToCancelTableOrderRequest(int branchNumber, final TableNumber tafel) {
        // Branch, table and sub-table of the order to cancel.
        SoapObject obj = createSoapObject("CancelTableOrderRequest");

        obj.addProperty(createSoapProperty("branchNumber", branchNumber));
        obj.addProperty(createSoapProperty("tableNumber", tafel.getTafelNr()));
        obj.addProperty(createSoapProperty("tableSubNumber", tafel.getTafelSubNr()));

        return obj;
    }

    /**
     * Bouwt een nieuwe PayTableOrderRequest-parameter.
     *
     * @param orderBuffer    OrderBuffer die gekoppeld is aan de af te rekenen tafel.
     * @param paymentList    Lijst met alle betalingen die je wilt meegeven aan de tafelorder.
     * @param keepTableName Of de tafelnaam bewaard moet blijven.
     * @return Orderobject, opgemaakt als PayTableOrderRequest-parameter van de API.
     */
    private static SoapObject convertToPayTableOrderRequest(OrderBuffer orderBuffer, ArrayList<Payment> paymentList, boolean keepTableName) {
        // Wraps order, payments and keepTableName for the V2 pay call.
        SoapObject obj = createSoapObject("PayTableOrderRequest");

        obj.addProperty(createSoapProperty("order", convertOrderBufferToSoapTableOrder(orderBuffer)));

        obj.addProperty(createSoapProperty("paymentList", convertPayments(paymentList)));

        obj.addProperty(createSoapProperty("keepTableName", keepTableName));

        return obj;
    }

    /**
     * Converteert een OrderBuffer naar een SoapObject conform SoapTableOrder.
     *
     * @param orderBuffer OrderBuffer die gekoppeld is aan de af te rekenen tafel.
     * @return Orderobject, opgemaakt als SoapTableOrder-parameter van de API.
     */
    private static SoapObject convertOrderBufferToSoapTableOrder(OrderBuffer orderBuffer) {
        // Converts the order buffer to an Order element, including all lines and their
        // preparations.
        SoapObject obj = createSoapObject("Order");

        // The order id lets the service match this order to the stored one.
        obj.addProperty(createSoapProperty("orderId", orderBuffer.getOrderId()));

        obj.addProperty(createSoapProperty("entryBranchNumber", SettingsDatabase.INSTANCE.getCurrentTerminal().getBranchNumber()));
        // The employee comes from the current employee in settings, not from the order buffer.
        obj.addProperty(createSoapProperty("employeeNumber", SettingsDatabase.INSTANCE.getCurrentEmployee().getEmployeeNumber()));
        obj.addProperty(createSoapProperty("entryTimestamp", orderBuffer.getEntryTimestamp(), true));
        // Relatienummer alleen meesturen als het bekend is.
        long relationNumber = orderBuffer.getRelationNumber();
        // A relation number of 0 or below is left out.
        if (relationNumber > 0)
            obj.addProperty(createSoapProperty("relationNumber", relationNumber));

        int branchNumber = SettingsDatabase.INSTANCE.getCurrentTerminal().getBranchNumber();
        obj.addProperty(createSoapProperty("financialBranchNumber", branchNumber));
        obj.addProperty(createSoapProperty("reference", orderBuffer.getReference()));
        obj.addProperty(createSoapProperty("vatMethod", orderBuffer.getVatMethod().toString()));
        // Totals are sent as zero; the service works from the lines.
        obj.addProperty(createSoapPropertyInCents("totalInclAmount", BigDecimal.ZERO));
        obj.addProperty(createSoapPropertyInCents("totalExclAmount", BigDecimal.ZERO));
        // Velden voor het herkennen van een gewijzigde tafelorder.
        obj.addProperty(createSoapProperty("changeCounter", orderBuffer.getChangeCounter()));
        // Change counter and version are echoed back as loaded, so the service can detect an order
        // changed by another terminal.
        obj.addProperty(createSoapProperty("versionNumber", orderBuffer.getVersionNumber()));
        // Ook de velden voor voorafbetalingen.
        obj.addProperty(createSoapPropertyInCents("prepaidAmount", orderBuffer.getPrepaidAmount()));
        // Status van bon en bestelling
        obj.addProperty(createSoapProperty("deliveryState", orderBuffer.getDeliveryState().toString()));
        obj.addProperty(createSoapProperty("cancelState", orderBuffer.getCancelState().toString()));
        obj.addProperty(createSoapProperty("completeState", orderBuffer.getCompleteState().toString()));
        // Tafelgegevens toevoegen.
        obj.addProperty(createSoapProperty("tableNumber", orderBuffer.getTableNumber().getTafelNr()));
        obj.addProperty(createSoapProperty("tableSubNumber", orderBuffer.getTableNumber().getTafelSubNr()));
        // The guest count is sent even when negative, unlike in the place-table-order request.
        obj.addProperty(createSoapProperty("numberOfGuests", orderBuffer.getNumberOfGuests()));
        if (orderBuffer.getTableDescription() != null)
            obj.addProperty(createSoapProperty("tableDescription", orderBuffer.getTableDescription()));
        // The order number is a nested YearNumber with year and number.
        obj.addProperty(createSoapPropertyYearNr("orderNumber", orderBuffer.getOrderYear(), orderBuffer.getOrderNumber()));

        // LineList
        SoapObject lineList = convertArticlesOrderedToSoapTableLineList(
                orderBuffer.getArticleOrderedList(),
                orderBuffer.getVatMethod());
        obj.addProperty(createSoapProperty("lineList", lineList));

        return obj;
    }

    /**
     * Converteer een ArrayList van Bestelde articlen naar een Soap Object.
     *
     * @param articles  Lijst met bestelde artikelen om op te nemen in een Order.
     * @param VAT_method Bruto- of netto-methode voor de VAT. Bepaalt de prijsvelden die gebruikt worden.
     * @return SoapObject (Type 'LineList') dat opgebouwd is uit de lijst met articlen.
     */
    private static SoapObject convertArticlesOrderedToSoapTableLineList(ArrayList<ArticleOrdered> articles, VatMethod VAT_method) {
        // Converts order lines, skipping those with a zero count that are not text lines;
        // preparations are nested under each line.
        SoapObject lineList = createSoapObject("LineList");

        for (ArticleOrdered a : articles) {

            // Sla lege regels over.
            if (!(BigDecimalUtil.isZero(a.getTotalOrderedCount()) && !a.isTextLine())) {
                // Each kept line carries id, employee, article, text, optional menu and promotion
                // data, the data block, course and line type.
                SoapObject line = createSoapObject("Line");
                line.addProperty(createSoapProperty("lineId", a.getLineId()));
                line.addProperty(createSoapProperty("employeeNumber", a.getEmployeeNumber()));
                line.addProperty(createSoapProperty("articleNumber", a.getArticleNumber()));
                line.addProperty(createSoapProperty("text", a.getDescription()));
                // Properties voor menu's alleen toevoegen als het betreffende artikel deel uitmaakt van een menu.
                if (a.isPartOfMenu()) {
                    line.addProperty(createSoapProperty("menuHash", a.getMenuHash()));
                    // Properties voor het artikel dat een menu opstart alleen toevoegen als het het eerste artikel van dat menu is.
                    if (a.isPrimaryMenuItem()) {
                        // The menu amount goes only on the primary menu item, in cents: 12.50
                        // becomes 1250.
                        line.addProperty(createSoapProperty("menuAmount", (a.getMenuAmount().multiply(HUNDRED)).intValue()));
                    }
                }

                // Salepromotionattributen alleen vullen als aanwezig.
                if (a.hasSalePromotion()) {
                    // Promotion data is only sent when the line has a promotion; description and
                    // set number only when filled.
                    SoapObject salePromotionData = createSoapObject("SalePromotionLineData");
                    salePromotionData.addProperty(createSoapProperty("salePromotionLineId", a.getSalePromotionLineId()));
                    String salePromotionDescription = a.getSalePromotionDescription();
                    if (salePromotionDescription != null && !salePromotionDescription.isEmpty())
                        salePromotionData.addProperty(createSoapProperty("description", a.getSalePromotionDescription()));
                    // A set number of 0 is not sent.
                    if (a.getSalePromotionSetNumber() > 0)
                        salePromotionData.addProperty(createSoapProperty("setNumber", a.getSalePromotionSetNumber()));
                    line.addProperty(createSoapProperty("salePromotionData", salePromotionData));
                }

                // The data block holds quantity, price, discount, BPE, turnover and VAT fields.
                SoapObject data = createSoapObject("LineData");
                // Hoeveelheden: Gooi is alle cijfers achter het decimaalteken (naar links)
                BigDecimal quantityBD = a.getTotalOrderedCount();
                // The scale of the quantity gives the decimal places sent next to it.
                int decimalPlaces = quantityBD.scale();// Houdt bijvoorbeeld in getal 1.23, dus twee decimalen. 123 * 10^-2. 123 is de 'unscaled value'.
                // 1.25 with scale 2 becomes 125 with decimalPlaces 2; a whole number such as 3 has
                // scale 0 and is sent as is.
                if (decimalPlaces != 0)
                    quantityBD = quantityBD.multiply(BigDecimal.valueOf(10).pow(decimalPlaces));
                data.addProperty(createSoapProperty("quantity", quantityBD.intValue()));
                data.addProperty(createSoapProperty("decimalPlaces", decimalPlaces));

                PriceType priceType = a.getPriceType();
                // An unknown price type is sent as the article price type so the field is always
                // filled.
                if (priceType.GetPriceType() == PriceType.PriceTypes.PRICE_TYPE_UNKNOWN) {
                    priceType = new PriceType(PriceType.PriceTypes.PRICE_TYPE_ARTICLE);
                }
                data.addProperty(createSoapProperty("priceType", priceType.toString()));
                // The VAT method decides whether the Excl-suffixed or plain price fields are sent,
                // each only when the price exists.
                if (VAT_method != VatMethod.VAT_METHOD_INCLUSIVE) {
                    if (a.getPrice(VatMethod.VAT_METHOD_EXCLUSIVE) != null)
                        data.addProperty(createSoapProperty("priceExcl", (a.getPrice(VatMethod.VAT_METHOD_EXCLUSIVE)).multiply(HUNDRED).intValue()));
                    if (a.getOriginalPrice(VatMethod.VAT_METHOD_EXCLUSIVE) != null)
                        data.addProperty(createSoapProperty("originalPriceExcl", (a.getOriginalPrice(VatMethod.VAT_METHOD_EXCLUSIVE)).multiply(HUNDRED).intValue()));
                } else {
                    if (a.getPrice(VatMethod.VAT_METHOD_INCLUSIVE) != null)
                        data.addProperty(createSoapProperty("price", (a.getPrice(VatMethod.VAT_METHOD_INCLUSIVE)).multiply(HUNDRED).intValue()));
                    if (a.getOriginalPrice(VatMethod.VAT_METHOD_INCLUSIVE) != null)
                        data.addProperty(createSoapProperty("originalPrice", (a.getOriginalPrice(VatMethod.VAT_METHOD_INCLUSIVE)).multiply(HUNDRED).intValue()));
                }

                // Sent in cents, truncated.
                data.addProperty(createSoapPropertyInCents("pricePerQuantity", a.getPricePerQuantity()));
                data.addProperty(createSoapProperty("siUnit", a.getSiUnit()));


                if (a.getDiscountType().GetDiscountType() != DiscountType.DiscountTypes.DISCOUNT_TYPE_NONE)
                    data.addProperty(createSoapProperty("discountType", a.getDiscountType().toString()));
                // Percentage times 100: 10.5 percent is sent as 1050.
                data.addProperty(createSoapProperty("discountPercentage", (a.getDiscountPercentage()).multiply(HUNDRED).intValue()));

                if (VAT_method != VatMethod.VAT_METHOD_INCLUSIVE) {
                    if (a.getDiscountAmount(VatMethod.VAT_METHOD_EXCLUSIVE) != null)
                        data.addProperty(createSoapProperty("discountAmountExcl", (a.getDiscountAmount(VatMethod.VAT_METHOD_EXCLUSIVE)).multiply(HUNDRED).intValue()));
                } else {
                    if (a.getDiscountAmount(VatMethod.VAT_METHOD_INCLUSIVE) != null)
                        data.addProperty(createSoapProperty("discountAmount", (a.getDiscountAmount(VatMethod.VAT_METHOD_INCLUSIVE)).multiply(HUNDRED).intValue()));
                }

                // BPE
                if (a.hasBpe()) {
                    data.addProperty(createSoapProperty("bpeId", a.getBpeId()));
                    data.addProperty(createSoapProperty("bpeDescription", a.getBpeDescription()));

                    BigDecimal inclAmount = a.getBpeAmount(VatMethod.VAT_METHOD_INCLUSIVE);
                    if (inclAmount != null)
                        data.addProperty(createSoapProperty("bpeAmount", inclAmount.multiply(HUNDRED).intValue()));

                    BigDecimal exclAmount = a.getBpeAmount(VatMethod.VAT_METHOD_EXCLUSIVE);
                    if (exclAmount != null)
                        data.addProperty(createSoapProperty("bpeAmountExcl", exclAmount.multiply(HUNDRED).intValue()));
                }

                // -1 marks an unset turnover group, which is left out.
                if (a.getTurnoverGroup() != -1)
                    data.addProperty(createSoapProperty("turnoverGroup", a.getTurnoverGroup()));
                if (a.getTurnoverGroupType().GetTurnoverGroupType() != TurnoverGroupType.TurnoverGroupTypes.TURNOVER_GROUP_TYPE_NOT_SET)
                    data.addProperty(createSoapProperty("turnoverGroupType", a.getTurnoverGroupType().toString()));

                if (a.getVatCode() != -1)
                    data.addProperty(createSoapProperty("vatCode", a.getVatCode()));
                // The VAT percentage is sent when it is not -1 and either the VAT code is 0 or the
                // percentage is non-zero; a VAT code of 2 with 0 percent leaves it out.
                if (a.getVatPercentage().compareTo(BigDecimal.valueOf(-1)) != 0 && (a.getVatCode() == 0 || BigDecimalUtil.isNotZero(a.getVatPercentage())))
                    data.addProperty(createSoapProperty("vatPercentage", (a.getVatPercentage()).multiply(HUNDRED).intValue()));

                // The data block and course are added after line-level fields.
                line.addProperty(createSoapProperty("data", data));
                line.addProperty(createSoapProperty("courseNumber", a.getCourseNumber()));
                line.addProperty(createSoapProperty("lineType", a.getLineType().toString()));

                // Preparations
                line.addProperty(convertOrderedPreparationMethodsToSoapTableLineList(a, a.getPreparationMethods(), VAT_method));

                // Lines are added in buffer order under the repeated name line.
                lineList.addProperty("line", line);
            }
        }

        return lineList;
    }

    /**
     * Converteer een ArrayList van Bestelde preparatiemethoden naar een Soap Object.
     *
     * @param preparationMethods Lijst met bestelde preparatie-methoden om op te nemen in een Order.
     * @param VAT_method          Bruto- of netto-methode voor de VAT. Bepaalt de prijsvelden die gebruikt worden.
     * @return PropertyInfo 'preparationList' met een SoapObject (Type 'LineList') dat opgebouwd is uit de lijst met preparatiemethoden.
     */
    private static PropertyInfo convertOrderedPreparationMethodsToSoapTableLineList(ArticleOrdered article,
                                                                                    ArrayList<OrderedPreparationMethod> preparationMethods, VatMethod VAT_method) {
        // Converts a line's preparations to a LineList under the name preparationList; entries
        // with no article number and a blank note are skipped.
        SoapObject lineList = createSoapObject("LineList");

        for (OrderedPreparationMethod a : preparationMethods) {

            // Sla lege regels over.
            if (a.getArticleNumber() > 0 || a.getPreparationNote().getPreparationNote().trim().length() > 0) {
                // Kept entries carry the same fields as order lines, with the note as text.
                SoapObject line = createSoapObject("Line");
                line.addProperty(createSoapProperty("lineId", a.getLineId()));
                line.addProperty(createSoapProperty("employeeNumber", a.getEmployeeNumber()));
                line.addProperty(createSoapProperty("articleNumber", a.getArticleNumber()));
                line.addProperty(createSoapProperty("text", a.getPreparationNote().getPreparationNote()));

                SoapObject data = createSoapObject("LineData");
                // Hoeveelheden: Gooi is alle cijfers achter het decimaalteken (naar links)
                BigDecimal quantityBD = a.getQuantity();
                // Same quantity encoding as for order lines: 0.5 becomes 5 with decimalPlaces 1.
                int decimalPlaces = quantityBD.scale();// Houdt bijvoorbeeld in getal 1.23, dus twee decimalen. 123 * 10^-2. 123 is de 'unscaled value'.
                if (decimalPlaces != 0)
                    quantityBD = quantityBD.multiply(BigDecimal.valueOf(10).pow(decimalPlaces));
                data.addProperty(createSoapProperty("quantity", quantityBD.intValue()));
                data.addProperty(createSoapProperty("decimalPlaces", decimalPlaces));

                // An unknown price type is left out here, unlike order lines where it becomes the
                // article type.
                if (a.getPriceType().GetPriceType() != PriceType.PriceTypes.PRICE_TYPE_UNKNOWN) {
                    data.addProperty(createSoapProperty("priceType", a.getPriceType().toString()));
                }
                if (VAT_method != VatMethod.VAT_METHOD_INCLUSIVE) {
                    if (a.getPrice(VatMethod.VAT_METHOD_EXCLUSIVE) != null)
                        data.addProperty(createSoapProperty("priceExcl", (a.getPrice(VatMethod.VAT_METHOD_EXCLUSIVE)).multiply(HUNDRED).intValue()));
                    if (a.getOriginalPrice(VatMethod.VAT_METHOD_EXCLUSIVE) != null)
                        data.addProperty(createSoapProperty("originalPriceExcl", (a.getOriginalPrice(VatMethod.VAT_METHOD_EXCLUSIVE)).multiply(HUNDRED).intValue()));
                } else {
                    if (a.getPrice(VatMethod.VAT_METHOD_INCLUSIVE) != null)
                        data.addProperty(createSoapProperty("price", (a.getPrice(VatMethod.VAT_METHOD_INCLUSIVE)).multiply(HUNDRED).intValue()));
                    if (a.getOriginalPrice(VatMethod.VAT_METHOD_INCLUSIVE) != null)
                        data.addProperty(createSoapProperty("originalPrice", (a.getOriginalPrice(VatMethod.VAT_METHOD_INCLUSIVE)).multiply(HUNDRED).intValue()));
                }

                data.addProperty(createSoapPropertyInCents("pricePerQuantity", a.getPricePerQuantity()));
                data.addProperty(createSoapProperty("siUnit", a.getSiUnit()));

                if (a.getDiscountType().GetDiscountType() != DiscountType.DiscountTypes.DISCOUNT_TYPE_NONE)
                    data.addProperty(createSoapProperty("discountType", a.getDiscountType().toString()));
                // Percentage times 100, as for order lines.
                data.addProperty(createSoapProperty("discountPercentage", (a.getDiscountPercentage()).multiply(HUNDRED).intValue()));

                if (VAT_method != VatMethod.VAT_METHOD_INCLUSIVE) {
                    if (a.getDiscountAmount(VatMethod.VAT_METHOD_EXCLUSIVE) != null)
                        data.addProperty(createSoapProperty("discountAmountExcl", (a.getDiscountAmount(VatMethod.VAT_METHOD_EXCLUSIVE)).multiply(HUNDRED).intValue()));
                } else {
                    if (a.getDiscountAmount(VatMethod.VAT_METHOD_INCLUSIVE) != null)
                        data.addProperty(createSoapProperty("discountAmount", (a.getDiscountAmount(VatMethod.VAT_METHOD_INCLUSIVE)).multiply(HUNDRED).intValue()));
                }

                // Unlike order lines, every negative turnover group and VAT code is left out, not
                // only -1.
                if (a.getTurnoverGroup() > -1)
                    data.addProperty(createSoapProperty("turnoverGroup", a.getTurnoverGroup()));
                if (a.getTurnoverGroupType().GetTurnoverGroupType() != TurnoverGroupType.TurnoverGroupTypes.TURNOVER_GROUP_TYPE_NOT_SET)
                    data.addProperty(createSoapProperty("turnoverGroupType", a.getTurnoverGroupType().toString()));

                if (a.getVatCode() > -1)
                    data.addProperty(createSoapProperty("vatCode", a.getVatCode()));
                // The VAT percentage is sent whenever it is not -1, whatever the VAT code.
                if (a.getVatPercentage().compareTo(BigDecimal.valueOf(-1)) != 0)
                    data.addProperty(createSoapProperty("vatPercentage", (a.getVatPercentage()).multiply(HUNDRED).intValue()));

                line.addProperty(createSoapProperty("data", data));
                line.addProperty(createSoapProperty("courseNumber", a.getCourseNumber()));
                line.addProperty(createSoapProperty("lineType", a.getLineType().toString()));

                lineList.addProperty("line", line);
            }
        }

        // Returned as a PropertyInfo so the caller adds it to the line directly.
        return createSoapProperty("preparationList", lineList);
    }

    //endregion

    //region Soap property conversions
    private static String mplusTrim(String s) {
        // Trims leading and trailing whitespace but keeps newlines. Newlines are swapped for a
        // marker so trim cannot remove them: two spaces, A, newline, B, space, newline becomes A,
        // newline, B, space, newline.
        String result = s.replace("\n", "[NEWLINE]");
        // trim() removes all leading and trailing control characters.
        // \n is a control char.
        result = result.trim();
        // The marker is turned back into real newlines after trimming.
        return result.replace("[NEWLINE]", "\n");
    }

    // Every property made here gets the service namespace.
    private static PropertyInfo createSoapProperty(String name) {
        PropertyInfo prop = new PropertyInfo();
        // Callers rely on this namespace; the safe getters look up values in it too.
        prop.setNamespace(SOAP_NAMESPACE);
        prop.setName(name);
        return prop;
    }

    // Nests a SoapObject as the value of a named property.
    private static PropertyInfo createSoapProperty(String name, SoapObject soapObj) {
        PropertyInfo prop = createSoapProperty(name);
        prop.setValue(soapObj);
        return prop;
    }

    // A new random UUID each call, used where each request is distinct.
    private static String generateIdempotencyKey() {
        return UUID.randomUUID().toString();
    }

    // Adds the key as a child of soapObj itself, so the object is changed before being wrapped.
    private static PropertyInfo createIdempotentSoapProperty(String name, SoapObject soapObj, String idempotencyKey) {
        // The key is appended last, after the other children.
        soapObj.addProperty(createSoapProperty("idempotencyKey", idempotencyKey));
        return createSoapProperty(name, soapObj);
    }

    // Boolean value; serialized implicitly by the envelope.
    private static PropertyInfo createSoapProperty(String name, boolean value) {
        PropertyInfo prop = createSoapProperty(name);
        prop.setValue(value);
        return prop;
    }

    private static void addSoapProperty(SoapObject root, String name, boolean value) {
        root.addProperty(createSoapProperty(name, value));
    }

    // String value with an explicit string type.
    private static PropertyInfo createSoapProperty(String name, String value) {
        PropertyInfo prop = createSoapProperty(name);
        // The type is fixed so the value is serialized as text, also when null.
        prop.type = PropertyInfo.STRING_CLASS;
        prop.setValue(value);
        return prop;
    }

    private static void addSoapProperty(SoapObject root, String name, String value) {
        root.addProperty(createSoapProperty(name, value));
    }

    // Int value; serialized implicitly.
    private static PropertyInfo createSoapProperty(String name, int value) {
        PropertyInfo prop = createSoapProperty(name);
        prop.setValue(value);
        return prop;
    }

    private static void addSoapProperty(SoapObject root, String name, int value) {
        root.addProperty(createSoapProperty(name, value));
    }

    // Long value; serialized implicitly.
    private static PropertyInfo createSoapProperty(String name, long value) {
        PropertyInfo prop = createSoapProperty(name);
        prop.setValue(value);
        return prop;
    }

    private static void addSoapProperty(SoapObject root, String name, long value) {
        root.addProperty(createSoapProperty(name, value));
    }

    // BigDecimal value, serialized through MarshalBigDecimal registered in sendSoapRequest.
    private static PropertyInfo createSoapProperty(String name, BigDecimal value) {
        PropertyInfo prop = createSoapProperty(name);
        prop.setValue(value);
        return prop;
    }

    private static void addSoapProperty(SoapObject root, String name, BigDecimal value) {
        root.addProperty(createSoapProperty(name, value));
    }

    /**
     * Geef een prijs mee in centen in plaats van een BigDecimal.
     */
    private static PropertyInfo createSoapPropertyInCents(String name, BigDecimal value) {
        // Sends euros as whole cents, truncating toward zero: 12.345 becomes 1234 and -0.005
        // becomes 0.
        PropertyInfo prop = createSoapProperty(name);
        // intValue keeps the low 32 bits, so amounts beyond about 21,474,836.47 euros wrap around.
        prop.setValue(value.multiply(HUNDRED).intValue());
        return prop;
    }

    // Wraps year and number in a YearNumber object.
    private static PropertyInfo createSoapPropertyYearNr(String name, int year, int number) {
        SoapObject obj = createSoapObject("YearNumber");
        obj.addProperty(createSoapProperty("year", year));
        obj.addProperty(createSoapProperty("number", number));
        return createSoapProperty(name, obj);
    }

    // Converts a date to the service's date or date-time element from its local fields; a null
    // date gives a property with no value.
    private static PropertyInfo createSoapProperty(String name, Date date, boolean includingTime) {
        SoapObject dateTime = null;
        // Null dates are sent as an empty property rather than skipped.
        if (date != null) {
            // The element name depends on whether time of day is included.
            dateTime = createSoapObject(includingTime ? "SoapMplusDateTime" : "SoapMplusDate");
            // Voeg de property-waarden netjes toe.
            dateTime.addProperty("n0:day", date.getDate());
            // Date months count from 0, the service from 1; years need 1900 added: March 2024 is
            // sent as 3 and 2024.
            dateTime.addProperty("n0:mon", (date.getMonth() + 1));
            dateTime.addProperty("n0:year", (date.getYear() + 1900));
            if (includingTime) {
                dateTime.addProperty("n0:sec", date.getSeconds());
                dateTime.addProperty("n0:min", date.getMinutes());
                dateTime.addProperty("n0:hour", date.getHours());
                // DST is always sent as false and the time zone as 0 with the local clock fields.
                dateTime.addProperty("n0:isdst", false);
                dateTime.addProperty("n0:timezone", 0);
            }
        }
        // Wraps the element, or null, under the given name.
        return createSoapProperty(name, dateTime);
    }

    // Reads a primitive by name in the service namespace, returning an empty string when missing.
    String getSafeAsString(SoapObject soapObject, String name) {
        return soapObject.getPrimitivePropertySafelyAsString(SOAP_NAMESPACE, name);
    }

    // Only the exact text true gives true; missing is false.
    boolean getSafeAsBoolean(SoapObject soapObject, String name) {
        return getSafeAsString(soapObject, name).equals("true");
    }

    // Missing or empty gives 0; non-numeric text throws NumberFormatException.
    int getSafeAsInt(SoapObject soapObject, String name) {
        String s = getSafeAsString(soapObject, name);
        return s.isEmpty() ? 0 : Integer.parseInt(s);
    }

    // As getSafeAsInt but for long values.
    long getSafeAsLong(SoapObject soapObject, String name) {
        String s = getSafeAsString(soapObject, name);
        return s.isEmpty() ? 0 : Long.parseLong(s);
    }

    // Returns the resource string when a context exists, otherwise the given fallback.
    private String getTranslatedStringWithDef(Context applicationContext, int resource, String fallbackString) {
        return applicationContext != null ? applicationContext.getString(resource) : fallbackString;
    }

    // Creates an element in the service namespace.
    private static SoapObject createSoapObject(String name) {
        return new SoapObject(SOAP_NAMESPACE, name);
    }
    //endregion

    //region Sending
    private void callTransport(String soapAction,
                               SoapEnvelope envelope,
                               int overrideTimeout) throws IOException, XmlPullParserException {
        // Calls the transport and updates connection state. A reply sets API connected and clears
        // the timeout flag; a timeout sets the timeout flag; another IO error marks the API
        // disconnected. Each failure queues a toast depending on WiFi and SSID, then is rethrown.
        SettingsDatabase settingsDb = SettingsDatabase.INSTANCE;
        Context appContext = settingsDb.getApplicationContext();
        String connectedSSID = settingsDb.getCurrentSSID();
        String configuredSSID = settingsDb.getLatestSuccessfulSSID();
        // The wrong-WiFi texts are built before every call, also when it succeeds.
        String preBasicMsg =
                getTranslatedStringWithDef(appContext, R.string.probably_connected_to_wrong_wifi, "Waarschijnlijk verbonden met verkeerde WiFi");
        // Adds the current SSID, or three question marks when unknown.
        String preDetailedMsg = preBasicMsg + "\n" +
                String.format(getTranslatedStringWithDef(appContext, R.string.current_x, "Huidig: %s"),
                        connectedSSID == null ? "???" : connectedSSID);
        // Adds the SSID of the last successful connection, or three question marks when unknown.
        String preDetailedMsgWithSSID = preDetailedMsg + "\n" +
                String.format(getTranslatedStringWithDef(appContext, R.string.expected_x, "Verwacht: %s"),
                        configuredSSID == null ? "???" : configuredSSID);
        // XmlPullParserException is not caught and reaches the caller without any state change or
        // toast.
        try {
            // The transport is reused or rebuilt for the requested timeout.
            Transport transport = this.initTransport(overrideTimeout);
            transport.call(soapAction, envelope);

            // Als we komen tot hier, heeft het commando een antwoord teruggegeven.
            // Geef aan dat we verbonden zijn met de server.
            settingsDb.setApiConnected(true);
            // Any reply, including a SOAP fault, clears the timeout flag.
            settingsDb.setApiHasTimeout(false);
        } catch (SocketTimeoutException e) { // Dit is een IOException, dus moet er eerder op gevangen worden dan op IOException.
            // A timeout does not change the connected flag, only the timeout flag.
            settingsDb.setApiHasTimeout(true);
            // Dialogs waiting for this are cancelled via SettingsDatabase.
            settingsDb.cancelDialogCancelOnTimeout();

            // Meld dat er een time-out is opgetreden.
            if (settingsDb.isWifiConnected()) {
                // On the known network a timeout suggests a slow server; on another network the
                // wrong-WiFi text with both SSIDs is shown.
                if (settingsDb.isConnectedToSuccessfulSSID()) {
                    if (appContext != null)
                        settingsDb.setNextToastMessage(appContext.getString(R.string.server_responds_slow_maybe_raise_timeout), Toast.LENGTH_LONG);
                    else
                        settingsDb.setNextToastMessage("Server reageert traag, verhoog evt. time-out", Toast.LENGTH_LONG);
                } else {
                    // Shown long, unlike the same text in the IO error branch.
                    settingsDb.setNextToastMessage(preDetailedMsgWithSSID, Toast.LENGTH_LONG);
                }
            } else {
                if (appContext != null)
                    settingsDb.setNextToastMessage(appContext.getString(R.string.no_connection_with_wifi), Toast.LENGTH_LONG);
                else
                    settingsDb.setNextToastMessage("Geen verbinding met WiFi", Toast.LENGTH_LONG);
            }

            // Herwerp deze Exception.
            throw e;
        } catch (IOException e) {
            // Geef aan dat er geen verbinding is met de server.
            settingsDb.setApiConnected(false);

            // Meld dat er geen verbinding kon worden gemaakt.
            if (settingsDb.isWifiConnected()) {
                // Same choice of messages as for timeouts, but the known-network case reports no
                // connection with the server.
                if (settingsDb.isConnectedToSuccessfulSSID()) {
                    if (appContext != null)
                        settingsDb.setNextToastMessage(appContext.getString(R.string.no_connection_with_server), Toast.LENGTH_LONG);
                    else
                        settingsDb.setNextToastMessage("Geen verbinding met server", Toast.LENGTH_LONG);
                } else {
                    // This toast uses the default duration, not the long one.
                    settingsDb.setNextToastMessage(preDetailedMsgWithSSID);
                }
            } else {
                if (appContext != null)
                    settingsDb.setNextToastMessage(appContext.getString(R.string.no_connection_with_wifi), Toast.LENGTH_LONG);
                else
                    settingsDb.setNextToastMessage("Geen verbinding met WiFi", Toast.LENGTH_LONG);
            }

            // Herwerp deze Exception.
            throw e;
        }
    }

    // Shows the fault message, marks the database disconnected when the message names it, and
    // throws, so it never returns normally.
    private void handleSoapFault(SoapFault soapFault, String commandName) throws Exception {
        SettingsDatabase.INSTANCE.setNextToastMessage(soapFault.getMessage());

        // Lowercased so the database check does not depend on capitalisation.
        String errorLC = soapFault.getMessage().toLowerCase();
        if (errorLC.contains("unable to connect to database")) {
            SettingsDatabase.INSTANCE.setDatabaseConnected(false);
        }

        // The exception names the command so the caller can tell which call failed.
        throw new Exception("SoapFault in " + commandName + ": " + soapFault.getMessage());
    }

    // Sends one command and returns its body. The command name is the element's name and becomes
    // part of the SOAPAction.
    private SoapObject sendSoapRequest(SoapObject request, int overrideTimeout) throws Exception {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapSerializationEnvelope.VER11
        );
        // No adornments and implicit types keep xsi type attributes out of the request.
        envelope.setAddAdornments(false);
        // Impliciete types; BigDecimal wordt via MarshalBigDecimal (de)geserialiseerd.
        envelope.implicitTypes = true;
        // The request object becomes the body as is.
        envelope.setOutputSoapObject(request);

        // Registers BigDecimal marshalling so BigDecimal property values can be serialized.
        MarshalBigDecimal.addMappingToEnvelope(envelope);

        String commandName = request.getName();
        // Action is namespace, slash and command, e.g. urn:mplusqapi/getApiVersion.
        String soapAction = request.getNamespace() + "/" + commandName;

        callTransport(soapAction, envelope, overrideTimeout);

        // A normal body marks the database connected and is returned.
        if (envelope.bodyIn instanceof SoapObject) {
            SoapObject response = (SoapObject) envelope.bodyIn;
            // A reply with a body means the service could reach its database.
            SettingsDatabase.INSTANCE.setDatabaseConnected(true);
            return response;
        } else if (envelope.bodyIn instanceof SoapFault) {
            // A fault always throws from handleSoapFault.
            handleSoapFault((SoapFault) envelope.bodyIn, commandName);
        } else {
            throw new Exception("Unsupported class type for envelope.bodyIn");
        }
        // Not reached: the other branches return or throw, so callers get a non-null response.
        return null;
    }

    // -1 selects the configured timeout in initTransport.
    private SoapObject sendSoapRequest(SoapObject request) throws Exception {
        return sendSoapRequest(request, -1);
    }
    //endregion

    //region FakeTrustManager
    public static class _FakeX509TrustManager implements X509TrustManager {
        /**
         * Empty list of accepted issuers returned to the TLS layer.
         */
        private static final X509Certificate[] _AcceptedIssuers = new X509Certificate[]{};

        /**
         * Client chains are accepted without checks.
         */
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        /**
         * With a configured fingerprint the server's certificate must match it; without one the
         * platform's default trust manager decides.
         */
        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Read on every handshake, so a changed setting applies to the next connection.
            String fp = SettingsDatabase.INSTANCE.getMplusApiSSLfingerprint();
            if (fp != null) {
                try {
                    // The fingerprint is a SHA-1 digest, compared byte by byte with the configured
                    // hex value.
                    MessageDigest sha = MessageDigest.getInstance("SHA1");
                    // chain[0] is the server's own certificate, hashed in its DER encoding.
                    byte[] der = chain[0].getEncoded();
                    sha.update(der);
                    byte[] digest = sha.digest();
                    // The configured fingerprint is hex text, converted to bytes for comparison.
                    byte[] fpDigest = Conversion.HexStringToByteArray(fp);
                    // Any difference in length or bytes rejects the connection.
                    if (!Arrays.equals(digest, fpDigest)) {
                        throw new CertificateException();
                    }
                } catch (NoSuchAlgorithmException e) {
                    throw new CertificateException();
                } catch (CertificateEncodingException e) {
                    throw new CertificateException();
                }
            } else {
                // Without a fingerprint a new default trust manager is built for each check.
                try {
                    // The default algorithm and a null key store select the platform's trusted
                    // certificates.
                    TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    // Initialised with the system store, so checks follow the device's installed
                    // roots.
                    factory.init((KeyStore) null);
                    ((X509TrustManager) factory.getTrustManagers()[0]).checkServerTrusted(chain, authType);
                } catch (NoSuchAlgorithmException | KeyStoreException e) {
                    throw new CertificateException(e);
                }
            }
        }

        /**
         * Returns the shared empty array.
         */
        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return _AcceptedIssuers;
        }
    }
    //endregion
}
