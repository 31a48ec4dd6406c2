/*
 * Builds a form-encoded query from the canvas's current request, posts it to each host in turn,
 * and parses the text reply into keyed records. Those records are merged into a table that the
 * canvas reads through selectRecord, selectRow, getValue and getValues. run is the thread entry:
 * request does the work and stores any reply fields tied to the request type before run publishes
 * the result code. Records from earlier replies stay in the table unless a later reply sends the
 * same key. The login and the upload flag persist in RMS stores named by the record prefix plus a
 * suffix.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStore;

/**
 * 数据客户端：在网络线程中向社区服务器发送请求，把回复解析为记录供画布读取，
 * 并在RMS中保存登录账号和爆机上传标识。
 * 回复为UTF-8纯文本：首行是结果代码（即画布的messageCode）；“[键]”一行开始一条记录，
 * 其后每行是记录的一行数据，行内各组以制表符分隔，组内各值以“|”分隔。
 */
public final class DataClient implements Runnable {
   public String[] hosts = {"community.example", "community-alt.example"}; // 社区服务器，依次尝试
   public String recordPrefix; // 记录存储前缀，也是本游戏在社区中的代号
   public int requestType; // 请求类型
   public String uploadedFlag = "0"; // 爆机成就已上传时为"1"
   public String[] savedLogin; // 保存的{账号, 密码}，没有时为null
   public String loginAccount = ""; // 登录账号
   public String loginPassword = ""; // 登录密码
   public String registerPhone = ""; // 注册手机号
   public String registerPassword = ""; // 注册密码（画布已URL编码）
   public String registerPasswordConfirm = ""; // 确认密码（画布已URL编码）
   public String registerNickname = ""; // 昵称（画布已URL编码）
   public String secretAnswer = ""; // 密保答案
   public String invitePhone = ""; // 好友手机号
   public String inviteMessage = ""; // 给好友的留言
   public String targetId = ""; // 详情或资料的对象ID
   public String detailText = ""; // 详情正文
   public String[] detailExtras; // 详情附加行

   private MainCanvas canvas; // 所属画布
   /**
    * request merges each parsed reply into this table. A key is replaced only when a new reply
    * carries it, so records absent from the latest reply keep their earlier rows.
    */
   private Hashtable records = new Hashtable(); // 记录：键 -> 各行(String[][])的Vector
   private Vector record; // 当前记录
   private String[][] row; // 当前行
   private String gameId = ""; // 评论区游戏ID
   private String userId = ""; // 当前用户ID

   public DataClient(MainCanvas canvas) {
      this.canvas = canvas;
      this.recordPrefix = canvas.recordPrefix;
      String login = this.readStore("wan.user");
      if (login != null) {
         int split = login.indexOf('\n');
         // The stored value is the account, a newline and the password, as request writes it after
         // a login or registration succeeds. It is split at the first newline.
         this.savedLogin = new String[]{login.substring(0, split), login.substring(split + 1)};
      }
      String flag = this.readStore("wan.up");
      if (flag != null) {
         this.uploadedFlag = flag;
      }
   }

   public final void selectRecord(String key) {
      this.record = (Vector) this.records.get(key);
      // Choosing a record clears the row, so getValue and getValues read empty until selectRow is
      // called.
      this.row = null;
   }

   public final void selectRow(int index) {
      if (this.record != null && index < this.record.size()) {
         this.row = (String[][]) this.record.elementAt(index);
      } else {
         this.row = null;
      }
   }

   /**
    * 当前行第0组的第col个值，没有时为""
    */
   public final String getValue(int col) {
      // Every parsed row has at least one group, so row[0] exists whenever row is set.
      if (this.row != null && col < this.row[0].length) {
         return this.row[0][col];
      }
      return "";
   }

   /**
    * 当前行第index+1组的值，没有时为{"", ""}
    */
   public final String[] getValues(int index) {
      // parse pads groups to at least two values, so a group sent as a single name reads as {name,
      // ""}.
      if (this.row != null && index + 1 < this.row.length) {
         return this.row[index + 1];
      }
      return new String[]{"", ""};
   }

