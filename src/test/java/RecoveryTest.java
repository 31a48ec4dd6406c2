import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** 忘记: the password by secret question and by SMS (DESIGN.md jobs 7, 8). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RecoveryTest {
   static MainCanvas canvas;

   @BeforeClass
   public static void open() throws Exception {
      canvas = Emulator.open(false);
      Emulator.keys(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN); // 忘记
   }

   /**
    * way picks the choice index (0 for the question, 1 for SMS) and the phone goes into item 1 of
    * the next form.
    */
   static void forgot(int way, String phone) throws Exception {
      Emulator.keys(Emulator.FIRE);
      ((ChoiceGroup) ((Form) Emulator.current()).get(0)).setSelectedIndex(way, true);
      Emulator.command("确定");
      Emulator.type(1, phone);
      Emulator.command("找回");
   }

   @Test
   public void a_bySecretQuestion() throws Exception {
      forgot(0, "13800000077");
      Emulator.connect();
      Emulator.ends(29); // 此手机号没有找到
      forgot(0, "13800000001");
      Emulator.until("the question", () -> "找回密码".equals(Emulator.current().getTitle()));
      assertTrue(Emulator.text().contains("我的名字是？"));
      Emulator.type(1, "小红");
      Emulator.command("完成");
      Emulator.ends(32); // 答案错误！
      forgot(0, "13800000001");
      Emulator.until("the question", () -> "找回密码".equals(Emulator.current().getTitle()));
      Emulator.type(1, "小明");
      Emulator.command("完成");
      Emulator.ends(34); // 密码找到点击“查看”
      Emulator.keys(Emulator.DOWN, Emulator.FIRE); // 查看
      assertTrue(Emulator.text().contains("账号：13800000001\n密码：xm1234"));
      Emulator.command("返回");
   }

   @Test
   public void b_bySms() throws Exception {
      Emulator.keys(Emulator.UP);
      forgot(1, "13800000077");
      Emulator.ends(29);
      forgot(1, "13800000002");
      Emulator.ends(20); // 操作成功注意查收短信
      assertEquals("13800000002: 您的玩友社区密码：af1234", Emulator.server.sms.get(0));
   }
}
