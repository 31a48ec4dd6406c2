/*
 * Breaks a body text and optional extra lines into screen lines that fit the panel width, then
 * draws the run of lines that starts at the scroll index. Body lines are drawn in one color and
 * extra lines in another. setBounds must come before setText, because wrapping reads the width
 * only once. handleKey moves the window one line at a time.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 详情文本面板：在对话框内按宽度逐字折行显示文本及附加行，并可按键上下滚动
 */
public final class CommentPanel {
   private int x; // 面板X坐标
   private int y; // 面板Y坐标
   private int width; // 面板宽度
   private int height; // 面板高度
   private Font font; // 文本字体
   private Vector lines = new Vector(); // 折行后的各行
   /**
    * Lines at indexes below this count are painted with textColor and the rest with hintColor.
    */
   private int textLines; // 正文行数，其后为附加行
   private int scrollLine; // 首行索引

   public final void setBounds(int x, int y, int width, int height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   /**
    * 设置文本：正文与附加行逐字折行（中文没有空格），保留换行
    */
   public final void setText(String text, Font font, String[] extras) {
      this.font = font;
      this.lines.removeAllElements();
      this.scrollLine = 0;
      this.wrap(text);
      this.textLines = this.lines.size();
      if (extras != null) {
         for (int i = 0; i < extras.length; i++) {
            this.wrap(extras[i]);
         }
      }
   }

   private void wrap(String text) {
      int start = 0;
      for (int i = 0; i < text.length(); i++) {
         if (text.charAt(i) == '\n') {
            this.lines.addElement(text.substring(start, i));
            start = i + 1;
         } else if (i > start && this.font.substringWidth(text, start, i - start + 1) > this.width) {
            this.lines.addElement(text.substring(start, i));
            start = i;
         }
      }
      // The remainder is always added, so an empty text yields one empty line and a text ending in
      // a newline yields a trailing empty line.
      this.lines.addElement(text.substring(start));
   }

   private int visibleLines() {
      return this.height / this.font.getHeight();
   }

   public final void paint(Graphics g, int[] textColor, int[] hintColor) {
      g.setFont(this.font);
      int end = Math.min(this.lines.size(), this.scrollLine + this.visibleLines());
      for (int i = this.scrollLine; i < end; i++) {
         int[] color = i < this.textLines ? textColor : hintColor;
         g.setColor(color[0], color[1], color[2]);
         g.drawString((String) this.lines.elementAt(i), this.x, this.y + (i - this.scrollLine) * this.font.getHeight(), 0);
      }
   }

   public final void handleKey(int key) {
      switch (key) {
      case 1:
      case Canvas.KEY_NUM2:
         if (this.scrollLine > 0) {
            this.scrollLine--;
         }
         break;
      case 2:
      case Canvas.KEY_NUM8:
         // Scrolling stops once the last line sits on the bottom row: with 10 lines and 4 visible,
         // scrollLine reaches at most 6.
         if (this.scrollLine + this.visibleLines() < this.lines.size()) {
            this.scrollLine++;
         }
         break;
      default:
         break;
      }
   }
}
