package de.bravenor.mahoe.banks.aktien.assistant;

import de.bravenor.mahoe.assistant.CreateInfo;

/**
 * POJO für die spezifischen Angaben von Wertpapier-Konto.<br>
 * <br>
 * <i>Anmerkung:</i><br>
 * Derzeit gibt es keine speziellen Merkmale von Aktien-Konten, welche mittels
 * eines Dialogs abgefragt werden müssen. <br>
 * Daher ist das POJO derzeit als Platzhalter anzusehen.
 * 
 */
public class AktienCreateInfo extends CreateInfo {

}
