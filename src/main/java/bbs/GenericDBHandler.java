/*
 * Runs SQL through the shared DBConnectionPoolHandler, and init must be called first to obtain the
 * pool. getList runs SELECT statements and returns rows as a Vector of Hashtables keyed by column
 * name; update runs statements as one transaction. Each method borrows a connection and returns it
 * in a finally block, and both return without doing anything when init has not run.
 */
package bbs;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Vector;

/**
 * データベース操作の汎用的なメソッドを提供したクラスである.
 */
public class GenericDBHandler{
    private DBConnectionPoolHandler connectionHandler = null;

    /**
     * コネクションを貯めておく.
     */
    public void init(
        String driverName, String url, String user, String password)
        throws ClassNotFoundException, SQLException {
        connectionHandler
            = DBConnectionPoolHandler.getInstance(
                    driverName, url, user, password);
    }

    /**
     * SELECT文を使う.
     * @param sqlQuery SELECT
     * @param columnNames テーブルから取り出すカラム順
     */
    public Vector getList(String[] sqlQuery, String[] columnNames)
        throws SQLException {
        Vector list = null;
        Connection connection = getConnection();

        // This happens only when init has not set the pool.
        if(connection == null) return null;
        Statement statement = null;
        try {
            // Auto-commit is set explicitly because connections may come back from update with it
            // turned off.
            connection.setAutoCommit(true);

            statement = connection.createStatement();
            Hashtable tb;
            ResultSet resultSet;

            // Rows from every query are appended to one list in order. The list stays null when no
            // query returns a row, so callers must check for null rather than for an empty list.
            for(int i = 0; i < sqlQuery.length; i++) {
                resultSet = statement.executeQuery(sqlQuery[i]);
                while(resultSet.next()) {
                    if(list == null) list = new Vector();
                    tb = new Hashtable();
                    for(int j = 0; j < columnNames.length; j++) {
                        Object obj = resultSet.getObject(columnNames[j]);
                        // Null column values are left out of the row map, since Hashtable rejects
                        // null values; a missing key therefore means SQL NULL.
                        if(obj != null) tb.put(columnNames[j], obj);
                    }
                    list.addElement(tb);
                }
                resultSet.close();
            }
        } finally {
            // 失敗してもステートメント(と結果セット)を閉じ, コネクションを戻す.
            if(statement != null) statement.close();
            releaseConnection(connection);
        }
        return list;
    }

    /**
     * INSERTやDELETEをする.
     * sqlQueriesを全部実行する.
     */
    public void update(String[] sqlQueries) throws SQLException {
        Connection connection = getConnection();

        if(connection == null) return;
        Statement statement = null;
        try {
            // With auto-commit off, all statements form one transaction: either all of them are
            // committed, or all are rolled back at the first failure.
            connection.setAutoCommit(false);

            for(int i = 0; i < sqlQueries.length; i++) {
                statement = connection.createStatement();
                statement.executeUpdate(sqlQueries[i]);
                statement.close();
            }
            connection.commit();
        } catch(SQLException e) {
            // 失敗したらそれまでの変更を取り消す.
            connection.rollback();
            throw e;
        } finally {
            // 失敗してもステートメントを閉じ, コネクションを戻す.
            if(statement != null) statement.close();
            releaseConnection(connection);
        }
    }

    /**
     * 接続を閉じる.
     */
    public void close() throws SQLException {
        connectionHandler.close();
    }

    /**
     * コネクションを取得する.
     */
    private Connection getConnection() throws SQLException {
        if(connectionHandler == null) return null;
        return connectionHandler.getConnection();
    }

    /**
     * コネクションを元に戻す.
     */
    private void releaseConnection(Connection connection) throws SQLException {
        if(connectionHandler == null) return;
        connectionHandler.releaseConnection(connection);
    }
}
