package app.webservice;

/**
 * Pairs a SOAP action string with a namespace. The statics are read only at construction, so later
 * changes leave existing instances unchanged.
 */
public final class SoapEndpoint {
    /**
     * The string to use when making soap actions..<br/>
     * Example: ServiceBaseUrl + ServicePath = ActionString
     */
    public static String serviceBaseUrl = "http://service.example/";
    /**
     * The string to use when making soap actions..<br/>
     * Example: ServiceBaseUrl + ServicePath = ActionString
     */
    public static String servicePath = "PMPushNotificationListener.asmx";
    public static String serviceNamespace = "http://service.example/";

    public String namespace;
    public String soapAction;

    public SoapEndpoint() {
        this.soapAction = serviceBaseUrl + servicePath;
        this.namespace = serviceNamespace;
    }

    public SoapEndpoint(String path, String baseUrl) {
        this.soapAction = baseUrl + path;
        this.namespace = serviceNamespace;
    }
}
