/*
 * Declares logging in with a char-array password and checking the login state.
 */
package de.bravenor.mahoe.web.webpages;

import de.bravenor.mahoe.web.WebSiteException;

public interface LoginPage {

    boolean isLoggedIn();

    void login(String username, char[] password) throws WebSiteException;

}
