// Stand-in for the ksoap2 SOAP client (ksoap2-android is not served): a small working SOAP 1.1
// client with the members WebServices calls. The envelope holds the request and the response.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Object bodyOut;
    public Object bodyIn;

    public SoapEnvelope(int version) {
    }
}