   /**
    * 资料请求（类型6）得到的昵称、签名、性别、地区、等级
    */
   public final String[] getProfile() {
      this.selectRecord("p");
      this.selectRow(0);
      String[] profile = new String[5];
      for (int i = 0; i < profile.length; i++) {
         profile[i] = this.getValue(i);
      }
      return profile;
   }

   public final void setGameAndUser(String gameId, String userId) {
      this.gameId = gameId;
      this.userId = userId;
   }

   /**
    * 网络线程：先写入记录和其他结果，再依次设置等待时间、消息代码和请求结束标识
    */
   public final void run() {
      int code;
      try {
         code = this.request();
      } catch (IOException e) {
         code = 4; // 所有服务器都无法连接
      } catch (IllegalArgumentException e) {
         code = 3; // 回复无法解析
      }
      // fetching and sendingInvite are cleared last, after the code is set. A canvas that polls
      // for fetching to drop therefore finds messageCode already in place.
      this.canvas.waitStartTime = System.currentTimeMillis();
      this.canvas.messageCode = code;
      this.canvas.fetching = false;
      this.canvas.sendingInvite = false;
   }

   private int request() throws IOException {
      StringBuffer query = new StringBuffer("g=").append(UrlEncoder.encode(this.recordPrefix, "UTF-8"));
      int type = this.requestType;
      // An invite takes priority over requestType. Type -1 matches none of the reply handlers
      // below.
      if (this.canvas.sendingInvite) {
         type = -1;
         query.append("&t=invite");
         this.appendLogin(query);
         append(query, "phone", this.invitePhone);
         append(query, "msg", this.inviteMessage);
      } else {
         query.append("&t=").append(type);
         switch (type) {
         case 0:
            if (this.loginAccount.equals("") || this.loginPassword.equals("")) {
               // This code is returned without contacting any host, and run still publishes it as
               // the message code.
               return 5;
            }
            this.appendLogin(query);
            break;
         case 2: {
            String question = this.canvas.secretQuestionField.getString();
            String answer = this.canvas.secretAnswerField.getString();
            int check = this.checkRegistration(question, answer);
            if (check != 0) {
               return check;
            }
            append(query, "phone", this.registerPhone);
            // Password and nickname are appended as they are, because they were URL-encoded
            // earlier; encoding them again here would double-encode them.
            query.append("&pw=").append(this.registerPassword).append("&nick=").append(this.registerNickname);
            append(query, "q", question);
            append(query, "a", answer);
            break;
         }
         case 3:
         case 6:
            append(query, "id", this.targetId);
            break;
         case 7:
         case 18:
            append(query, "gid", this.gameId);
            append(query, "uid", this.userId);
            break;
         case 12:
            append(query, "code", this.canvas.smsCode);
            append(query, "phone", this.canvas.phoneNumber);
            break;
         case 16:
            append(query, "a", this.secretAnswer);
            append(query, "phone", this.canvas.phoneNumber);
            break;
         case 17:
            this.appendLogin(query);
            break;
         default: // 11 激活码, 13 短信找回, 14 密保问题
            append(query, "phone", this.canvas.phoneNumber);
            break;
         }
      }
      Hashtable reply = new Hashtable();
      int code = parse(this.fetch(query.toString()), reply);
      // Code 2 ends a login and code 26 a registration. Both mark the canvas logged in and save
      // the credentials so they are offered again on the next start.
      if (type == 0 && code == 2 || type == 2 && code == 26) {
         if (type == 2) {
            this.loginAccount = this.canvas.phoneNumber = this.registerPhone;
            // The saved password is the decoded form, because appendLogin encodes it again on the
            // next request.
            this.loginPassword = UrlEncoder.decode(this.registerPassword, "UTF-8");
            this.canvas.loginInProgress = true;
         }
         this.canvas.loggedIn = true;
         this.writeStore("wan.user", new StringBuffer(this.loginAccount).append('\n').append(this.loginPassword).toString());
      } else if (type == 3) {
         String[] detail = first(reply, "d");
         this.detailText = detail[0];
         this.detailExtras = null;
         // Every group is padded to two values, so detail has at least two entries. An empty
         // second value means the text came alone, and no extra lines are kept. Example: text|a|b
         // gives detailText text and extras {a, b}.
         if (detail.length > 1 && !detail[1].equals("")) {
            this.detailExtras = new String[detail.length - 1];
            System.arraycopy(detail, 1, this.detailExtras, 0, this.detailExtras.length);
         }
      } else if (type == 14 && code == 33) {
         this.canvas.secretQuestion = first(reply, "r")[0];
      } else if (type == 16 && code == 34) {
         this.canvas.passwordText = first(reply, "r")[0];
      } else if (type == 17 && (code == 46 || code == 50)) {
         // Either code counts as uploaded. The flag is saved so that later DataClient instances,
         // which read RMS in their constructor, see it too.
         this.uploadedFlag = "1";
         this.writeStore("wan.up", this.uploadedFlag);
      }
      for (Enumeration keys = reply.keys(); keys.hasMoreElements();) {
         Object key = keys.nextElement();
         this.records.put(key, reply.get(key));
      }
      return code;
   }

