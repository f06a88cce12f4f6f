// Stand-in for ksoap2's HttpTransportSE (ksoap2-android is not served): POSTs the envelope to
// the url with its SOAPAction and reads the answer; a Fault or an HTTP error throws.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

public class HttpTransportSE {
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] request = ((SoapSerializationEnvelope) envelope).write().getBytes("UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        connection.setRequestProperty("SOAPAction", soapAction);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request);
        }
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        if (in == null) {
            throw new IOException("HTTP " + status);
        }
        Element body;
        try (InputStream answer = in) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            body = (Element) factory.newDocumentBuilder().parse(answer)
                    .getElementsByTagNameNS(SoapEnvelope.ENV, "Body").item(0);
        } catch (Exception e) {
            throw new XmlPullParserException("HTTP " + status + ": " + e.getMessage());
        } finally {
            connection.disconnect();
        }
        if (body == null) {
            throw new XmlPullParserException("HTTP " + status + ": no SOAP Body");
        }
        Element response = firstChild(body);
        if (response == null || "Fault".equals(response.getLocalName()) || status >= 400) {
            // A Fault becomes a plain IOException with the fault's whole text, where ksoap2 throws
            // its SoapFault with code and string apart.
            throw new IOException(response == null ? "HTTP " + status : response.getTextContent());
        }
        Element result = firstChild(response);
        // Any result becomes a SoapPrimitive of its text, even a structured one, which ksoap2
        // would build as a SoapObject.
        envelope.bodyIn = new SoapPrimitive(result == null ? "" : result.getTextContent());
    }

    private static Element firstChild(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }
}
