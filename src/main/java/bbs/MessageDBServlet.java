/*
 * Base servlet for pages backed by the message_basis table. init reads the driverName, url, user
 * and password init parameters and builds the GenericDBHandler that subclasses use through
 * dbHandler. destroy closes the pool, and getMaxId reads the highest message id. Subclasses that
 * override init must call super.init() before they use dbHandler.
 */
package bbs;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;

/**
 * データベースのテーブルと関連付けされたサーブレットの
 * スーパークラスとなるクラスである.
 * HttpServletとRequestDispatcherを実装する.
 */
public class MessageDBServlet
    extends HttpServlet implements RequestDispatcher{
    protected ServletContext   context   = null;
    protected GenericDBHandler dbHandler = null;


    /**
     * RequestDispatcherインタフェースの実装.
     */
    public void include(ServletRequest request, ServletResponse response)
        throws ServletException, IOException {
    }


    public void forward(ServletRequest request, ServletResponse response)
        throws ServletException, IOException {
    }


    /**
     * バックグラウンドでデータベース接続.
     */
    public void init() throws ServletException {
        context = getServletContext();

        String driverName = getInitParameter("driverName");
        String url = getInitParameter("url");
        log("url: " + url);
        String user = getInitParameter("user");
        String password = getInitParameter("password");

        try {
            dbHandler = new GenericDBHandler();
            // Failures here become a ServletException, so the container does not put the servlet
            // into service without a pool.
            dbHandler.init(driverName, url, user, password);
        } catch(ClassNotFoundException e) {
            e.printStackTrace();
            throw new ServletException(e.getMessage());
        } catch(SQLException e) {
            e.printStackTrace();
            throw new ServletException(e.getMessage());
        }
    }



    /**
     * バックグラウンドでデータベースを閉じる.
     */
    public void destroy() {
        try {
            // The pool is a singleton, so this closes the pooled connections shared by every
            // GenericDBHandler in the application.
            dbHandler.close();
        } catch(SQLException e) {
            log(e.getMessage(), e);
        }
    }


    /**
     * MAX関数を使ってmessage_basisのidの最大値を取得する.
     * "SELECT MAX(id) FROM message_basis;"の結果は以下のようになる.
     *
     * +---------+
     * | MAX(id) |
     * +---------+
     * |      1  |
     * +---------+
     */
    protected int getMaxId() throws SQLException {
        String[] sqlQuery = new String[1];
        sqlQuery[0] = "SELECT MAX(id) FROM message_basis;";

        String[] columnNames = new String[1];
        columnNames[0] = "MAX(id)";

        Vector list = dbHandler.getList(sqlQuery, columnNames);
        // MAX always yields exactly one row. On an empty table its value is NULL, which getList
        // leaves out of the row map.
        Hashtable tb = (Hashtable)list.get(0);

        int id;
        try {
            // MAX(id)が取得できないとき(テーブルが空のとき)は-1とする.
            id = ((Integer)tb.get(columnNames[0])).intValue();
        } catch(NumberFormatException e) {
            id = -1;
        } catch(NullPointerException e) {
            id = -1;
        }
        return id;
    }
}
