// Plain stand-in for the Payables application and its sign-in server: serves the pages the script reads.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;

public class PayablesServer {

    static final String WORKBENCH = "/payables/faces/InvoiceWorkbench";
    static int afrLoop;

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/", PayablesServer::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        var uri = exchange.getRequestURI();
        String path = uri.getPath(), page = "";
        var headers = exchange.getRequestHeaders();
        var response = exchange.getResponseHeaders();
        System.out.println(exchange.getRequestMethod() + " " + uri + " " + new String(exchange.getRequestBody().readAllBytes())
                + " | " + headers.getFirst("User-Agent") + " | " + headers.getFirst("Accept-Language"));
        if (path.equals(WORKBENCH) && uri.getQuery() == null) {
            page = "\"_afrLoop\", \"" + ++afrLoop + "\"";
        } else if (path.equals(WORKBENCH) && headers.containsKey("Cookie")) {
            page = "<iframe name=\"afr::PushIframe\" src=\"/payables/afr/blank.html\">";
        } else if (path.equals(WORKBENCH)) {
            response.add("Location", "http://" + headers.getFirst("Host") + "/oam/server/obrareq.cgi");
        } else if (path.equals("/oam/server/obrareq.cgi")) {
            page = "<form name=\"loginForm\" action=\"/oam/server/auth_cred_submit\"><input name=\"request_id\" value=\"&#45;1\">";
            for (String name : "oam_mt ovm cloud registrationUrl trackRegistrationUrl".split(" ")) {
                page += "<input name=\"" + name + "\" value=\"" + name + "\">";
            }
            page += "<a href=\"/oam/forgot\">Forgot Password</a>";
        } else if (path.equals("/oam/server/auth_cred_submit")) {
            response.add("Set-Cookie", "session=signed-in; Path=/");
            response.add("Location", WORKBENCH);
        }
        int status = response.containsKey("Location") ? 302 : page.isEmpty() && !path.equals("/payables/afr/blank.html") ? 404 : 200;
        exchange.sendResponseHeaders(status, 0);
        exchange.getResponseBody().write(page.getBytes());
        exchange.close();
    }
}
