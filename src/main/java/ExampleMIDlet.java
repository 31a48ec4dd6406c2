/*
 * Shows the game's own form with three commands. Exit ends the MIDlet, and either of the other two
 * hands control to MainCanvas.launch, with this form as the screen to return to.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * 示例游戏：只做游戏一方的事，从自己的画面打开玩友社区（普通打开或爆机后打开）
 */
public final class ExampleMIDlet extends MIDlet implements CommandListener {
   Form gameScreen = new Form("雷霆战机"); // 游戏画面，社区“退出”后回到这里
   Command communityCommand = new Command("社区", Command.SCREEN, 0); // 打开社区
   Command beatenCommand = new Command("爆机", Command.SCREEN, 1); // 爆机后打开社区
   Command exitCommand = new Command("退出", Command.EXIT, 0); // 退出游戏

   protected void startApp() {
      this.gameScreen.addCommand(this.communityCommand);
      this.gameScreen.addCommand(this.beatenCommand);
      this.gameScreen.addCommand(this.exitCommand);
      this.gameScreen.setCommandListener(this);
      Display.getDisplay(this).setCurrent(this.gameScreen);
   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
   }

   public void commandAction(Command command, Displayable displayable) {
      if (command == this.exitCommand) {
         this.notifyDestroyed();
      } else {
         // The last argument is true only for the beaten command.
         MainCanvas.launch(this, this.gameScreen, "雷霆战机", 1, "ltzj", command == this.beatenCommand);
      }
   }
}
