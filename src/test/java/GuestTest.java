/*
 * Walks a guest through the community one page at a time against the shared server. It covers
 * connecting, refreshing, the five lists, game and commenter details, menu links, network failures
 * and a reply that does not parse. Tests run in name order on one canvas, and later ones rely on
 * earlier state, such as the comments added in b and the records the client keeps. answering swaps
 * in a test's own HTTP server by moving the proxy port, and each test that uses it points the port
 * back afterward.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A guest's community, one job a test, in the order a person would go (DESIGN.md jobs 2, 3, 9-12, 14, 17). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GuestTest {
   static MainCanvas canvas;

   @BeforeClass
   public static void open() throws Exception {
      canvas = Emulator.open(false);
   }

   static void loaded() {
      // Code 2 with fetching cleared marks a finished request, but the wait continues while
      // screenState is 3. The short pause lets the screen settle before the assertions.
      Emulator.until("the data came", () -> canvas.messageCode == 2 && !canvas.fetching && canvas.screenState != 3);
      Emulator.pause(600);
   }

   /** From the login box to the carousel: up to the online count, then down past the buttons. */
   static void toCarousel() {
      Emulator.keys(Emulator.UP, Emulator.UP, Emulator.UP, Emulator.UP, Emulator.UP, Emulator.UP);
      Emulator.keys(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN);
   }

   @Test
   public void a_firstRequestAsksToConnectThenFetches() {
      Emulator.keys(Emulator.UP, Emulator.FIRE); // the online count
      assertEquals("网络连接", canvas.currentPage);
      assertEquals("", canvas.onlineCount);
      Emulator.keys(Emulator.LEFT_SOFT); // 连接
      loaded();
      assertEquals("??", canvas.onlineCount); // nobody logged in
      assertEquals("小明", canvas.listData[4][0][0]); // comments newest first from row 2
   }

   @Test
   public void b_refreshBringsNewData() throws Exception {
      // The comment is added straight to the server, so only a new request can bring it to the
      // screen.
      Emulator.server.comments.add(new String[]{"c9", "g1", "", "游客", "新评论", "12-10"});
      refresh(2);
      assertEquals("新评论", canvas.listData[2][0][1]);
      // A guest's menu has five items; j_ later picks index 4 to exit.
      assertEquals(5, canvas.menuItems.length);

      Emulator.server.comments.add(new String[]{"c10", "g1", "", "游客", "又一条", "12-10"});
      toCarousel();
      Emulator.keys(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE); // row 1 of 评
      loaded();
      assertEquals("又一条", canvas.listData[2][0][1]);
   }

   @Test
   public void c_fiveListsByLeftAndRight() throws Exception {
      String[] first = {"", "方块急速", "方块急速", "泡泡酷车", "雷霆战机"}; // 喜 顶 新 推
      for (int tab = 1; tab < 5; tab++) {
         Emulator.keys(Emulator.RIGHT);
         Emulator.until("the list turns", () -> canvas.screenState == 4);
         assertEquals(first[tab], canvas.listData[0][0][0]);
      }
      assertEquals("魔幻仙缘", canvas.listData[1][0][0]);
      Emulator.keys(Emulator.LEFT, Emulator.LEFT);
      assertEquals("方块急速", canvas.listData[0][0][0]); // 顶: most votes first
   }

   @Test
   public void d_gameDetailAndItsDownloadPage() throws Exception {
      Emulator.keys(Emulator.DOWN, Emulator.FIRE); // 顶, row 1
      loaded();
      assertEquals(2, canvas.screenState);
      assertEquals("雷霆战机", canvas.currentPage);
      assertEquals("纵版射击，三种战机、十二个关卡，最后一关有隐藏Boss。", canvas.detailText);
      assertArrayEquals(new String[]{"下载：5230次", "顶：88"}, canvas.dataClient.detailExtras);
      Emulator.keys(Emulator.LEFT_SOFT); // 下载
      // URLs handed to the device are printed on the JVM output, so the test reads the download
      // link from there.
      assertTrue(Emulator.printed().contains("http://community.example/zj.aspx?user=&page=/g/dp.aspx&cs=gid&dy=g1"));
      Emulator.keys(Emulator.RIGHT_SOFT); // 返回
      assertTrue(canvas.screenState != 2);
      // Leaving the detail page clears the extra lines, so a later page cannot show stale ones.
      assertNull(canvas.dataClient.detailExtras);
   }

   @Test
   public void e_commenterProfileAndAGuestsComment() throws Exception {
      Emulator.keys(Emulator.LEFT, Emulator.LEFT); // 评, row 0
      Emulator.keys(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN);
      assertEquals(2, canvas.selectedRow);
      Emulator.keys(Emulator.FIRE); // a guest's comment: no request
      assertEquals(2, canvas.screenState);
      assertEquals("此用户为游客身份，暂时无法查看其信息", canvas.detailText);
      Emulator.keys(Emulator.RIGHT_SOFT);
      Emulator.keys(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN);
      assertEquals(4, canvas.selectedRow);
      Emulator.keys(Emulator.FIRE); // 阿飞's comment
      loaded();
      assertEquals("用户信息", canvas.currentPage);
      assertArrayEquals(new String[]{"阿飞", "只玩最难的关", "男", "北京", "3"}, canvas.dataClient.getProfile());
      Emulator.keys(Emulator.LEFT_SOFT); // 加为好友
      assertTrue(Emulator.printed().contains("zj.aspx?user=&page=/user.aspx&cs=user&dy=u101"));
      Emulator.keys(Emulator.RIGHT_SOFT);
   }

   @Test
   public void f_gameRowVoteAndReplyItem() throws Exception {
      Emulator.keys(Emulator.RIGHT, Emulator.LEFT, Emulator.FIRE); // row 0: this game's data
      loaded();
      assertEquals("顶(88)", canvas.listData[0][0][3]);
      Emulator.keys(Emulator.DOWN, Emulator.FIRE); // its item: 顶
      loaded();
      // The vote raises the count by one, which is read back from the refreshed list data.
      assertEquals("顶(89)", canvas.listData[0][0][3]);
      Emulator.keys(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN);
      assertEquals(2, canvas.focusedItem);
      Emulator.keys(Emulator.FIRE); // 回复
      assertTrue(Emulator.printed().contains("zj.aspx?user=&page=/g/replay.aspx&cs=cid&dy=c10"));
   }

   @Test
   public void g_menuCommentPageAndCommunityKey() throws Exception {
      Emulator.menu(1); // 发表评论
      assertTrue(Emulator.printed().contains("zj.aspx?user=&page=/g/pl.aspx&cs=gid&dy=g1"));
      Emulator.keys(Emulator.RIGHT_SOFT); // closes the menu
      Emulator.until("the menu closes", () -> !canvas.menuVisible);
      Emulator.keys(Emulator.RIGHT_SOFT); // 社区
      assertTrue(Emulator.printed().contains("http://community.example/zj.aspx?user=&page=logdo.aspx&cs=user&dy="));
   }

   static String[] lastRequest = new String[2]; // the URL's query and the body of the last request

   /** Points the JVM's proxy at a server of the test's own that answers every request with that reply. */
   static HttpServer answering(String reply) throws Exception {
      byte[] body = reply.getBytes("UTF-8");
      HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
      server.createContext("/", exchange -> {
         // getRawQuery is null when the URL has no query, which i_lists asserts for fields that
         // travel in the body.
         lastRequest[0] = exchange.getRequestURI().getRawQuery();
         lastRequest[1] = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
         exchange.sendResponseHeaders(200, body.length);
         exchange.getResponseBody().write(body);
         exchange.close();
      });
      server.start();
      // Only the port moves. The proxy host was set to loopback when the emulator opened, so the
      // device's requests now reach this server.
      System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
      return server;
   }

   static void refresh(int expected) {
      Emulator.menu(0); // 刷新
      Emulator.ends(expected);
   }

   @Test
   public void h_noNetworkAndAReplyThatDoesNotParse() throws Exception {
      // <html> has no integer first line, so parsing fails and the client reports code 3.
      HttpServer garbage = answering("<html>");
      refresh(3); // 网络数据出错
      garbage.stop(0);
      // With the stopped server on the proxy port every host fails, so fetch throws and the code
      // is 4.
      refresh(4); // 请使用手机连接网络: no host answers
      assertTrue(canvas.screenState != 3);
      // The shared server is restored before the next refresh, which must succeed again with code
      // 2.
      System.setProperty("http.proxyPort", String.valueOf(Emulator.server.port()));
      refresh(2);
   }

   @Test
   public void i_listsDrawTenRowsWithValue2AndGroup2() throws Exception {
      // Each row has three groups: the name, intro and download values with an empty fourth value,
      // then gid|g1, then k|v.
      StringBuilder reply = new StringBuilder("2\n");
      for (String key : new String[]{"s2", "s3"}) { // 喜 顶
         reply.append('[').append(key).append("]\n");
         for (int i = 0; i < 10; i++) {
            reply.append(key).append("游戏").append(i).append("|介绍|下载").append(i).append("|\tgid|g1\tk|v\n");
         }
      }
      HttpServer lists = answering(reply.toString());
      refresh(2);
      lists.stop(0);
      System.setProperty("http.proxyPort", String.valueOf(Emulator.server.port()));
      assertNull("the request's fields, a password among them, travel in the body, not the URL", lastRequest[0]);
      // Refresh sends type 1, which takes the default branch of request, so only the phone is
      // added.
      assertTrue(lastRequest[1].contains("&t=1"));
      toCarousel();
      Emulator.keys(Emulator.RIGHT); // 喜
      for (int i = 0; i < 10; i++) {
         Emulator.keys(Emulator.DOWN);
      }
      assertEquals("s2游戏0", canvas.listData[0][0][0]);
      // Ten presses down stop on the last row, index 9, without moving past it.
      assertEquals(9, canvas.selectedRow);
      Emulator.until("rows 5 to 9 are drawn", () -> canvas.screenState == 4);
      Emulator.keys(Emulator.RIGHT); // 顶
      Emulator.until("the list turns", () -> canvas.screenState == 4 && "s3游戏0".equals(canvas.listData[0][0][0]));
   }

   @Test
   public void i_missingRecordsRowsValuesAndGroupsReadEmpty() {
      // Record s1 still holds comment rows from earlier requests, because the lists reply in the
      // previous test sent only s2 and s3.
      DataClient data = canvas.dataClient;
      data.selectRecord("s9"); // a guest has none
      data.selectRow(0);
      assertEquals("", data.getValue(0));
      assertArrayEquals(new String[]{"", ""}, data.getValues(0));
      data.selectRecord("s1");
      // An index past the record's size clears the row instead of throwing.
      data.selectRow(40);
      assertEquals("", data.getValue(0));
      data.selectRow(2);
      assertEquals("又一条", data.getValue(1));
      // A value index past the length of group 0 reads empty.
      assertEquals("", data.getValue(9));
      assertArrayEquals(new String[]{"", ""}, data.getValues(1)); // group 2 sent empty
      assertArrayEquals(new String[]{"cid", "c10"}, data.getValues(3));
      data.selectRow(1);
      assertArrayEquals(new String[]{"", ""}, data.getValues(3)); // group not sent
   }

   @Test
   public void j_exitGoesBackToTheGame() {
      Emulator.menu(4); // 退出
      // Exit hands the display back to the form the game passed to launch.
      assertSame(Emulator.midlet.gameScreen, Emulator.current());
   }
}
