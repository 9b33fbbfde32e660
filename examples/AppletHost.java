// Does the part of the browser plug-in that starts the applet: parameters through an AppletStub, a frame,
// init() and start(). Run it with the built classes, e.g.
//   java -cp target/classes:$(cat cp.txt) examples/AppletHost.java host=127.0.0.1 protocol=SFTP
// (cp.txt: mvn dependency:build-classpath -Dmdep.outputFile=cp.txt). Arguments are applet parameters name=value.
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
