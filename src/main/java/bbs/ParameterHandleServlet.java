/*
 * Front servlet for the posting form. doPost forwards to the database servlet when the request
 * carries an update parameter. When it carries confirm, doPost fills the session's MessageBean
 * from the form, marks whether the required fields are present, stamps the current time and
 * forwards to the bbs JSP. A request with neither parameter gets no forward. init fails if either
 * forward path is missing.
 */
package bbs;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 入力されたデータを確認し, データベースに入力する前の処理を行うクラス.
 */
public class ParameterHandleServlet extends HttpServlet {
    private String bbsJspPath = null;
    private String dbServletPath = null;
    private ServletContext context = null;
    /**
     * The default time zone is read once, when the servlet is created.
     */
    private TimeZone timezone = TimeZone.getDefault();
    private Locale locale = new Locale("ja", "");
    /**
     * Built once in init and reused for every request.
     */
    private DateFormat dateFormat = null;

    public void init() throws ServletException {
        // web.xmlからbbs.jspのパスを取得.
        bbsJspPath = getInitParameter("bbsJspPath");
        if(bbsJspPath == null) {
            throw new ServletException("bbsJspPath is null");
        }

        // web.xmlからDBサーブレットのパスを取り出す.
        dbServletPath = getInitParameter("dbServletPath");
        if(dbServletPath == null) {
            throw new ServletException("dbServletPath is null");
        }

        // Context取得.
        context = getServletContext();

        // 日付のフォーマッタを用意する.
        dateFormat
            = DateFormat.getDateTimeInstance(
                    DateFormat.MEDIUM,
                    DateFormat.MEDIUM,
                    this.locale);
    }


    /**
     * 送信ボタンと確認ボタンのどちらが押されたかを判断して処理を
     * 行う.
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
        // データベースへの送信かどうかを判定.
        if(request.getParameter("update") != null) {
            // リクエストとレスポンスをDBサーブレットにフォワード.
            this.context
                .getRequestDispatcher(this.dbServletPath)
                .forward(request, response);
        }
        // データの確認かどうかを判定.
        else if(request.getParameter("confirm") != null) {
            // セッション取得.
            HttpSession session = request.getSession(false);
            // セッションのmessageBeanにパラメータを設定して取得する.
            MessageBean messageBean = getMessageBean(request, session);
            // 取得されたmessageBeanをセッションスコープに設定する.
            session.setAttribute("messageBean", messageBean);

            //リクエストとレスポンスをbbs.jspにフォワード.
            this.context
                .getRequestDispatcher(this.bbsJspPath)
                .forward(request, response);
        }
    }
    // end of doPost();



    /**
     * セッションのmessageBeanにリクエストパラメータを設定して返す.
     */
    private MessageBean getMessageBean(
        HttpServletRequest request, HttpSession session) {
        // セッションからmessageBean取得.
        MessageBean messageBean
            = (MessageBean)session.getAttribute("messageBean");

        // "name", "email", "message"は必須項目.

        // 各パラメータを取得.
        String name = getParamValue("name", request);
        // セッションスコープのmessageBeanをセット.
        messageBean.setName(name);

        // Each setter decodes and escapes its value, while the local variables keep the raw values
        // for the check below.
        String email = getParamValue("email", request);
        messageBean.setEmail(email);

        messageBean.setTitle(getParamValue("title", request));

        String message = getParamValue("message", request);
        messageBean.setMessage(message);

        messageBean.setUrl(getParamValue("url", request));

        // 必須項目が入力済みかチェック.
        if(!"".equals(name) &&
           !"".equals(email) &&
           !"".equals(message)) {
            // The check uses the raw parameters, where a missing parameter is "", so a field
            // holding only spaces still counts as filled.
            messageBean.setFilled(true);
        } else {
            messageBean.setFilled(false);
        }

        // 現在の日時を投稿日として設定する.
        messageBean.setPostdate(getCurrentDate());

        // The same session object is updated in place, and doPost also stores it back under the
        // same key.
        return messageBean;
    }



    /**
     * Turns a missing parameter into an empty string, so the setters and the required-field check
     * get "" instead of null.
     */
    private String getParamValue(String key, HttpServletRequest request) {
        String value = request.getParameter(key);
        if(value == null) {
            value = "";
        }
        return value;
    }

    /**
     * 現在の日時をフォーマットして返す.
     */
    private String getCurrentDate() {
        // ローカル環境で利用されている標準タイムゾーンで
        // カレンダーのオブジェクトを取得.
        Calendar calendar = Calendar.getInstance(this.timezone, this.locale);
        // 現在の日付を受け取る.
        Date date = calendar.getTime();
        // Formats with the Japanese locale's medium date and time styles; MessageHandleServlet
        // later replaces any '/' in the result with '-'.
        return dateFormat.format(date);
    }
}
