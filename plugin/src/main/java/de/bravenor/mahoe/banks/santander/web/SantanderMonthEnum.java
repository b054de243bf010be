package de.bravenor.mahoe.banks.santander.web;

/**
 * Die Monatsnamen, wie die Santander-Seiten sie anzeigen ("Januar" oder abgekürzt "Jan."),
 * mit der Monatsnummer nach Calendar.MONTH (0 = Januar).
 */
public enum SantanderMonthEnum {
  JANUAR("Januar"), FEBRUAR("Februar"), MAERZ("März"), APRIL("April"), MAI("Mai"), JUNI("Juni"),
  JULI("Juli"), AUGUST("August"), SEPTEMBER("September"), OKTOBER("Oktober"), NOVEMBER("November"),
  DEZEMBER("Dezember");

  private final String text;

  SantanderMonthEnum(final String text) {
    this.text = text;
  }

  /**
   * @param month Monatsname, voll oder abgekürzt (mindestens drei Buchstaben)
   * @return die Monatsnummer (0-11) oder -1, wenn der Monat unbekannt ist
   */
  public static int getNumber(final String month) {
    final String name = month.trim().replace(".", "").toLowerCase();
    if (name.length() >= 3) {
      for (SantanderMonthEnum m : values()) {
        if (m.text.toLowerCase().startsWith(name)) {
          return m.ordinal();
        }
      }
    }
    return -1;
  }
}
