/*
 * Tells the JSP container about the six String scripting variables that ConfirmTag puts into the
 * page context, so the tag body can refer to them by name.
 */
package bbs;

import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.VariableInfo;

/**
 * タグ間で使用する変数に関する情報を提供するための拡張情報である.
 * 変数宣言を行う.
 */
public class ConfirmTagExtraInfo extends TagExtraInfo {
    /**
     * タグ間で使用する変数の宣言をする.
     * 変数の型はすべて文字列型にしておく.
     */
    public VariableInfo[] getVariableInfo(TagData tagData) {
        // Each entry declares a new variable (true) with NESTED scope, so it exists only between
        // the start and end tags. The names must match the page attributes set in
        // ConfirmTag.doInitBody, or the body sees no value.
        return new VariableInfo[] {
            new VariableInfo(     "postdate",
                                  "String",
                                  true,
                                  VariableInfo.NESTED      ),
            new VariableInfo(     "name",
                                  "String",
                                  true,
                                  VariableInfo.NESTED      ),
            new VariableInfo(     "email",
                                  "String",
                                  true,
                                  VariableInfo.NESTED      ),
            new VariableInfo(     "title",
                                  "String",
                                  true,
                                  VariableInfo.NESTED      ),
            new VariableInfo(     "message",
                                  "String",
                                  true,
                                  VariableInfo.NESTED      ),
            new VariableInfo(     "url",
                                  "String",
                                  true,
                                  VariableInfo.NESTED      )
        };
    }
}
