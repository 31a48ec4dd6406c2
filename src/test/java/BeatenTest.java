/*
 * Opens the community in beaten mode and logs in from the upload prompt. It then uploads the
 * achievement and checks that a second visit reports it as already uploaded.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** 爆机: the game opens the community after being beaten, and the achievement goes up (DESIGN.md job 16). */
public class BeatenTest {
   @Test
   public void loginThenUploadOnce() throws Exception {
      MainCanvas canvas = Emulator.open(true);
      Emulator.until("the upload prompt", () -> Emulator.current() != null && "爆机".equals(Emulator.current().getTitle()));
      assertTrue(Emulator.text().contains("恭喜您，您已将【雷霆战机】游戏成功爆机"));
      Emulator.command("登陆");
      Emulator.type(0, "13800000001");
      Emulator.type(1, "xm1234");
      Emulator.command("登陆");
      Emulator.connect();
      Emulator.ends(2);
      assertTrue(canvas.loggedIn);

      Emulator.menu(2); // 爆机
      Emulator.command("上传");
      Emulator.ends(46); // 爆机成就上传成功
      // A fresh DataClient reads the flag from RMS, so this shows the flag was saved and not only
      // held in memory.
      assertEquals("1", new DataClient(canvas).uploadedFlag);
      assertEquals("u100", Emulator.server.achievements.get(1)[1]);
      Emulator.menu(2);
      assertTrue(Emulator.text().contains("该游戏爆机成就您已经上传"));
      Emulator.command("返回");
   }
}
