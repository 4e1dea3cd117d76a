/*
 * Holds an endpoint URL and a namespace, building the URL by joining a base string and a file name
 * directly, with no separator added.
 */
package app.ellatec.soap;

public final class SoapEndpoint
{
    /**
     * These are public mutable defaults read at construction, so changing them affects only
     * endpoints created later.
     */
    public static String serviceFile = "PMPushNotificationListener.asmx";
    public static String serviceNamespace = "http://soap.example/"; 
    public static String defaultNamespace = "http://soap.example/";
    
    public String endpointUrl;
    public String namespace;

    public SoapEndpoint(String serviceFile, String serviceNamespace)
    {
        endpointUrl = serviceNamespace + serviceFile;
        namespace = SoapEndpoint.serviceNamespace;
    }
    public SoapEndpoint()
    {
        endpointUrl = defaultNamespace + serviceFile;
        namespace = SoapEndpoint.serviceNamespace;
    }
}
