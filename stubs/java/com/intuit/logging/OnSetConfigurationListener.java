// Stands in for the configuration listener of the IntuitLogging (IL) Android library (outside code).
package com.intuit.logging;

import com.intuit.logging.config.ILConfiguration;

public interface OnSetConfigurationListener {
    void onSuccess(ILConfiguration configuration);

    void onFailure(String reason);
}
