/*
 * Drives the running MIDlet through its commands against a local HTTP server. The server serves a
 * stored RSS file, an HTML page, and a feed that stops after its first item until a latch opens.
 * Tests run in name order, so job1 to job7 form one session on the shared reader, and each one
 * asserts on the channel list the previous ones left. add, open, names and info wrap the command
 * and selection calls the emulator would make.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

/**
 * The jobs of the running MIDlet, in the order a user takes them: the channels that one job leaves
 * are those the next one starts from.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NokiaReaderTest {
  private static HttpServer server;
  private static String base;
  private static NokiaReader reader;
  /** Holds back the slow feed after its first item. */
  private static final CountDownLatch release = new CountDownLatch(1);

  @BeforeClass
  public static void start() throws Exception {
    // The reader comes first, since the emulator must be up before any screen is used.
    reader = Emulator.reader();
    // Port 0 lets the system pick a free port, and base is built from the port it chose.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    serve("/feed.xml", Files.readAllBytes(Paths.get("stubs/feed.xml")));
    serve("/page.html", "<html><body><p>Нет ленты</p></body></html>".getBytes(StandardCharsets.UTF_8));
    server.createContext("/slow.xml", exchange -> {
      // A zero length makes the response chunked, so the first item reaches the client while the
      // handler waits on the latch.
      exchange.sendResponseHeaders(200, 0);
      OutputStream out = exchange.getResponseBody();
      out.write("<rss><channel><item><title>Первая</title><description/></item>".getBytes(StandardCharsets.UTF_8));
      out.flush();
      try { release.await(); } catch (InterruptedException e) {}
      out.write("<item><title>Вторая</title></item></channel></rss>".getBytes(StandardCharsets.UTF_8));
      exchange.close();
    });
    // A thread per exchange keeps the held slow response from stopping requests for the other
    // feeds.
    server.setExecutor(Executors.newCachedThreadPool());
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  private static void serve(String path, byte[] body) {
    server.createContext(path, exchange -> {
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
  }

  @AfterClass
  public static void stop() {
    // Opening the latch lets a slow handler that is still waiting finish before the server stops.
    release.countDown();
    server.stop(0);
  }

  /**
   * Adds a channel through the form as a user would. The fields are set on the event thread, and
   * the method returns only once the list is shown again.
   */
  private static void add(String name, String link) throws Exception {
    Emulator.command(reader.channelList, "Добавить");
    AddChannelForm form = (AddChannelForm) Emulator.shown(AddChannelForm.class);
    Emulator.onEventThread(() -> {
      form.nameField.setString(name);
      form.linkField.setString(link);
    });
    Emulator.command(form, "Сохранить");
    Emulator.shown(List.class);
  }

  private static void open(int index) throws Exception {
    Emulator.select(reader.channelList, index);
  }

  private static String[] names(NokiaReader r) {
    // Each label must match the channel object at the same index, so the list and the channel
    // vector stay in step.
    String[] names = new String[r.channelList.size()];
    for (int i = 0; i < names.length; i++) {
      names[i] = r.channelList.getString(i);
      assertEquals(names[i], ((Channel) r.channels.elementAt(i)).getName());
    }
    return names;
  }

  private static String info(NokiaReader r) {
    // The status form's first item holds the message that errors and refusals show.
    return ((StringItem) r.statusForm.get(0)).getText();
  }

  @Test
  public void job1Start() throws Exception {
    assertSame(reader.channelList, Emulator.shown(List.class));
    assertEquals("Каналы", reader.channelList.getTitle());
    assertEquals(java.util.Arrays.asList(NokiaReader.defaultTitles), java.util.Arrays.asList(names(reader)));
  }

  @Test
  public void job2ChannelErrors() throws Exception {
    // Nothing listens on port 1, so that channel fails with a connection error. The HTML page is
    // not a feed, and loading it ends in a markup parse error.
    add("Нет сервера", "http://127.0.0.1:1/feed.xml");
    add("Не лента", base + "/page.html");
    int count = reader.channelList.size();
    open(count - 2);
    Emulator.waitFor(() -> info(reader).startsWith("Error parsing XML!java.net.ConnectException"));
    open(count - 1);
    Emulator.waitFor(() -> info(reader).startsWith("Error parsing XML!app.markup.dom.XmlParseException"));
    assertSame(reader.statusForm, Emulator.shown(InfoForm.class));
    Emulator.command(reader.statusForm, "Назад");
    assertSame(reader.channelList, Emulator.shown(List.class));
  }

  @Test
  public void job2OpenChannel() throws Exception {
    add("Медленные", base + "/slow.xml");
    open(reader.channelList.size() - 1);
    // One item means the loader has shown the first slow item while the rest is still held back.
    Emulator.waitFor(() -> reader.itemView.size() == 1 && reader.display.getCurrent() == reader.itemView);
    Emulator.select(reader.itemView, 0);
    Emulator.command(Emulator.shown(ArticleCanvas.class), "Назад");
    Emulator.command(reader.itemView, "Назад");
    add("Местные", base + "/feed.xml");
    open(reader.channelList.size() - 1);
    Emulator.waitFor(() -> reader.itemView.size() == 3 && reader.display.getCurrent() == reader.itemView);
    // The slow feed's loader reads its second item now, and must not add it here.
    release.countDown();
    // The pause gives the released slow loader time to add its second item, if it would, before
    // the count is checked.
    Thread.sleep(1000);
    assertEquals(3, reader.itemView.size());
    assertEquals("Местные", reader.itemView.getTitle());
    // Only the local feed's three items are listed, in the order the feed gives them.
    assertEquals("Зима пришла в город", reader.itemView.getString(0));
    assertEquals("Открылась новая библиотека", reader.itemView.getString(1));
    assertEquals("Расписание электричек изменится", reader.itemView.getString(2));
  }

  @Test
  public void job3ReadArticle() throws Exception {
    Emulator.select(reader.itemView, 1);
    assertSame(reader.articleCanvas, Emulator.shown(ArticleCanvas.class));
    Field text = ArticleCanvas.class.getDeclaredField("text");
    text.setAccessible(true);
    // The article text is the title, then "# ", then the description with its markup kept as
    // written.
    assertEquals("Открылась новая библиотека# В новом здании <b>пять</b> читальных залов и детский отдел.",
        text.get(reader.articleCanvas));
    // Painting on a real 176 by 176 image must not throw.
    reader.articleCanvas.paint(Image.createImage(176, 176).getGraphics());
    Emulator.command(reader.articleCanvas, "Назад");
    assertSame(reader.itemView, Emulator.shown(NewsList.class));
  }

  @Test
  public void job4AddChannel() throws Exception {
    int count = reader.channels.size();
    // On adding, the hyphen in the name becomes a space and the link is lowercased.
    add("Спорт-Хоккей", "HTTP://Example.COM/Hockey.xml");
    assertEquals(count + 1, reader.channels.size());
    Channel added = (Channel) reader.channels.lastElement();
    assertEquals("Спорт Хоккей", reader.channelList.getString(count));
    assertEquals("Спорт Хоккей", added.getName());
    assertEquals("http://example.com/hockey.xml", added.getUrl());

    // Leaving the add form with Назад adds nothing to the list or the vector.
    Emulator.command(reader.channelList, "Добавить");
    Emulator.command(Emulator.shown(AddChannelForm.class), "Назад");
    assertSame(reader.channelList, Emulator.shown(List.class));
    assertEquals(count + 1, reader.channels.size());
    assertEquals(count + 1, reader.channelList.size());
  }

  @Test
  public void job5EditChannel() throws Exception {
    int count = reader.channels.size();
    Emulator.onEventThread(() -> reader.channelList.setSelectedIndex(1, true));
    Emulator.command(reader.channelList, "Изменить");
    ChannelEditForm form = (ChannelEditForm) Emulator.shown(ChannelEditForm.class);
    Emulator.onEventThread(() -> {
      form.setName("Наука-Техника");
      // Unlike adding, editing keeps the link's case, while the hyphen in the name still becomes a
      // space.
      form.setUrl("http://127.0.0.1/Science.xml");
    });
    Emulator.command(form, "Сохранить");
    Channel edited = (Channel) reader.channels.elementAt(1);
    assertEquals("Наука Техника", edited.getName());
    assertEquals("Наука Техника", reader.channelList.getString(1));
    assertEquals("http://127.0.0.1/Science.xml", edited.getUrl());
    assertEquals(count, reader.channels.size());
    assertSame(reader.channelList, Emulator.shown(List.class));
  }

  @Test
  public void job6DeleteChannel() throws Exception {
    String third = reader.channelList.getString(2);
    Emulator.onEventThread(() -> reader.channelList.setSelectedIndex(1, true));
    Emulator.command(reader.channelList, "Удалить");
    // Deleting index 1 moves the third channel up into its place.
    assertEquals(third, names(reader)[1]);
    while (reader.channelList.size() > 1) Emulator.command(reader.channelList, "Удалить");
    assertEquals(1, reader.channels.size());
    // Deleting the last channel is refused: it stays in the list, and the status form shows why.
    Emulator.command(reader.channelList, "Удалить");
    assertEquals(1, names(reader).length);
    assertSame(reader.statusForm, Emulator.shown(InfoForm.class));
    assertEquals("удаление невозможно...", info(reader));
    Emulator.command(reader.statusForm, "Назад");
    Emulator.shown(List.class);
  }

  @Test
  public void job7ExitAndComeBack() throws Exception {
    // A long link checks that a saved link comes back intact after a reload.
    String link = "http://localhost:8000/feeds/sport/hockey/khl/results/2026/december/all.xml";
    add("Хоккей.КХЛ.Итог", link);
    Emulator.command(reader.channelList, "Выход");
    NokiaReader next = new NokiaReader();
    // A new instance must load the channels that exit saved, with the same names, order and links.
    assertEquals(java.util.Arrays.asList(names(reader)), java.util.Arrays.asList(names(next)));
    for (int i = 0; i < next.channels.size(); i++) {
      assertEquals(((Channel) reader.channels.elementAt(i)).getUrl(), ((Channel) next.channels.elementAt(i)).getUrl());
    }
    // job6 left one channel, so the channel added here is second.
    assertEquals(link, ((Channel) next.channels.elementAt(1)).getUrl());

    // A saved record without a separator stops loading with a message, not a crash.
    RecordStore store = RecordStore.openRecordStore("Источники новостей", true);
    store.addRecord(new byte[] {0, 3, 'a', 'b', 'c'}, 0, 5);
    store.closeRecordStore();
    NokiaReader broken = new NokiaReader();
    // The new instance keeps the channels read before the bad record, stops there, and shows a
    // message in the status form.
    assertEquals(next.channels.size(), broken.channels.size());
    assertTrue(info(broken).startsWith("Msg: java.lang.StringIndexOutOfBounds"));
  }
}
