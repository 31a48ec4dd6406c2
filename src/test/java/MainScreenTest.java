/*
 * Checks MainCanvas as Emulator opens it: the list title, the start message code and the top bar's
 * colour, touch on the menu and the login box buttons, RefreshTask ending a fetch, and
 * CommentPanel wrapping and scrolling. One canvas is opened for the whole class and shared by the
 * Emulator tests. The RefreshTask and CommentPanel tests build their own objects. The touch test
 * goes back with 返回 before it ends.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

/** The community as the example MIDlet opens it: the main screen, touch, the timeout task, the text panel. */
public class MainScreenTest {
   /**
    * Set once in open() and used by every test that drives Emulator, so a screen one test leaves
    * open is what the next one sees.
    */
   static MainCanvas canvas;

   @BeforeClass
   public static void open() throws Exception {
      canvas = Emulator.open(false);
   }

   @Test
   public void opensOnTheMainScreen() throws Exception {
      assertEquals("对《雷霆战机》的评论", readField("listTitle"));
      assertEquals(0, canvas.messageCode);
      // The mask drops the alpha byte, so the check holds whatever alpha the screen image reports
      // for the pixel.
      int topBar = Emulator.screen().getRGB(120, 4) & 0xFFFFFF;
      assertEquals("the top bar is drawn in its green", 0x008200, topBar);
   }

   @Test
   public void touchOpensTheMenuAndPicksLoginBoxButtons() throws Exception {
      // 2 px in from the bottom-left corner; the menu opens asynchronously, so until() polls for
      // both the visible and the ready flag before a second press at the same point closes it.
      canvas.pointerPressed(2, canvas.getHeight() - 2); // 菜单
      Emulator.until("the menu opens", () -> canvas.menuVisible && canvas.menuReady);
      canvas.pointerPressed(2, canvas.getHeight() - 2);
      Emulator.until("the menu closes", () -> !canvas.menuVisible);
      Font font = Font.getFont(0, 4, 8);
      // The x is 10, plus the width of the label in the small underlined system font, plus a 5 px
      // gap, plus 2 px to land inside the second button.
      canvas.pointerPressed(10 + font.stringWidth("注册") + 5 + 2, canvas.loginButtonRowY + 2); // 注册, the second button
      // The touch only moves the focus; FIRE opens the focused button.
      Emulator.keys(Emulator.FIRE);
      assertEquals("注册账号", Emulator.current().getTitle());
      Emulator.command("返回");
   }

   @Test
   public void refreshTaskEndsOnlyARequestStillWaiting() {
      // The task runs directly on fresh canvases, with no timer: a canvas still fetching ends with
      // code 6, its flag cleared and a wait time stamped.
      RefreshTask task = new RefreshTask();
      task.canvas = new MainCanvas();
      task.canvas.fetching = true;
      task.run();
      assertEquals(6, task.canvas.messageCode);
      assertFalse(task.canvas.fetching);
      assertTrue(task.canvas.waitStartTime > 0);

      // A new canvas, so the first case's code and time don't carry over; fetching is left false,
      // and run() must leave code 2 and a zero wait time alone.
      task.canvas = new MainCanvas();
      task.canvas.messageCode = 2;
      task.run();
      assertEquals(2, task.canvas.messageCode);
      assertEquals(0, task.canvas.waitStartTime);
   }

   @Test
   public void commentPanelWrapsChineseTextAndScrollsWithinIt() {
      Font font = Font.getFont(0, 0, 8);
      List<String> drawn = new ArrayList<>();
      // Records each drawn line and checks that it is at most 60 px wide and that its bottom stays
      // inside the panel, which is three lines tall from y 10.
      Graphics g = new Graphics() {
         public void drawString(String text, int x, int y, int anchor) {
            drawn.add(text);
            assertTrue(text + " fits", font.stringWidth(text) <= 60);
            assertTrue(y + font.getHeight() <= 10 + font.getHeight() * 3);
         }
      };
      CommentPanel panel = new CommentPanel();
      panel.setBounds(5, 10, 60, font.getHeight() * 3);
      // The text is too long for one 60 px line, so it wraps; 谢谢 follows the newline on its own
      // line and the extra string comes last.
      panel.setText("第三关的Boss太难了谁有攻略请告诉我\n谢谢", font, new String[]{"下载：5230次"});
      panel.paint(g, new int[3], new int[3]);
      assertEquals(3, drawn.size());
      String first = drawn.get(0);
      panel.handleKey(1); // up at the top stays
      drawn.clear();
      panel.paint(g, new int[3], new int[3]);
      assertEquals(first, drawn.get(0));
      // Twenty presses are more than the lines there are, so scrolling has to stop where the last
      // three lines fill the panel.
      for (int i = 0; i < 20; i++) {
         panel.handleKey(2);
      }
      drawn.clear();
      panel.paint(g, new int[3], new int[3]);
      assertEquals("scrolled to the last lines", 3, drawn.size());
      assertEquals("下载：5230次", drawn.get(2));
      assertEquals("谢谢", drawn.get(1));
      // After this key the view is expected one line higher, leaving 谢谢 at the bottom.
      panel.handleKey(50);
      drawn.clear();
      panel.paint(g, new int[3], new int[3]);
      assertEquals("谢谢", drawn.get(2));
   }

   /**
    * listTitle is read by reflection because the test can't reach it directly.
    */
   private static Object readField(String name) throws Exception {
      java.lang.reflect.Field field = MainCanvas.class.getDeclaredField(name);
      field.setAccessible(true);
      return field.get(canvas);
   }
}
