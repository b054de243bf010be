/*
 * Holds one word from a PDF page with its x and y position; the word starts as an empty string,
 * not null.
 */
package de.bravenor.mahoe.pdfextractor;

/**
 * Ein Wort einer PDF-Seite mit seinen Punktkoordinaten (x, y).
 */
public class PdfEintrag {

  private double positionX;

  /**
   * Transaction creators turn this value into a row number, measured from the first booking date's
   * y.
   */
  private double positionY;

  private String wort = "";

  public double getPositionX() {
    return positionX;
  }

  public void setPositionX(double positionX) {
    this.positionX = positionX;
  }

  public double getPositionY() {
    return positionY;
  }

  public void setPositionY(double positionY) {
    this.positionY = positionY;
  }

  public String getWort() {
    return wort;
  }

  public void setWort(String wort) {
    this.wort = wort;
  }
}
