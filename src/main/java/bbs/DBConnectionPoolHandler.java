/*
 * Singleton pool of JDBC connections. The constructor loads the driver and opens a batch of
 * maxConnections connections. getConnection hands connections out from the head of a Vector and
 * blocks while it is empty, and releaseConnection appends them back and wakes one waiter. Closed
 * connections found on checkout are counted, and once the count reaches maxConnections a fresh
 * batch is opened.
 */
package bbs;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Vector;

/**
 * データベースのコネクションプーリングを使う場合のプロキシとなるクラスである.
 * コネクションを接続したり, いつでも利用できるようにコネクションの接続を
 * 確保したりする.
 * このクラスのオブジェクトはアプリケーション単位で持つようにするため
 * Singletonパターンにしている.
 */
class DBConnectionPoolHandler {
    /**
     * Created by the first getInstance call; later calls return it and ignore their arguments.
     */
    private static DBConnectionPoolHandler connectionHandler = null;
    private static int maxConnections = 10;  // 多くとる場合はこの値を変更する.

    private Vector connectionPool = null;
    /**
     * Closed connections discarded since the last batch was opened.
     */
    private int closedConnections = 0;

    private String url = null;
    private String user = null;
    private String password = null;

    /**
     * インスタンスの取得. 初回のみ生成する.
     */
    static DBConnectionPoolHandler getInstance(
        String driverName, String url, String user, String password)
        throws ClassNotFoundException, SQLException {
        if(connectionHandler == null)
            connectionHandler
                = new DBConnectionPoolHandler(driverName, url, user, password);
        return connectionHandler;
    }

    /**
     * コネクションの取得.
     */
    synchronized Connection getConnection() throws SQLException {
        Connection connection = null;

        // 閉じられたコネクションが上限に達したら新しく接続する.
        if(closedConnections >= maxConnections) getNewConnections();
        // プールが空の場合はコネクションが返却されるまで待つ.
        while(connectionPool.size() <= 0) {
            try {
                wait();
            } catch(InterruptedException e) {
                throw new SQLException(e.getMessage(), e);
            }
        }
        // Vectorの先頭からコネクションを一つ取り出す.
        connection = (Connection)connectionPool.firstElement();
        // Vectorからコネクションを一つ取り除く.
        connectionPool.removeElementAt(0);

        // A closed connection is dropped instead of being handed out. The recursive call, under
        // the same lock, tries the next one, and a new batch is opened once ten have been counted.
        if(connection.isClosed()) {
            closedConnections++;
            connection = getConnection();
        }
        return connection;
    }


    synchronized void releaseConnection(Connection connection){
        connectionPool.addElement(connection);
        // 待っているスレッドに知らせる.
        notify();
    }


    synchronized void close() throws SQLException {
        Connection connection;
        for(int i = 0; i < connectionPool.size(); i++) {
            connection = (Connection)connectionPool.elementAt(i);
            connection.close();
        }
    }


    private synchronized void getNewConnections() throws SQLException {
        Connection connection;
        for(int i = 0; i < maxConnections; i++) {
            connection = DriverManager.getConnection(url, user, password);
            connectionPool.addElement(connection);
        }
        // Older entries stay in the pool, so its size can exceed maxConnections.
        closedConnections = 0;
    }


    private DBConnectionPoolHandler(
        String driverName, String url, String user, String password)
        throws SQLException, ClassNotFoundException {
        Class.forName(driverName);
        connectionPool = new Vector<Connection>();
        this.url = url;
        this.user = user;
        this.password = password;
        // 初期コネクションを用意する.
        getNewConnections();
    }

}