   /**
    * 注册前的检查：7 有项为空，8 密码不一致，9 手机号不是11位数字，35 昵称或密码不超过1个字
    */
   private int checkRegistration(String question, String answer) throws UnsupportedEncodingException {
      // The checks run in this order, so a form with several faults reports only the first: empty
      // fields, then mismatch, then phone, then length.
      if (this.registerPhone.equals("") || this.registerPassword.equals("") || this.registerPasswordConfirm.equals("") || this.registerNickname.equals("") || question.equals("") || answer.equals("")) {
         return 7;
      }
      if (!this.registerPassword.equals(this.registerPasswordConfirm)) {
         return 8;
      }
      // The phone must be exactly eleven digits; 1380000000, which has ten digits, returns 9.
      boolean digits = this.registerPhone.length() == 11;
      for (int i = 0; i < this.registerPhone.length(); i++) {
         digits = digits && Character.isDigit(this.registerPhone.charAt(i));
      }
      if (!digits) {
         return 9;
      }
      // Lengths are counted on the decoded text. A one-character Chinese nickname or password is
      // still rejected even though it is several characters long once encoded.
      if (UrlEncoder.decode(this.registerNickname, "UTF-8").length() <= 1 || UrlEncoder.decode(this.registerPassword, "UTF-8").length() <= 1) {
         return 35;
      }
      return 0;
   }

   private void appendLogin(StringBuffer query) throws UnsupportedEncodingException {
      append(query, "account", this.loginAccount);
      append(query, "password", this.loginPassword);
   }

   private static void append(StringBuffer query, String name, String value) throws UnsupportedEncodingException {
      // Each value goes through UTF-8 URL encoding, so &, = and non-ASCII characters inside a
      // value cannot split the form body.
      query.append('&').append(name).append('=').append(UrlEncoder.encode(value, "UTF-8"));
   }

   /**
    * 依次请求各服务器，返回第一个成功的回复；全部失败时抛出IOException
    */
   private String fetch(String query) throws IOException {
      // A host that throws or answers with a status other than 200 is skipped, and the next one is
      // tried. The IOException reaches run only when every host fails, which gives code 4.
      for (int i = 0; i < this.hosts.length; i++) {
         HttpConnection connection = null;
         InputStream in = null;
         try {
            connection = (HttpConnection) Connector.open(new StringBuffer("http://").append(this.hosts[i]).append("/sq.aspx").toString());
            connection.setRequestMethod(HttpConnection.POST); // 各项（含账号密码）放在请求体中，不进URL
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream body = connection.openOutputStream();
            body.write(query.getBytes("UTF-8"));
            body.close();
            if (connection.getResponseCode() == HttpConnection.HTTP_OK) {
               in = connection.openInputStream();
               ByteArrayOutputStream out = new ByteArrayOutputStream();
               byte[] buffer = new byte[512];
               int n;
               // Reading continues until read reports the end of the stream. The whole body is
               // decoded as UTF-8 at once, so a multibyte character split across two buffer reads
               // stays intact.
               while ((n = in.read(buffer)) > 0) {
                  out.write(buffer, 0, n);
               }
               return new String(out.toByteArray(), "UTF-8");
            }
         } catch (IOException e) {
            e.printStackTrace();
         } finally {
            if (in != null) {
               in.close();
            }
            if (connection != null) {
               connection.close();
            }
         }
      }
      throw new IOException("no community host answered");
   }

