/*
 * Stands in for the request-inspection agent that com.fenrofen's FenroFenHandler, SigSciFilter and
 * RPCClient ask over MessagePack-RPC ([0, msgid, method, [arg]] -> [1, msgid, error, result]) on a
 * tcp address or a unix socket. Written from those callers. It inspects each RPC.PreRequest (URI,
 * query and body), answers RPC.UpdateRequest and RPC.PostRequest, and prints every call.
 * Start: java -cp <stubs.jar>:<msgpack-core.jar> stubs.agent.Agent tcp://127.0.0.1:19850 | /tmp/agent.sock
 */
package stubs.agent;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.StandardProtocolFamily;
import java.net.URI;
import java.net.URLDecoder;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import org.msgpack.core.MessagePack;
import org.msgpack.core.MessagePacker;
import org.msgpack.core.MessageUnpacker;
import org.msgpack.value.ArrayValue;
import org.msgpack.value.Value;
import org.msgpack.value.ValueFactory;

public class Agent implements Closeable {
    private static final Pattern SQLI = Pattern.compile("union\\s+select|'\\s*or\\s+'?1'?\\s*=\\s*'?1");

    /** Every call received, as printed: method and argument. */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    private final ServerSocketChannel server;
    private final Path socket;
    private final URI uri;

    /** @param address tcp://host:port (port 0 picks a free one), unix:/path or a socket path */
    public Agent(String address) throws IOException {
        if (address.startsWith("tcp:")) {
            URI tcp = URI.create(address);
            server = ServerSocketChannel.open().bind(new InetSocketAddress(tcp.getHost(), tcp.getPort()));
            socket = null;
            uri = URI.create("tcp://" + tcp.getHost() + ":" + ((InetSocketAddress) server.getLocalAddress()).getPort());
        } else {
            socket = Path.of(address.startsWith("unix:") ? URI.create(address).getPath() : address).toAbsolutePath();
            Files.deleteIfExists(socket);
            server = ServerSocketChannel.open(StandardProtocolFamily.UNIX).bind(UnixDomainSocketAddress.of(socket));
            uri = URI.create("unix:" + socket.toUri().getRawPath());
        }
        new Thread(this::accept, "agent " + uri).start();
    }

    public URI uri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        server.close();
        if (socket != null) Files.deleteIfExists(socket);
    }

    private void accept() {
        try {
            while (true) {
                SocketChannel conn = server.accept();
                Thread t = new Thread(() -> serve(conn));
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException closed) {
            // close() stops accepting
        }
    }

    private void serve(SocketChannel conn) {
        try (conn; MessageUnpacker in = MessagePack.newDefaultUnpacker(Channels.newInputStream(conn));
             MessagePacker out = MessagePack.newDefaultPacker(Channels.newOutputStream(conn))) {
            while (in.hasNext()) {
                ArrayValue call = in.unpackValue().asArrayValue();
                String method = call.get(2).asStringValue().asString();
                Value arg = call.get(3).asArrayValue().get(0);
                calls.add(method + " " + arg);
                System.out.println(method + " " + arg);
                Value error = ValueFactory.newNil(), result = ValueFactory.newNil();
                if (method.equals("RPC.PreRequest")) {
                    result = preRequest(arg.asMapValue().map());
                } else if (!method.equals("RPC.UpdateRequest") && !method.equals("RPC.PostRequest")) {
                    error = ValueFactory.newString("unknown method " + method);
                }
                out.packArrayHeader(4).packInt(1).packValue(call.get(1)).packValue(error).packValue(result).flush();
            }
        } catch (IOException | RuntimeException e) {
            System.out.println("connection dropped: " + e);
        }
    }

    /** 406 for a script tag; a request ID and a tag header for SQL injection; 500 if the text can't be decoded. */
    private static Value preRequest(Map<Value, Value> request) {
        String text = field(request, "Uri") + "\n" + field(request, "PostBody");
        int code = 200;
        String id = "";
        List<Value> headers = new ArrayList<>();
        try {
            text = URLDecoder.decode(text, StandardCharsets.UTF_8).toLowerCase(Locale.ROOT);
            if (text.contains("<script")) {
                code = 406;
            } else if (SQLI.matcher(text).find()) {
                id = UUID.randomUUID().toString();
                headers.add(ValueFactory.newArray(ValueFactory.newString("X-SigSci-Tags"), ValueFactory.newString("SQLI")));
            }
        } catch (IllegalArgumentException e) {
            code = 500;
        }
        return ValueFactory.newMap(ValueFactory.newString("WAFResponse"), ValueFactory.newInteger(code),
                ValueFactory.newString("RequestID"), ValueFactory.newString(id),
                ValueFactory.newString("RequestHeaders"), ValueFactory.newArray(headers));
    }

    private static String field(Map<Value, Value> request, String key) {
        Value v = request.get(ValueFactory.newString(key));
        return v == null || v.isNilValue() ? "" : v.asStringValue().asString();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("agent listening on " + new Agent(args.length > 0 ? args[0] : "tcp://127.0.0.1:19850").uri());
    }
}
