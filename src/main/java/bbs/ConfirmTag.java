/*
 * Custom body tag that shows a confirmation view of a posted message. doStartTag reads the
 * MessageBean from the session and skips the body unless the bean exists and is marked filled.
 * doInitBody then exposes the bean's six fields as page attributes, and doAfterBody writes the
 * buffered body once. The messageBean field carries the bean from doStartTag to doInitBody, so
 * that call order is required.
 */
package bbs;

import java.io.IOException;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * jsp:bodyを一度だけ使う.
 * (フォームから入力されたデータを表示させるときに使う.)
 */
public class ConfirmTag extends BodyTagSupport {
    private MessageBean messageBean = null;

    /**
     * セッションスコープからMessageBeanを取得し, まだならSKIP_BODYで終了.
     */
    public int doStartTag() throws JspException {
        HttpSession session = pageContext.getSession();
        // セッションスコープからmessageBeanを取得.
        messageBean = (MessageBean)session.getAttribute("messageBean");
        // get()でmessageBeanが見つからないときは処理対象外.
        if(messageBean == null)
            return SKIP_BODY;
        //isFilled()はすでにフォームの入力が終了しているか判断する.
        if(!messageBean.isFilled())
            return SKIP_BODY;

        /*
         * ボディをバッファに入れて評価させる.
         * これによりdoInitBody()で変数を用意できる.
         */
        return EVAL_BODY_BUFFERED;
    }
    /**
     * ボディ評価する前に, messageBeanの各要素をページコンテキストに
     * セットする.
     */
    public void doInitBody() throws JspException {
        // These attribute names match the variables declared by ConfirmTagExtraInfo. The message
        // is stored raw, so it keeps its entity references and <br /> tags.
        pageContext.setAttribute("postdate", messageBean.getPostdate());
        pageContext.setAttribute("name",     messageBean.getName());
        pageContext.setAttribute("email",    messageBean.getEmail());
        pageContext.setAttribute("title",    messageBean.getTitle());
        pageContext.setAttribute("message",  messageBean.getRawMessage());
        pageContext.setAttribute("url",      messageBean.getUrl());
    }

    /**
     * ボディコンテンツを出力ストリームに出力する.
     * ボディコンテンツを評価した後に呼ばれるメソッドである.
     */
    public int doAfterBody() throws JspException {
        try {
            // Returning SKIP_BODY right after this write means the body is evaluated and emitted
            // only once.
            bodyContent.writeOut(bodyContent.getEnclosingWriter());
            return SKIP_BODY;
        } catch (IOException e) {
            throw new JspException( e.getMessage() );
        }
    }

    /**
     * タグの評価を終了してEVAL_PAGEを返す.
     */
    public int doEndTag() throws JspException {
        return EVAL_PAGE;
    }
}
