<%-- Ends the session of a user whom gen_user has logged out --%>
<% session.invalidate(); response.sendRedirect("layout.jsf"); %>
