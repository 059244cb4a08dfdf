<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="com.jalnovia.frame.bean.AiResult,com.jalnovia.frame.bean.MultiLangResult,com.jalnovia.frame.util.General" %><%--
  CtrlServlet.doProcessError的结果(以结果的类名存放)，以及ServletUtil.doInfo/doAlert/doConfirm/doError设置的属性。
--%><%
    AiResult result = (AiResult) request.getAttribute(MultiLangResult.class.getName());
    if (result != null) {
        ((MultiLangResult) result).setRequest(request);
    } else {
        result = (AiResult) request.getAttribute(AiResult.class.getName());
    }
    String guiType = (String) request.getAttribute("guiType");
    String message = (String) request.getAttribute("message");
    String detail = (String) request.getAttribute("detail");
    if (result != null) {
        guiType = "error";
        message = result.getMsg();
        detail = result.getDetail();
    }
    String pageUrl = (String) request.getAttribute("pageUrl");
    String cancelUrl = (String) request.getAttribute("cancelUrl");
%><html>
<head><title>提示信息</title></head>
<body>
  <h3 class="<%= General.getStrForHtml(General.getString(guiType, "info")) %>"><%= General.getStrForHtml(General.getString(message)) %></h3>
<% if (detail != null) { %>  <pre><%= General.getStrForHtml(detail) %></pre>
<% } %><% if (pageUrl != null) { %>  <a href="<%= General.getStrForHtml(pageUrl) %>"><%= "confirm".equals(guiType) ? "确定" : "返回" %></a>
<% } %><% if (cancelUrl != null) { %>  <a href="<%= General.getStrForHtml(cancelUrl) %>">取消</a>
<% } %></body>
</html>
