<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<html>
<body>
  <p>${empty greeting ? "demo.greet" : greeting}</p>
  <form action="greet.do" method="post">
    <input type="hidden" name="method" value="hello"/>
    <input name="name"/> <input type="submit"/>
  </form>
  <form action="../ajax/file.do?method=info&amp;ajax=true&amp;json=true" method="post" enctype="multipart/form-data">
    <input name="note"/> <input type="file" name="file"/> <input type="submit"/>
  </form>
</body>
</html>
