/*
 * Holds a SOAP endpoint URL and namespace, built by plain string concatenation from shared static
 * defaults or from given parts.
 */
package app.game.soap;

public final class SoapEndpoint {
    public static String serviceFile = "PMPushNotificationListener.asmx";
    public static String serviceNamespace = "http://game.example/";
    public static String defaultNamespace = "http://game.example/";
    public String endpointUrl;
    public String namespace;

    /**
     * The URL is defaultNamespace followed by serviceFile, and the namespace is serviceNamespace.
     */
    public SoapEndpoint() {
        this.endpointUrl = defaultNamespace + serviceFile;
        this.namespace = serviceNamespace;
    }

    public SoapEndpoint(String file, String urlBase) {
        // No separator is inserted, so "base/" plus "a.asmx" gives "base/a.asmx".
        this.endpointUrl = urlBase + file;
        this.namespace = serviceNamespace;
    }
}
