import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts NokiaReader once in the headless emulator, and sends commands to a screen as the emulator
 * does.
 */
class Emulator {
  private static NokiaReader reader;

  static synchronized NokiaReader reader() throws Exception {
    if (reader == null) {
      Thread host = new Thread(() -> Headless.main(
          new String[] {"--rms", "memory", "--appclassloader", "system", "NokiaReader"}));
      host.setDaemon(true);
      host.start();
      waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof NokiaReader
          && ((NokiaReader) MIDletBridge.getCurrentMIDlet()).display.getCurrent() != null);
      reader = (NokiaReader) MIDletBridge.getCurrentMIDlet();
    }
    return reader;
  }

  static void command(Displayable screen, String label) throws Exception {
    for (Object c : (Vector) hidden(screen, "getCommands")) {
      if (((Command) c).getLabel().equals(label)) {
        ((CommandListener) hidden(screen, "getCommandListener")).commandAction((Command) c, screen);
        return;
      }
    }
    fail("no command " + label + " on " + screen.getTitle());
  }

  /** Calls one of Displayable's package-private getters. */
  private static Object hidden(Displayable screen, String getter) throws Exception {
    Method method = Displayable.class.getDeclaredMethod(getter);
    method.setAccessible(true);
    return method.invoke(screen);
  }

  /** Waits until the running MIDlet shows a screen of exactly this class, and returns it. */
  static Displayable shown(Class type) throws InterruptedException {
    waitFor(() -> reader.display.getCurrent() != null && reader.display.getCurrent().getClass() == type);
    return reader.display.getCurrent();
  }

  static void waitFor(BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + 20000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) fail("timed out");
      Thread.sleep(20);
    }
  }
}
