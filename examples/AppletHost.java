// Starts the applet as the browser plug-in did (AppletStub, frame, init(), start()). Arguments are applet
// parameters name=value, listed in README; target/cp.txt comes from README's build command:
//   java -cp target/classes:$(cat target/cp.txt) examples/AppletHost.java host=127.0.0.1 port=22 protocol=SFTP user=me password=secret
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

import com.elrorio.ftpapplet.FtpApplet;

public class AppletHost implements AppletStub {
    private final Map<String, String> parameters = new HashMap<>();

    public static void main(String[] args) throws Exception {
        AppletHost host = new AppletHost();
        for (String arg : args) {
            int split = arg.indexOf('=');
            host.parameters.put(arg.substring(0, split), arg.substring(split + 1));
        }
        FtpApplet applet = new FtpApplet();
        applet.setStub(host);
        JFrame frame = new JFrame("FTP Browser applet");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(applet);
        applet.init();
        applet.start();
        frame.setSize(900, 650);
        frame.setVisible(true);
    }

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return getCodeBase();
    }

    public URL getCodeBase() {
        return AppletHost.class.getProtectionDomain().getCodeSource().getLocation();
    }

    public String getParameter(String name) {
        return parameters.get(name);
    }

    public AppletContext getAppletContext() {
        return null;
    }

    public void appletResize(int width, int height) {
    }
}