   /**
    * 解析回复，记录放入table，返回结果代码；无法解析时抛出IllegalArgumentException
    */
   private static int parse(String reply, Hashtable table) {
      Vector lines = split(reply, '\n');
      // split leaves an empty last element after a trailing newline. Dropping it keeps that empty
      // line from being stored as a data row.
      if (reply.endsWith("\n")) {
         lines.removeElementAt(lines.size() - 1);
      }
      int code = Integer.parseInt(((String) lines.elementAt(0)).trim());
      Vector current = null;
      for (int i = 1; i < lines.size(); i++) {
         String line = (String) lines.elementAt(i);
         // A bracketed line opens a new record under the text between the brackets. A key repeated
         // within one reply replaces its earlier rows.
         if (line.startsWith("[") && line.endsWith("]")) {
            current = new Vector();
            table.put(line.substring(1, line.length() - 1), current);
         } else if (current == null) {
            // A data line before any header has no record to go into, so the whole reply is
            // rejected.
            throw new IllegalArgumentException(line);
         } else {
            Vector groups = split(line, '\t');
            String[][] values = new String[groups.size()][];
            for (int j = 0; j < values.length; j++) {
               Vector group = split((String) groups.elementAt(j), '|');
               // Example: the line name|intro, a tab, then gid gives the groups {name, intro} and
               // {gid, ""}.
               while (group.size() < 2) {
                  group.addElement("");
               }
               values[j] = new String[group.size()];
               group.copyInto(values[j]);
            }
            current.addElement(values);
         }
      }
      return code;
   }

   private static Vector split(String text, char separator) {
      Vector parts = new Vector();
      int start = 0;
      int end;
      // Each separator closes one part, so n separators give n+1 parts, with empty strings where
      // separators touch: a||b gives a, an empty string, and b.
      while ((end = text.indexOf(separator, start)) >= 0) {
         parts.addElement(text.substring(start, end));
         start = end + 1;
      }
      parts.addElement(text.substring(start));
      return parts;
   }

   /**
    * 回复中某记录第0行第0组的值，没有时为{""}
    */
   private static String[] first(Hashtable reply, String key) {
      Vector rows = (Vector) reply.get(key);
      if (rows == null || rows.isEmpty()) {
         return new String[]{""};
      }
      return ((String[][]) rows.elementAt(0))[0];
   }

   private String readStore(String name) {
      try {
         // Opening with create set to false throws when the store was never written, and the catch
         // turns that into null.
         RecordStore store = RecordStore.openRecordStore(new StringBuffer(this.recordPrefix).append(name).toString(), false);
         String value = new String(store.getRecord(1), "UTF-8");
         store.closeRecordStore();
         return value;
      } catch (Exception e) {
         return null; // 没有保存过
      }
   }

   private void writeStore(String name, String value) {
      try {
         RecordStore store = RecordStore.openRecordStore(new StringBuffer(this.recordPrefix).append(name).toString(), true);
         byte[] bytes = value.getBytes("UTF-8");
         // The store holds one record. The first write adds it as record 1, and later writes
         // overwrite that record.
         if (store.getNumRecords() == 0) {
            store.addRecord(bytes, 0, bytes.length);
         } else {
            store.setRecord(1, bytes, 0, bytes.length);
         }
         store.closeRecordStore();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
}
