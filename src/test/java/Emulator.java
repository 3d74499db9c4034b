import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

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
        CommandListener listener = (CommandListener) hidden(screen, "getCommandListener");
        onEventThread(() -> listener.commandAction((Command) c, screen));
        return;
      }
    }
    fail("no command " + label + " on " + screen.getTitle());
  }

  /** Selects an entry of an implicit list, as the emulator's select key does. */
  static void select(List list, int index) throws Exception {
    CommandListener listener = (CommandListener) hidden(list, "getCommandListener");
    onEventThread(() -> {
      list.setSelectedIndex(index, true);
      listener.commandAction(List.SELECT_COMMAND, list);
    });
  }

  /**
   * Runs an action on the emulator's event thread, where it runs key presses, and waits for it: the
   * emulator's repaints are not safe from other threads.
   */
  static void onEventThread(Runnable action) throws Exception {
    FutureTask<Object> task = new FutureTask<>(action, null);
    reader.display.callSerially(task);
    task.get(20, TimeUnit.SECONDS);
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
