/*
 * Serializable session bean holding one message form entry. The setters that take request text
 * re-decode it as UTF-8 and, except for the URL, escape HTML; the message setter also turns line
 * breaks into <br />. The Raw setters and getters store and return text unchanged, while
 * getMessage undoes the escaping and the tags.
 */
package bbs;

import java.io.Serializable;

/**
 * 入力されたデータを格納するクラスである.
 */
public class MessageBean implements Serializable {
    private int    id;        // id
    private String name;      // 名前
    private String email;     // Eメールアドレス
    private String title;     // メッセージのタイトル
    private String message;   // メッセージ本文
    private String url;       // URL
    private String postdate;  // 投稿日
    private int    ref;       // reference
    /**
     * Set by ParameterHandleServlet and checked by ConfirmTag, which shows nothing until this is
     * true.
     */
    private boolean filled;   // 名前, Eメール, メッセージが記入されているかのチェック

    // 初期データ.
    public MessageBean() {
        id        = 0;
        name      = "";
        email     = "";
        title     = "";
        message   = "";
        url       = "";
        postdate  = "";
        ref       = -1;
        filled    = false;
    }

    /**
     * idを設定.
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * idを取得.
     */
    public int getId() {
        return id;
    }

    /**
     * Unicode化->HTMLタグをなくして保存.
     */
    public void setName(String name) {
        name = Convertor.getUnicodeString(name);
        // Stored escaped, so getName returns "&#060;b&#062;" for the input "<b>", ready to print
        // into HTML.
        this.name = Convertor.normalize(name);
    }


    /**
     * そのまま設定.
     */
    public void setRawName(String name) {
        this.name = name;
    }

    /**
     * そのまま取得.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Unicode化->HTMLタグをなくして保存.
     */
    public void setEmail(String email) {
        email = Convertor.getUnicodeString(email);
        this.email = Convertor.normalize(email);
    }

    /**
     * そのまま取得.
     */
    public String getEmail() {
        return this.email;
    }

    /**
     * Unicode化->HTMLタグをなくして保存.
     */
    public void setTitle(String title) {
        title    = Convertor.getUnicodeString(title);
        this.title = Convertor.normalize(title);
    }


    /**
     * そのまま設定.
     */
    public void setRawTitle(String title) {
        this.title = title;
    }


    /**
     * そのまま取得.
     */
    public String getTitle() {
        return this.title;
    }


    /**
     * Unicode化->HTMLタグ, 改行を変換し, 保存.
     */
    public void setMessage(String message) {
        message = Convertor.getUnicodeString(message);
        message = Convertor.normalize(message);
        // Escaping runs before BR substitution so that the inserted <br /> tags are not themselves
        // escaped; the input "a<b\r\nc" is stored as "a&#060;b<br />c".
        this.message = Convertor.substituteBRTag(message);
    }


    /**
     * そのまま設定.
     */
    public void setRawMessage(String message) {
        this.message = message;
    }

    /**
     * 実体参照と<br />を元に戻して取得.
     */
    public String getMessage() {
        // Reverses setMessage: "a&#060;b<br />c" comes back as "a<b \nc", with a space before the
        // newline.
        return Convertor.restoration(this.message);
    }

    /**
     * そのまま取得.
     */
    public String getRawMessage() {
        return this.message;
    }


    /**
     * Unicode化して保存.
     */
    public void setUrl(String url) {
        url = Convertor.getUnicodeString(url);
        // Unlike the other text fields, the URL is not HTML-escaped.
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * 投稿日を設定する.
     */
    public void setPostdate(String postdate) {
        this.postdate = postdate;
    }

    public String getPostdate() {
        return this.postdate;
    }



    public void setRef(int ref) {
        this.ref = ref;
    }

    public int getRef() {
        return this.ref;
    }



    // 以下の変数の設定.
    public void setFilled(boolean filled) {
        this.filled = filled;
    }

    public boolean isFilled() {
        return this.filled;
    }
}
