import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Main MIDlet. The channels vector and channelList are kept index-parallel: entry i of one is
 * entry i of the other.
 */
public class NokiaReader extends MIDlet implements CommandListener {
  protected Display display;
  protected List channelList;

  private Command exitCommand;
  private Command addCommand;
  private Command editCommand;
  private Command deleteCommand;

  protected static final int MAX_NAME_LENGTH = 15;
  protected static final int MAX_URL_LENGTH = 75;
  protected static final String[] defaultTitles = new String []{
    "Газета",
    "Цифровой мир",
    "Мировые новости",
    "Спорт.Баскетбол",
    "Спорт.Футбол",
    
  };
  protected static final String[] defaultUrls = new String []{
    "http://www.gzt.ru/export/anons/gzt_business.xml",
    "http://mobilenews.net.ua/gadzets/rss_10.html",
    "http://news.yandex.ru/world.rss",
    "http://news.yandex.ru/basketball.rss",
    "http://news.yandex.ru/football.rss",
    
  };
  protected Vector channels;
  private RecordStore store;
  private static final String STORE_NAME = "Источники новостей";
  protected static final char SEPARATOR = '-';
  /**
   * Each record is read into this buffer. A record is a 2-byte length plus the modified UTF-8 of
   * name, separator and URL, where a character takes up to three bytes (Cyrillic two), so the
   * buffer holds the longest record that the forms allow.
   */
  byte[] recordBuffer = new byte[2 + 3 * (MAX_NAME_LENGTH + MAX_URL_LENGTH) + 1];

  // Forms and canvas for user interface
  private AddChannelForm addChannelForm;
  private ChannelEditForm editForm;
 
  protected NewsList itemView = null;
  protected ArticleCanvas articleCanvas;
  protected InfoForm statusForm;
  
  public NokiaReader() {
    // Retrieve display instance
    display = Display.getDisplay(this);

    // Initialize common commands
    exitCommand = new Command("Выход", Command.EXIT, 1);
    addCommand = new Command("Добавить", Command.SCREEN, 2);
    editCommand = new Command("Изменить", Command.SCREEN, 3);
    deleteCommand = new Command("Удалить", Command.SCREEN, 4);

    // Initialize channel vector
    channels = new Vector();

    // Made first, since store errors are shown on it
    statusForm = new InfoForm(this);

    // Open record store, load data into vector and close the store
    store = openStore(STORE_NAME);
    // The store is only open while loading here and while saving in destroyApp.
    loadChannels();
    closeStore(store);

    // Initialize channel list
    channelList = new List("Каналы", List.IMPLICIT);
    fillChannelList();
    channelList.addCommand(exitCommand);
    channelList.addCommand(addCommand);
    channelList.addCommand(editCommand);
    channelList.addCommand(deleteCommand);
    channelList.setCommandListener(this);

    // Initialize form and canvas objects
    addChannelForm = new AddChannelForm(this);
    editForm = new ChannelEditForm(this);
    articleCanvas = new ArticleCanvas(this);
  }

  public void startApp() {
    display.setCurrent(channelList);
  }

  public void pauseApp() {}

  /**
   * Deleting and recreating the store means saved record IDs always run 1..n in vector order,
   * which loadChannels relies on.
   */
  public void destroyApp(boolean unconditional) {
    // Delete old store if it's present
    deleteStore(STORE_NAME);

    // Set up storage interface
    store = openStore(STORE_NAME);

    // Save channels to record store
    saveChannels();

    // Close the store
    closeStore(store);
  }

