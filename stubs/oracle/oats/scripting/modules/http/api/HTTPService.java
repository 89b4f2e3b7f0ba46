// Stand-in for the script host's HTTP module: real requests, cookies, {{name,default}} variables, solves.
package oracle.oats.scripting.modules.http.api;

import java.net.*;
import java.net.http.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.*;
import javax.xml.xpath.*;
import org.jsoup.Jsoup;
import org.jsoup.helper.W3CDom;

public class HTTPService {

    public record Param(String name, String value) {
    }

    public enum Source { Html, ResponseHeader }

    public enum EncodeOptions { None, XMLDecode }

    static final Pattern VARIABLE = Pattern.compile("\\{\\{([^,}]*),?([^}]*)\\}\\}");

    Map<String, String> variables;
    HttpRequest.Builder everyRequest = HttpRequest.newBuilder();
    CookieManager cookies = new CookieManager();
    HttpClient client = HttpClient.newBuilder().cookieHandler(cookies).followRedirects(HttpClient.Redirect.NORMAL).build();
    String body;
    String responseHeaders;

    public HTTPService(Map<String, String> variables) {
        this.variables = variables;
    }

    public void setUserAgent(String userAgent) {
        everyRequest.setHeader("User-Agent", userAgent);
    }

    public void setAcceptLanguage(String acceptLanguage) {
        everyRequest.setHeader("Accept-Language", acceptLanguage);
    }

    public void clearCookies() {
        cookies.getCookieStore().removeAll();
    }

    public Param param(String name, String value) {
        return new Param(name, value);
    }

    public String querystring(Param[] params) {
        return postdata(params);
    }

    public String postdata(Param[] params) {
        return String.join("&", Arrays.stream(params).map(param -> param.name() + "=" + URLEncoder.encode(substitute(param.value()), StandardCharsets.UTF_8))
                .toList());
    }

    /**
     * This stub ignores the headers, redirect and charset arguments and always follows redirects
     * through the shared client, unlike the script host's module, which sends the given headers
     * and follows redirects only when asked.
     */
    public void get(int id, String url, String query, String headers, boolean redirect, String requestCharset, String responseCharset) throws Exception {
        send(url, query, null);
    }

    public void post(int id, String url, String query, String postdata, String headers, boolean redirect, String requestCharset, String responseCharset) throws Exception {
        send(url, query, postdata);
    }

    /**
     * The encode argument is ignored here, so XMLDecode leaves entities in the solved text, unlike
     * the script host, which decodes them.
     */
    public void solve(String variable, String regex, String errorMessage, boolean optional, Source source, int resultIndex, EncodeOptions encode) throws Exception {
        var match = Pattern.compile(regex).matcher(source == Source.Html ? body : responseHeaders).results().skip(resultIndex).findFirst();
        if (match.isPresent()) {
            variables.put(variable, match.get().group(1));
        } else if (!optional) {
            throw new Exception(errorMessage.isEmpty() ? "Failed to solve " + variable : errorMessage);
        }
    }

    public void solveXPath(String variable, String xpath, String recordedValue, int resultIndex, EncodeOptions encode) throws Exception {
        var document = new W3CDom().namespaceAware(false).fromJsoup(Jsoup.parse(body));
        var elements = document.getElementsByTagName("*");
        for (int i = 0; i < elements.getLength(); i++) {
            document.renameNode(elements.item(i), null, elements.item(i).getNodeName().toUpperCase());
        }
        var nodes = XPathFactory.newInstance().newXPath().evaluateExpression(xpath, document, XPathNodes.class);
        if (nodes.size() <= resultIndex) {
            throw new Exception("Failed to solve " + variable);
        }
        variables.put(variable, nodes.get(resultIndex).getTextContent());
    }

    private String substitute(String text) {
        return VARIABLE.matcher(text).replaceAll(variable -> Matcher.quoteReplacement(variables.getOrDefault(variable.group(1), variable.group(2))));
    }

    private void send(String url, String query, String postdata) throws Exception {
        var request = everyRequest.copy().uri(URI.create(substitute(url) + (query == null ? "" : "?" + query)));
        if (postdata != null) {
            request.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(postdata));
        }
        var response = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() >= 400) {
            throw new Exception(response.uri() + " answered " + response.statusCode());
        }
        body = response.body();
        responseHeaders = "";
        for (HttpResponse<String> each = response; each != null; each = each.previousResponse().orElse(null)) {
            each.headers().map().forEach((name, values) -> values.forEach(value ->
                    responseHeaders += name.substring(0, 1).toUpperCase() + name.substring(1) + ": " + value + "\n"));
        }
    }
}
