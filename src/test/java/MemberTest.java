/*
 * Drives logging in and the personal centre with Emulator keys against the server that Emulator
 * holds. The tests run in name order on one shared canvas, so each starts where the last stopped.
 * a leaves the connect page having sent nothing, b logs in as 13800000002, and c relies on that
 * login and on the focus b leaves.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Logging in and the personal centre (DESIGN.md jobs 2, 4, 13). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MemberTest {
   static MainCanvas canvas;

   @BeforeClass
   public static void open() throws Exception {
      canvas = Emulator.open(false);
   }

   /**
    * The focus must already be on a text field: FIRE opens its TextBox, the text is set straight
    * into it, and 确定 confirms it.
    */
   static void box(String text) throws Exception {
      Emulator.keys(Emulator.FIRE);
      ((TextBox) Emulator.current()).setString(text);
      Emulator.command("确定");
   }

   @Test
   public void a_connectPageBackSendsNothing() {
      // The empty page name, code 0 and empty online count after 返回 show that no request went out.
      Emulator.keys(Emulator.UP, Emulator.FIRE);
      assertEquals("网络连接", canvas.currentPage);
      Emulator.keys(Emulator.RIGHT_SOFT); // 返回
      assertEquals("", canvas.currentPage);
      assertEquals(0, canvas.messageCode);
      assertEquals("", canvas.onlineCount);
   }

   @Test
   public void b_loginEmptyWrongThenRight() throws Exception {
      Emulator.keys(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE); // 登陆 with empty boxes
      Emulator.ends(5); // 账号或密码不能为空
      // Two steps up from 登陆 reach the account box, and the password box is one below it.
      Emulator.keys(Emulator.UP, Emulator.UP);
      box("13800000002");
      Emulator.keys(Emulator.DOWN);
      box("wrong");
      Emulator.keys(Emulator.DOWN, Emulator.FIRE);
      Emulator.ends(1); // 账号或密码错误
      assertTrue(canvas.loginInProgress && !canvas.loggedIn);
      Emulator.keys(Emulator.UP);
      box("af1234");
      Emulator.keys(Emulator.DOWN, Emulator.FIRE);
      Emulator.until("the 信息 bar shows the nickname and level", () -> "阿飞等级：3".equals(canvas.statusText));
      assertTrue(canvas.loggedIn);
      assertEquals("1", canvas.onlineCount);
      // A new DataClient on the same canvas reads back the account and password that the login
      // saved.
      assertArrayEquals("saved for the next launch", new String[]{"13800000002", "af1234"}, new DataClient(canvas).savedLogin);
   }

   @Test
   public void c_personalCentre() throws Exception {
      Emulator.server.handle(CommunityServer.query("t=invite&account=13800000001&password=xm1234&phone=13800000002&msg=%E4%B8%80%E8%B5%B7%E7%8E%A9"));
      Emulator.menu(0); // 刷新
      Emulator.ends(2);
      Emulator.keys(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN);
      assertEquals(3, canvas.selectedRow);
      Emulator.keys(Emulator.FIRE); // a guest's comment on 评
      assertEquals("此用户为游客身份，暂时无法查看其信息", canvas.detailText);
      Emulator.keys(Emulator.RIGHT_SOFT); // 返回, then up to 信息
      Emulator.keys(Emulator.UP, Emulator.UP, Emulator.UP, Emulator.UP, Emulator.UP, Emulator.UP, Emulator.UP, Emulator.UP);
      Emulator.keys(Emulator.FIRE); // 信息
      assertEquals("个人中心", canvas.currentPage);
      Emulator.keys(Emulator.LEFT_SOFT); // 修改
      assertTrue(Emulator.printed().contains("zj.aspx?user=u101&page=logdo.aspx&cs=uid&dy="));
      Emulator.keys(Emulator.RIGHT); // 消息
      // The first field of the first row on 消息 is the sender's nickname.
      assertEquals("小明", canvas.pageData[0][0][0]);
      Emulator.keys(Emulator.DOWN, Emulator.FIRE);
      Emulator.until("the message opens", () -> canvas.screenState == 2 && canvas.detailState >= 2);
      assertEquals("我的消息", canvas.currentPage);
      assertEquals("小明：一起玩", canvas.detailText);
      Emulator.keys(Emulator.LEFT_SOFT); // 回复
      assertTrue(Emulator.printed().contains("zj.aspx?user=u101&page=/user/show.aspx&cs=sid&dy=m"));
      Emulator.keys(Emulator.RIGHT_SOFT);

      // FIRE reopens 信息 on its first tab, so two steps right reach 成就; 阿飞's seeded achievement is
      // for 雷霆战机, uploaded 12-06.
      Emulator.keys(Emulator.FIRE, Emulator.RIGHT, Emulator.RIGHT); // 成就
      assertEquals("雷霆战机", canvas.pageData[0][0][0]);
      Emulator.keys(Emulator.DOWN, Emulator.FIRE);
      Emulator.until("the achievement opens", () -> canvas.screenState == 2 && canvas.detailState >= 2);
      assertEquals("我的成就", canvas.currentPage);
      assertArrayEquals(new String[]{"上传时间：12-06"}, canvas.dataClient.detailExtras);
      Emulator.keys(Emulator.RIGHT_SOFT);

      Emulator.keys(Emulator.FIRE, Emulator.RIGHT, Emulator.RIGHT, Emulator.RIGHT); // 好友
      // 小明 is listed only because of the invitation sent at the start of this test.
      assertEquals("小明", canvas.pageData[0][0][0]);
      Emulator.keys(Emulator.DOWN, Emulator.FIRE);
      Emulator.until("the friend opens", () -> canvas.screenState == 2 && canvas.detailState >= 2);
      assertEquals("好友信息", canvas.currentPage);
      assertFalse("a friend is no guest: the dialog shows the profile", canvas.isGuest);
      // Index 1 of the profile is the signature, here 小明's.
      assertEquals("射击游戏爱好者", canvas.dataClient.getProfile()[1]);
      Emulator.keys(Emulator.RIGHT_SOFT, Emulator.RIGHT_SOFT); // 返回, then 社区
      assertTrue(Emulator.printed().contains("http://community.example/zj.aspx?user=u101&page=logdo.aspx&cs=user&dy="));
   }
}