  public void commandAction(Command c, Displayable s) {
    // The selected list index is used directly on channels, which holds only while both are edited
    // together.
    if (s == channelList && c == List.SELECT_COMMAND) {
      // Create item view object if not initialized
      if (itemView == null) itemView = new NewsList(this);

      // Load feed items into the list
      Channel channel = (Channel) channels.elementAt(channelList.getSelectedIndex());
      itemView.loadFeed(channel.getUrl());
      itemView.setTitle(channel.getName());

      // Set the current form
      display.setCurrent(itemView);
    }

    // Add command
    else if (c == addCommand) {
      display.setCurrent(addChannelForm);
    }

    // Edit command
    else if (c == editCommand) {
      // getSelectedIndex returns -1 on an empty list, so editing is skipped then.
      if (channelList.size() > 0) {
        int index = channelList.getSelectedIndex();
        Channel channel = (Channel) channels.elementAt(index);
        editForm.setName(channel.getName());
        editForm.setUrl(channel.getUrl());
        editForm.setIndex(index);
        display.setCurrent(editForm);
      }
    }

    // Delete command
    else if (c == deleteCommand) {
      // At least one channel is always kept, so the list never becomes empty through Delete.
      if (channelList.size() > 1) {
        int index = channelList.getSelectedIndex();
        channelList.delete(index);
        channels.removeElementAt(index);
      }
      else statusForm.showMessage("удаление невозможно...");
    }

    // Exit command
    else if (c == exitCommand) {
      // notifyDestroyed does not call destroyApp, so saving must be triggered explicitly here.
      destroyApp(false);
      notifyDestroyed();
    }
  }

  /**
   * Returns null if opening fails. Later store calls then throw, and those exceptions are caught
   * and shown.
   */
  private RecordStore openStore(String name) {
    RecordStore newStore = null;
    try {
      newStore = RecordStore.openRecordStore(name, true);
    }
    catch (Exception e) {showError(e.toString());}
    return newStore;
  }

  private void closeStore(RecordStore oldStore) {
    try {
      oldStore.closeRecordStore();
    }
    catch (Exception e) {showError(e.toString());}
  }

  private void deleteStore(String name) {
    try {
      RecordStore.deleteRecordStore(name);
    }
    catch (Exception e) {showError(e.toString());}
  }

  private void loadChannels() {
    try {
      // Use the default channels when the store is empty
      if (store.getNumRecords() < 1) {
        int len = defaultTitles.length;
        for (int i = 0; i < len; i++) addChannel(defaultTitles[i], defaultUrls[i]);
        return;
      }
      // Load channels
      ByteArrayInputStream bais = new ByteArrayInputStream(recordBuffer);
      DataInputStream dis = new DataInputStream(bais);
      // Assumes record IDs 1..n with no gaps, as saveChannels produces in a fresh store.
      for (int i = 1; i <= store.getNumRecords(); i++) {
        // The record overwrites the buffer from 0. reset() rewinds the stream to 0 so the same
        // reader parses each record.
        store.getRecord(i, recordBuffer, 0);
        String s = dis.readUTF();
        // Splits at the first separator, so names must not contain it while URLs may. With no
        // separator j is -1, substring throws, and the remaining records are not loaded.
        int j = s.indexOf(SEPARATOR);
        Channel channel = new Channel (s.substring(0, j), s.substring(j+1, s.length()));
        channels.addElement(channel);
        bais.reset();
      }
      // Close streams
      bais.close();
      dis.close();
    }
    catch (Exception e) {
      showError(e.toString());
    }
  }

  protected void addChannel(String name, String url) {
    // URLs added this way are lowercased. Edited URLs are not.
    Channel channel = new Channel(name, url.toLowerCase());
    channels.insertElementAt(channel, channels.size());
  }

  private void fillChannelList() {
    for (int i = 0; i < channels.size(); i++) {
      Channel channel = (Channel) channels.elementAt(i);
      channelList.append(channel.getName(), null);
    }
  }

  private void saveChannels() {
    try {
      // Setup streams
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      byte[] record;

      // Save data to record store
      for (int i = 0; i < channels.size(); i++) {
        Channel channel = (Channel) channels.elementAt(i);
        // One record per channel, stored as the single UTF string "name-url".
        dos.writeUTF(channel.getName() + SEPARATOR + channel.getUrl());
        dos.flush();
        record = baos.toByteArray();
        store.addRecord(record, 0, record.length);
        // Clears the buffer so the next record holds only the next channel.
        baos.reset();
      }

      // Close streams
      baos.close();
      dos.close();
    }
    catch (Exception e) {
      showError(e.toString());
    }
  }

  private void showError(String err) {
    statusForm.showMessage("Msg: " + err);
  }

}
