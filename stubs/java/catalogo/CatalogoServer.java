// Stand-in for the app's catalogue web service (server1 and server2 in strings.xml): a small
// SOAP 1.1 server that answers VersaoApp, GetListaFilms and ListaTemporadas from a data folder,
// and serves that folder's files (logos, video pages) to GET, over HTTP or HTTPS. Everything is
// read from the folder at each request.
//   java -cp target/classes catalogo.CatalogoServer DATA_DIR HTTP_PORT... [--https PORT KEYSTORE PASSWORD]
package catalogo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

public class CatalogoServer {
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String NS = "http://filmes.example/";

    public static void main(String[] args) throws Exception {
        File dados = new File(args[0]);
        for (int i = 1; i < args.length; i++) {
            if (args[i].equals("--https")) {
                start(dados, Integer.parseInt(args[i + 1]), new File(args[i + 2]), args[i + 3]);
                i += 3;
            } else {
                start(dados, Integer.parseInt(args[i]), null, null);
            }
        }
    }

    /** Starts one port on loopback; with a PKCS12 keystore it speaks HTTPS. */
    public static HttpServer start(final File dados, int porta, File keystore, String senha) throws Exception {
        InetSocketAddress endereco = new InetSocketAddress("127.0.0.1", porta);
        HttpServer server;
        if (keystore == null) {
            server = HttpServer.create(endereco, 0);
        } else {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystore)) {
                ks.load(in, senha.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, senha.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(endereco, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server = https;
        }
        server.createContext("/", exchange -> {
            try {
                if (exchange.getRequestMethod().equals("POST")) {
                    soap(dados, exchange);
                } else {
                    arquivo(dados, exchange);
                }
            } catch (Exception e) {
                responde(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.out.println("catalogo: " + (keystore == null ? "http" : "https") + "://127.0.0.1:" + porta + "/ <- " + dados);
        return server;
    }

    private static void soap(File dados, HttpExchange exchange) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element body = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody())
                .getElementsByTagNameNS(ENV, "Body").item(0);
        Element metodo = filho(body);
        Map<String, String> params = new HashMap<String, String>();
        for (Element p = filho(metodo); p != null; p = irmao(p)) {
            params.put(p.getLocalName(), p.getTextContent().trim());
        }
        String nome = metodo.getLocalName();
        String resultado;
        if (nome.equals("VersaoApp")) {
            resultado = le(new File(dados, "versao.txt")).trim();
        } else if (nome.equals("GetListaFilms")) {
            String tipo = params.get("tipo");
            resultado = "F".equals(tipo) ? le(new File(dados, "filmes.json"))
                    : "S".equals(tipo) ? le(new File(dados, "series.json")) : "";
        } else if (nome.equals("ListaTemporadas")) {
            File temporadas = new File(dados, "temporadas");
            File serie = new File(temporadas, params.get("serieNome") + ".json");
            resultado = temporadas.equals(serie.getParentFile()) && serie.isFile() ? le(serie) : "";
        } else {
            String fault = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>Metodo desconhecido: "
                    + nome + "</faultstring></soap:Fault>";
            responde(exchange, 500, "text/xml; charset=utf-8", envelope(fault));
            return;
        }
        String resposta = "<" + nome + "Response xmlns=\"" + NS + "\"><" + nome + "Result>" + escape(resultado)
                + "</" + nome + "Result></" + nome + "Response>";
        responde(exchange, 200, "text/xml; charset=utf-8", envelope(resposta));
    }

    private static void arquivo(File dados, HttpExchange exchange) throws IOException {
        File raiz = dados.getCanonicalFile();
        File f = new File(raiz, exchange.getRequestURI().getPath()).getCanonicalFile();
        if (!f.isFile() || !f.getPath().startsWith(raiz.getPath() + File.separator)) {
            responde(exchange, 404, "text/plain", "nao encontrado".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String n = f.getName();
        String tipo = n.endsWith(".png") ? "image/png" : n.endsWith(".html") ? "text/html; charset=utf-8"
                : n.endsWith(".json") ? "application/json" : "application/octet-stream";
        responde(exchange, 200, tipo, Files.readAllBytes(f.toPath()));
    }

    private static byte[] envelope(String conteudo) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
                + conteudo + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
    }

    private static void responde(HttpExchange exchange, int status, String tipo, byte[] corpo) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", tipo);
        exchange.sendResponseHeaders(status, corpo.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(corpo);
        }
    }

    private static String le(File f) throws IOException {
        return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }

    private static String escape(String texto) {
        return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Element filho(Node pai) {
        return elemento(pai.getFirstChild());
    }

    private static Element irmao(Node no) {
        return elemento(no.getNextSibling());
    }

    /** n itself or the first element after it among its siblings. */
    private static Element elemento(Node n) {
        while (n != null && !(n instanceof Element)) {
            n = n.getNextSibling();
        }
        return (Element) n;
    }
}
