// Stands in for the app's chat server account provisioning: sets accounts on prosody through its admin console.
package server;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class ChatAccounts {

    public static void register(String username, String password) {
        String jid = lua(username + "@messaging.example");
        String pw = lua(password);
        String cmd = "user:create(" + jid + ", " + pw + ")\nuser:password(" + jid + ", " + pw + ")\nquit\n";
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(System.getProperty("drpower.chat.host", "127.0.0.1"), 5582), 3000);
            s.setSoTimeout(5000);
            OutputStream out = s.getOutputStream();
            out.write(cmd.getBytes(StandardCharsets.UTF_8));
            out.flush();
            InputStream in = s.getInputStream();
            StringBuilder sb = new StringBuilder();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                sb.append(new String(buf, 0, n, StandardCharsets.UTF_8));
            }
            if (!sb.toString().contains("OK: User password changed")) {
                System.err.println("ChatAccounts: " + username + " not set: " + sb);
            }
        } catch (Exception e) {
            System.err.println("ChatAccounts: chat server not reached: " + e);
        }
    }

    private static String lua(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }
}
