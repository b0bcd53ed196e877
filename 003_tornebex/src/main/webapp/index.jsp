<% response.sendRedirect("template/layout.jsf"); %>
