package bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Test;

/**
 * cargoが起動したTomcatの掲示板を開き, 確認し, 投稿する.
 * 投稿はMariaDBのmessage_basisテーブルで確かめる.
 */
public class BbsIT {
    private static final String BBS = "http://localhost:8080/bbs/";

    @Test
    public void openConfirmAndPost() throws Exception {
        CookieHandler.setDefault(new CookieManager());

        String page = request("bbs.jsp", null);
        assertTrue(page.contains("action=\"ParameterHandleServlet\""));

        // 名前が空なら確認画面も送信ボタンも出さない.
        page = request("ParameterHandleServlet",
                       "confirm=1&name=&email=a%40b.jp&message=m");
        assertFalse(page.contains("name=\"update\""));

        String form = "name=" + encode("山田 <太郎>") + "&email=a%40b.jp"
            + "&title=" + encode("題名") + "&message=" + encode("一行目\r\n二行目")
            + "&url=" + encode("http://example.com/");
        page = request("ParameterHandleServlet", "confirm=1&" + form);
        assertTrue(page.contains("名前: 山田 &#060;太郎&#062;"));
        assertTrue(page.contains("一行目<br />二行目"));
        assertTrue(page.matches("(?s).*投稿日: \\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}.*"));
        assertTrue(page.contains("name=\"update\""));

        Connection connection = DriverManager.getConnection(
            "jdbc:mariadb://localhost:3306/bbs", "bbs", "bbs");
        try {
            ResultSet rs = connection.createStatement().executeQuery(
                "SELECT COALESCE(MAX(id), -1) FROM message_basis");
            rs.next();
            int maxId = rs.getInt(1);

            page = request("ParameterHandleServlet", "update=1");
            assertFalse(page.contains("投稿日"));

            rs = connection.createStatement().executeQuery(
                "SELECT * FROM message_basis WHERE id=" + (maxId + 1));
            assertTrue(rs.next());
            assertEquals("山田 &#060;太郎&#062;", rs.getString("name"));
            assertEquals("一行目<br />二行目", rs.getString("message"));
            assertEquals("題名", rs.getString("title"));
            assertEquals("http://example.com/", rs.getString("url"));
        } finally {
            connection.close();
        }
    }

    private static String encode(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /**
     * bodyがnullならGET, そうでなければフォームをPOSTしてページを返す.
     */
    private static String request(String path, String body) throws Exception {
        HttpURLConnection http = (HttpURLConnection)new URL(BBS + path).openConnection();
        if(body != null) {
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = http.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
        assertEquals(200, http.getResponseCode());
        InputStream in = http.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for(int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        in.close();
        return new String(buf.toByteArray(), "UTF-8");
    }
}
