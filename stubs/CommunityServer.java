/*
 * Stand-in for the 玩友社区 community server (community.example and community-alt.example), which
 * can't be had here. It is not the real server: one small HTTP server on a loopback port that answers
 * DataClient's requests from its own memory (accounts, activation codes, votes, uploads, invitations,
 * and a small catalogue of games and comments of its own). It sends no SMS: each one is printed and
 * kept in `sms` for tests to read. A run reaches it through the JVM's proxy settings
 * (-Dhttp.proxyHost / -Dhttp.proxyPort), so no code names this machine.
 *
 * java CommunityServer PORT [MAIN-CLASS ARGS...]  starts it, then MAIN-CLASS (MicroEmulator) in the same JVM.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public final class CommunityServer {
   static final class User {
      String id, phone, password, nick, question, answer, sign = "", sex = "", region = "", code = "";
      int level = 1;
      boolean activated;
      final Set<String> friends = new LinkedHashSet<>();
      final List<String[]> messages = new ArrayList<>(); // {id, sender id, sender nickname, text}
   }

   static final class Game {
      String id, code, name, intro;
      int downloads, votes;
      boolean recommended;
   }

   final List<User> users = new ArrayList<>();
   final List<Game> games = new ArrayList<>();
   final List<String[]> comments = new ArrayList<>(); // {id, game id, user id or "", nickname, text, time}
   final List<String[]> achievements = new ArrayList<>(); // {id, user id, game id, time}
   final Set<String> online = new LinkedHashSet<>();
   final List<String> sms = Collections.synchronizedList(new ArrayList<>()); // "phone: text"
   private final Random random = new Random();
   private final HttpServer server;
   private int nextId = 100;

   CommunityServer(int port) throws Exception {
      this.game("ltzj", "雷霆战机", "纵版射击，三种战机、十二个关卡，最后一关有隐藏Boss。", 5230, 88, true);
      this.game("mhxy", "魔幻仙缘", "回合制角色扮演，五大门派任选，可与玩友组队。", 8120, 64, true);
      this.game("fkjs", "方块急速", "经典方块消除，新增限时与双人对战模式。", 12010, 120, false);
      this.game("sqdz", "三国大战", "策略战棋，收集百名武将，攻城略地。", 3400, 45, true);
      this.game("ppkc", "泡泡酷车", "卡通赛车，八条赛道，收集泡泡加速。", 2100, 30, false);
      User ming = this.user("13800000001", "xm1234", "小明", "我的名字是？", "小明");
      ming.sign = "射击游戏爱好者";
      ming.sex = "男";
      ming.region = "广州";
      ming.level = 5;
      ming.activated = true;
      User fei = this.user("13800000002", "af1234", "阿飞", "我的名字是？", "阿飞");
      fei.sign = "只玩最难的关";
      fei.sex = "男";
      fei.region = "北京";
      fei.level = 3;
      fei.activated = true;
      this.comments.add(new String[]{"c1", "g1", ming.id, "小明", "第三关的Boss太难了，谁有攻略？", "12-01"});
      this.comments.add(new String[]{"c2", "g1", "", "游客", "画面不错，手感很好。", "12-03"});
      this.comments.add(new String[]{"c3", "g1", fei.id, "阿飞", "隐藏Boss要满火力才打得过。", "12-05"});
      this.achievements.add(new String[]{"a1", fei.id, "g1", "12-06"});
      this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
      this.server.createContext("/", exchange -> {
         byte[] body = this.handle(query(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"))).getBytes("UTF-8");
         exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
         exchange.sendResponseHeaders(200, body.length);
         try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
         }
      });
      this.server.start();
   }

   int port() {
      return this.server.getAddress().getPort();
   }

   void stop() {
      this.server.stop(0);
   }

   private Game game(String code, String name, String intro, int downloads, int votes, boolean recommended) {
      Game game = new Game();
      game.id = "g" + (this.games.size() + 1);
      game.code = code;
      game.name = name;
      game.intro = intro;
      game.downloads = downloads;
      game.votes = votes;
      game.recommended = recommended;
      this.games.add(game);
      return game;
   }

   private User user(String phone, String password, String nick, String question, String answer) {
      User user = new User();
      user.id = "u" + this.nextId++;
      user.phone = phone;
      user.password = password;
      user.nick = nick;
      user.question = question;
      user.answer = answer;
      this.users.add(user);
      return user;
   }

   User userBy(String phone) {
      for (User user : this.users) {
         if (user.phone.equals(phone) || user.id.equals(phone)) {
            return user;
         }
      }
      return null;
   }

   private User login(Map<String, String> q) {
      User user = this.userBy(q.get("account"));
      return user != null && user.password.equals(q.get("password")) ? user : null;
   }

   private Game gameBy(String idOrCode) {
      for (Game game : this.games) {
         if (game.id.equals(idOrCode) || game.code.equals(idOrCode)) {
            return game;
         }
      }
      return null;
   }

   private void sendSms(String phone, String text) {
      System.out.println("[stand-in] SMS to " + phone + ": " + text);
      this.sms.add(phone + ": " + text);
   }

   synchronized String handle(Map<String, String> q) {
      String t = q.getOrDefault("t", "");
      Game game = this.gameBy(q.getOrDefault("g", ""));
      User user = this.userBy(q.getOrDefault("phone", ""));
      switch (t) {
      case "0":
         user = this.login(q);
         if (user == null) {
            return "1\n";
         }
         this.online.add(user.id);
         return "2\n" + this.records(game, user);
      case "1":
         return "2\n" + this.records(game, null);
      case "2":
         if (user != null) {
            return "10\n";
         }
         user = this.user(q.get("phone"), q.get("pw"), clean(q.get("nick")), q.get("q"), q.get("a"));
         this.online.add(user.id);
         return "26\n" + this.records(game, user);
      case "3":
         return this.detail(q.get("id"));
      case "6":
         return this.profile(q.get("id"));
      case "18":
         this.gameBy(q.get("gid")).votes++;
         // fall through: 18 answers like 7, with fresh records
      case "7":
         return "2\n" + this.records(this.gameBy(q.get("gid")), this.userBy(q.get("uid")));
      case "11":
         if (user == null) {
            return "13\n";
         }
         if (user.activated) {
            return "14\n";
         }
         user.code = String.valueOf(100000 + this.random.nextInt(900000));
         this.sendSms(user.phone, "您的玩友社区激活码：" + user.code);
         return "18\n";
      case "12":
         if (user == null || user.code.equals("") || !user.code.equals(q.get("code"))) {
            return "23\n";
         }
         user.activated = true;
         return "25\n";
      case "13":
         if (user == null) {
            return "29\n";
         }
         this.sendSms(user.phone, "您的玩友社区密码：" + user.password);
         return "20\n";
      case "14":
         if (user == null) {
            return "29\n";
         }
         return user.question.equals("") ? "31\n" : "33\n[r]\n" + clean(user.question) + "\n";
      case "16":
         if (user == null) {
            return "29\n";
         }
         return user.answer.equals(q.get("a")) ? "34\n[r]\n" + clean(user.password) + "\n" : "32\n";
      case "17":
         return this.upload(this.login(q), game);
      case "invite":
         return this.invite(this.login(q), q.get("phone"), q.get("msg"));
      default:
         return "22\n";
      }
   }

   private String upload(User user, Game game) {
      if (user == null) {
         return "47\n";
      }
      if (game == null) {
         return "48\n";
      }
      for (String[] a : this.achievements) {
         if (a[1].equals(user.id) && a[2].equals(game.id)) {
            return "50\n";
         }
      }
      this.achievements.add(new String[]{"a" + this.nextId++, user.id, game.id, "12-10"});
      return "46\n";
   }

   private String invite(User from, String phone, String text) {
      if (phone == null || !phone.matches("\\d{11}")) {
         return "41\n";
      }
      this.sendSms(phone, text);
      User to = this.userBy(phone);
      if (to != null) {
         to.messages.add(new String[]{"m" + this.nextId++, from == null ? "" : from.id, from == null ? "游客" : from.nick, clean(text)});
         if (from != null && from != to) {
            from.friends.add(to.id);
            to.friends.add(from.id);
         }
      }
      return "40\n";
   }

   private String detail(String id) {
      Game game = this.gameBy(id);
      if (game != null) {
         return "2\n[d]\n" + game.intro + "|下载：" + game.downloads + "次|顶：" + game.votes + "\n";
      }
      for (String[] a : this.achievements) {
         if (a[0].equals(id)) {
            return "2\n[d]\n爆机成就：" + this.gameBy(a[2]).name + "|上传时间：" + a[3] + "\n";
         }
      }
      return "1\n";
   }

   private String profile(String id) {
      User user = this.userBy(id);
      for (User owner : this.users) {
         for (String[] m : owner.messages) {
            if (m[0].equals(id)) {
               user = this.userBy(m[1]);
               if (user == null) {
                  return "2\n[p]\n" + m[2] + "\n";
               }
            }
         }
      }
      return user == null ? "1\n" : "2\n[p]\n" + profileRow(user) + "\n";
   }

   private static String profileRow(User user) {
      return String.join("|", user.nick, user.sign, user.sex, user.region, String.valueOf(user.level));
   }

   /** s0-s5 for everyone, s6-s9 for a logged-in user (DESIGN.md, "The data MainCanvas reads"). */
   private String records(Game game, User user) {
      StringBuilder out = new StringBuilder("[s0]\n");
      out.append(game == null ? "0" : game.id).append('\n');
      out.append(user != null && user.activated ? "1" : "0").append('\n');
      out.append(this.online.size()).append("\n[s1]\n");
      List<String[]> own = new ArrayList<>();
      for (String[] c : this.comments) {
         if (game != null && c[1].equals(game.id)) {
            own.add(0, c);
         }
      }
      if (game == null) {
         out.append("本游戏|社区暂未收录本游戏||顶\n");
      } else {
         out.append(game.name).append('|').append(game.intro).append("||顶(").append(game.votes).append(")\tgid|").append(game.id).append('\n');
      }
      out.append("玩友评论|共").append(own.size()).append("条评论，选中刷新||\n");
      for (String[] c : own.subList(0, Math.min(5, own.size()))) {
         out.append(c[3]).append('|').append(c[4]).append('|').append(c[5]).append("|回复\tuid|").append(c[2]).append("\t\t\tcid|").append(c[0]).append('\n');
      }
      List<Game> liked = new ArrayList<>(this.games);
      liked.remove(game);
      liked.sort((a, b) -> b.downloads - a.downloads);
      List<Game> top = new ArrayList<>(this.games);
      top.sort((a, b) -> b.votes - a.votes);
      List<Game> newest = new ArrayList<>(this.games);
      Collections.reverse(newest);
      List<Game> recommended = new ArrayList<>();
      for (Game g : this.games) {
         if (g.recommended) {
            recommended.add(g);
         }
      }
      int key = 2;
      for (List<Game> list : Arrays.asList(liked, top, newest, recommended)) {
         out.append("[s").append(key++).append("]\n");
         for (Game g : list) {
            out.append(g.name).append('|').append(g.intro).append("||\tgid|").append(g.id).append('\n');
         }
      }
      if (user != null) {
         out.append("[s6]\n");
         for (String id : user.friends) {
            User f = this.userBy(id);
            out.append(f.nick).append('|').append(f.sign).append("\tuid|").append(f.id).append('\n');
         }
         out.append("[s7]\n");
         for (String[] a : this.achievements) {
            if (a[1].equals(user.id)) {
               out.append(this.gameBy(a[2]).name).append("|爆机成就 +50\taid|").append(a[0]).append('\n');
            }
         }
         out.append("[s8]\n");
         for (String[] m : user.messages) {
            out.append(m[2]).append('|').append(m[3]).append("\tmid|").append(m[0]).append('\n');
         }
         out.append("[s9]\n").append(profileRow(user)).append("\tuid|").append(user.id).append('\n');
      }
      return out.toString();
   }

   /** Keeps user text out of the reply's separators. */
   private static String clean(String text) {
      return text == null ? "" : text.replace('|', ' ').replace('\t', ' ').replace('\n', ' ');
   }

   static Map<String, String> query(String raw) {
      Map<String, String> q = new HashMap<>();
      if (raw != null) {
         for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
               q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (Exception e) {
               throw new IllegalArgumentException(pair, e);
            }
         }
      }
      return q;
   }

   public static void main(String[] args) throws Exception {
      CommunityServer server = new CommunityServer(Integer.parseInt(args[0]));
      System.out.println("[stand-in] community server on loopback port " + server.port());
      if (args.length > 1) {
         Class.forName(args[1]).getMethod("main", String[].class).invoke(null, (Object) Arrays.copyOfRange(args, 2, args.length));
      }
   }
}
