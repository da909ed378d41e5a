/*
 * Callback interface whose single onRefresh method takes no arguments and returns nothing.
 */
package gbi.intigate.gbipos.utils;

public interface OnRefreshListener {

    public void onRefresh();
}
