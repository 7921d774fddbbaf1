/*
 * Sends real HTTP requests through Jetty with either the handler or the filter in front of Echo,
 * then checks the response text and the sequence of agent calls. start builds the server from
 * filter-style settings, call sends a request and waits until Jetty has finished handling it, and
 * calls reads and then clears the recorded method names. The agent and reached are static, so
 * clear resets them before each test.
 */
package com.fenrofen;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenrofen.jetty.FenroFenHandler;
import com.fenrofen.rpc.util.Timeout;
import com.fenrofen.servlet.filter.SigSciFilter;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.NetworkConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.StatisticsHandler;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameter;
import org.junit.runners.Parameterized.Parameters;

import stubs.agent.Agent;

/** Each job through the Jetty handler and through the filter in a Jetty servlet context, against the stand-in agent. */
@RunWith(Parameterized.class)
public class FenrofenTest {
    /**
     * Counts the Echo runs that get past the async re-dispatch, so a test can assert that a
     * request reached downstream never or only once.
     */
    static final AtomicInteger reached = new AtomicInteger();
    /**
     * One agent serves every test and both fronts.
     */
    static Agent agent;

    @Parameters(name = "{0}")
    public static List<String> fronts() {
        return Arrays.asList("handler", "filter");
    }

    @Parameter
    public String front;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    Server server;
    StatisticsHandler stats;

    /** Downstream: echoes parameters a and b, the tag header and the body read after getParameter. */
    public static class Echo extends HttpServlet {
        @Override
        protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            // On the first dispatch of an async request, Echo re-dispatches itself and so runs
            // again as ASYNC; the tests expect the front to check only the first pass.
            if (req.getParameter("async") != null && req.getDispatcherType() == DispatcherType.REQUEST) {
                req.startAsync().dispatch();
                return;
            }
            reached.incrementAndGet();
            if (req.getParameter("fail") != null) throw new IOException("downstream failed");
            // getParameter runs before the body is read, so a form body appears here only if the
            // stream can be read again after parameter parsing.
            String seen = req.getMethod() + " a=" + req.getParameter("a") + " b=" + req.getParameter("b")
                    + " tags=" + req.getHeader("X-SigSci-Tags") + " body=" + new String(req.getInputStream().readAllBytes(), UTF_8);
            try {
                // 20 ms is enough to exceed a maxResponseTime of 0 seconds.
                Thread.sleep(req.getParameter("sleep") == null ? 0 : 20);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            resp.setStatus(req.getParameter("status") == null ? 200 : Integer.parseInt(req.getParameter("status")));
            // The length counts UTF-8 bytes, not characters.
            resp.setContentLength(seen.getBytes(UTF_8).length);
            resp.getOutputStream().write(seen.getBytes(UTF_8));
        }
    }

    @BeforeClass
    public static void startAgent() throws IOException {
        agent = new Agent("tcp://127.0.0.1:0");
    }

    @AfterClass
    public static void stopAgent() throws IOException {
        agent.close();
    }

    @Before
    public void clear() {
        agent.calls.clear();
        reached.set(0);
    }

    @After
    public void stop() throws Exception {
        server.stop();
    }

