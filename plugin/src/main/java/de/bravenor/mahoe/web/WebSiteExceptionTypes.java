/*
 * Lists named failure kinds for web site access, covering reachability, login and logoff, HTTP
 * status, account lookup, transfers, file download and link parsing.
 */
package de.bravenor.mahoe.web;

public enum WebSiteExceptionTypes {
    WEBSITE_NOT_REACHABLE,
    LOGIN_ERROR,
    LOGIN_FAILED,
    HTTP_STATUS_CODE,
    ACCOUNT_NOT_FOUND,
    READ_ACCOUNT_DETAILS_FAILED,
    PAGE_NOT_FOUND,
    SERVICE_UNAVAILABLE,
    LOGOFF_FAILED,
    TRANSFER_FAILED,
    FINAL_TRANSFER_FAILED,
    OPERATION_NOT_SUPPORTED,
    ACCOUNT_INFO_WRONG,
    SELENIUM_NOT_INSTALLED,
    FILE_DOWNLOAD_FAILED,
    PARSE_LINK_ERROR,
}
