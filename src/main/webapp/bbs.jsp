<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/bbs.tld" prefix="bbs" %>
<jsp:useBean id="messageBean" class="bbs.MessageBean" scope="session" />
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>掲示板</title>
</head>
<body>
<h1>掲示板</h1>
<form method="post" action="ParameterHandleServlet">
  <p>名前: <input type="text" name="name" value="<%= messageBean.getName() %>"></p>
  <p>Eメール: <input type="text" name="email" value="<%= messageBean.getEmail() %>"></p>
  <p>タイトル: <input type="text" name="title" value="<%= messageBean.getTitle() %>"></p>
  <p>メッセージ:<br>
  <textarea name="message" rows="5" cols="60"><%= messageBean.getMessage() %></textarea></p>
  <p>URL: <input type="text" name="url" value="<%= messageBean.getUrl() %>"></p>
  <p><input type="submit" name="confirm" value="確認"></p>
  <bbs:confirm>
  <hr>
  <p>投稿日: <%= postdate %></p>
  <p>名前: <%= name %></p>
  <p>Eメール: <%= email %></p>
  <p>タイトル: <%= title %></p>
  <p>メッセージ:<br><%= message %></p>
  <p>URL: <%= url %></p>
  <p><input type="submit" name="update" value="送信"></p>
  </bbs:confirm>
</form>
</body>
</html>
