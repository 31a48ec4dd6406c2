/*
 * Percent-encodes and decodes text through the bytes of a named charset, so decoding with the same
 * charset restores the encoded text.
 */
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * URL编码工具：CLDC没有URLEncoder，按指定字符集的字节进行百分号编码
 */
public final class UrlEncoder {
   private static final String HEX = "0123456789ABCDEF";

   /**
    * 编码：字母、数字及"-_.*"保持不变，其余字节写成%XX
    */
   public static String encode(String text, String charset) throws UnsupportedEncodingException {
      byte[] bytes = text.getBytes(charset);
      StringBuffer out = new StringBuffer();
      for (int i = 0; i < bytes.length; i++) {
         // Masking maps negative bytes into 0-255, e.g. -61 becomes 195, written %C3.
         int b = bytes[i] & 0xFF;
         if (b >= 'a' && b <= 'z' || b >= 'A' && b <= 'Z' || b >= '0' && b <= '9' || b == '-' || b == '_' || b == '.' || b == '*') {
            out.append((char) b);
         } else {
            // High nibble then low nibble pick hex digits, e.g. space 32 gives %20.
            out.append('%').append(HEX.charAt(b >> 4)).append(HEX.charAt(b & 0xF));
         }
      }
      return out.toString();
   }

   /**
    * 解码：encode的逆过程，用于检查和保存画布已编码的注册信息
    */
   public static String decode(String text, String charset) throws UnsupportedEncodingException {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         // A percent sign without two following characters is kept as a plain byte.
         if (c == '%' && i + 2 < text.length()) {
            out.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
            i += 2;
         } else {
            // Only the low eight bits are kept, enough for the ASCII that encode emits.
            out.write(c);
         }
      }
      return new String(out.toByteArray(), charset);
   }
}
