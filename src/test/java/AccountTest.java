/*
 * Drives registration, activation, friend invitation and the not-yet-beaten page through the
 * emulator, one job per test. The tests run in name order and share one canvas, one server and one
 * account, so each depends on the one before. b activates the account that a registered, and c and
 * d act while that account is logged in.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Registration, activation, 推荐好友 and 爆机 before beating the game (DESIGN.md jobs 5, 6, 15, 16). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountTest {
   static MainCanvas canvas;

   @BeforeClass
   public static void open() throws Exception {
      canvas = Emulator.open(false);
   }

   /**
    * Expects focus on the register button of the login box. It fills the nickname, phone, both
    * passwords and the answer by form index, submits, and waits for that result code.
    */
   static void register(String nickname, String phone, String password, String confirm, int code) throws Exception {
      Emulator.keys(Emulator.FIRE); // 注册 in the login box
      assertEquals("注册账号", Emulator.current().getTitle());
      Emulator.type(1, nickname);
      Emulator.type(2, phone);
      Emulator.type(3, password);
      Emulator.type(4, confirm);
      Emulator.type(6, "红红"); // the secret answer
      Emulator.command("注册");
      Emulator.ends(code);
   }

   @Test
   public void a_registerChecksTheFormThenLogsIn() throws Exception {
      Emulator.keys(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN); // 注册
      Emulator.keys(Emulator.FIRE);
      Emulator.command("注册");
      // The first request of the session stops at the connect page, so only this call needs
      // connect; the register calls that follow go straight to their codes.
      Emulator.connect();
      Emulator.ends(7); // 选项必须填写完整
      register("小红", "13800000009", "ab", "ac", 8); // 密码确认不一致
      register("小红", "1380000000", "ab", "ab", 9); // 手机号不符合规则
      register("红", "13800000009", "ab", "ab", 35); // 昵称,密码长度须大于1
      // A one-character password is rejected even though it is longer once URL-encoded.
      register("小红", "13800000009", "密", "密", 35);
      register("小红", "13800000001", "ab", "ab", 10); // 本手机号已被注册过
      assertFalse(canvas.loggedIn);
      register("小红", "13800000009", "密码", "密码", 26); // 手机注册成功
      Emulator.until("the 信息 bar with 激活", () -> "激活信息".equals(canvas.statusLabel) && "小红等级：1".equals(canvas.statusText));
      assertTrue(canvas.loggedIn);
      // The server holds the plain password, so the URL-encoded field was decoded once and not
      // twice.
      assertEquals("密码", Emulator.server.userBy("13800000009").password);
   }

   @Test
   public void b_activateWithTheSmsCode() throws Exception {
      Emulator.keys(Emulator.DOWN, Emulator.FIRE); // 激活
      assertTrue(Emulator.text().contains("您注册的手机号码：13800000009"));
      Emulator.command("获取激活码");
      Emulator.until("the code form", () -> "填写激活码".equals(Emulator.current().getTitle()));
      Emulator.type(1, "000000");
      Emulator.command("确定");
      Emulator.ends(23); // 激活码无效
      assertFalse(canvas.activated);
      List<String> sms = Emulator.server.sms;
      // The activation code is the text after the last full-width colon of the most recent SMS.
      String code = sms.get(sms.size() - 1).replaceAll(".*：", "");
      Emulator.keys(Emulator.FIRE);
      Emulator.command("输入激活码");
      Emulator.type(1, code);
      Emulator.command("确定");
      Emulator.ends(25); // 账号成功激活
      assertTrue(canvas.activated);
      assertEquals("信息", canvas.statusLabel);
   }

   @Test
   public void c_recommendToAFriend() throws Exception {
      Emulator.menu(canvas.menuItems.length - 2); // 推荐好友
      assertEquals("推荐好友", Emulator.current().getTitle());
      Emulator.type(0, "1380000");
      Emulator.command("发送");
      assertEquals("a short phone number keeps the form open", "推荐好友", Emulator.current().getTitle());
      Emulator.type(0, "13800000001");
      Emulator.command("发送");
      Emulator.ends(40); // 好友推荐成功
      assertTrue(Emulator.printed().contains("SMS to 13800000001: 雷霆战机这个游戏很好玩耶"));
      CommunityServer.User friend = Emulator.server.userBy("13800000001");
      // The friend's first message carries the sender's nickname at index 2, and the sender is
      // added to the friend's list.
      assertEquals("小红", friend.messages.get(0)[2]);
      assertTrue(friend.friends.contains(Emulator.server.userBy("13800000009").id));
   }

   @Test
   public void d_beatenNotYet() throws Exception {
      Emulator.menu(canvas.menuItems.length - 3); // 爆机
      assertTrue(Emulator.text().contains("您尚未将该游戏爆机"));
      Emulator.command("返回");
   }
}
