/* Stand-in for Jameica's application callback (host program, not served by any registry): asks the user on the terminal.
 * Answers queued with addAnswers(..) are used first (tests); an empty answer or the end of input cancels. Tests may also
 * put their own subclass in place with Application.setCallback(..). */
package de.willuhn.jameica.system;

import de.willuhn.jameica.security.JameicaAuthenticator;
import de.willuhn.jameica.security.Login;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;

public class ApplicationCallback {
  private static final Deque<String> ANSWERS = new ConcurrentLinkedDeque<>();
  private static BufferedReader stdin;

  /** Queues answers given in this order to the next questions. */
  public static void addAnswers(String... answers) {
    for (String a : answers) ANSWERS.add(a);
  }

  /** The one reader of stdin, shared by everything reading the terminal (so no reader buffers another's lines away). */
  public static synchronized BufferedReader getStdin() {
    if (stdin == null) stdin = new BufferedReader(new InputStreamReader(System.in));
    return stdin;
  }

  /** The next queued answer, else the next line of stdin; null at the end of input. */
  private static String readLine() throws IOException {
    String a = ANSWERS.poll();
    return a != null ? a : getStdin().readLine();
  }

  private static String ask(String prompt) throws IOException {
    System.out.print(prompt + " ");
    System.out.flush();
    String a = readLine();
    if (a == null || a.isEmpty()) {
      System.out.println();
      throw new OperationCanceledException("cancelled by user");
    }
    return a;
  }

  public String askPassword(String question) throws Exception {
    java.io.Console c = System.console();
    if (ANSWERS.isEmpty() && c != null) {
      char[] pw = c.readPassword("%s ", question);
      if (pw == null || pw.length == 0) throw new OperationCanceledException("cancelled by user");
      return new String(pw);
    }
    return ask(question);
  }

  /** Asks for a text; label names the field. */
  public String askUser(String question, String label) throws Exception {
    return ask(question + "\n" + label + ":");
  }

  /** Asks a yes/no question. */
  public boolean askUser(String question) throws Exception {
    String a = ask(question + " [j/n]");
    return a.trim().toLowerCase().matches("j|ja|y|yes");
  }

  public void notifyUser(String text) throws Exception {
    System.out.println("[Hinweis] " + text);
  }

  public Login login(JameicaAuthenticator authenticator) throws Exception {
    String user = ask("Benutzername:");
    return new Login(user, askPassword("Passwort:").toCharArray());
  }
}