    /** Starts Jetty with the handler or the filter in front of Echo; settings use the filter's init parameter names. */
    void start(String... settings) throws Exception {
        // Tests that call start more than once replace the running server; stop only stops the
        // last one.
        if (server != null) server.stop();
        stats = new StatisticsHandler();
        // Map.of is immutable, so it is copied into a HashMap before settings override entries
        // such as rpcServerURI.
        Map<String, String> p = new HashMap<>(Map.of("rpcServerURI", agent.uri().toString()));
        for (int i = 0; i < settings.length; i += 2) p.put(settings[i], settings[i + 1]);
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(Echo.class, "/*").setAsyncSupported(true);
        if (front.equals("filter")) {
            // Mapped for both REQUEST and ASYNC dispatches, so the filter itself must skip the
            // async re-dispatch.
            FilterHolder filter = context.addFilter(SigSciFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST, DispatcherType.ASYNC));
            filter.setInitParameters(p);
            filter.setAsyncSupported(true);
            stats.setHandler(context);
        } else {
            FenroFenHandler handler = new FenroFenHandler();
            handler.setRpcServerURI(URI.create(p.get("rpcServerURI")));
            // Settings that are absent fall back to 100000 post bytes, 524288 response bytes, 1
            // second and 100 ms.
            handler.setMaxPost(Long.parseLong(p.getOrDefault("maxPost", "100000")));
            handler.setMaxSize(Long.parseLong(p.getOrDefault("maxResponseSize", "524288")));
            handler.setMaxTime(new Timeout(Long.parseLong(p.getOrDefault("maxResponseTime", "1")), TimeUnit.SECONDS));
            handler.setRpcTimeout(new Timeout(Long.parseLong(p.getOrDefault("rpcTimeout", "100")), TimeUnit.MILLISECONDS));
            handler.setHandler(context);
            stats.setHandler(handler);
        }
        // The statistics handler is outermost, so call can tell when a request, including the
        // agent reports that follow it, is no longer active.
        server.setHandler(stats);
        server.start();
    }

    /** Status and body of the response, header arguments as name/value pairs. */
    String call(String method, String path, String body, String... headers) throws IOException {
        int port = ((NetworkConnector) server.getConnectors()[0]).getLocalPort();
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        c.setRequestMethod(method);
        for (int i = 0; i < headers.length; i += 2) c.setRequestProperty(headers[i], headers[i + 1]);
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(UTF_8));
        }
        int status = c.getResponseCode();
        // HttpURLConnection throws from getInputStream on a 4xx or 5xx status, so the error stream
        // is read instead; it can be null when there is no body.
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        String response = status + " " + (in == null ? "" : new String(in.readAllBytes(), UTF_8));
        // the reports to the agent follow the response; wait until handling is over
        while (stats.getRequestsActive() > 0) Thread.yield();
        return response;
    }

    /** Methods of the agent calls since the last look. */
    static String calls() {
        // Each recorded call starts with its method name and a space, so two calls give, for
        // example, RPC.PreRequest,RPC.UpdateRequest.
        String methods = agent.calls.stream().map(c -> c.substring(0, c.indexOf(' '))).collect(Collectors.joining(","));
        agent.calls.clear();
        return methods;
    }

    @Test
    public void cleanRequestPassesWithItsBodyReadableDownstream() throws Exception {
        start();
        // The query supplies a=q ahead of the form's a=1, the form supplies b=2, and the body
        // still reads in full after getParameter.
        assertEquals("200 POST a=q b=2 tags=null body=a=1&b=2", call("POST", "/echo?a=q", "a=1&b=2"));
        assertEquals("200 POST a=null b=null tags=null body={\"x\":1}",
                call("POST", "/echo", "{\"x\":1}", "Content-Type", "application/json"));
        assertEquals("200 PUT a=null b=null tags=null body=<x>1</x>", call("PUT", "/echo", "<x>1</x>", "Content-Type", "text/xml"));
        // One agent call per request, because a clean 200 response produces only RPC.PreRequest.
        assertEquals(3, agent.calls.size());
        assertTrue(agent.calls.get(0), agent.calls.get(0).contains("\"PostBody\":\"a=1&b=2\""));
        assertTrue(agent.calls.get(1), agent.calls.get(1).contains("\"PostBody\":\"{\\\"x\\\":1}\""));
        assertTrue(agent.calls.get(2), agent.calls.get(2).contains("\"PostBody\":\"<x>1</x>\""));
    }

    @Test
    public void rejectedRequestGets406AndNeverReachesDownstream() throws Exception {
        start();
        // A script tag in the query and one in a JSON body must both be answered with 406.
        assertTrue(call("GET", "/echo?q=%3Cscript%3Ealert(1)%3C/script%3E", null).startsWith("406 "));
        assertTrue(call("POST", "/echo", "{\"c\":\"<script>\"}", "Content-Type", "application/json").startsWith("406 "));
        assertEquals(0, reached.get());
    }

    @Test
    public void failsOpenWhenTheAgentIsSlowDownOrAnswersAnotherCode() throws Exception {
        String down;
        // A socket that listens but never accepts: connections complete in the backlog yet no
        // answer comes, so the 50 ms RPC timeout expires.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            down = "tcp://127.0.0.1:" + silent.getLocalPort();
            start("rpcServerURI", down, "rpcTimeout", "50");
            assertEquals("200 GET a=1 b=null tags=null body=", call("GET", "/echo?a=1", null));
        }
        // The socket is closed by now, so a connection to the same port is refused; the request
        // must still pass.
        start("rpcServerURI", down);
        assertEquals("200 GET a=1 b=null tags=null body=", call("GET", "/echo?a=1", null));
        start();
        assertEquals("200 POST a=null b=null tags=null body={\"p\":\"100%\"}",
                call("POST", "/echo", "{\"p\":\"100%\"}", "Content-Type", "application/json"));
        // Only the last request reached the recording agent; the first two agent addresses record
        // nothing.
        assertEquals("RPC.PreRequest", calls());
    }

    @Test
    public void downstreamErrorIsNotHandledTwice() throws Exception {
        start();
        // Echo's IOException surfaces as 500 while reached stays at 1, so the request was not run
        // a second time.
        assertTrue(call("GET", "/echo?fail=1", null).startsWith("500 "));
        assertEquals(1, reached.get());
    }

    @Test
    public void agentRequestHeadersReachDownstream() throws Exception {
        start();
        // The agent's X-SigSci-Tags value SQLI reaches Echo through the added request headers,
        // beside the decoded query value.
        assertEquals("200 GET a=1' or '1'='1 b=null tags=SQLI body=", call("GET", "/echo?a=1%27%20or%20%271%27=%271", null));
    }

    @Test
    public void reportsAfterTheResponse() throws Exception {
        start();
        call("GET", "/echo?a=union%20select", null);
        // The agent answered this request with an ID, so the outcome is reported by ID with
        // RPC.UpdateRequest.
        assertTrue(agent.calls.get(1), agent.calls.get(1).contains("\"ResponseCode\":200"));
        assertEquals("RPC.PreRequest,RPC.UpdateRequest", calls());
        call("GET", "/echo?status=404", null);
        // A non-200 response code is reported with RPC.PostRequest, which carries the agent's
        // WAFResponse of 200 beside the 404.
        assertTrue(agent.calls.get(1), agent.calls.get(1).contains("\"WAFResponse\":200,\"ResponseCode\":404"));
        assertEquals("RPC.PreRequest,RPC.PostRequest", calls());
        call("GET", "/echo", null);
        assertEquals("RPC.PreRequest", calls());
        start("maxResponseSize", "10");
        // Echo's body here, GET a=null b=null tags=null body=, is 33 bytes, over the limit of 10,
        // so the request is reported.
        call("GET", "/echo", null);
        assertEquals("RPC.PreRequest,RPC.PostRequest", calls());
        start("maxResponseTime", "0");
        // The 20 ms sleep exceeds the 0-second limit, so the request is reported.
        call("GET", "/echo?sleep=1", null);
        assertEquals("RPC.PreRequest,RPC.PostRequest", calls());
    }

    @Test
    public void skipsOptionsOtherDispatchesAndExcludedPaths() throws Exception {
        // maxPost 3 is smaller than the body sent below; rpcVersion reaches only the filter,
        // because the handler branch of start ignores it.
        start("excludePath", "/static/", "maxPost", "3", "rpcVersion", "1");
        assertEquals("200 OPTIONS a=null b=null tags=null body=", call("OPTIONS", "/echo", null));
        assertEquals("", calls());
        assertEquals("200 GET a=null b=null tags=null body=", call("GET", "/echo?async=1", null));
        assertEquals("RPC.PreRequest", calls());
        // The 7-byte body exceeds maxPost 3: the agent receives no body, yet downstream still gets
        // the parameters and then reads an empty body.
        assertEquals("200 POST a=1 b=2 tags=null body=", call("POST", "/echo", "a=1&b=2"));
        assertTrue(agent.calls.get(0), agent.calls.get(0).contains("\"PostBody\":null"));
        calls();
        if (front.equals("filter")) {
            assertEquals("200 GET a=null b=null tags=null body=", call("GET", "/static/x?q=%3Cscript%3E", null));
            assertEquals("", calls());
            // A path that contains /static/ without starting with it is still checked, and is
            // blocked.
            assertTrue(call("GET", "/echo/static/x?q=%3Cscript%3E", null).startsWith("406 "));
        }
    }

    @Test
    public void rpcOverAUnixSocket() throws Exception {
        // tcp: every other test
        try (Agent unix = new Agent(tmp.getRoot() + "/agent.sock")) {
            // The agent is bound to a socket file in the temporary folder, and start receives its
            // URI.
            start("rpcServerURI", unix.uri().toString());
            assertTrue(call("GET", "/echo?q=%3Cscript%3E", null).startsWith("406 "));
            // A blocked request is still reported: RPC.PreRequest, then RPC.PostRequest.
            assertEquals(2, unix.calls.size());
            assertTrue(unix.calls.get(1), unix.calls.get(1).startsWith("RPC.PostRequest"));
        }
    }
}
