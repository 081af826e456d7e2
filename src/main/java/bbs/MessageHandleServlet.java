/*
 * Final step of posting. doPost takes the MessageBean that ParameterHandleServlet left in the
 * session, writes it to message_basis, removes it from the session and forwards to the bbs JSP.
 * The write is an INSERT followed, when title or url is non-empty, by separate UPDATEs; each runs
 * as its own transaction through dbHandler.
 */
package bbs;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * CREATEのJSPにあるフォームで送信ボタンが押されたときだけ呼び出される
 * サーブレットである.
 * ただし, このクラスにリクエストが来るまでには ParameterHandleServlet
 * クラスを通過している.
 */
public class MessageHandleServlet extends MessageDBServlet {
    /**
     * Target of the final forward, read from the bbsJspPath init parameter; init fails when it is
     * missing.
     */
    private String bbsJspPath = null;

    public void init() throws ServletException {
        // MessageDBServletのinit()呼び出し.
        super.init();

        // web.xmlからbbs.jspのパスを取り出す.
        bbsJspPath = getInitParameter("bbsJspPath");
        if(bbsJspPath == null) {
            throw new ServletException("bbsJspPath is null");
        }
    }



    /**
     * POSTメソッドの実装.
     * 1. リクエストからセッションを取得.
     * 2. messageBeanを取得. 送信された投稿内容が入っている.
     * 3. データベースに送る.
     * 4. 二重投稿を防ぐためセッションデータを削除する.
     * 5. リクエストとレスポンスをbbs.jspにフォワードする.
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
        // 既存のセッションを取得する.
        HttpSession session = request.getSession(false);
        // セッションからmessageBeanを取得.
        MessageBean messageBean
            = (MessageBean)session.getAttribute("messageBean");

        try {
            // The bean is removed only after update returns, so a failed write leaves the entry in
            // the session.
            update(messageBean);
            // update()を実行したのでセッションデータを削除.
            session.removeAttribute("messageBean");
            // リクエストとレスポンスのフォワード.
            this.context
                .getRequestDispatcher(this.bbsJspPath)
                .forward(request, response);
        } catch(SQLException e) {
            log(e.getMessage(), e);
            throw new ServletException(e.getMessage(), e);
        }
    }



    /**
     * messageBeanの内容をmessage_basisテーブルにINSERTする.
     * idは現在の最大値+1とする. 同時の投稿が同じidを得ないよう同期する.
     * titleとurlは空でなければ, 続けてUPDATEで設定する.
     */
    private synchronized void update(MessageBean messageBean) throws SQLException {
        // id#の作成.
        int id = getMaxId() + 1;
        // The id computed above is reused by the INSERT and both UPDATEs so they all touch the
        // same row.
        StringBuffer sb = new StringBuffer();
        sb.append("INSERT INTO message_basis ");
        sb.append("(id, date, name, email, message)");
        sb.append(" VALUES (");
        // id
        sb.append(id);
        sb.append(", ");
        // 投稿した日, MessageBean#getPostdate()で取得した値を '/' から '-'に置換して挿入.
        sb.append("'");
        // Any '/' becomes '-', and all other characters, including the time part, pass through
        // unchanged.
        sb.append(getSqlStyle(messageBean.getPostdate()));
        sb.append("', ");
        // 投稿した人の名前.
        sb.append("'");
        sb.append(escapeSql(messageBean.getName()));
        sb.append("', ");
        // 投稿メッセージのEmail.
        sb.append("'");
        sb.append(escapeSql(messageBean.getEmail()));
        sb.append("', ");
        // ユーザメッセージ.
        sb.append("'");
        // The raw message already holds the entity references and <br /> tags added by
        // MessageBean, so it is stored in that HTML form.
        sb.append(escapeSql(messageBean.getRawMessage()));
        sb.append("');");

        String[] queries = {new String(sb)};
        super.dbHandler.update(queries);

        // 同じidのレコードにtitleを設定する.
        String title = messageBean.getTitle();
        // An empty title leaves the column unset. The INSERT has already been committed, so a
        // failing UPDATE here still leaves the new row in place.
        if(!"".equals(title)){
            sb.delete(0, sb.length());
            sb.append("UPDATE message_basis SET title='");
            sb.append(escapeSql(title));
            sb.append("' where id=");
            sb.append(id);
            sb.append(";");
            queries[0] = new String(sb);
            super.dbHandler.update(queries);
        }


        // 同じidのレコードにurlを設定する.
        String url = messageBean.getUrl();
        if(!"".equals(url)){
            sb.delete(0, sb.length());
            sb.append("UPDATE message_basis SET url='");
            sb.append(escapeSql(url));
            sb.append("' where id=");
            sb.append(id);
            sb.append(";");
            queries[0] = new String(sb);
            super.dbHandler.update(queries);
        }
    }



    /**
     * 日付の'/'を'-'に置換する.
     */
    private String getSqlStyle(String dateString) {
        StringBuffer sb = new StringBuffer();
        char ch;
        int length = dateString.length();
        for(int i=0; i < length; i++) {
            ch = dateString.charAt(i);
            switch(ch) {
              case '/':
                // 置換.
                sb.append("-");
                break;
              default:
                sb.append(ch);
                break;
            }
        }
        return new String(sb);
    }

    /**
     * SQLの文字列リテラルに埋め込むため ' と \ をエスケープする.
     */
    private String escapeSql(String value) {
        // Doubles single quotes, so "it's" becomes "it''s", and doubles backslashes, so a trailing
        // backslash cannot close the literal.
        if(value == null) return null;
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if(ch == '\'') {
                sb.append("''");
            } else if(ch == '\\') {
                sb.append("\\\\");
            } else {
                sb.append(ch);
            }
        }
        return new String(sb);
    }
}
