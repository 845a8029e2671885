/*
 * Drives NetworkUtil's getString, postString, postGson, postFile and cancel against an HTTP server
 * in the test process, on a free local port. The server's one handler records each request's
 * method, URI, body and Content-Type in fields. It can be held on a latch, and it answers with
 * whatever status and reply the test has set. The tests wait on a Recorder, on the toast count, or
 * on the server's answer count, each time by idling the main looper where Volley delivers.
 */
package pay.merchant.aibuybuy.cn.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import pay.merchant.aibuybuy.cn.HostSupport;
import pay.merchant.aibuybuy.cn.R;

/** The requests and their envelope rules, against a local server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {
    private HttpServer server;
    private String url;
    private Activity activity;
    private NetworkUtil network;
    /**
     * These fields are volatile because the server's handler thread reads and writes them while
     * the test thread sets and reads them.
     */
    private volatile int status = 200;
    private volatile String reply;
    private volatile String received;
    private volatile String contentType;
    private volatile int answered;
    /**
     * When set, the handler waits on this latch before answering, so a request can be cancelled
     * while it is in flight.
     */
    private volatile CountDownLatch hold;

    /** T is read from the anonymous subclass, as the app's callbacks give it. */
    static class Recorder<T> extends HttpCallBack<T> {
        volatile T success;
        volatile String fail;
        /**
         * called is set on both the success and the failure path, so a wait ends either way.
         */
        volatile boolean called;

        @Override
        public void onSuccess(T data) {
            success = data;
            called = true;
        }

        @Override
        public void onFail(String errorMsg) {
            fail = errorMsg;
            called = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        HostSupport.freshStart();
        // Port 0 lets the system choose a free port, and the URL is then built from the port it
        // chose.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The body is read in full even for a GET, where it is empty, which is why the
            // recorded GET ends in "?page=2 " with a trailing space.
            received = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            try {
                if (hold != null) {
                    hold.await();
                }
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            // The count rises only after the response stream has closed, so a count means the
            // whole reply went out.
            answered++;
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
        // A plain Activity is enough context for NetworkUtil and for its toasts.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        network = NetworkUtil.getInstance(activity);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void await(Recorder<?> recorder) throws InterruptedException {
        HostSupport.await(() -> recorder.called);
    }

    /** For callbacks that must not be called: waits for the toast that comes in the same turn. */
    private static void awaitToast(int count) throws InterruptedException {
        HostSupport.await(() -> ShadowToast.shownToastCount() == count);
    }

    /** For answers that must reach no callback: lets Volley deliver whatever it would, then idles. */
    private void awaitAnswered(int count) throws InterruptedException {
        HostSupport.await(() -> answered == count);
        // The 300 ms sleep gives Volley's threads time to post the delivery after the server's
        // count rises, and idle then runs it. Any callback that was going to be called has
        // therefore been called before the assertion.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void getStringAddsParamsAndGivesDataUnchanged() throws Exception {
        reply = "{\"code\":0,\"msg\":\"\",\"data\":{\"id\":1}}";
        Recorder<String> recorder = new Recorder<String>() {};
        network.getString(url, Collections.singletonMap("page", "2"), RequestTag.BANNER_IMG_URL_TAG, recorder);
        await(recorder);
        // getString turns the map into a query string on the URL.
        assertEquals("GET /api?page=2 ", received);
        // The data field is passed on as its JSON text, so {"id":1} arrives as that string.
        assertEquals("{\"id\":1}", recorder.success);
    }

    @Test
    public void failingCodesFailAndToastMsgButFor201() throws Exception {
        reply = "{\"code\":1,\"msg\":\"bad\"}";
        Recorder<String> failing = new Recorder<String>() {};
        network.getString(url, null, 1, failing);
        await(failing);
        // A nonzero code such as 1 fails with the reply's msg and also shows msg as a toast.
        assertEquals("bad", failing.fail);
        assertEquals("bad", ShadowToast.getTextOfLatestToast());

        reply = "{\"code\":201,\"msg\":\"login\"}";
        Recorder<String> login = new Recorder<String>() {};
        network.getString(url, null, 1, login);
        await(login);
        assertEquals("login", login.fail);
        // Code 201 fails with its msg but shows no toast, so the count stays at the 1 left by the
        // code 1 reply.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void bodyThatIsNoEnvelopeReachesAStringCallbackAsIs() throws Exception {
        reply = "plain text";
        Recorder<String> recorder = new Recorder<String>() {};
        network.getString(url, null, 1, recorder);
        await(recorder);
        // A reply that is no envelope is passed to a String callback as the whole body.
        assertEquals("plain text", recorder.success);
    }

    @Test
    public void postStringSendsParamsAndIsSelfDisLoadDecidesOnFail() throws Exception {
        reply = "{\"code\":0,\"msg\":\"\",\"data\":[\"a\"]}";
        Recorder<String> ok = new Recorder<String>() {};
        network.postString(activity, url, 1, Collections.singletonMap("name", "v 1"), ok);
        await(ok);
        // The form body encodes the space as + and ends each pair with &, so {name=v 1} becomes
        // name=v+1&.
        assertEquals("POST /api name=v+1&", received);
        assertTrue(contentType.startsWith("application/x-www-form-urlencoded"));
        assertEquals("[\"a\"]", ok.success);

        reply = "{\"code\":1,\"msg\":\"bad\"}";
        Recorder<String> quiet = new Recorder<String>() {};
        network.postString(activity, url, 1, quiet);
        // This overload shows the toast for a failing code but calls neither callback method, so
        // the test waits on the toast count instead.
        awaitToast(1);
        assertTrue(!quiet.called);

        Recorder<String> told = new Recorder<String>() {};
        // Passing true as the fifth argument sends the same failing reply to onFail.
        network.postString(activity, url, 1, null, true, told);
        await(told);
        assertEquals("bad", told.fail);
    }

    @Test
    public void postGsonSendsJsonAndReadsTheEnvelope() throws Exception {
        reply = "{\"code\":0,\"msg\":\"\",\"data\":[1,2]}";
        Recorder<String> ok = new Recorder<String>() {};
        network.postGson(activity, url, 1, "{\"k\":\"v\"}", ok);
        await(ok);
        // postGson sends the JSON string exactly as given, under a JSON content type.
        assertEquals("POST /api {\"k\":\"v\"}", received);
        assertTrue(contentType.startsWith("application/json"));
        assertEquals("[1,2]", ok.success);

        reply = "{\"code\":201,\"msg\":\"login\"}";
        Recorder<String> login = new Recorder<String>() {};
        network.postGson(activity, url, 1, "{}", login);
        await(login);
        assertEquals("login", login.fail);
        // Robolectric restarts toast counts for each test, so 0 here means the 201 reply showed no
        // toast.
        assertEquals(0, ShadowToast.shownToastCount());

        reply = "{\"code\":1,\"msg\":\"bad\"}";
        Recorder<String> failing = new Recorder<String>() {};
        network.postGson(activity, url, 1, "{}", failing);
        await(failing);
        assertEquals("bad", failing.fail);
        assertEquals("bad", ShadowToast.getTextOfLatestToast());

        reply = "no envelope";
        Recorder<String> unparsed = new Recorder<String>() {};
        network.postGson(activity, url, 1, "{}", unparsed);
        await(unparsed);
        // Text that isn't JSON fails with a message naming Gson's JsonSyntaxException.
        assertTrue(unparsed.fail.contains("JsonSyntaxException"));
    }

    @Test
    public void postFileSendsEachFileAsAPart() throws Exception {
        File file = File.createTempFile("receipt", ".txt");
        Files.write(file.toPath(), "file body".getBytes(StandardCharsets.UTF_8));
        reply = "{\"code\":0,\"msg\":\"\",\"data\":\"saved\"}";
        Recorder<String> recorder = new Recorder<String>() {};
        network.postFile(activity, url, 1, "upload", Collections.singletonList(file), recorder);
        await(recorder);
        assertTrue(contentType.startsWith("multipart/form-data; boundary="));
        // The part carries the given field key and the file's own name.
        assertTrue(received.contains("Content-Disposition: form-data; name=\"upload\"; filename=\"" + file.getName() + "\""));
        assertTrue(received.contains("\r\n\r\nfile body\r\n"));
        // The data field holds the JSON string "saved", so it arrives with its quotes.
        assertEquals("\"saved\"", recorder.success);
    }

    @Test
    public void cancelDropsTheRequestsWithThatTag() throws Exception {
        reply = "{\"code\":0,\"msg\":\"\",\"data\":1}";
        // The latch keeps the server from answering until after cancel has run.
        hold = new CountDownLatch(1);
        Recorder<String> recorder = new Recorder<String>() {};
        network.getString(url, null, RequestTag.BANNER_IMG_URL_TAG, recorder);
        // Waiting for received makes sure the request had already reached the server before it is
        // cancelled.
        HostSupport.await(() -> received != null);
        NetworkUtil.cancel(RequestTag.BANNER_IMG_URL_TAG);
        hold.countDown();
        // The server still answers, and the recorder must stay uncalled even after Volley has had
        // time to deliver.
        awaitAnswered(1);
        assertTrue(!recorder.called);
    }

    @Test
    public void networkFailuresToastTheirMessage() throws Exception {
        int closedPort;
        // Binding a socket to port 0 and closing it leaves a port with nothing listening, so
        // connecting to it fails at once.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String noServer = "http://127.0.0.1:" + closedPort + "/api";
        Recorder<String> getting = new Recorder<String>() {};
        network.getString(noServer, null, 1, getting);
        await(getting);
        assertTrue(getting.fail != null);
        // A connection failure shows the connect_net_error text, for getString and postGson alike.
        assertEquals(activity.getString(R.string.connect_net_error), ShadowToast.getTextOfLatestToast());

        Recorder<String> posting = new Recorder<String>() {};
        network.postGson(activity, noServer, 1, "{}", posting);
        await(posting);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.connect_net_error), ShadowToast.getTextOfLatestToast());

        status = 500;
        reply = "down";
        Recorder<String> failing = new Recorder<String>() {};
        network.postString(activity, url, 1, failing);
        await(failing);
        // An HTTP 500 shows the connect_net_time_out text instead.
        assertEquals(activity.getString(R.string.connect_net_time_out), ShadowToast.getTextOfLatestToast());

        // The call has no callback; awaitAnswered idles the looper through the delivery, so
        // anything thrown there would fail the test. The count of 2 includes the 500 reply before
        // it.
        network.postGson(activity, url, 1, "{}", null);
        awaitAnswered(2);
    }
}
