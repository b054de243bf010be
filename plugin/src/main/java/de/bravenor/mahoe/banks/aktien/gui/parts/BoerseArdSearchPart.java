/*
 * Stock search part backed by BoerseArdApi: the base class passes the typed text to perfromSearch
 * and shows each returned ArdStockInfoBean as one list line built by formatListEntry.
 */
package de.bravenor.mahoe.banks.aktien.gui.parts;

import de.bravenor.jameica.finanzen.FinanceException;
import de.bravenor.jameica.finanzen.boerseard.ArdStockInfoBean;
import de.bravenor.jameica.finanzen.boerseard.BoerseArdApi;

import java.util.List;

public class BoerseArdSearchPart extends AbstractStockSearchPart<ArdStockInfoBean> {

    public BoerseArdSearchPart(SearchResultSelectListener<ArdStockInfoBean> listener, int resultRows) {
        super(listener, resultRows);        
    }

    @Override
    protected String formatListEntry(ArdStockInfoBean bean){

        StringBuilder result = new StringBuilder(40);
        // Appending 20 spaces and then cutting to 20 characters pads short names and truncates
        // long ones. For example, "BASF" becomes "BASF" plus 16 spaces, and a 25-character name
        // loses its last 5.
        StringBuilder help = new StringBuilder(bean.getName()).append(SPACE_20);
        result.append(help.substring(0,20)).append(SPACE_3);
        // Gattung
        help = new StringBuilder(bean.getType()).append(SPACE_10);
        // The type column uses the same pad-then-cut rule at width 10, so each line is 36
        // characters wide.
        result.append(help.substring(0,10)).append(SPACE_3);
                
        return result.toString();
    }
    
    @Override
    protected List<ArdStockInfoBean> perfromSearch(String search) throws FinanceException{
        return BoerseArdApi.getInstance().getSearchResults(search);
    }

}
