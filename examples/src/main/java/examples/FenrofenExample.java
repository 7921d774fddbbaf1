/*
 * Puts the echo servlet behind two front ends in turn: first the handler wrapping a servlet
 * context, then the filter mapped inside one. Both are pointed at the agent address from the first
 * argument or a default. For each front end it starts a server on a free local port and posts a
 * plain message and a script tag as form data. It prints the status and, for 200, the echoed text,
 * then stops the server.
 */
package examples;

import com.fenrofen.jetty.FenroFenHandler;
import com.fenrofen.servlet.filter.SigSciFilter;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.NetworkConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * The Jetty handler and the servlet filter in front of an echoing downstream, asking a running agent.
 * Usage: FenrofenExample tcp://127.0.0.1:19850 | unix:/tmp/agent.sock
 */
public class FenrofenExample {

    /** Downstream: echoes what it received. */
    public static class Echo extends HttpServlet {
        @Override
        protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            // Concatenation runs left to right, so getParameter reads msg before the body stream
            // is read.
            resp.getWriter().print(req.getMethod() + " " + req.getRequestURI() + " msg=" + req.getParameter("msg")
                    + " body=" + new String(req.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    public static void main(String[] args) throws Exception {
        String agent = args.length > 0 ? args[0] : "tcp://127.0.0.1:19850";

        ServletContextHandler behindHandler = new ServletContextHandler();
        behindHandler.addServlet(Echo.class, "/*");
        FenroFenHandler handler = new FenroFenHandler();
        // The handler is given the agent's URI and wraps behindHandler as the handler behind it.
        handler.setRpcServerURI(URI.create(agent));
        handler.setHandler(behindHandler);

        ServletContextHandler withFilter = new ServletContextHandler();
        withFilter.addServlet(Echo.class, "/*");
        // The filter covers every path on REQUEST dispatches only and takes the agent's URI as an
        // init parameter.
        withFilter.addFilter(SigSciFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST)).setInitParameter("rpcServerURI", agent);

        HttpClient client = HttpClient.newHttpClient();
        for (Handler front : new Handler[] { handler, withFilter }) {
            // Port 0 lets the system pick a free port, which is read back from the first connector
            // below.
            Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
            server.setHandler(front);
            server.start();
            String base = "http://127.0.0.1:" + ((NetworkConnector) server.getConnectors()[0]).getLocalPort();
            String name = front == handler ? "handler" : "filter";
            // URLEncoder form-encodes each message, so the script tag's characters arrive as one
            // msg value.
            for (String msg : new String[] { "hello", "<script>alert(1)</script>" }) {
                HttpRequest request = HttpRequest.newBuilder(URI.create(base + "/echo"))
                        .header("Content-Type", "application/x-www-form-urlencoded")
                        .POST(HttpRequest.BodyPublishers.ofString("msg=" + URLEncoder.encode(msg, StandardCharsets.UTF_8))).build();
                HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
                // Any status other than 200 is reported as blocked.
                System.out.println(name + " " + msg + " -> " + response.statusCode()
                        + (response.statusCode() == 200 ? ", downstream saw: " + response.body() : ", blocked"));
            }
            server.stop();
        }
        System.exit(0); // the handler's RPC client keeps idle worker threads
    }
}
