/*
 * Keeps a registry of navigation observers and passes success, update and error callbacks to each
 * of them. It also holds one separate listener that notifyNaviUpdate calls. Each dispatch loops
 * over a copy of the registry, so an observer may add or remove itself during a callback.
 */
package io.rong.imlib.navigation;

import java.util.ArrayList;
import java.util.List;

public class BaseNavigationClient {

    /**
     * Holds no nulls or duplicates, and observers are notified in the order they were added.
     */
    private List<NavigationObserver> navigationObservers= new ArrayList<>();
    private NavigationClient.NaviUpdateListener naviUpdateListener = null;

    public void addObserver(NavigationObserver observer) {
        // contains uses equals, so an observer equal to one already registered is skipped.
        if(observer != null && !navigationObservers.contains(observer)) {
            navigationObservers.add(observer);
        }
    }

    public void removeObserver(NavigationObserver observer) {
        navigationObservers.remove(observer);
    }

    @Deprecated
    public void onNaviSuccess(String domain) {
        // Copying first prevents a ConcurrentModificationException when a callback changes the
        // list.
        ArrayList<NavigationObserver> temp = new ArrayList<>(navigationObservers);
        for(NavigationObserver observer : temp) {
            observer.onSuccess(domain);
        }
    }

    public void onNaviSuccess(String domain, String host) {
        ArrayList<NavigationObserver> temp = new ArrayList<>(navigationObservers);
        for(NavigationObserver observer : temp) {
            observer.onSuccess(domain, host);
        }
    }

    public void onNaviUpdate(String domain) {
        ArrayList<NavigationObserver> temp = new ArrayList<>(navigationObservers);
        for(NavigationObserver observer : temp) {
            observer.onUpdate(domain);
        }
    }

    public void onNaviError(String domain, int errorCode) {
        ArrayList<NavigationObserver> temp = new ArrayList<>(navigationObservers);
        for(NavigationObserver observer : temp) {
            observer.onError(domain, errorCode);
        }
    }

    public void setNaviUpdateListener(NavigationClient.NaviUpdateListener naviUpdateListener) {
        this.naviUpdateListener = naviUpdateListener;
    }

    public void notifyNaviUpdate() {
        // Does nothing while unset; each setNaviUpdateListener call replaces the previous
        // listener.
        if (naviUpdateListener != null) {
            naviUpdateListener.onNaviUpdate();
        }
    }
}
