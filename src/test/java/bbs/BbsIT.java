/*
 * Exercises the running board application end to end over HTTP, reading the pages it returns and
 * checking the stored rows directly over JDBC. Each call goes through send, which opens a GET or
 * form POST, and request, which also requires status 200 and decodes the body. The JVM-wide cookie
 * handler gives each thread its own session. That matters because an update=1 post carries no form
 * fields and is tied only by its cookie to the confirm request before it. The pool test calls the
 * pool class in-process rather than over HTTP.
 */
package bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * cargoが起動したTomcatの掲示板を開き, 確認し, 投稿する.
 * 投稿はMariaDBのmessage_basisテーブルで確かめる.
 */
public class BbsIT {
    private static final String BBS = "http://localhost:8080/bbs/";
    private static final String DB = "jdbc:mariadb://localhost:3306/bbs";

    // スレッドごとに別のセッション(クッキー)を持つ.
    private static final ThreadLocal<CookieManager> COOKIES
        = ThreadLocal.withInitial(CookieManager::new);
    static {
        // HttpURLConnection consults this default handler on every request, so delegating to the
        // thread-local manager stops one executor thread from reusing another's session.
        CookieHandler.setDefault(new CookieHandler() {
            public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers)
                throws IOException {
                return COOKIES.get().get(uri, headers);
            }
            public void put(URI uri, Map<String, List<String>> headers) throws IOException {
                COOKIES.get().put(uri, headers);
            }
        });
    }

    @Test
    public void openConfirmAndPost() throws Exception {
        String page = request("bbs.jsp", null);
        assertTrue(page.contains("action=\"ParameterHandleServlet\""));

        // 名前が空なら確認画面も送信ボタンも出さない.
        page = request("ParameterHandleServlet",
                       "confirm=1&name=&email=a%40b.jp&message=m");
        assertFalse(page.contains("name=\"update\""));

        // The space, angle brackets and CRLF exercise escaping and line-break conversion, and each
        // value is URL-encoded as UTF-8.
        String form = "name=" + encode("山田 <太郎>") + "&email=a%40b.jp"
            + "&title=" + encode("題名") + "&message=" + encode("一行目\r\n二行目")
            + "&url=" + encode("http://example.com/");
        page = request("ParameterHandleServlet", "confirm=1&" + form);
        assertTrue(page.contains("名前: 山田 &#060;太郎&#062;"));
        assertTrue(page.contains("一行目<br />二行目"));
        assertTrue(page.matches("(?s).*投稿日: \\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}.*"));
        assertTrue(page.contains("name=\"update\""));

        Connection connection = DriverManager.getConnection(DB, "bbs", "bbs");
        try {
            ResultSet rs = connection.createStatement().executeQuery(
                "SELECT COALESCE(MAX(id), -1) FROM message_basis");
            rs.next();
            int maxId = rs.getInt(1);

            page = request("ParameterHandleServlet", "update=1");
            // The page returned after a successful update no longer shows the posted-date label
            // from the confirm page.
            assertFalse(page.contains("投稿日"));

            rs = connection.createStatement().executeQuery(
                "SELECT * FROM message_basis WHERE id=" + (maxId + 1));
            assertTrue(rs.next());
            // The stored values are the escaped forms shown on the confirm page, not the raw
            // input.
            assertEquals("山田 &#060;太郎&#062;", rs.getString("name"));
            assertEquals("一行目<br />二行目", rs.getString("message"));
            assertEquals("題名", rs.getString("title"));
            assertEquals("http://example.com/", rs.getString("url"));

            // 送信を押し直して失敗させても, コネクションはプールに戻り次の投稿ができる.
            for(int i = 0; i < 10; i++) send("ParameterHandleServlet", "update=1").getResponseCode();
            request("ParameterHandleServlet", "confirm=1&" + form);
            request("ParameterHandleServlet", "update=1");
            rs = connection.createStatement().executeQuery(
                "SELECT * FROM message_basis WHERE id=" + (maxId + 2));
            assertTrue(rs.next());
        } finally {
            connection.close();
        }
    }

    /**
     * 同時に送信された投稿がどれも保存される. idが重なればINSERTが主キーで失敗する.
     */
    @Test
    public void concurrentPosts() throws Exception {
        // The barrier count equals the thread count, so all eight sessions finish confirming
        // before any sends its update, which makes the inserts overlap.
        final CyclicBarrier barrier = new CyclicBarrier(8);
        ExecutorService executor = Executors.newFixedThreadPool(8);
        List<Future<String>> posts = new ArrayList<Future<String>>();
        for(int i = 0; i < 8; i++) {
            posts.add(executor.submit(() -> {
                request("bbs.jsp", null);
                request("ParameterHandleServlet", "confirm=1&name=n&email=e&message=m");
                barrier.await();
                return request("ParameterHandleServlet", "update=1");
            }));
        }
        // get rethrows any worker failure, such as a non-200 assertion, wrapped in
        // ExecutionException, which fails the test.
        for(Future<String> post : posts) post.get();
        executor.shutdown();
    }

    /**
     * プールのコネクションが全部使われていれば, 返却されるまで待つ.
     */
    @Test
    public void poolWaitsForRelease() throws Exception {
        final DBConnectionPoolHandler pool = DBConnectionPoolHandler.getInstance(
            "org.mariadb.jdbc.Driver", DB, "bbs", "bbs");
        // The test relies on ten takes exhausting the pool, so the submitted getConnection should
        // block.
        Connection[] used = new Connection[10];
        for(int i = 0; i < used.length; i++) used[i] = pool.getConnection();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<Connection> waiting = executor.submit(() -> pool.getConnection());
        // The sleep lets the waiter start blocking first. Otherwise the release could happen
        // before it and the test would pass without any waiting.
        Thread.sleep(500);
        pool.releaseConnection(used[0]);
        // The waiter must receive the exact connection released, and the timeout turns a missed
        // wake-up into a failure instead of a hang.
        assertEquals(used[0], waiting.get(10, TimeUnit.SECONDS));
        executor.shutdown();
        pool.close();
        for(Connection connection : used) connection.close();
    }

    private static String encode(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /**
     * bodyがnullならGET, そうでなければフォームをPOSTしてページを返す.
     */
    private static String request(String path, String body) throws Exception {
        HttpURLConnection http = send(path, body);
        // Asserting first gives a clear failure, because getInputStream throws on error statuses.
        assertEquals(200, http.getResponseCode());
        InputStream in = http.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // read returns 0 only for an empty buffer, so the loop ends at the -1 end-of-stream
        // marker.
        for(int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        in.close();
        // The body is decoded as UTF-8 whatever charset the response declares.
        return new String(buf.toByteArray(), "UTF-8");
    }

    /**
     * 応答コードを確かめずに接続を返す.
     */
    private static HttpURLConnection send(String path, String body) throws Exception {
        HttpURLConnection http = (HttpURLConnection)new URL(BBS + path).openConnection();
        // A stalled servlet fails after 30 seconds. No connect timeout is set.
        http.setReadTimeout(30000);
        if(body != null) {
            // Enabling output makes HttpURLConnection send a POST, and the body is written before
            // any response is requested.
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = http.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
        return http;
    }
}
