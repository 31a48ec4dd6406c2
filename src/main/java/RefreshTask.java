/*
 * Timer callback that turns a still-pending canvas fetch or invite into a network-timeout message.
 */
import java.util.TimerTask;

/**
 * 请求超时任务：请求开始后定时运行，画布仍在等待数据时按网络连接超时结束本次请求
 */
public final class RefreshTask extends TimerTask {
   public MainCanvas canvas; // 发起请求的画布

   public final void run() {
      // Does nothing if the request finished before the timer fired.
      if (this.canvas.fetching || this.canvas.sendingInvite) {
         this.canvas.waitStartTime = System.currentTimeMillis();
         this.canvas.messageCode = 6; // 网络连接超时
         this.canvas.fetching = false;
         this.canvas.sendingInvite = false;
      }
   }
}
