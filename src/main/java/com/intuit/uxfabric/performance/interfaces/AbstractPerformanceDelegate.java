/*
 * Abstract base for a performance delegate. It binds its own type into BaseDelegate and restates
 * each IPerformanceDelegate operation as abstract, so a concrete subclass must supply all of them:
 * sending metrics, creating, looking up, completing and ending customer interactions by name,
 * building trace propagation headers, and tracking action start and end. Results reach callers
 * through ICustomerInteractionCallback rather than return values, except for the trace headers
 * map. Only stopAllTimers has a body, and it is empty, so subclasses without timers need not
 * override it.
 */
package com.intuit.uxfabric.performance.interfaces;

import com.intuit.uxfabric.performance.interfaces.callbacks.ICustomerInteractionCallback;
import com.intuit.uxfabric.shared.interfaces.appshellerror.AppShellError;
import com.intuit.uxfabric.shared.interfaces.sandbox.BaseDelegate;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractPerformanceDelegate extends BaseDelegate<AbstractPerformanceDelegate> implements IPerformanceDelegate {
    abstract public void sendMetrics(final PerformanceEvent pEvent);

    /**
     * The callback is typed to a CustomerInteraction over PerformanceMetric, so the caller
     * receives an interaction whose event start and end drive a timer.
     */
    @SuppressWarnings("unused")
    abstract public void createTimedCustomerInteraction(final String name, final Map<String,String> additionalInfo, final ICustomerInteractionCallback<CustomerInteraction<PerformanceMetric>> cb);

    /**
     * This overload differs from the previous one only by the isCritical flag.
     */
    @SuppressWarnings("unused")
    abstract public void createTimedCustomerInteraction(final String name, final Map<String,String> additionalInfo, boolean isCritical, final ICustomerInteractionCallback<CustomerInteraction<PerformanceMetric>> cb);

    /**
     * Takes both the new interaction's name and an existing parent's name, so parents and children
     * are matched by name string.
     */
    @SuppressWarnings("unused")
    abstract public void createChildTimedCustomerInteraction(final String newName, final String parentName, final Map<String,String> additionalInfo, final ICustomerInteractionCallback<CustomerInteraction<PerformanceMetric>> cb);

    /**
     * Counter interactions carry a CounterMetric, so PerformanceEvent start and end leave them
     * untimed.
     */
    @SuppressWarnings("unused")
    abstract public void createCounterCustomerInteraction(final String name, final Map<String,String> additionalInfo, final ICustomerInteractionCallback<CustomerInteraction<CounterMetric>> cb);

    @SuppressWarnings("unused")
    abstract public void createCounterCustomerInteraction(final String name, final Map<String,String> additionalInfo, boolean isCritical, final ICustomerInteractionCallback<CustomerInteraction<CounterMetric>> cb);

    /**
     * The Class argument fixes T, which lets the callback's CustomerInteraction be typed to any
     * BaseMetric subclass.
     */
    @SuppressWarnings("unused")
    abstract public <T extends BaseMetric> void createCustomerInteraction(final Class<T> type, final String name, final Map<String,String> additionalInfo, final ICustomerInteractionCallback<CustomerInteraction<T>> cb);

    @SuppressWarnings("unused")
    abstract public <T extends BaseMetric> void createCustomerInteraction(final Class<T> type, final String name, final Map<String,String> additionalInfo, boolean isCritical, final ICustomerInteractionCallback<CustomerInteraction<T>> cb);

    /**
     * The lookup is by name, and the callback gets a raw CustomerInteraction with no metric type.
     */
    @SuppressWarnings("unused")
    abstract public void getCustomerInteraction(final String name, final ICustomerInteractionCallback<CustomerInteraction> cb);

    /**
     * Unlike the end methods, this callback receives an AppShellError instead of the interaction.
     */
    @SuppressWarnings("unused")
    abstract public void completeCustomerInteraction(final String name, final CIStatus status, final boolean isDegraded, final HashMap<String, String> originAdditionalInfoOptional, final ICustomerInteractionCallback<AppShellError> cb);

    /**
     * Takes the final status and degraded flag, which CustomerInteraction.end records after
     * stopping the timer.
     */
    @SuppressWarnings("unused")
    abstract public void endCustomerInteraction(final String name, final CIStatus status, final boolean isDegraded, final ICustomerInteractionCallback<CustomerInteraction> cb);

    /**
     * Takes a HashMap specifically, not the Map used by the create methods.
     */
    @SuppressWarnings("unused")
    abstract public void endCustomerInteraction(final String name, final CIStatus status, final boolean isDegraded, final HashMap<String, String> originAdditionalInfoOptional, final ICustomerInteractionCallback<CustomerInteraction> cb);

    /**
     * The only operation that returns its result directly instead of through a callback.
     */
    abstract public Map<String, String> getTracePropagationHeaders(String urlString);

    /**
     * Start and end are keyed by pageName, so an end call pairs with the start that used the same
     * name.
     */
    abstract public void trackActionStart(String pageName, Date startTime);

    abstract public void trackActionEnd(String pageName, Date endTime);

    /**
     * Subclasses holding running timers override this.
     */
    public void stopAllTimers(){
        //no-op by default
    }


}
