// Stands in for the notify callback of the IntuitLogging (IL) Android library (outside code):
// the library asks it for the auth headers of each request it sends to the logging service.
package com.intuit.logging;

import java.util.Map;

public interface ILNotify {
    /** Called on the library's sending thread; an empty map sends no auth headers. */
    Map<String, String> getAuthHeaders();
}
