/*
 * Contract for a performance delegate registered as an IDelegate. Callers create customer
 * interactions by name (timed, child timed, counter or any BaseMetric type), look them up,
 * complete or end them with a CIStatus and degraded flag, send standalone events, and mark page
 * action start and end times. Interaction results arrive through ICustomerInteractionCallback, and
 * only getTracePropagationHeaders returns its value directly.
 */
package com.intuit.uxfabric.performance.interfaces;

import com.intuit.uxfabric.performance.interfaces.callbacks.ICustomerInteractionCallback;
import com.intuit.uxfabric.shared.interfaces.appshellerror.AppShellError;
import com.intuit.uxfabric.shared.interfaces.sandbox.IDelegate;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public interface IPerformanceDelegate extends IDelegate {
    void sendMetrics(final PerformanceEvent pEvent);

    /**
     * The created interaction is handed to cb, not returned, so callers must continue their work
     * inside the callback.
     */
    void createTimedCustomerInteraction(final String name, final Map<String,String> additionalInfo, final ICustomerInteractionCallback<CustomerInteraction<PerformanceMetric>> cb);

    void createTimedCustomerInteraction(final String name, final Map<String,String> additionalInfo, boolean isCritical, final ICustomerInteractionCallback<CustomerInteraction<PerformanceMetric>> cb);

    /**
     * The child is linked to its parent only through parentName.
     */
    void createChildTimedCustomerInteraction(final String newName, final String parentName, final Map<String,String> additionalInfo, final ICustomerInteractionCallback<CustomerInteraction<PerformanceMetric>> cb);

    /**
     * Reports an AppShellError through cb instead of returning the interaction.
     */
    void completeCustomerInteraction(final String name, final CIStatus status, final boolean isDegraded, final HashMap<String, String> originAdditionalInfoOptional, final ICustomerInteractionCallback<AppShellError> cb);

    void createCounterCustomerInteraction(final String name, final Map<String,String> additionalInfo, final ICustomerInteractionCallback<CustomerInteraction<CounterMetric>> cb);

    void createCounterCustomerInteraction(final String name, final Map<String,String> additionalInfo, boolean isCritical, final ICustomerInteractionCallback<CustomerInteraction<CounterMetric>> cb);

    <T extends BaseMetric> void createCustomerInteraction(final Class<T> type, final String name, final Map<String,String> additionalInfo, final ICustomerInteractionCallback<CustomerInteraction<T>> cb);

    <T extends BaseMetric> void createCustomerInteraction(final Class<T> type, final String name, final Map<String,String> additionalInfo, boolean isCritical, final ICustomerInteractionCallback<CustomerInteraction<T>> cb);

    /**
     * The interaction is found by the same name it was created under.
     */
    void getCustomerInteraction(final String name, final ICustomerInteractionCallback<CustomerInteraction> cb);

    /**
     * Pairs with the create methods by name and supplies the final status and degraded flag.
     */
    void endCustomerInteraction(final String name, final CIStatus status, final boolean isDegraded, final ICustomerInteractionCallback<CustomerInteraction> cb);

    /**
     * Also passes a HashMap of extra info alongside the end.
     */
    void endCustomerInteraction(final String name, final CIStatus status, final boolean isDegraded, final HashMap<String, String> originAdditionalInfoOptional, final ICustomerInteractionCallback<CustomerInteraction> cb);

    /**
     * Takes the request URL as a string and returns header names mapped to values.
     */
    Map<String, String> getTracePropagationHeaders(String urlString);

    /**
     * Start and end are paired by pageName.
     */
    void trackActionStart(String pageName, Date startTime);

    void trackActionEnd(String pageName, Date endTime);
}
