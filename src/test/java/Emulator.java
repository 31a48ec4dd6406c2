import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Test helper: the stand-in on a loopback port, the JVM's proxy pointed at it, and the example
 * MIDlet started in MicroEmulator in-process. One launch per JVM (surefire reuseForks=false).
 */
final class Emulator {
   static CommunityServer server;
   static ExampleMIDlet midlet;
   static MainCanvas canvas;
   private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

   /** Starts the stand-in and the example MIDlet, and opens the community as the game does. */
   static MainCanvas open(boolean beaten) throws Exception {
      PrintStream out = System.out;
      // Copies everything printed into printed while still passing it to the console, so tests can
      // find the SMS and URL lines.
      System.setOut(new PrintStream(new OutputStream() {
         public void write(int b) {
            printed.write(b);
            out.write(b);
         }
      }, true));
      server = new CommunityServer(0);
      // Sends the device's HTTP through this proxy, so requests for the community hosts reach the
      // local server. GuestTest changes only the port to swap servers.
      System.setProperty("http.proxyHost", "127.0.0.1");
      System.setProperty("http.proxyPort", String.valueOf(server.port()));
      // Memory RMS starts each JVM with empty stores, so no saved login or upload flag carries
      // over.
      Headless.main(new String[]{"--usesystemclassloader", "--rms", "memory", "ExampleMIDlet"});
      midlet = (ExampleMIDlet) MIDletBridge.getCurrentMIDlet();
      midlet.commandAction(beaten ? midlet.beatenCommand : midlet.communityCommand, midlet.gameScreen);
      // The canvas keeps itself in a private static field.
      Field instance = MainCanvas.class.getDeclaredField("instance");
      instance.setAccessible(true);
      canvas = (MainCanvas) instance.get(null);
      // The beaten launch first shows a form, so there is no main screen to wait for.
      if (!beaten) {
         until("the main screen is drawn", () -> canvas.screenState == 4);
      }
      return canvas;
   }

   static Displayable current() {
      return Display.getDisplay(midlet).getCurrent();
   }

   static void until(String what, BooleanSupplier condition) {
      // Polls every 50 ms and fails after 15 seconds.
      long end = System.currentTimeMillis() + 15000;
      while (!condition.getAsBoolean()) {
         if (System.currentTimeMillis() > end) {
            fail("timed out waiting until " + what);
         }
         pause(50);
      }
   }

   /** Waits for the request to end with that code, and for its message to go. */
   static void ends(int code) {
      until("the request ends with " + code, () -> canvas.messageCode == code && !canvas.fetching && !canvas.sendingInvite);
      // Lets the result message go before the next key is pressed.
      pause(2500);
   }

   /** Picks the menu item at that index. */
   static void menu(int item) {
      keys(LEFT_SOFT);
      until("the menu opens", () -> canvas.menuReady);
      for (int i = 0; i < item; i++) {
         keys(DOWN);
      }
      keys(FIRE);
   }

   /** The first request shows the 网络连接 page: 连接 goes on. */
   static void connect() {
      until("the 网络连接 page", () -> "网络连接".equals(canvas.currentPage) && canvas.detailState >= 2);
      // The 连接 key is pressed only once the page has reached detailState 2.
      keys(LEFT_SOFT);
   }

   /** What the JVM printed since the launch: the stand-in's SMS, the URLs handed to the device. */
   static String printed() throws Exception {
      return printed.toString("UTF-8");
   }

   /** Picks the command of that label on the screen shown, as a person would. */
   static void command(String label) throws Exception {
      Displayable screen = current();
      // MicroEmulator keeps a Displayable's commands and listener private, so they are read by
      // reflection.
      Method commands = Displayable.class.getDeclaredMethod("getCommands");
      Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
      commands.setAccessible(true);
      listener.setAccessible(true);
      for (Object command : (Vector<?>) commands.invoke(screen)) {
         if (((Command) command).getLabel().equals(label)) {
            ((CommandListener) listener.invoke(screen)).commandAction((Command) command, screen);
            pause(400);
            return;
         }
      }
      fail("no command " + label + " on " + screen.getTitle());
   }

   /** Types into the item at that index of the form shown. */
   static void type(int item, String text) {
      ((TextField) ((Form) current()).get(item)).setString(text);
   }

   /** The text of the form shown. */
   static String text() {
      StringBuilder text = new StringBuilder();
      Form form = (Form) current();
      for (int i = 0; i < form.size(); i++) {
         text.append(form.get(i) instanceof StringItem ? ((StringItem) form.get(i)).getText() : "").append('\n');
      }
      return text.toString();
   }

   /** Presses keys (MicroEmulator's codes, launchMode 1), letting the canvas animate after each. */
   static void keys(int... codes) {
      for (int code : codes) {
         canvas.keyPressed(code);
         // The 400 ms after each key lets the canvas animate before the next key or assertion.
         pause(400);
      }
   }

   static void pause(long millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
         throw new IllegalStateException(e);
      }
   }

   /** The screen as MicroEmulator last painted it. */
   static BufferedImage screen() throws Exception {
      Field context = J2SEDeviceDisplay.class.getDeclaredField("context");
      context.setAccessible(true);
      EmulatorContext emulator = (EmulatorContext) context.get(DeviceFactory.getDevice().getDeviceDisplay());
      return (BufferedImage) ((J2SEMutableImage) emulator.getDisplayComponent().getDisplayImage()).getImage();
   }

   /**
    * Negative key codes as MicroEmulator sends them, not Canvas game actions.
    */
   static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
}
